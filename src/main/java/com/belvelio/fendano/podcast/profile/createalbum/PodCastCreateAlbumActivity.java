/*
 * Creates a podcast album or, when an album id is passed, edits an existing one, using a title, a
 * description with label suggestions, one or more categories and a cover image. validateInputs
 * runs after every change and wires the OK button only when all four are present, with the cover
 * given by either a freshly picked local path or an existing cover uuid. Submitting saves through
 * the view model directly with the existing uuid, or first uploads the local file and then saves
 * with the returned url. Categories come back from the category screen over LiveBus, success is
 * broadcast over LiveBus before the screen finishes, and label searches are debounced through a
 * Handler.
 */
package com.belvelio.fendano.podcast.profile.createalbum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cjt2325.cameralibrary.ShootVideoActivity;
import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.filehttp.podcast.filehttp.PodCastFileHttpUtil;
import com.belvelio.sasa.common.filehttp.podcast.filehttp.PodCastFileUploadBean;
import com.belvelio.sasa.common.filehttp.podcast.filehttp.PodCastFileUploadCallback;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.ImagePickerHelper;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.post.business.view.textview.PostEditTextAtLabel;
import com.belvelio.sasa.watch.business.view.LinearItemView;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.util.KeyboardHelper;
import com.belvelio.fendano.podcast.base.BasePodCastActivity;
import com.belvelio.fendano.podcast.profile.bean.PodCastCategoryResultEntity;
import com.belvelio.fendano.podcast.profile.bean.PodcastEditorAlbumBean;
import com.belvelio.fendano.podcast.profile.category.PodCastCategoryListActivity;
import com.belvelio.fendano.podcast.profile.createalbum.adapter.PodCastLabelListAdapter;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PodCastCreateAlbumActivity extends BasePodCastActivity<PodCastCreateAlbumViewModel> {
    private TextView addCoverText;
    private TextView editCoverText;

    private EditText titleEdit;
    private PostEditTextAtLabel descriptionEdit;
    private TextView descriptionCountText;
    private TextView hereCountText;

    private TextView okButton;

    /**
     * Never null: it is only cleared and refilled in place. It is passed to the category screen,
     * shown in the category row and sent on save.
     */
    private ArrayList<PodCastCategoryResultEntity> categories = new ArrayList<>();

    /**
     * A cover picked in this session; when set, it wins over coverUuid at submit time.
     */
    private String coverPath;
    private PodCastLabelListAdapter labelAdapter;
    private RecyclerView labelRecycler;
    private LinearItemView categoryItem;
    private ImageView coverImage;
    /**
     * Null or empty for create mode, non-empty for edit mode.
     */
    private String albumId;
    private String coverUuid;

    public static void start(Context context) {
        Intent intent = new Intent(context, PodCastCreateAlbumActivity.class);
        context.startActivity(intent);
    }

    public static void start(Context context, String albumId) {
        Intent intent = new Intent(context, PodCastCreateAlbumActivity.class);
        // Passing an album id puts the screen in edit mode.
        intent.putExtra("ALBUM_ID", albumId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        albumId = getIntent().getStringExtra("ALBUM_ID");
        // In create mode there is nothing to load, so the method returns early.
        if (StringUtils2.isEmpty(albumId)) {
            return;
        }
        // The result arrives through albumInfo, which observeViewModel routes to fillEditorAlbum.
        viewModel.loadAlbumInfo(albumId);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_createalbum;
    }

    @Override
    public void initView() {
        titleBar.setTitle(StringUtils2.getString(R.string.title_create_album));
        addCoverText = findViewById(R.id.tv_add_cover);
        coverImage = findViewById(R.id.iv_photo);
        editCoverText = findViewById(R.id.tv_edit_cover);

        ConstraintLayout clPicKStatus = findViewById(R.id.cl_picture_status);

        okButton = findViewById(R.id.tv_ok);
        titleEdit = findViewById(R.id.et_title_here);
        descriptionEdit = findViewById(R.id.et_description);

        descriptionCountText = findViewById(R.id.tv_description_count);
        hereCountText = findViewById(R.id.tv_here_count);
        // Counters show the characters left, starting from 100 for the title and 500 for the
        // description.
        hereCountText.setText("100");
        descriptionCountText.setText("500");

        // These calls limit the number of lines only; the character budgets appear only in the
        // counter texts.
        titleEdit.setMaxLines(100);
        descriptionEdit.setMaxLines(500);

        labelRecycler = findViewById(R.id.rv_at_list);
        LinearLayoutManager ml = new LinearLayoutManager(context);
        ml.setOrientation(RecyclerView.VERTICAL);
        labelRecycler.setLayoutManager(ml);

        clPicKStatus.setOnClickListener(this::onCoverClick);

        categoryItem = findViewById(R.id.rl_category);
        categoryItem.setOnClickListener(this::onCategoryClick);

        // Order matters: the label adapter must exist before listeners can show suggestions, and
        // the final validateInputs sets the button's first, disabled state.
        initLabelList();
        bindListeners();
        validateInputs();
    }

    private void onCoverClick(View v) {
        onCoverPickClick();
    }

    private void onCategoryClick(View v) {
        openCategoryList();
    }

    private void bindListeners() {
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: a 7-character title shows 93; the value is not clamped, so text past
                // 100 characters shows a negative number.
                hereCountText.setText(String.valueOf(100 - titleEdit.getText().toString().length()));
                validateInputs();
            }
        });
        View titleLineView = findViewById(R.id.line_edit);
        titleEdit.setOnFocusChangeListener((v, hasFocus) -> setTitleLineFocusColor(titleLineView, v, hasFocus));

        // The description editor reports label typing here; a search shows the emptied list and
        // schedules a debounced topic search, and the results come back through getTopicList to
        // onLabelsChanged.
        descriptionEdit.setOnAtChangeListener(new PostEditTextAtLabel.OnAtChangeListener() {
            @Override
            public void onAtDismissed() {
            }

            @Override
            public void onLabelDismissed() {
                hideLabelList();
            }

            @Override
            public void onLabelSearch(String content) {
                showLabelList();
                postLabelSearch(content, 1);
            }

            @Override
            public void onEditorTextChanged() {

            }

            @Override
            public void onAtSearch(String label) {

            }

            @Override
            public void onLabelPartRemoved(PostMomentBean.LabelPart labelPart) {

            }

            @Override
            public void onAtPartRemoved(PostMomentBean.AtPart atPart) {

            }
        });
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the description also dismisses any open suggestions.
                if (s.length() <= 0) {
                    hideLabelList();
                }
                descriptionCountText.setText(String.valueOf(500 - descriptionEdit.getText().toString().length()));

                validateInputs();
            }
        });
        View descriptionLineView = findViewById(R.id.vv_description_line);
        descriptionEdit.setOnFocusChangeListener((v, hasFocus) -> setDescLineFocusColor(descriptionLineView, v, hasFocus));
        descriptionEdit.setOnTouchListener((v, event) -> onDescriptionTouch(v, event));
        // On a Delete press, a true result from deleteSpanAtCursor consumes the key event, so the
        // default one-character delete is skipped.
        descriptionEdit.setOnKeyListener((v, keyCode, event) -> onDescriptionKey(v, keyCode, event));
    }

    private static void setTitleLineFocusColor(View titleLineView, View v, boolean hasFocus) {
        if (hasFocus) {
            titleLineView.setBackgroundResource(R.color.text_color_green_light);
        } else {
            titleLineView.setBackgroundResource(R.color.color_line_light);
        }
    }

    private static void setDescLineFocusColor(View descriptionLineView, View v, boolean hasFocus) {
        if (hasFocus) {
            descriptionLineView.setBackgroundResource(R.color.text_color_green_light);
        } else {
            descriptionLineView.setBackgroundResource(R.color.color_line_light);
        }
    }

    private boolean onDescriptionKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            return PostEditTextAtLabel.deleteSpanAtCursor(descriptionEdit);
        }
        return false;
    }

    private static boolean onDescriptionTouch(View v, MotionEvent event) {
        // Returning false leaves touch handling to the editor.
        return false;
    }

    private void initLabelList() {
        // The adapter is built once, with no data, and empty results show the empty view.
        if (labelAdapter == null) {
            labelAdapter = new PodCastLabelListAdapter(null);
            labelAdapter.setOnItemClickListener(this::onLabelItemClick);

            labelAdapter.setEmptyView(LayoutInflater.from(context).inflate(R.layout.view_podcast_rv_empty, null));
        }

        // Hiding the keyboard also hides the suggestion list.
        KeyboardHelper.with(this).setKeyboardListener(new KeyboardHelper.KeyboardListener() {
            @Override
            public void onKeyboardShow() {

            }

            @Override
            public void onKeyboardHide() {
                hideLabelList();
            }
        });
    }

    private void onLabelItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Suggestion items are plain strings; the chosen one is inserted as a label in the
        // description.
        String item = (String) adapter.getItem(position);
        if (item != null) {
            descriptionEdit.insertLabelPart(null, item);
            labelRecycler.setVisibility(View.GONE);
        }
    }

    public void showLabelList() {
        // Old results are cleared before showing, so results added by showLabels don't mix with
        // the previous search.
        labelRecycler.setAdapter(labelAdapter);
        labelAdapter.getData().clear();
        labelAdapter.notifyDataSetChanged();
        labelRecycler.setVisibility(View.VISIBLE);
    }


    private void openCategoryList() {
        // The current picks are passed so the category screen can preselect them; the new choice
        // returns on the "podCast_select_category" LiveBus key.
        PodCastCategoryListActivity.start(context, categories);
    }

    private void onCoverPickClick() {
        showCoverPicker();
    }

    private void showCoverPicker() {
        DialogHelper.showActionSheetArray(this,
                new String[]{StringUtils2.getString(R.string.common_ctrl_camera), StringUtils2.getString(R.string.common_ctrl_album)},
                this::onCoverPickerSelected);
    }

    private void onCoverPickerSelected(String[] strings, int i) {
        // Index 0 opens the camera with request code 4097, and index 1 opens the picker with
        // request code 10; onActivityResult matches on these codes.
        if (i == 0) {
            //拍摄
            ShootVideoActivity.launch(this, FileUtils2.getCameraDir().getPath(), 2, true, 4097);
        } else if (i == 1) {
            //相册
            ImagePickerHelper.pickImages(this, 10);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This check is separate from the success branch below, so an error result from the camera
        // shows a toast even though no cover is set.
        if (requestCode == 4097 && resultCode == 96) {
            // 得到了一个错误码
            ToastUtil.showCustomToastRes(R.string.common_tip_image_error);
        }

        // Only a successful result from either request changes the cover.
        if ((requestCode == 10 || requestCode == 4097) && resultCode == Activity.RESULT_OK) {
            if (requestCode == 10) {
                // Only the first picked path is used as the cover.
                List<String> updateList = Matisse.obtainPathResult(data);
                coverPath = updateList.get(0);
            } else {
                //拍摄
                coverPath = data.getStringExtra("url");
            }

            if (StringUtils2.isNotEmpty(coverPath)) {
                //封面相关
                addCoverText.setVisibility(View.GONE);
                coverImage.setVisibility(View.VISIBLE);
                editCoverText.setVisibility(View.VISIBLE);

                int radius = hubert.guide.util.ScreenUtils.dp2px(context, 10);
                ImageUtils.loadRoundImage(coverImage, coverPath, radius, radius, radius, radius);
            } else {
                if (resultCode == 96) {
                    // 得到了一个错误码
                    ToastUtil.showCustomToastRes(R.string.common_tip_image_error);
                }
            }

            // A new cover can complete the required inputs, so the button state is recomputed.
            validateInputs();
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        LiveBus.get()
                .with("podCast_select_category", ArrayList.class)
                .observe(this, result -> onCategoriesSelected(result));

        // Any emission here means the save succeeded; the integer value is not read.
        viewModel.getSizeLiveData().observe(this, integer -> onCreateSuccess(integer));

        viewModel.getTopicList().observe(this, result -> onLabelsChanged(result));
        viewModel.getPositionLiveData().observe(this, integer -> onLabelsCleared(integer));

        viewModel.albumInfo.observe(this, result -> fillEditorAlbum(result));
    }

    private void onCategoriesSelected(ArrayList result) {
        // The list is refilled in place, so the field reference stays the same.
        categories.clear();
        categories.addAll(result);
        showCategoryDesc(categoryItem, categories);
        validateInputs();
    }

    private void onCreateSuccess(Integer integer) {
        LiveBus.get().post("podCast_create_album_success", true);
        finish();
    }

    private void onLabelsChanged(List result) {
        if (result != null && result.size() > 0) {
            showLabels(result);
        } else {
            hideLabelList();
        }
    }

    private void onLabelsCleared(Integer integer) {
        hideLabelList();
    }

    private void fillEditorAlbum(PodcastEditorAlbumBean podcastEditorAlbumBean) {
        titleEdit.setText(podcastEditorAlbumBean.getTitle());
        descriptionEdit.setText(podcastEditorAlbumBean.getDescription());

        // coverPath stays empty unless a new image is picked, so submit reuses this uuid.
        this.coverUuid = podcastEditorAlbumBean.getCoverUuid();
        //封面相关
        addCoverText.setVisibility(View.GONE);
        coverImage.setVisibility(View.VISIBLE);
        editCoverText.setVisibility(View.VISIBLE);

        int radius = hubert.guide.util.ScreenUtils.dp2px(context, 10);
        ImageUtils.loadRoundImageByUuid(coverImage, coverUuid, radius, radius, radius, radius);

        categories.clear();
        // The album's category entries are copied into the shared list, so the category screen
        // later preselects them.
        categories.addAll(podcastEditorAlbumBean.getCategoryNames());
        showCategoryDesc(categoryItem, categories);

        validateInputs();
    }

    private void showLabels(List<String> result) {
        // The adapter is only attached if it isn't already, which avoids a needless reset.
        if (labelRecycler.getAdapter() != labelAdapter) {
            labelRecycler.setAdapter(labelAdapter);
        }
        labelRecycler.setVisibility(View.VISIBLE);
        // addData appends, so the list shows only these results because showLabelList cleared it
        // when the search began.
        labelAdapter.addData(result);
    }

    private void hideLabelList() {
        // Stored suggestions are dropped so that the next show starts empty.
        if (labelAdapter != null && labelAdapter.getData().size() > 0) {
            labelAdapter.getData().clear();
        }
        labelRecycler.setVisibility(View.GONE);
    }

    private void showCategoryDesc(LinearItemView categoryItem, ArrayList<PodCastCategoryResultEntity> categories) {
        // An empty list returns early and leaves the row's previous text in place.
        if (categories == null || categories.size() == 0) {
            return;
        }

        // Names are joined with a bare comma. Example: Music, News and Tech become
        // "Music,News,Tech".
        if (categories.size() > 1) {
            StringBuilder categoryStr = new StringBuilder();
            for (int i = 0; i < categories.size(); i++) {
                if (i > 0) {
                    categoryStr.append(",");
                    categoryStr.append(categories.get(i).getName());
                } else {
                    categoryStr.append(categories.get(i).getName());
                }
            }

            categoryItem.setDesc(categoryStr.toString());
        } else {
            categoryItem.setDesc(categories.get(0).getName());
        }
    }

    /**
     * Repeats the checks of validateInputs in the same order, but shows a toast for the first one
     * that fails.
     */
    private void submit() {
        String title = titleEdit.getText().toString();
        String description = descriptionEdit.getText().toString();

        if (StringUtils2.isEmpty(title)) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.watch_tip_please_add_title));
            return;
        }

        if (StringUtils2.isEmpty(description)) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.podcast_tip_please_add_description));
            return;
        }

        if (categories == null || categories.size() == 0) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.podcast_tip_please_select_a_category));
            return;
        }

        if (StringUtils2.isEmpty(coverPath) && StringUtils2.isEmpty(coverUuid)) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.podcast_tip_please_add_pictures));
            return;
        }

        // Example: when editing an album without picking a new image, coverPath is empty, so the
        // album is saved with the existing uuid and no upload.
        if (StringUtils2.isEmpty(coverPath)) {
            viewModel.saveAlbum(title, description, categories, coverUuid, albumId);
        } else {
            //上传封面
            uploadCoverAndSubmit(title, description);
        }
    }

    /**
     * Besides returning the result, this sets the button state, and the button has a click
     * listener only while the result is true.
     */
    private boolean validateInputs() {
        String title = titleEdit.getText().toString();
        String description = descriptionEdit.getText().toString();

        if (StringUtils2.isEmpty(title)) {
            updateSubmitButton(false);
            return false;
        }

        if (StringUtils2.isEmpty(description)) {
            updateSubmitButton(false);
            return false;
        }

        if (categories == null || categories.size() == 0) {
            updateSubmitButton(false);
            return false;
        }

        if (StringUtils2.isEmpty(coverPath) && StringUtils2.isEmpty(coverUuid)) {
            updateSubmitButton(false);
            return false;
        }

        updateSubmitButton(true);
        return true;
    }

    private void updateSubmitButton(boolean valid) {
        if (valid) {
            okButton.setBackgroundColor(ContextCompat.getColor(context, R.color.color_main));
            okButton.setOnClickListener(this::onOkClick);
        } else {
            okButton.setBackgroundColor(ContextCompat.getColor(context, R.color.text_color_light));
            // Removing the listener is what makes the button inert; the color change alone would
            // not.
            okButton.setOnClickListener(null);
        }
    }

    private void onOkClick(View v) {
        this.submit();
    }

    private void uploadCoverAndSubmit(String title, String description) {
        // The loading state is switched off here only on failure; on success it is left to the
        // save flow.
        viewModel.getLoadingLiveData().postValue(true);
        PodCastFileHttpUtil.uploadImage(new File(coverPath), 2, new PodCastFileUploadCallback() {
            @Override
            public void onMainResponse(PodCastFileUploadBean podCastFileUploadBean) {
                // A null response saves nothing.
                if (podCastFileUploadBean != null) {
                    // The uploaded file's url is passed in the place where the existing cover uuid
                    // goes otherwise.
                    viewModel.saveAlbum(title, description, categories, podCastFileUploadBean.getUrl(), albumId);
                }
            }

            @Override
            public void onMainProgress(long currentBytes, long totalBytes, boolean uploading) {

            }

            @Override
            public void onMainFailure(int code, String msg) {
                ToastUtil.showCustomToastRes(R.string.podcast_txt_create_up_img_tip);
                viewModel.getLoadingLiveData().postValue(false);
            }
        });
    }

    /**
     * Created lazily on first use, and holds the pending delayed search.
     */
    private Handler uiHandler;

    private Handler getUiHandler() {
        // Creates the handler on first call and returns the same one afterwards.
        synchronized (PodCastCreateAlbumActivity.class) {
            if (uiHandler == null) {
                return createUiHandler();
            }
            return uiHandler;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler createUiHandler() {
        // The no-argument Handler binds to the Looper of the thread that first creates it.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A what of 1 marks a topic search, with the query string in obj.
                if (msg.what == 1) {
                    viewModel.searchTopics((String) msg.obj);
                }
            }
        };
        return uiHandler;
    }

    // Debounces label searches: a pending search is replaced by the newest one.
    private void postLabelSearch(String value, int what) {
        Handler handler = getUiHandler();
        // Removal always targets what 1, which matches the only caller. Example: typing "a", "ab",
        // "abc" within a second searches only "abc", one second after the last change.
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }

        Message message = handler.obtainMessage();
        message.what = what;
        message.obj = value;
        handler.sendMessageDelayed(message, 1000);
    }

    @Override
    protected void onDestroy() {
        if (uiHandler != null) {
            // Drops any pending search so none fires on the view model after the screen is
            // destroyed.
            uiHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
