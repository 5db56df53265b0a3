/*
 * Screen for editing the user's avatar, name, signature, sex and tags, then saving them through
 * MyProfileViewModel. It fills its views first from a ProfileBean passed in the Intent. A fresh
 * server copy then replaces it, and a clone of that copy is kept as the baseline for detecting
 * unsaved changes. Edits go into the working profile: sex and tags as they are picked, avatar
 * after an upload succeeds, name and signature when collectInput runs. A back press or back key
 * asks for confirmation while changes are pending. A successful save broadcasts the edited profile
 * and closes the screen.
 */
package com.belvelio.sasa.watch.business.profile.edit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.post.business.view.LabelsView;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchActivity;
import com.belvelio.sasa.watch.business.WatchTagSelectActivity;
import com.belvelio.sasa.watch.business.bean.CategoryResultEntity;
import com.belvelio.sasa.watch.business.bean.ProfileBean;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;

public class MyProfileActivity extends BaseWatchActivity<MyProfileViewModel> {

    private TitleBar titleBar;

    private ImageView avatarView;

    private EditText nameInput;

    private EditText signInput;

    private TextView maleView;

    private TextView femaleView;

    private TextView tagsView;

    private LabelsView labelsView;

    /**
     * profile is the working copy that edits write into. originalProfile is the unchanged server
     * copy and stays null until server data arrives.
     */
    private ProfileBean profile;
    private ProfileBean originalProfile;

    private Bitmap avatarBitmap;

    /**
     * These flags are set on any avatar or tag change and never cleared. Once either is true,
     * leaving always asks for confirmation.
     */
    private boolean avatarChanged;

    private boolean tagsChanged;
    private Dialog giveUpDialog;

    /**
     * Time of the last tag-row tap, used by openTagSelect to ignore taps less than 500 ms apart.
     */
    private long lastTagClickTime;

    /**
     * The profile travels as a Serializable extra under "modifyInfo", which onCreate reads back.
     */
    public static void start(Context context, ProfileBean modifyInfo) {
        Intent intent = new Intent(context, MyProfileActivity.class);
        intent.putExtra("modifyInfo", modifyInfo);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The passed profile fills the views at once so the form is not empty. The server load
        // then replaces it through onProfileLoaded.
        profile = (ProfileBean) getIntent().getSerializableExtra("modifyInfo");
        if (profile != null) {
            fillViews();
        }
        viewModel.loadProfile();
    }

