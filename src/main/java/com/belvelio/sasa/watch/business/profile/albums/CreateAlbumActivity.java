/*
 * Lets the user create a new album or, when an AlbumCreateBean extra is present, edit that album
 * with its fields filled in. A cover taken with the camera or chosen in the image picker is
 * uploaded, and the server's master URL is kept in mediaUrlOriginal. Categories and tags come back
 * from their selection screens through the LiveBus keys watch_select_category and
 * watch_select_tag. Saving validates the form and calls editAlbum or addAlbum depending on the
 * bean. A true save result posts watch_create_album_success and closes the screen, while a
 * broadcast receiver registered in onCreate and unregistered in onDestroy opens the image picker.
 */
package com.belvelio.sasa.watch.business.profile.albums;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cjt2325.cameralibrary.ShootVideoActivity;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.filehttp.FileUploadBean;
import com.belvelio.sasa.common.filehttp.FileUploadCallback;
import com.belvelio.sasa.common.filehttp.watch.WatchFileHttpUtil;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.ImagePickerHelper;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.post.business.view.LabelsView;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchActivity;
import com.belvelio.sasa.watch.business.WatchTagSelectActivity;
import com.belvelio.sasa.watch.business.bean.AlbumCreateBean;
import com.belvelio.sasa.watch.business.bean.CategoryResultEntity;
import com.belvelio.sasa.watch.business.profile.category.CategoryListActivity;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;

public class CreateAlbumActivity extends BaseWatchActivity<AlbumsViewModel> {

    /**
     * Selected categories, sent as cgyList; each selection result replaces the whole list.
     */
    private ArrayList<CategoryResultEntity> arrayListCategory = new ArrayList();
    /**
     * Selected tags, sent as the sub-category list subCgyList on save.
     */
    private ArrayList<CategoryResultEntity> arrayListTags = new ArrayList();
    private GoAlbumReceiver goAlbumReceiver;
    /**
     * Cover URL sent on save. In edit mode it starts as the album's existing URL and changes only
     * after an upload succeeds; while it is empty, saving is blocked.
     */
    private String mediaUrlOriginal;
    private Bitmap commentImage;
    /**
     * Time in milliseconds of the last save tap, used by submitAlbum to ignore taps closer than
     * 800 ms.
     */
    private long fastTime;

    /**
     * Non-null only in edit mode; it selects editAlbum over addAlbum and adds the detail-update
     * event after a save.
     */
    private AlbumCreateBean albumCreateBean;
    private TextView tv_tags;
    private ImageView imgPublish;
    private EditText etTitle;
    private EditText etDesc;
    private TextView tv_category;
    private LabelsView lavFabuTag;
    private LabelsView lavFabuTags;

    public static void start(Context context) {
        Intent intent = new Intent(context, CreateAlbumActivity.class);
        context.startActivity(intent);
    }

    /**
     * The bean travels as a Serializable extra under albumCreateBean, which initViews reads back.
     */
    public static void startForEdit(Context context, AlbumCreateBean albumCreateBean) {
        Intent intent = new Intent(context, CreateAlbumActivity.class);
        intent.putExtra("albumCreateBean", albumCreateBean);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_create_album;
    }

