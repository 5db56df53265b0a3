/*
 * Finishes a registration whose phone, code, region and optional third-party account arrive in the
 * launching intent, by collecting a nickname, a password and an optional avatar. Confirm passes
 * all of these to the view model's registerByPhone. The registered-user LiveData then shows a
 * welcome dialog. Its OK button logs in with the same phone and the password kept from confirm.
 * The login LiveData then starts the connection, opens the main screen and closes this one.
 * Picking an avatar uploads the image first, and only the returned URL is sent with the
 * registration.
 */
package com.belvelio.sasa.main.business.user.register;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.bean.PlatformBean;
import com.belvelio.sasa.common.bean.Region;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.filehttp.FileHttpUtil;
import com.belvelio.sasa.common.filehttp.FileUploadBean;
import com.belvelio.sasa.common.filehttp.FileUploadCallback;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.nio.PacketSender;
import com.belvelio.sasa.common.util.ClickUtils;
import com.belvelio.sasa.common.util.ImagePickerHelper;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.common.view.PasswordEditView;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.main.business.user.UserLayoutUtil;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public class RegisterInfoActivity extends AbsLifecycleActivity<RegisterViewModel> {
    /**
     * Filled once in onCreate from the intent extras written by start, and passed on unchanged to
     * registerByPhone and loginByPhone.
     */
    private String country;
    private String phone;
    private String code;
    private Region region;
    private PlatformBean third;

    ImageView backIv;
    CircleImageView userLogoIv;
    EditText nameEt;
    PasswordEditView passwordEt;
    TextView confirmTv;
    RelativeLayout rootLayout;

    private String name;
    private String password;

    /**
     * Sent as is when neither a third-party icon nor an uploaded image replaces it, so
     * registration can go ahead without an avatar.
     */
    private String avatarUrl = "";

    /**
     * The extra keys must match the ones onCreate reads. Region and the third-party bean are read
     * back with getSerializableExtra, so they travel as Serializable.
     */
    public static void start(Context context, String country, String phone, String code, Region region, PlatformBean third) {
        Intent intent = new Intent(context, RegisterInfoActivity.class);
        intent.putExtra("country", country);
        intent.putExtra("phone", phone);
        intent.putExtra("code", code);
        intent.putExtra("region", region);
        intent.putExtra("third", third);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register_info);
        country = getIntent().getStringExtra("country");
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");
        region = (Region) getIntent().getSerializableExtra("region");
        third = (PlatformBean) getIntent().getSerializableExtra("third");
        // A third-party account that has an icon supplies the starting avatar URL. Uploading a
        // picked image later overwrites it.
        if (third != null && !TextUtils.isEmpty(third.getAuthUserIcon())) {
            avatarUrl = third.getAuthUserIcon();
        }
        initViews();
        UserLayoutUtil.adjustHeaderLayout(this);
    }

    public void initViews() {
        backIv = findViewById(R.id.titleLeftTv);
        userLogoIv = findViewById(R.id.userLogoIv);

        nameEt = findViewById(R.id.nameEt);
        passwordEt = findViewById(R.id.passwordEt);
        confirmTv = findViewById(R.id.confirmTv);
        rootLayout = findViewById(R.id.rootView);
        // Caps the nickname at the length held in the input_max_name integer resource.
        nameEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.input_max_name))});
        UserLayoutUtil.keepFocusedViewVisible(rootLayout, confirmTv);
        UserLayoutUtil.bindButtonEnabled(confirmTv, new EditText[]{passwordEt.passwordEdit});
        backIv.setOnClickListener(this);
        // Ties the confirm button's enabled state to the nickname and password fields.
        UserLayoutUtil.bindButtonEnabled(confirmTv, new EditText[]{nameEt, passwordEt.passwordEdit});
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops repeated taps so one registration request is sent per press.
                if (ClickUtils.isFastClick(v)) {
                    return;
                }
                // Kept in a field because the welcome dialog's OK button logs in with this
                // password after registration succeeds.
                password = passwordEt.getText().trim();
                name = nameEt.getText().toString().trim();
                viewModel.registerByPhone(phone, code, password, avatarUrl, region, name, third);
            }
        });
        userLogoIv.setOnClickListener(this);
        findViewById(R.id.titleNameTv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back icon and the title text both close the screen; the avatar opens the picker,
        // whose result comes back with request 10.
        if (id == R.id.titleLeftTv || id == R.id.titleNameTv) {
            finish();
        } else if (id == R.id.userLogoIv) {
            ImagePickerHelper.pickImages(this, 10);
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // A registration result always posts the success event; the welcome dialog appears only
        // for a non-null user.
        viewModel.getRegisteredUser().observe(this, this::showWelcomeDialog);
        viewModel.getLoginUserInfo().observe(this, new Observer<UserInfo>() {

            @Override
            public void onChanged(@Nullable UserInfo userInfo) {
                // A null login result is ignored, so the screen stays open.
                if (userInfo != null) {
                    // Starts the connection before the main screen opens and the login event is
                    // posted. The loading dialog is hidden only after that, just before this
                    // screen finishes.
                    PacketSender.startConnect();
                    MainActivity.launch(activity, 0);
                    LiveBus.getInstance().post(LiveBusKey.LOGIN_TO_MAIN, Boolean.valueOf(true));
                    DialogHelper.hideLoading();
                    finish();
                }
            }
        });
    }

    private void showWelcomeDialog(UserInfo userInfo) {
        // Posted with the phone number before the null check, so listeners hear of success even
        // when no user object comes back.
        LiveBus.getInstance().post(LiveBusKey.USER_REGISTER_SUCCESS, phone);
        if (userInfo != null) {
            Dialog dialog = DialogHelper.showDialog(activity, R.drawable.me_icon_sus, StringUtils2.getString(R.string.me_txt_welcome)
                    , StringUtils2.getString(R.string.me_tip_registration_sus), StringUtils2.getString(R.string.login_btn_login), "", new DialogHelper.OkCancelCallback() {
                        @Override
                        public void onOk() {
                            if (ClickUtils.isFastClick())
                                return;
                            viewModel.loginByPhone(phone, password, region);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
            // Tapping outside cannot dismiss the dialog. Cancelling it by back press closes the
            // screen without logging in.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int actionId = event.getAction();
        // Scroll actions are consumed here and never reach the default handling.
        if (actionId == MotionEvent.ACTION_SCROLL) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 10 is the code handed to ImagePickerHelper.pickImages in onClick.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            //拿到Uri
            List<Uri> uris = Matisse.obtainResult(data);
            // Only the first picked image is used.
            Uri sourceUri = uris.get(0);
            if (sourceUri != null) {
                try {
                    Bitmap bitmap;
                    // The bitmap is decoded up front for the preview. Try-with-resources closes
                    // the stream before the upload starts.
                    try (InputStream stream = getContentResolver().openInputStream(sourceUri)) {
                        bitmap = BitmapFactory.decodeStream(stream);
                    }

                    // 上传到服务器
                    FileHttpUtil.uploadFile(new File(Matisse.obtainPathResult(data).get(0)), 0, false, new FileUploadCallback() {
                        @Override
                        public void onMainProgress(long progress, long total, boolean done) {

                        }

                        @Override
                        public void onMainFailure(int code, String message) {
                            ToastUtil.showCustomToastRes(R.string.common_tip_image_error);
                        }

                        @Override
                        public void onMainResponse(FileUploadBean fileInfo) {
                            // The preview and avatarUrl change together only on a successful
                            // upload. A failed upload keeps the previous avatar and URL.
                            userLogoIv.setImageBitmap(bitmap);
                            avatarUrl = fileInfo.getMaster();
                        }
                    });
                } catch (Exception e) {
                    ToastUtil.showCustomToastRes(R.string.common_tip_image_error);
                }
            }
        } else if (resultCode == 96) {
            ToastUtil.showCustomToastRes(R.string.common_tip_image_error);
        }
    }
}
