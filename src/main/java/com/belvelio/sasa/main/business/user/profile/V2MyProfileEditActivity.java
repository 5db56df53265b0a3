/*
 * Lets the signed-in user edit their profile: avatar, background image, nickname, a one-time
 * changeable username, gender, birthday, region and signature. onCreate posts the user cached in
 * UserCookies to the view model, and the user-info observer fills the form, keeps a working copy
 * in userInfo and takes a snapshot for change detection. New images come from the camera (request
 * 4097) or the gallery (request 10) and are held as local paths plus decoded bitmaps. On save, any
 * pending background and avatar uploads run first, and each upload success calls saveProfile
 * again. The form is sent through updateInformation only when no upload is left pending, and a
 * result of 1 on the size live data caches the bitmaps, copies the fields into UserCookies and
 * closes the screen.
 */
package com.belvelio.sasa.main.business.user.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.model.IPickerViewData;
import com.cjt2325.cameralibrary.ShootVideoActivity;
import com.belvelio.sasa.common.activity.preview.PhotoViewActivity;
import com.belvelio.sasa.common.bean.Region;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.filehttp.FileHttpUtil;
import com.belvelio.sasa.common.filehttp.FileUploadBean;
import com.belvelio.sasa.common.filehttp.FileUploadCallback;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.ImageCache;
import com.belvelio.sasa.common.util.ImagePickerHelper;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.common.view.ItemLayout4Edit;
import com.belvelio.sasa.common.view.ItemLayout4Edit20;
import com.belvelio.sasa.main.R;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * V2 个人信息编辑页面
 */
public class V2MyProfileEditActivity extends AbsLifecycleActivity<MyProfileViewModel> {

    /**
     * View fields are bound in initViews, so they stay null until setContentView and initViews
     * have run in onCreate.
     */
    ImageView bgImageView;
    CircleImageView logoImageView;
    ItemLayout4Edit userNameItem;
    ItemLayout4Edit accountIdItem;
    TextView maleText;
    TextView femaleText;
    TextView otherText;
    ItemLayout4Edit birthItem;
    ItemLayout4Edit regionItem;
    EditText whatUpEdit;
    ItemLayout4Edit20 otpUserNameItem;

    /**
     * Working copy that collectFormData writes the form into and saveProfile sends. It stays null
     * until the user-info observer first runs, which is why the avatar and background click
     * branches check it.
     */
    private UserInfo userInfo;
    /**
     * Selected gender: 1 male, 2 female, 3 other, as setGender highlights them; any other value
     * leaves all three buttons unhighlighted.
     */
    private int gender;
    /**
     * Birth date text, either as loaded from the user bean or as formatted by the birthday picker
     * in MM-dd-yyyy form.
     */
    private String birthday;
    private Bitmap avatarBitmap;
    private Bitmap bgBitmap;
    /**
     * Local file of a newly chosen background. A non-empty value means an upload is still owed,
     * and it also counts as an unsaved change in hasUnsavedChanges.
     */
    private String bgImagePath;
    /**
     * Set only by a successful background upload, so later saveProfile passes skip the upload that
     * already finished.
     */
    private boolean bgUploaded;
    /**
     * True from the start of a background upload until its failure or success callback, so a
     * repeated save does not start a second upload.
     */
    private boolean bgUploading;
    private boolean avatarUploading;
    private String avatarPath;
    private boolean avatarUploaded;
    /**
     * True when avatarPath came from the camera (request 4097). Only such files are deleted when
     * they are replaced, reset to the default, or when the activity is destroyed; gallery files
     * are left alone.
     */
    private boolean avatarTemp;
    private boolean bgTemp;
    /**
     * Built from userInfo after the form has been written into it, by a Gson round trip so that it
     * is a separate object. hasUnsavedChanges compares the two by their toString output.
     */
    private UserInfo originalUserInfo; // 用于检测是否有未保存的修改

    private GoAlbumReceiver albumReceiver;

    /**
     * Set by each image click before a picker opens. onActivityResult and the "default image"
     * choice read it to decide which slot a result belongs to.
     */
    private int pickTarget = 0; // 0: avatar, 1: bg