    /**
     * The receiver stays registered from here until onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerActionReceiver();
    }

    @Override
    public void initViews() {
        titleBar.setTitle(StringUtils2.getString(R.string.watch_txt_create_album_title));
        titleBar.rightView.setTextColor(ContextCompat.getColor(this, R.color.color_main));
        titleBar.leftText.setVisibility(View.GONE);
        titleBar.titleText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_color_purple_deep));
        titleBar.setRightText(StringUtils2.getString(R.string.watch_ctrl_save_album)).setOnClickListener(this::onSaveClick);

        findViewById(R.id.cl_change_cover).setOnClickListener(this::onChangeCoverClick);
        findViewById(R.id.cl_category).setOnClickListener(this::onCategoryClick);
        findViewById(R.id.cl_tags).setOnClickListener(this::onTagsClick);
        imgPublish = findViewById(R.id.iv_change_cover);

        etTitle = findViewById(R.id.et_title);
        etDesc = findViewById(R.id.et_desc);
        tv_category = findViewById(R.id.et_category);
        tv_tags = findViewById(R.id.et_tags);
        lavFabuTag = findViewById(R.id.lv_category);
        lavFabuTags = findViewById(R.id.lv_tags);

        // A null result means create mode, and the form stays empty.
        albumCreateBean = (AlbumCreateBean) getIntent().getSerializableExtra("albumCreateBean");

        if (albumCreateBean != null) {
            titleBar.setTitle(StringUtils2.getString(R.string.post_txt_edit_title));
            etTitle.setText(albumCreateBean.getTitle());
            etDesc.setText(albumCreateBean.getDesc());

            // The existing cover URL counts as uploaded, so an edit can be saved without picking a
            // new image.
            mediaUrlOriginal = albumCreateBean.getAlbumUrl();
            ImageUtils.loadImageWithDefault(imgPublish, mediaUrlOriginal);

            arrayListCategory.clear();
            if (albumCreateBean.getCgyList() != null && albumCreateBean.getCgyList().size() > 0) {
                arrayListCategory.addAll(albumCreateBean.getCgyList());
            }
            // INVISIBLE rather than GONE keeps the hint's space in the layout while labels are
            // shown; the hint returns when the list is empty.
            tv_category.setVisibility(arrayListCategory.size() > 0 ? View.INVISIBLE : View.VISIBLE);
            showLabels(lavFabuTag, arrayListCategory);

            arrayListTags.clear();
            if (albumCreateBean.getSubCgyList() != null && albumCreateBean.getSubCgyList().size() > 0) {
                arrayListTags.addAll(albumCreateBean.getSubCgyList());
            }

            tv_tags.setVisibility(arrayListTags.size() > 0 ? View.INVISIBLE : View.VISIBLE);

            showLabels(lavFabuTags, arrayListTags);
        }
    }

    private void onSaveClick(View view) {
        submitAlbum();
    }

    private void onChangeCoverClick(View view) {
        showCoverPicker();
    }

    /**
     * The chosen list comes back through the watch_select_category event, handled by
     * onCategoriesSelected.
     */
    private void onCategoryClick(View view) {
        CategoryListActivity.startWithSelected(activity, arrayListCategory);

    }

    /**
     * The chosen tags come back through watch_select_tag, handled by onTagsSelected.
     */
    private void onTagsClick(View view) {
        WatchTagSelectActivity.start(activity, arrayListTags, 2);

    }