    @Override
    public void initViews() {
        titleBar = findViewById(R.id.tb_title);
        titleBar.applyDefaultStyle();
        titleBar.setTitle(StringUtils2.getString(R.string.watch_txt_my_profile));
        titleBar.setRightText(StringUtils2.getString(R.string.watch_txt_save));
        titleBar.titleText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_color_purple_deep));
        titleBar.rightText.setTextColor(getResources().getColor(R.color.color_main));
        titleBar.setBackIcon(R.drawable.post_icon_back);
        titleBar.lineView.setVisibility(View.GONE);

        avatarView = findViewById(R.id.img_user_icon);
        nameInput = findViewById(R.id.et_user_name);
        signInput = findViewById(R.id.et_what);
        maleView = findViewById(R.id.tv_male);
        femaleView = findViewById(R.id.tv_female);
        tagsView = findViewById(R.id.et_tags);
        labelsView = findViewById(R.id.lv_tags);
        labelsView.setIndicator(true);
        // Three separate views open the same tag picker: the labels view, a single label and the
        // tags row.
        titleBar.backView.setOnClickListener(this::onBackClick);
        titleBar.rightText.setOnClickListener(this::onSaveClick);
        labelsView.setOnLabelClickListener(this::onTagItemClick);
        labelsView.setOnClickListener(this::onTagsViewClick);
        findViewById(R.id.cl_logo).setOnClickListener(this::onAvatarLayoutClick);
        findViewById(R.id.cl_tags).setOnClickListener(this::onTagsRowClick);
        maleView.setOnClickListener(this::onMaleClick);
        femaleView.setOnClickListener(this::onFemaleClick);
    }

    private void onBackClick(View view) {
        handleBack();
    }

    private void onSaveClick(View view) {
        saveProfile();
    }

    private void onTagItemClick(TextView view, Object o, int i) {
        openTagSelect();
    }

    private void onTagsViewClick(View view) {
        openTagSelect();
    }

    private void onAvatarLayoutClick(View view) {
        checkAvatarEditable();
    }

    private void onTagsRowClick(View view) {
        openTagSelect();
    }

    private void onMaleClick(View view) {
        setSex(1);
    }

    private void onFemaleClick(View view) {
        setSex(0);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getProfileData().observe(this, this::onProfileLoaded);
        viewModel.getSaveResult().observe(this, this::onUpdateResult);
        // Tag lists posted under "watch_select_tag" arrive in onTagsSelected and replace the
        // working profile's tags.
        LiveBus.get().with("watch_select_tag", Object.class).observe(this, this::onTagsSelected);
    }

    private void onProfileLoaded(ProfileBean data) {
        // Server data replaces the working copy whenever it arrives. Both copies are
        // clones, so edits never touch originalProfile.
        if (data != null) {
            // setInitialData receives the same toString form of the profile that buildPayload
            // returns.
            originalProfile = data.clone();
            profile = data.clone();
            fillViews();
            setInitialData(profile.toString());
        }
    }

    private void onUpdateResult(Boolean success) {
        // A false result leaves the screen open. The view model posts the error message
        // separately.
        if (success) {
            LiveBus.get().post("watch_user_modify_info_success", profile);
            finish();
        }
    }

    private void onTagsSelected(Object result) {
        // Only an ArrayList result is accepted. Its elements are cast to CategoryResultEntity
        // without a per-element check.
        if (result != null && result instanceof ArrayList) {
            tagsChanged = true;
            ArrayList<CategoryResultEntity> tagList = (ArrayList<CategoryResultEntity>) result;
            profile.setTagList(tagList);
            showTags(tagList);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, so the system never closes the screen directly;
        // handleBack decides.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleBack() {
        if (hasUnsavedChanges()) {
            showGiveUpDialog();
        }
        else {
            finish();
        }
    }

    /**
     * Before the server profile arrives, only the avatar and tag flags can report changes. Name
     * and signature are compared after trimming, and a null original signature counts as "", so an
     * empty field matches it. For tags, only a list that went from non-null to null is checked
     * here; tagsChanged covers new selections.
     */
    private boolean hasUnsavedChanges() {
        if (avatarChanged) {
            return true;
        }
        if (tagsChanged) {
            return true;
        }
        if (profile == null || originalProfile == null) {
            return false;
        }
        if (!TextUtils.equals(originalProfile.getUserName(), nameInput.getText().toString().trim())) {
            return true;
        }
        String originalSign = originalProfile.getSign() == null ? "" : originalProfile.getSign();
        if (!TextUtils.equals(originalSign, signInput.getText().toString().trim())) {
            return true;
        }
        if (profile.getSex() != originalProfile.getSex()) {
            return true;
        }
        if (profile.getTagList() == null && originalProfile.getTagList() != null) {
            return true;
        }
        return false;
    }

    private void showGiveUpDialog() {
        // Any open dialog is dismissed first, so repeated back presses never stack dialogs.
        dismissGiveUpDialog();
        giveUpDialog = DialogHelper.showConfirmWithCallback(mActivity,
                StringUtils2.getString(R.string.common_tip_give_up_editor),
                new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        finish();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    private void dismissGiveUpDialog() {
        if (giveUpDialog != null && giveUpDialog.isShowing()) {
            giveUpDialog.dismiss();
        }
        giveUpDialog = null;
    }

    /**
     * Name and signature are read from the fields only here. Sex, tags and avatar were already
     * written into profile as they changed.
     */
    private void collectInput() {
        if (profile == null) {
            return;
        }
        profile.setImage(profile.getImage());
        profile.setUserName(nameInput.getText().toString().trim());
        profile.setSign(signInput.getText().toString().trim());
    }

    @Override
    protected String buildPayload() {
        // buildPayload collects the current input before serializing, so the string reflects what
        // is on screen.
        this.collectInput();
        return profile.toString();
    }

    private void saveProfile() {
        // A name that is empty after trimming stops the save silently: no request is sent and no
        // message is shown.
        if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
            return;
        }
        this.collectInput();
        viewModel.updateProfile(profile);
    }

    private void fillViews() {
        if (profile == null) {
            return;
        }
        // An empty image value shows the bundled default avatar instead of loading one.
        if (StringUtils2.isEmpty(profile.getImage())) {
            avatarView.setImageResource(R.drawable.common_icon_default_avatar);
        }
        else {
            ImageUtils.loadAvatar(avatarView, profile.getUserId(), profile.getImage());
        }
        nameInput.setText(profile.getUserName());
        signInput.setText(profile.getSign());
        maleView.setSelected(profile.getSex() == 1);
        femaleView.setSelected(profile.getSex() == 0);
        showTags(profile.getTagList());
    }

    private void showTags(ArrayList<CategoryResultEntity> tagList) {
        ArrayList<String> labels = new ArrayList<>();
        // A null list gives an empty label set, which clears any labels shown before.
        for (int i = 0; tagList != null && i < tagList.size(); i++) {
            labels.add(tagList.get(i).getName());
        }
        labelsView.setLabels(labels);
    }

    private void openTagSelect() {
        long now = System.currentTimeMillis();
        // Every tap updates the timestamp, including rejected ones, so a steady stream of taps
        // keeps being ignored. With taps at 0, 400 and 800 ms, the second is 400 ms after the
        // first and the third is 400 ms after the second, so both are rejected.
        if (now - lastTagClickTime < 500) {
            lastTagClickTime = now;
            return;
        }
        lastTagClickTime = now;
        // The current tags are passed so the picker starts from them.
        WatchTagSelectActivity.start(mActivity, profile.getTagList(), 1);
    }

    private void checkAvatarEditable() {
        if (profile == null) {
            return;
        }
        showAvatarChooser();
    }

    /**
     * 1 selects the male view and 0 selects the female view. Views still update when profile is
     * null, but nothing is stored.
     */
    private void setSex(int i) {
        if (profile != null) {
            profile.setSex(i);
        }
        maleView.setSelected(i == 1);
        femaleView.setSelected(i == 0);
    }

    private void showAvatarChooser() {
        String[] items = new String[]{
                StringUtils2.getString(R.string.common_ctrl_camera),
                StringUtils2.getString(R.string.common_ctrl_album),
                StringUtils2.getString(R.string.common_ctrl_use_default)
        };
        DialogHelper.showActionSheetArray(this, items, new DialogHelper.OnSelectListener() {
            @Override
            public void onSelect(String[] items, int position) {
                // Choice 0 opens the camera with request code 4097, and choice 1 opens the album
                // with request code 10. onActivityResult handles both.
                if (position == 0) {
                    ShootVideoActivity.launch(MyProfileActivity.this, FileUtils2.getPhotoDir().getPath(), 2, true, 4097);
                    return;
                }
                if (position == 1) {
                    ImagePickerHelper.openAlbum(MyProfileActivity.this, 10);
                    return;
                }
                if (position == 2) {
                    avatarView.setImageDrawable(getResources().getDrawable(R.drawable.common_icon_default_avatar));
                    if (profile != null) {
                        // The string "0" marks the default avatar and is sent as head on save.
                        // avatarChanged is set so that leaving asks first.
                        profile.setImage("0");
                        avatarChanged = true;
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Album results carry the path through Matisse, while camera results carry it in the "url"
        // extra. Only the first album pick is used.
        if ((requestCode == 10 || requestCode == 4097) && resultCode == RESULT_OK) {
            String imagePath = requestCode == 10
                    ? Matisse.obtainPathResult(data).get(0)
                    : data.getStringExtra("url");
            // The picked image is uploaded before anything changes. If the upload fails, a toast
            // is shown and the old avatar and profile image stay as they were.
            WatchFileHttpUtil.uploadImage(new File(imagePath), new FileUploadCallback() {
                @Override
                public void onMainFailure(int code, String message) {
                    ToastUtil.show(R.string.common_tip_image_error);
                }

                @Override
                public void onMainResponse(FileUploadBean beans) {
                    avatarBitmap = BitmapFactory.decodeFile(imagePath);
                    avatarView.setImageBitmap(avatarBitmap);
                    avatarChanged = true;
                    if (profile != null) {
                        // The profile stores the uploaded file's master value, not the local path.
                        // The local file is decoded only for the preview.
                        profile.setImage(beans.getMaster());
                    }
                }

                @Override
                public void onMainProgress(long currentBytes, long totalBytes, boolean done) {
                }
            });
        }
        else if (resultCode == 96) {
            ToastUtil.show(R.string.common_tip_image_error);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The confirmation dialog is dismissed when the activity is destroyed so it is not left
        // attached to a finished activity.
        dismissGiveUpDialog();
    }

}