    /**
     * 图片预览页面右上角按钮点击事件监听
     */
    private Observer<Integer> photoPreviewObserver = new Observer<Integer>() {
        public void onChanged(@Nullable Integer integer) {
            handle(integer);
        }

        public void handle(@Nullable Integer pos) {
            // Position 1 is the preview's right-hand button; it opens the source dialog for the
            // slot that pickTarget names.
            if (pos == 1) {
                showImagePicker();
            }
        }
    };

    /**
     * Filled by initGenderOptions with the three gender values and their labels, in the order 1,
     * 2, 3.
     */
    List<GenderOption> genderOptions = new ArrayList<>(3);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        beforeSetContentView();
        setContentView(R.layout.activity_me_profile_edit_v2);
        // The album receiver is registered here and unregistered in onDestroy, so the two calls
        // stay paired over the activity's life.
        registerAlbumReceiver();
        initViews();
        initGenderOptions();

        // 加载用户信息
        viewModel.getUserInfoLiveData().postValue(
                UserCookies.getUserInfo());
    }

    public void initViews() {
        bgImageView = (ImageView) findViewById(R.id.bgIv);
        logoImageView = (CircleImageView) findViewById(R.id.logoIv);
        userNameItem = (ItemLayout4Edit) findViewById(R.id.userNameILE);
        accountIdItem = (ItemLayout4Edit) findViewById(R.id.accountIdILE);

        otpUserNameItem = (ItemLayout4Edit20) findViewById(R.id.otpUserNameILE);

        maleText = (TextView) findViewById(R.id.maleTv);
        femaleText = (TextView) findViewById(R.id.femaleTv);
        otherText = (TextView) findViewById(R.id.otherTv);

        birthItem = (ItemLayout4Edit) findViewById(R.id.birthILE);
        regionItem = (ItemLayout4Edit) findViewById(R.id.regionILE);

        whatUpEdit = (EditText) findViewById(R.id.whatUpEt);
        // Nickname length is capped by the input_max_name integer resource.
        userNameItem.setMaxLength(getResources().getInteger(R.integer.input_max_name));

        // 设置标题栏
        setTitle(StringUtils2.getString(R.string.common_ctrl_edit_profile));
        titleBar2.reset();
        titleBar2.setMode(0);
        titleBar2.setLeftText(StringUtils2.getString(R.string.common_ctrl_cancel)).setOnClickListener(this);
        titleBar2.setRightText(StringUtils2.getString(R.string.common_ctrl_done)).setOnClickListener(this);

        // 监听userName输入变化
        userNameItem.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The Done button is active only while the trimmed nickname is non-empty. For
                // example, "  " greys it out and disables its click, and "Ann" turns it black and
                // clickable again.
                if (s.toString().trim().length() > 0) {
                    titleBar2.rightText.setTextColor(Color.parseColor("#000000"));
                    titleBar2.rightText.setClickable(true);
                } else {
                    titleBar2.rightText.setTextColor(Color.parseColor("#cccccc"));
                    titleBar2.rightText.setClickable(false);
                }
            }
        });

        // 设置只读
        accountIdItem.setReadOnly();

        birthItem.showArrow();
        regionItem.showArrow();

        // 性别选择
        maleText.setOnClickListener(this);
        femaleText.setOnClickListener(this);
        otherText.setOnClickListener(this);
        // 生日（ItemLayout4Edit 整行可点击）
        birthItem.setOnClickListener(this);
        // 国家区域
        regionItem.setOnClickListener(this);

        // 头像区域
        findViewById(R.id.rl_image).setOnClickListener(this);
        findViewById(R.id.iv_set_img).setOnClickListener(this);
        // 背景区域
        findViewById(R.id.bgIv).setOnClickListener(this);
        findViewById(R.id.bgEditIv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Branches on clickedId after super.onClick(v) has run. Each gender button passes its code
        // 1, 2 or 3 to setGender.
        if (clickedId == R.id.titleRightTv) {
            confirmSave();
        } else if (clickedId == R.id.maleTv) {
            setGender(1);
        } else if (clickedId == R.id.femaleTv) {
            setGender(2);
        } else if (clickedId == R.id.otherTv) {
            setGender(3);
        } else if (clickedId == R.id.regionILE) {
            // Opens the region chooser with the current region. The choice comes back through the
            // COMMON_SELECT_REGION_RESULT observer, which only updates regionItem's text.
            RouteNavigator.toRegion(0, userInfo.getRegion());
        } else if (clickedId == R.id.birthILE) {
            showBirthPicker();
        } else if (clickedId == R.id.rl_image) {
            pickTarget = 0;
            if (userInfo != null) {
                // An avatar counts as set when its name is non-empty and not "0", the value the
                // default-image choice stores. A set avatar opens a one-image preview whose right
                // button leads back to the picker; an unset one opens the picker directly.
                if (!TextUtils.isEmpty(userInfo.getImage()) && !"0".equals(userInfo.getImage())) {
                    List<String> images = new ArrayList<>();
                    String url = ImageUtils.avatarCacheKey(userInfo.getUserId(), userInfo.getImage());

                    // 内存中已有该图片时直接使用缓存 key，否则使用图片地址
                    if (ImageUtils.getCachedBitmap(url) != null) {
                        images.add(url);
                    } else {
                        images.add(ImageUtils.resolveUrl(userInfo.getUserId(), userInfo.getImage()));
                    }

                    PhotoViewActivity.start2(this, images, 0, 1);
                } else {
                    showImagePicker();
                }
            }
        } else if (clickedId == R.id.iv_set_img) {
            pickTarget = 0;
            showImagePicker();
        } else if (clickedId == R.id.bgIv) {
            pickTarget = 1;
            if (userInfo != null) {
                // The same rule applies to the background, except that its URL comes from
                // toGlideUrl rather than resolveUrl.
                if (!TextUtils.isEmpty(userInfo.getBgImage()) && !"0".equals(userInfo.getBgImage())) {
                    List<String> images = new ArrayList<>();
                    String url = ImageUtils.avatarBackgroundCacheKey(userInfo.getUserId(), userInfo.getBgImage());

                    if (ImageUtils.getCachedBitmap(url) != null) {
                        images.add(url);
                    } else {
                        images.add(ImageUtils.toGlideUrl(userInfo.getBgImage()).toStringUrl());
                    }

                    PhotoViewActivity.start2(this, images, 0, 1);
                } else {
                    showImagePicker();
                }
            }
        } else if (clickedId == R.id.bgEditIv) {
            pickTarget = 1;
            showImagePicker();
        }
    }

    private void confirmSave() {
        // The username may only be changed while getIsUpdateUserName() is 0. A non-empty entry
        // that differs, after trimming and ignoring case, from the stored name brings up a
        // warning: Yes saves and Cancel does nothing. For example, stored "alice" with entered
        // "Alice " saves without the dialog.
        if (UserCookies.getUserInfo().getIsUpdateUserName() == 0 &&
                !TextUtils.isEmpty(otpUserNameItem.getText()) &&
                !otpUserNameItem.getText().trim().equalsIgnoreCase(UserCookies.getUserInfo().getUserName())) {
            DialogHelper.showDialog(this, 0, getString(R.string.post_txt_ad_waring_title), getString(R.string.otp_username_can_only_be_edited),
                    getString(R.string.common_ctrl_yes), getString(R.string.common_ctrl_cancel),
                    new DialogHelper.OkCancelCallback() {
                        @Override
                        public void onOk() {
                            saveProfile();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } else {
            saveProfile();
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        // 国家地区选择回调
        LiveBus.getInstance().with(LiveBusKey.COMMON_SELECT_REGION_RESULT, Region.class).observe(this, new Observer<Region>() {
            @Override
            public void onChanged(@Nullable Region region) {
                handle(region);
            }

            public void handle(@Nullable Region bean) {
                // Only the region text changes here; collectFormData copies it into userInfo on
                // the next snapshot or save.
                if (bean != null) {
                    regionItem.setValue(bean.getCountryName());
                }
            }
        });

        // 用户信息变化
        viewModel.getUserInfoLiveData().observe(this, new Observer<UserInfo>() {
            public void onChanged(@Nullable UserInfo userInfo) {
                handle(userInfo);
            }

            public void handle(@Nullable UserInfo bean) {
                if (bean != null) {
                    // The form works on bean.clone() rather than on the posted bean itself.
                    V2MyProfileEditActivity.this.userInfo = bean.clone();
                    // 头像和背景
                    ImageUtils.loadAvatar(logoImageView, bean.getUserId(), bean.getImage());
                    // A background that is empty or "0" shows the default drawable; otherwise it
                    // loads with that drawable as the placeholder.
                    if (!StringUtils2.isEmpty(bean.getBgImage()) && !"0".equals(bean.getBgImage())) {
                        ImageUtils.loadImageWithPlaceholder(bgImageView, bean.getBgImage(), R.drawable.me_icon_card_edit_bg_default);
                    } else {
                        bgImageView.setImageResource(R.drawable.me_icon_card_edit_bg_default);
                    }


                    // 基本信息填充
                    userNameItem.setValue(bean.getNickname());
                    accountIdItem.setValue(bean.getUserNumber());
                    setGender(bean.getGender());
                    regionItem.setValue(bean.getRegion());
                    birthday = bean.getDateOfBirth();
                    // The stored birth date is always kept in birthday, but it is shown only when
                    // it is longer than 4 characters.
                    if (!TextUtils.isEmpty(bean.getDateOfBirth()) && bean.getDateOfBirth().length() > 4) {
                        birthItem.setValue(bean.getDateOfBirth());
                    }
                    whatUpEdit.setText(bean.getAutograph());

                    // The form is written into userInfo before the snapshot is taken, so
                    // originalUserInfo and the initial data match what a later collectFormData
                    // produces from an untouched form. Without this, hasUnsavedChanges could
                    // report changes straight after loading.
                    collectFormData();
                    // 保存原始数据副本，用于检测修改
                    String newObjStr = GsonProvider.getGson().toJson(userInfo);
                    originalUserInfo = GsonProvider.getGson().fromJson(newObjStr, UserInfo.class);


                    setInitialData(userInfo.toString());


                    // OTP 用户名
                    otpUserNameItem.setValue(bean.getUserName());
                    // A flag of 1 means the username was already changed, so the field is greyed
                    // out and disabled; a flag of 0 leaves it editable.
                    if (bean.getIsUpdateUserName() == 1) {
                        otpUserNameItem.editText.setTextColor(getResources().getColor(R.color.color_7882A0));
                    }
                    otpUserNameItem.editText.setEnabled(bean.getIsUpdateUserName() == 0);


                }
            }
        });

        // 保存成功
        viewModel.getSizeLiveData().observe(this, new Observer<Integer>() {
            public void onChanged(@Nullable Integer integer) {
                handle(integer);
            }

            public void handle(@Nullable Integer integer) {
                // The success event is posted for any value received. The caching, snapshot reset
                // and finish run only when the value is 1.
                LiveBus.getInstance().post(LiveBusKey.USER_MODIFY_INFO_SUCCESS, true);
                if (integer == 1) {
                    if (avatarBitmap != null) {
                        // New bitmaps are cached under keys built from the image names that the
                        // upload responses stored in userInfo, so a later avatar or background
                        // preview finds them in memory.
                        ImageUtils.cacheBitmap(avatarBitmap, ImageUtils.avatarCacheKey(userInfo.getUserId(), userInfo.getImage()));
                    }
                    if (bgBitmap != null) {
                        ImageUtils.cacheBitmap(bgBitmap, ImageUtils.avatarBackgroundCacheKey(userInfo.getUserId(), userInfo.getBgImage()));
                    }
                    // 修改成功后重置快照
                    collectFormData();
                    setInitialData(userInfo.toString());
                    syncUserInfo();
                    finish();
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.common_txt_sus));
                }
            }
        });

        LiveBus.getInstance().with(LiveBusKey.PHOTO_PREVIEW_RIGHT_CLICK, Integer.class).observeForever(photoPreviewObserver);
    }

    /**
     * Copies the edited fields into the user cached in UserCookies and hands it to
     * mergeAuthFields. The username is copied only when non-empty, because collectFormData uses ""
     * to mean "unchanged".
     */
    private void syncUserInfo() {
        UserInfo old = UserCookies.getUserInfo();
        old.setImage(userInfo.getImage());
        old.setBgImage(userInfo.getBgImage());
        old.setNickname(userInfo.getNickname());
        old.setGender(userInfo.getGender());
        old.setRegion(userInfo.getRegion());
        old.setDateOfBirth(userInfo.getDateOfBirth());
        old.setAutograph(userInfo.getAutograph());
        if (!TextUtils.isEmpty(userInfo.getUserName())) {
            old.setUserName(userInfo.getUserName());
        }
        UserCookies.mergeAuthFields(old);
    }

    private void saveProfile() {
        viewModel.getLoadingLiveData().postValue(true); // loading
        // A blank nickname returns here, so no upload starts and no update is sent.
        if (TextUtils.isEmpty(userNameItem.getText().trim()))
            return;
        // 背景图片
        if (uploadBgImageIfNeeded()) {
            uploadAvatarIfNeeded();
            return;
        }

        // 头像图片
        if (uploadAvatarIfNeeded()) {
            return;
        }

        collectFormData();
        viewModel.updateInformation(userInfo);
    }


    /**
     * Returns true while a chosen avatar still has to be uploaded, starting the upload if none is
     * running. It returns false when no avatar was chosen or the upload has already succeeded.
     */
    private boolean uploadAvatarIfNeeded() {
        if (!TextUtils.isEmpty(avatarPath) && !avatarUploaded) {
            if (avatarUploading) {
                return true;
            }
            avatarUploading = true;
            uploadImage(avatarPath, 0);
            return true;
        }
        return false;
    }

    private boolean uploadBgImageIfNeeded() {
        if (!TextUtils.isEmpty(bgImagePath) && !bgUploaded) {
            if (bgUploading) {
                return true;
            }
            bgUploading = true;
            uploadImage(bgImagePath, 1);
            return true;
        }
        return false;
    }

    private void collectFormData() {
        // The image fields are written back unchanged. They are set only by upload responses and
        // by the default-image choice.
        userInfo.setImage(userInfo.getImage());
        userInfo.setBgImage(userInfo.getBgImage());
        userInfo.setNickname(userNameItem.getText());
        userInfo.setGender(gender);
        userInfo.setDateOfBirth(birthday);
        userInfo.setRegion(regionItem.getText());
        userInfo.setAutograph(whatUpEdit.getText().toString().trim());

        // A username is sent only while it can still be changed and differs, ignoring case and
        // surrounding spaces, from the stored one; in every other case it is "", which
        // syncUserInfo treats as no change.
        if (UserCookies.getUserInfo().getIsUpdateUserName() == 0 && !TextUtils.isEmpty(otpUserNameItem.getText())) {
            if (!otpUserNameItem.getText().trim().equalsIgnoreCase(UserCookies.getUserInfo().getUserName())) {
                userInfo.setUserName(otpUserNameItem.getText());
            } else {
                userInfo.setUserName("");
            }
        } else {
            userInfo.setUserName("");
        }
    }

    @Override
    protected String getFormSnapshot() {
        collectFormData();
        return userInfo.toString();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back press is consumed when there are changes; the confirm dialog then decides whether
        // to finish.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (hasUnsavedChanges()) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Reports changes when the form text differs from originalUserInfo or when a new image path is
     * pending. In that case it shows a confirm dialog whose OK finishes the activity, and it
     * returns true.
     */
    public boolean hasUnsavedChanges() {
        collectFormData();
        // 快照比较：有原始数据且当前数据与原始数据不一致，或者有新选择的图片
        if ((originalUserInfo != null && !originalUserInfo.toString().equals(userInfo.toString())) ||
                !TextUtils.isEmpty(bgImagePath) || !TextUtils.isEmpty(avatarPath)) {
            DialogHelper.showConfirmWithCallback(context, getUnsavedMessage(), new DialogHelper.OkCancelCallback() {
                @Override
                public void onOk() {
                    finish();
                }

                @Override
                public void onCancel() {
                }
            });
            return true;
        }
        return false;
    }

    public void setGender(int type) {
        // All three buttons are reset to grey with their normal icons, then the one that matches
        // type gets the main colour and the hover icon.
        gender = type;
        // 重置
        maleText.setTextColor(getResources().getColor(R.color.text_color_gray_light));
        femaleText.setTextColor(getResources().getColor(R.color.text_color_gray_light));
        otherText.setTextColor(getResources().getColor(R.color.text_color_gray_light));

        maleText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.me_icon_profile_male_nor), null, null, null);
        femaleText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.me_icon_profile_female_nor), null, null, null);
        otherText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.me_icon_profile_other_nor), null, null, null);

        if (type == 1) {
            maleText.setTextColor(getResources().getColor(R.color.color_main));
            maleText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.me_icon_profile_male_hover), null, null, null);
        } else if (type == 2) {
            femaleText.setTextColor(getResources().getColor(R.color.color_main));
            femaleText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.me_icon_profile_female_hover), null, null, null);
        } else if (type == 3) {
            otherText.setTextColor(getResources().getColor(R.color.color_main));
            otherText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.me_icon_profile_other_hover), null, null, null);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the observeForever observer, deletes any camera temp files and unregisters the
        // album receiver.
        LiveBus.getInstance().with(LiveBusKey.PHOTO_PREVIEW_RIGHT_CLICK, Integer.class).removeObserver(photoPreviewObserver);
        deleteTempFiles();

        if (albumReceiver != null) {
            unregisterReceiver(albumReceiver);
        }
        super.onDestroy();
    }

    private void deleteTempFiles() {
        // Only camera captures are deleted; a gallery path is never removed.
        if (avatarTemp) deleteTempFile(avatarPath);
        if (bgTemp) deleteTempFile(bgImagePath);
    }

    private void deleteTempFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File f = new File(path);
            if (f.exists()) {
                f.delete();
            }
        }
    }

    private void showImagePicker() {
        showImageSourceDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 10 is the gallery and takes the first Matisse path; request 4097 is the camera
        // and takes the "url" extra. A result code of 96 instead shows the image error toast.
        if ((requestCode == 10 || requestCode == 4097) && resultCode == RESULT_OK) {
            String imagePath;
            if (requestCode == 10) {
                List<String> paths = Matisse.obtainPathResult(data);
                imagePath = paths.get(0);
            } else {
                imagePath = data.getStringExtra("url");
            }

            if (pickTarget == 1) {
                // A previously captured camera file for the same slot is deleted before it is replaced.
                if (bgTemp) deleteTempFile(bgImagePath);
                bgImagePath = imagePath;
                // The slot's temp flag records whether the new path came from the camera, so it is
                // deleted when it is later replaced or when the activity is destroyed.
                bgTemp = requestCode == 4097;
                bgBitmap = BitmapFactory.decodeFile(imagePath);
                bgImageView.setImageBitmap(bgBitmap);
            } else {
                if (avatarTemp) deleteTempFile(avatarPath);
                avatarPath = imagePath;
                avatarTemp = requestCode == 4097;
                avatarBitmap = BitmapFactory.decodeFile(imagePath);
                logoImageView.setImageBitmap(avatarBitmap);
            }
        } else if (resultCode == 96) {
            ToastUtil.showCustomToastRes(R.string.common_tip_image_error);
        }
    }

    public void uploadImage(String path, final int type) {
        // type 0 is the avatar and 1 the background. The value is passed to uploadFile and also
        // chooses which flags and image field the callbacks change.
        FileHttpUtil.uploadFile(new File(path), type, false, new FileUploadCallback() {
            @Override
            public void onMainProgress(long finishedBytes, long totalBytes, boolean done) {
                // The uploading flags are set before uploadFile is called and again from the
                // progress callback. While they are true, a repeated save returns without
                // starting a second upload.
                if (type == 0) {
                    avatarUploading = true;
                } else if (type == 1) {
                    bgUploading = true;
                }
            }

            @Override
            public void onMainFailure(int code, String message) {
                if (type == 0) {
                    avatarUploading = false;
                    avatarUploaded = false;
                } else if (type == 1) {
                    bgUploading = false;
                    bgUploaded = false;
                }
                // The loading indicator is cleared only once no upload of either kind is still
                // running.
                if (!bgUploading && !avatarUploading) {
                    viewModel.getLoadingLiveData().postValue(false);
                }

                ToastUtil.showCustomToastRes(R.string.common_tip_image_error);
            }

            @Override
            public void onMainResponse(FileUploadBean respon) {
                if (type == 0) {
                    // The returned master name becomes the new image name, and saveProfile resumes
                    // the save with this upload marked done.
                    userInfo.setImage(respon.getMaster());
                    avatarUploading = false;
                    avatarUploaded = true;
                } else if (type == 1) {
                    userInfo.setBgImage(respon.getMaster());
                    bgUploading = false;
                    bgUploaded = true;
                }
                saveProfile();
            }
        });
    }

    private void initGenderOptions() {
        genderOptions.clear();
        genderOptions.add(new GenderOption(1, StringUtils2.getString(R.string.me_txt_male)));
        genderOptions.add(new GenderOption(2, StringUtils2.getString(R.string.me_txt_female)));
        genderOptions.add(new GenderOption(3, StringUtils2.getString(R.string.me_txt_sex_other)));
    }

    private void showBirthPicker() {
        // The latest selectable date is 13 years before today, and the null start sets no earliest
        // date.
        Calendar startDate = Calendar.getInstance();
        startDate.add(Calendar.YEAR, -13);
        TimePickerView pickerView = new TimePickerView.Builder(this, (date, v) -> {
            // The date is formatted as MM-dd-yyyy, e.g. 7 March 2001 becomes "03-07-2001", and is
            // shown right away; it reaches userInfo on the next collectFormData.
            birthday = new SimpleDateFormat("MM-dd-yyyy").format(date);
            birthItem.setValue(birthday);
        })
                .setSubmitText(StringUtils2.getString(R.string.common_ctrl_confirm))
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("", "", "", "", "", "")
                .setRangDate(null, startDate)
                .build();
        pickerView.show();
    }

    // 拍照 / 相册 / 默认图片 选择弹窗
    private void showImageSourceDialog() {
        DialogHelper.showActionSheetArray(this,
                new String[]{
                        StringUtils2.getString(R.string.main_image_take_photo),
                        StringUtils2.getString(R.string.main_image_choose_gallery),
                        StringUtils2.getString(R.string.main_image_default)
                },
                (items, which) -> {
                    // Choice 0 opens the camera with request 4097 and choice 1 the gallery with
                    // request 10; both results come back to onActivityResult.
                    if (which == 0) {
                        ShootVideoActivity.launch(this,
                                FileUtils2.getVideoFile().getPath(),
                                2, true,
                                4097);
                    } else if (which == 1) {
                        ImagePickerHelper.pickImages(this, 10);
                    } else {
                        // The default choice shows the default drawable, deletes the slot's camera
                        // file and clears its pending path and bitmap. It stores "0" for the
                        // avatar and "" for the background, and both are treated as "no image" by
                        // the click handlers.
                        if (pickTarget == 0) {
                            logoImageView.setImageDrawable(getResources().getDrawable(R.drawable.common_icon_default_avatar));
                            if (avatarTemp) deleteTempFile(avatarPath);
                            avatarPath = null;
                            avatarBitmap = null;
                            userInfo.setImage("0");
                        } else if (pickTarget == 1) {
                            bgImageView.setImageResource(R.drawable.me_icon_card_edit_bg_default);
                            if (bgTemp) deleteTempFile(bgImagePath);
                            bgImagePath = null;
                            bgBitmap = null;
                            userInfo.setBgImage("");
                        }
                    }
                });
    }

    /**
     * The receiver opens the gallery picker with request 10 whenever "ACTION_GO_ALBUM" is
     * broadcast, as the dialog's gallery choice does. It is unregistered in onDestroy.
     */
    private void registerAlbumReceiver() {
        albumReceiver = new GoAlbumReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_GO_ALBUM");
        registerReceiver(albumReceiver, filter);
    }

    /**
     * Opens the same gallery picker with request 10, so its result is handled in onActivityResult
     * like the dialog's gallery choice.
     */
    private class GoAlbumReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ImagePickerHelper.pickImages(V2MyProfileEditActivity.this, 10);
        }
    }

    /**
     * Pairs a gender code with its display label; getPickerViewText supplies the label to picker
     * views.
     */
    static final class GenderOption implements IPickerViewData {
        int gender;
        String label;

        @Override
        public String getPickerViewText() {
            return label;
        }

        public GenderOption(int index, String name) {
            gender = index;
            label = name;
        }
    }

}
