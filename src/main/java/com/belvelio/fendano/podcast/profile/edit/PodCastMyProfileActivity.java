/*
 * Lets the user edit their podcast profile (avatar, name, description, gender and tags) and save
 * it through the view model. A profile passed in the intent fills the views at once. The profile
 * the view model then delivers replaces the working copy `profile` and also becomes the baseline
 * `originalProfile`. Gender and tags are written into the working copy as they change, while name
 * and description are read from the inputs only when saving or when the base class asks for the
 * profile string. The avatar comes from the camera, the album or the default choice, and a picked
 * image is uploaded first so its returned URL becomes the avatar id. Back navigation compares
 * against the baseline and asks before discarding edits, and a successful save posts the profile
 * on LiveBus and closes the screen.
 */
package com.belvelio.fendano.podcast.profile.edit;

import android.app.Activity;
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
import com.belvelio.sasa.common.filehttp.podcast.filehttp.PodCastFileHttpUtil;
import com.belvelio.sasa.common.filehttp.podcast.filehttp.PodCastFileUploadBean;
import com.belvelio.sasa.common.filehttp.podcast.filehttp.PodCastFileUploadCallback;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.ImagePickerHelper;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.post.business.view.LabelsView;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.base.BasePodCastActivity;
import com.belvelio.fendano.podcast.profile.PodCastProfileViewModel;
import com.belvelio.fendano.podcast.profile.bean.PodCastProfileBean;
import com.belvelio.fendano.podcast.profile.bean.PodCastTagResultEntity;
import com.belvelio.fendano.podcast.profile.tag.PodCastTagSelectActivity;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人信息页面
 */
public class PodCastMyProfileActivity extends BasePodCastActivity<PodCastProfileViewModel> {

    private TitleBar titleBar;
    private ImageView avatarView;
    private EditText nameInput;
    private EditText descriptionInput;
    private TextView maleView;
    private TextView femaleView;
    private TextView tagsTextView;
    private LabelsView tagsLabels;

    /**
     * Working copy that the views edit and that saveProfile sends; it is also created empty by
     * openTagSelect if the user picks tags before any profile exists.
     */
    private PodCastProfileBean profile;
    /**
     * Baseline for hasUnsavedChanges, set only when the view model delivers a profile; while it is
     * null, only the two flags can report changes.
     */
    private PodCastProfileBean originalProfile;
    /**
     * Set only after a successful avatar upload, the default avatar choice or a tag selection;
     * either flag alone counts as an unsaved change.
     */
    private boolean avatarChanged;
    private boolean tagsChanged;
    /**
     * Bitmap decoded from the local file of the last successful upload, shown in the avatar view.
     */
    private Bitmap avatarBitmap;
    /**
     * At most one confirm dialog is kept; dismissGiveUpDialog closes it before a new one is shown
     * and when the activity is destroyed.
     */
    private Dialog giveUpDialog;

