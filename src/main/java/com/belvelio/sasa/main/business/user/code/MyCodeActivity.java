/*
 * Screen that shows either the signed-in user's personal QR code or a group's QR code, chosen by
 * whether the "gid" intent extra is present. initView binds the views and the title-bar menu, then
 * either requests the group code or pushes the cached UserInfo into the view model.
 * observeViewModel renders whatever arrives: user info fills in the profile and triggers QR
 * generation, bitmaps fill the code image, group data fills the name and avatars, and a position
 * value of 1 closes the screen. The menu saves the whole layout as an image and, for a personal
 * code only, offers a reset.
 */
package com.belvelio.sasa.main.business.user.code;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.ImageUtils2;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.bean.GroupQRBean;

public class MyCodeActivity extends AbsLifecycleActivity<MyCodeViewModel> {

    View rootView;
    CircleImageView logoView;
    TextView nameView;
    TextView addressView;
    ImageView codeView;
    ImageView userLogoView;
    TextView tipsView;

    TextView groupNameView;

    private int codeType;//0个人码，1群二维码
    private String groupId;//群码的群ID

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_me_code);
        initView();
    }

    public void initView() {
        groupId = getIntent().getStringExtra("gid");
        // A missing or empty "gid" gives the personal code (0); any non-empty id gives the group
        // code (1).
        codeType = TextUtils.isEmpty(groupId) ? 0 : 1;
        setTitleText(StringUtils2.getString(codeType == 0 ? R.string.me_txt_my_code : R.string.me_txt_group_code));
        nameView = (TextView) findViewById(R.id.userNameTv);
        addressView = (TextView) findViewById(R.id.userAddressTv);
        codeView = (ImageView) findViewById(R.id.codeIv);
        userLogoView = (ImageView) findViewById(R.id.userLogoIv);
        tipsView = (TextView) findViewById(R.id.tipsTv);
        logoView = (CircleImageView) findViewById(R.id.logoIv);
        rootView = findViewById(R.id.rootView);
        groupNameView = (TextView) findViewById(R.id.tv_group_name);
        titleBar.addRightIcon(R.drawable.common_icon_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Group codes offer only the save item, so index 1 (reset) can be picked only for
                // the personal code.
                DialogHelper.showActionSheetArray(context, codeType == 1 ? new String[]{StringUtils2.getString(R.string.code_reset_save)} : new String[]{StringUtils2.getString(R.string.code_reset_save), StringUtils2.getString(R.string.code_reset_tips_reset)}, (sheet, which) -> {
                    onItemSelected(sheet, which);
                });
            }

            private void onItemSelected(String[] it, int which) {
                // The indices follow the array order above: 0 is save, 1 is reset.
                if (which == 0) {
                    saveQrCodeImage();
                } else if (which == 1) {
                    showResetDialog();
                }
            }
        });

        if (codeType == 1) {
            // Group mode hides the user block and shows the group name in its place.
            findViewById(R.id.ll_user).setVisibility(View.GONE);

            groupNameView.setVisibility(View.VISIBLE);
            tipsView.setText(StringUtils2.getString(R.string.code_qr_time));
            //加载群码
            viewModel.loadGroupQrCode(groupId);
        } else {
            // Personal mode sends no request: the cached user info goes through the LiveData, so
            // one observer path draws the name, avatars and QR code.
            viewModel.getUserInfoLiveData().postValue(UserCookies.getUserInfo());
        }
    }

    //展示码重置对话框
    public void showResetDialog() {
        DialogHelper.showDialog(context, R.drawable.common_icon_dialog_alert, StringUtils2.getString(R.string.code_reset_title), StringUtils2.getString(R.string.code_reset_tips), StringUtils2.getString(R.string.common_ctrl_yes), StringUtils2.getString(R.string.common_ctrl_cancel), new DialogHelper.OkCancelCallback() {
            @Override
            public void onOk() {
                // A personal reset asks the server for a new code, while the group branch only
                // reloads the current group code.
                if (codeType == 0) {
                    viewModel.refreshInformationCode();
                } else {
                    viewModel.loadGroupQrCode(groupId);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    public void saveQrCodeImage() {
        // Saves the whole rootView, not just the QR image. The file name prefix marks the code
        // type, and the suffix is the signed-in user's id even for a group code.
        ImageUtils2.saveViewToGallery(activity, rootView, FileUtils2.getSaveDir().getAbsolutePath(), (codeType == 0 ? "MyQRCode-" : "GroupQRCode-") + UserCookies.getUserInfo().getUserId());
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        //个人信息查询
        viewModel.getUserInfoLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleUserInfo((UserInfo) o);
            }

            public void handleUserInfo(@Nullable UserInfo it) {
                if (it != null) {
                    nameView.setText(it.getNickname());
                    // Gender values 1 and 2 place an icon to the right of the name, and any other
                    // value clears it.
                    if (it.getGender() == 1) {//男
                        nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.me_icon_profile_man), null);
                    } else if (it.getGender() == 2) {//女
                        nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.me_icon_profile_woman), null);
                    } else {//未知
                        nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                    addressView.setText(it.getRegion());
                    ImageUtils.loadAvatar(logoView, it.getUserId(), it.getImage());
                    ImageUtils.loadAvatar(userLogoView, it.getUserId(), it.getImage());

                    // Type 0 renders the user-info URL built from the user's own qrCode.
                    viewModel.generateQrCode(0, it.getQrCode());
                }
            }
        });
        //绘制出二维码
        viewModel.getQrBitmapLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleQrBitmap((Bitmap) o);
            }

            public void handleQrBitmap(@Nullable Bitmap it) {
                // A null bitmap is ignored, so the previous image stays on screen.
                if (it != null) {
                    codeView.setImageBitmap(it);
                }
            }
        });
        //一群信息
        viewModel.getGroupQrLiveData().observe(this, bean -> showGroupInfo(bean));
        //群码处理
        viewModel.getPositionLiveData().observe(this, integer -> handleResetResult(integer));
    }

    private void showGroupInfo(GroupQRBean bean) {
        if (bean != null) {
            groupNameView.setText(bean.getGroupName());
            // Group avatars take the JSON string that MyCodeViewModel builds from the group's
            // image list.
            ImageUtils.loadGroupAvatar(logoView, bean.getGroupImages());
            ImageUtils.loadGroupAvatar(userLogoView, bean.getGroupImages());
        }
    }

    private void handleResetResult(Integer integer) {
        // The view model posts 1 when the group code request fails, so the screen closes after the
        // error is shown.
        if (integer == 1) finish();
    }

}