    /**
     * A tap within 800 ms of the previous one is ignored but still moves fastTime, so steady
     * tapping stays suppressed. For taps at relative times 0, 500, 1000 and 2000 ms, only the
     * first and last are handled. Checks run in the order cover, title, description, categories,
     * tags, and only the first failure shows a toast.
     */
    private void submitAlbum() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - this.fastTime < 800L) {
            this.fastTime = currentTime;
        } else {
            this.fastTime = currentTime;
            // Trimming makes whitespace-only input count as empty.
            String title = etTitle.getText().toString().trim();
            String desc = etDesc.getText().toString().trim();
            if (StringUtils2.isEmpty(mediaUrlOriginal)) {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.watch_tip_please_change_cover));
            } else if (StringUtils2.isEmpty(title)) {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.watch_tip_please_enter_album_title));
            } else if (StringUtils2.isEmpty(desc)) {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.watch_tip_please_enter_album_description));
            } else if (this.arrayListCategory != null && this.arrayListCategory.size() > 0) {
                if (this.arrayListTags == null || this.arrayListTags.size() <= 0) {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.watch_tip_please_select_some_tags));
                    return;
                }

                // Both calls show loading and report through getAlbumSavedLiveData, which
                // onAlbumSaved observes.
                if (albumCreateBean != null) {
                    viewModel.editAlbum(albumCreateBean.getAlbumId(), title, desc, mediaUrlOriginal, this.arrayListCategory, this.arrayListTags);
                } else {
                    viewModel.addAlbum(title, desc, mediaUrlOriginal, this.arrayListCategory, this.arrayListTags);
                }
            } else {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.watch_tip_please_select_some_categories));
            }
        }
    }


    //注册
    private void registerActionReceiver() {
        // Listens for two actions, which GoAlbumReceiver handles the same way.
        this.goAlbumReceiver = new GoAlbumReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_GO_ALBUM");
        intentFilter.addAction("ACTION_GO_ALBUM_SHOOT");
        registerReceiver(this.goAlbumReceiver, intentFilter);
    }

    /**
     * Any broadcast it receives opens the image picker with request code 10, so the result is
     * handled like the album choice in onActivityResult.
     */
    private class GoAlbumReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ImagePickerHelper.pickImages(CreateAlbumActivity.this, 10);
        }
    }

    /**
     * Besides the save result, listens on LiveBus for the category and tag selections; each
     * observation is bound to this activity's lifecycle.
     */
    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        viewModel.getAlbumSavedLiveData().observe(this, this::onAlbumSaved);

        LiveBus.get().with("watch_select_category", Object.class).observe(this, this::onCategoriesSelected);

        LiveBus.get().with("watch_select_tag", Object.class).observe(this, this::onTagsSelected);
    }

    /**
     * Only true acts: it notifies observers such as MyAlbumsActivity, adds a detail refresh in
     * edit mode and then closes the screen.
     */
    private void onAlbumSaved(Boolean created) {
        if (created) {
            LiveBus.get().post("watch_create_album_success", Boolean.valueOf(true));

            if (albumCreateBean != null) {
                LiveBus.get().post("watch_album_detail_update", Boolean.valueOf(true));
            }

            finish();
        }
    }

    /**
     * The bus delivers Object, so the list is checked with instanceof and cast unchecked, and its
     * elements are taken to be CategoryResultEntity. The selection replaces the current list
     * rather than merging with it.
     */
    private void onCategoriesSelected(Object data) {
        if (data != null && data instanceof ArrayList) {
            ArrayList<CategoryResultEntity> categories = (ArrayList<CategoryResultEntity>) data;

            arrayListCategory.clear();
            arrayListCategory.addAll(categories);
            tv_category.setVisibility(arrayListCategory.size() > 0 ? View.INVISIBLE : View.VISIBLE);

            showLabels(lavFabuTag, arrayListCategory);
        }
    }

    private void onTagsSelected(Object data) {
        if (data != null && data instanceof ArrayList) {
            ArrayList<CategoryResultEntity> categories = (ArrayList<CategoryResultEntity>) data;

            arrayListTags.clear();
            arrayListTags.addAll(categories);
            tv_tags.setVisibility(arrayListTags.size() > 0 ? View.INVISIBLE : View.VISIBLE);

            showLabels(lavFabuTags, arrayListTags);
        }
    }

    /**
     * Shows the entities by name; a null list yields an empty label list.
     */
    private void showLabels(LabelsView labelsView, ArrayList<CategoryResultEntity> categories) {
        ArrayList<String> arrayListCategoryName = new ArrayList();

        for (int i = 0; categories != null && i < categories.size(); i++) {
            arrayListCategoryName.add(categories.get(i).getName());
        }

        labelsView.setLabels(arrayListCategoryName);
    }

    /**
     * Choice 0 opens the camera screen with request code 4097, and choice 1 opens the image picker
     * with request code 10; both results arrive in onActivityResult.
     */
    private void showCoverPicker() {
        DialogHelper.showActionSheetArray(this, new String[]{
                        StringUtils2.getString(R.string.common_ctrl_camera),
                        StringUtils2.getString(R.string.common_ctrl_album)},
                new DialogHelper.OnSelectListener() {
                    @Override
                    public void onSelect(String[] results, int which) {
                        if (which == 0) {
                            //拍摄
                            ShootVideoActivity.launch(CreateAlbumActivity.this,
                                    FileUtils2.getCameraDir().getPath(),
                                    2,
                                    true,
                                    4097);
                        } else if (which == 1) {
                            ImagePickerHelper.pickImages(CreateAlbumActivity.this,
                                    10);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful camera (4097) or picker (10) results are uploaded. Only the first path
        // of the picker's list is used, and the camera screen returns its file path in the url
        // extra.
        if ((requestCode == 4097 || requestCode == 10) && resultCode == RESULT_OK) {

            String mediaPath = null;
            if (requestCode == 10) {
                mediaPath = Matisse.obtainPathResult(data).get(0);

            } else {
                mediaPath = data.getStringExtra("url");
            }

            final String finalMediaPath = mediaPath;
            // The preview updates only after the upload succeeds and is decoded from the local
            // file, while the URL kept for saving is the server's master URL. A failed upload
            // leaves the previous cover and URL in place.
            WatchFileHttpUtil.uploadImage(new File(finalMediaPath), new FileUploadCallback() {

                @Override
                public void onMainProgress(long writerSize, long totalSize, boolean done) {
                }

                @Override
                public void onMainResponse(FileUploadBean fileHttpResult) {
                    commentImage = BitmapFactory.decodeFile(finalMediaPath);
                    imgPublish.setImageBitmap(commentImage);
                    mediaUrlOriginal = fileHttpResult.getMaster();
                }

                @Override
                public void onMainFailure(int errorCode, String errorMessage) {
                    ToastUtil.showCustomToastRes(R.string.common_tip_image_error);
                }
            });
        } else if (resultCode == 96) {
            // Reached for result code 96 on any request that did not match the branch above.
            ToastUtil.showCustomToastRes(R.string.common_tip_image_error);
        }
    }

    /**
     * Unregisters the receiver from onCreate; the null check covers a destroy that comes before
     * registration.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (goAlbumReceiver != null) {
            unregisterReceiver(goAlbumReceiver);
        }
    }
}