    /**
     * The profile travels as a serializable extra under "modifyInfo", which onCreate reads back.
     */
    public static void start(Context context, PodCastProfileBean item) {
        Intent intent = new Intent(context, PodCastMyProfileActivity.class);
        intent.putExtra("modifyInfo", item);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filling the views from the extra shows data while loadProfile runs; refreshViews needs
        // the views found in initView.
        profile = (PodCastProfileBean) getIntent().getSerializableExtra("modifyInfo");
        if (profile != null) {
            refreshViews();
        }
        viewModel.loadProfile();
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.tb_title);
        titleBar.setDefaultStyle();
        titleBar.setTitle(StringUtils2.getString(R.string.watch_txt_my_profile));
        titleBar.setRightText(StringUtils2.getString(R.string.watch_txt_save));
        titleBar.titleTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_color_purple_deep));
        titleBar.rightTextView.setTextColor(getResources().getColor(R.color.color_main));
        titleBar.setLeftIcon(R.drawable.post_icon_back);
        titleBar.leftTextView.setVisibility(View.GONE);

        avatarView = findViewById(R.id.img_user_icon);
        nameInput = findViewById(R.id.et_user_name);
        descriptionInput = findViewById(R.id.et_what);
        maleView = findViewById(R.id.tv_male);
        femaleView = findViewById(R.id.tv_female);
        tagsTextView = findViewById(R.id.et_tags);
        tagsLabels = findViewById(R.id.lv_tags);
        tagsLabels.setIndicator(true);
        // The left icon goes through handleBack, the same path as the hardware back key, so both
        // ask before discarding edits.
        titleBar.leftLayout.setOnClickListener(this::onSaveClick2);
        titleBar.rightTextView.setOnClickListener(this::onSaveClick);
        // Three click targets open the tag selector; openTagSelect drops calls that come within
        // 500 ms of the previous one.
        tagsLabels.setOnLabelClickListener(this::onTagLabelClick);
        tagsLabels.setOnClickListener(this::onTagsLabelsClick);
        findViewById(R.id.cl_logo).setOnClickListener(this::onLogoClick);
        findViewById(R.id.cl_tags).setOnClickListener(this::onTagsContainerClick);
        maleView.setOnClickListener(this::onMaleClick);
        femaleView.setOnClickListener(this::onFemaleClick);
    }

    private void onSaveClick2(View v) {
        handleBack();
    }

    private void onSaveClick(View v) {
        saveProfile();
    }

    private void onTagLabelClick(TextView label, Object data, int position) {
        openTagSelect();
    }

    private void onTagsLabelsClick(View v) {
        openTagSelect();
    }

    private void onLogoClick(View v) {
        onAvatarClick();
    }

    private void onTagsContainerClick(View v) {
        openTagSelect();
    }

    private void onMaleClick(View v) {
        setGender(1);
    }

    private void onFemaleClick(View v) {
        setGender(0);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getProfileLiveData().observe(this, this::onProfileLoaded);
        viewModel.getModifyResultLiveData().observe(this, this::onModifySuccess);
        // Tag results come back from the selector screen as a LiveBus event under
        // "podCast_select_tag", not through onActivityResult.
        LiveBus.get().with("podCast_select_tag", Object.class).observeEvent(this, this::onTagsSelected);
    }

    private void onProfileLoaded(PodCastProfileBean data) {
        if (data != null) {
            // Two separate clone() calls give the baseline and the working copy; a null delivery
            // leaves both as they were.
            originalProfile = data.clone();
        }
        // The server copy replaces the edit copy whenever one arrives;
        // its string form is then recorded as the original content.
        if (data != null) {
            profile = data.clone();
            refreshViews();
            setInitialData(profile.toString());
        }
    }

    private void onModifySuccess(Boolean result) {
        // Only a true result acts; false leaves the screen open with the edits intact.
        if (result) {
            // Observers of "podCast_user_modify_info_success" receive the edited profile that was
            // just saved.
            LiveBus.get().post("podCast_user_modify_info_success", profile);
            finish();
        }
    }

    private void onTagsSelected(Object data) {
        // The event payload is typed Object, so only an ArrayList is accepted, through an
        // unchecked cast; any other payload is ignored.
        if (data != null && data instanceof ArrayList) {
            tagsChanged = true;
            @SuppressWarnings("unchecked")
            ArrayList<PodCastTagResultEntity> tags = (ArrayList<PodCastTagResultEntity>) data;
            profile.setUserTags(tags);
            showTags(tags);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed by returning true, so this screen closes on back only through
        // handleBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleBack() {
        if (hasUnsavedChanges()) {
            showGiveUpDialog();
        } else {
            finish();
        }
    }

    /**
     * Checks run in order: the avatar and tag flags first, then trimmed name and description
     * against the baseline, then gender. For tags, when either copy has a list, the result is true
     * only if the working copy has none and the baseline has some. For example, a baseline name
     * "Ann" and input " Ann " trim to equal values, so that step reports no change.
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
        if (!TextUtils.equals(originalProfile.getName(), nameInput.getText().toString().trim())) {
            return true;
        }
        // A null baseline description counts as "" because the input text is never null, so an
        // empty field matches it.
        String originalDescription = originalProfile.getDescription() == null ? "" : originalProfile.getDescription();
        if (!TextUtils.equals(originalDescription, descriptionInput.getText().toString().trim())) {
            return true;
        }
        if (profile.getGender() != originalProfile.getGender()) {
            return true;
        }
        if (profile.getUserTags() != null || originalProfile.getUserTags() != null) {
            return profile.getUserTags() == null && originalProfile.getUserTags() != null;
        }
        return false;
    }

    private void showGiveUpDialog() {
        dismissGiveUpDialog();
        // Confirming closes the screen without saving; cancelling leaves the edits in place.
        giveUpDialog = DialogHelper.showConfirmWithCallback(context,
                StringUtils2.getString(R.string.common_tip_give_up_editor), new DialogHelper.OkCancelCallback() {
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
     * Copies the trimmed name and description into the working copy and does nothing without one;
     * both saving and getProfileJson run it first.
     */
    private void fillProfileFromInputs() {
        if (profile == null) {
            return;
        }
        profile.setAvatarId(profile.getAvatarId());
        profile.setName(nameInput.getText().toString().trim());
        profile.setDescription(descriptionInput.getText().toString().trim());
    }

    /**
     * Returns the working copy's string form after syncing the inputs, the same form
     * onProfileLoaded hands to setInitialData.
     */
    @Override
    protected String getProfileJson() {
        fillProfileFromInputs();
        return profile.toString();
    }

    private void saveProfile() {
        // An empty or all-space name skips saving without showing any message.
        if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
            return;
        }
        fillProfileFromInputs();
        viewModel.saveProfile(profile);
    }

    private void refreshViews() {
        if (profile == null) {
            return;
        }
        // An empty avatar id shows the default drawable; otherwise the image is loaded by the
        // current user id together with the avatar id.
        if (StringUtils2.isEmptyString(profile.getAvatarId())) {
            avatarView.setImageResource(R.drawable.common_icon_default_avatar);
        } else {
            ImageUtils.loadAvatar(avatarView, UserCookies.getInstance().getUserId(), profile.getAvatarId());
        }
        // setText replaces anything typed before the load arrived.
        nameInput.setText(profile.getName());
        descriptionInput.setText(profile.getDescription());
        maleView.setSelected(profile.getGender() == 1);
        femaleView.setSelected(profile.getGender() == 0);
        showTags(profile.getUserTags());
    }

    /**
     * A null list shows no labels; the hint view is visible only when there are no tags, and
     * INVISIBLE keeps its layout space.
     */
    private void showTags(List<PodCastTagResultEntity> tags) {
        ArrayList<String> labelList = new ArrayList<>();
        for (int i = 0; tags != null && i < tags.size(); i++) {
            labelList.add(tags.get(i).getName());
        }
        tagsLabels.setLabels(labelList);
        tagsTextView.setVisibility((tags != null && tags.size() > 0) ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Each call records its time, even the dropped ones, so a burst keeps being dropped. With taps
     * at 0, 300 and 700 ms, only the first opens, because 700 - 300 = 400 is under 500.
     */
    private long lastTagClickTime;

    private void openTagSelect() {
        long now = System.currentTimeMillis();
        if (now - lastTagClickTime < 500) {
            lastTagClickTime = now;
            return;
        }
        lastTagClickTime = now;
        // Creates an empty profile so that the tag result handler has a target before any load
        // completes.
        if (profile == null) {
            profile = new PodCastProfileBean();
        }
        PodCastTagSelectActivity.startWithTags(context, profile.getUserTags(), 1);
    }

    private void onAvatarClick() {
        // Avatar choices need a profile to store the id in, so taps are ignored until one exists.
        if (profile == null) {
            return;
        }
        showAvatarPicker();
    }

    /**
     * Gender 1 selects the male view and 0 the female view; the views update even when there is no
     * profile.
     */
    private void setGender(int gender) {
        if (profile != null) {
            profile.setGender(gender);
        }
        maleView.setSelected(gender == 1);
        femaleView.setSelected(gender == 0);
    }

    private void showAvatarPicker() {
        String[] items = {
                StringUtils2.getString(R.string.common_ctrl_camera),
                StringUtils2.getString(R.string.common_ctrl_album),
                StringUtils2.getString(R.string.common_ctrl_use_default)
        };
        DialogHelper.showActionSheetArray(this, items, new DialogHelper.OnSelectListener() {
            @Override
            public void onSelect(String[] items, int position) {
                // Positions follow the items array: 0 is the camera (request code 4097), 1 the
                // album (request code 10) and 2 the default avatar.
                if (position == 0) {
                    ShootVideoActivity.launch(PodCastMyProfileActivity.this,
                            FileUtils2.getTempVideoFile().getPath(),
                            2, true, 4097);
                } else if (position == 1) {
                    ImagePickerHelper.pickImages(PodCastMyProfileActivity.this, 10);
                } else if (position == 2) {
                    avatarView.setImageDrawable(getResources().getDrawable(R.drawable.common_icon_default_avatar));
                    if (profile != null) {
                        // The default choice stores avatar id "0" and sets avatarChanged, so
                        // leaving asks first.
                        profile.setAvatarId("0");
                        avatarChanged = true;
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 10 || requestCode == 4097)
                && resultCode == Activity.RESULT_OK) {
            // The album result gives the first Matisse path, and the camera result gives the "url"
            // extra.
            String path = requestCode == 10
                    ? Matisse.obtainPathResult(data).get(0)
                    : data.getStringExtra("url");
            // The avatar view and id change only after the upload succeeds; a failure shows a
            // toast and keeps the previous avatar.
            PodCastFileHttpUtil.uploadImage(new File(path), 1, new PodCastFileUploadCallback() {
                @Override
                public void onMainProgress(long sent, long pending, boolean first) {
                }

                @Override
                public void onMainFailure(int code, String reason) {
                    ToastUtil.showCustomToastRes(R.string.common_tip_image_error);
                }

                @Override
                public void onMainResponse(PodCastFileUploadBean bean) {
                    // The local file is decoded for display, and the uploaded file's URL becomes
                    // the avatar id.
                    avatarBitmap = BitmapFactory.decodeFile(path);
                    avatarView.setImageBitmap(avatarBitmap);
                    avatarChanged = true;
                    if (profile != null) {
                        profile.setAvatarId(bean.getUrl());
                    }
                }
            });
        } else if (resultCode == 96) {
            ToastUtil.showCustomToastRes(R.string.common_tip_image_error);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any open confirm dialog so none stays attached to the destroyed activity.
        dismissGiveUpDialog();
    }
}
