/*
 * Holds the data for MyCodeActivity in LiveData: user info, the rendered QR bitmap and group QR
 * details. The personal code comes from the cached UserInfo or from refreshInformationCode, which
 * also writes the new code back to UserCookies; the group code comes from loadGroupQrCode. Both
 * paths end in renderQrBitmap, which builds a URL for the code type and posts a bitmap.
 * qrBitmapLiveData is created only by its getter, so that getter must run before a posted render
 * executes.
 */
package com.belvelio.sasa.main.business.user.code;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.QrCodeUtil;
import com.belvelio.sasa.common.util.SaSaCallUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.base.MyBaseMvvm;
import com.belvelio.sasa.main.bean.GroupQRBean;
import com.belvelio.sasa.main.bean.RefreshQRCodeBean;
import com.google.gson.Gson;

//二维码
public class MyCodeViewModel extends AbsViewModel<MyBaseMvvm> {
    private MutableLiveData<UserInfo> userInfoLiveData;
    private MutableLiveData<Bitmap> qrBitmapLiveData;
    /**
     * Created eagerly, unlike the other two fields, which their getters create on first use.
     */
    private MutableLiveData<GroupQRBean> groupQrLiveData = new MutableLiveData<>();

    public MyCodeViewModel(@NonNull Application application) {
        super(application);
    }

    //个人信息
    public MutableLiveData<UserInfo> getUserInfoLiveData() {
        if (userInfoLiveData == null)
            userInfoLiveData = new MutableLiveData<>();
        return userInfoLiveData;
    }

    //二维码的Bitmap数据
    public MutableLiveData<Bitmap> getQrBitmapLiveData() {
        if (qrBitmapLiveData == null)
            qrBitmapLiveData = new MutableLiveData<>();
        return qrBitmapLiveData;
    }

    //一群信息
    public MutableLiveData<GroupQRBean> getGroupQrLiveData() {
        return groupQrLiveData;
    }

    //生成二维码
    public void generateQrCode(int type, String qrCode) {
        // Personal codes pass an empty user id, which renderQrBitmap does not use when the type is
        // 0.
        renderQrBitmap(type, qrCode, "");
    }

    //二维码
    public void renderQrBitmap(int type, String qrCode, String userId) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                String url;
                // Type 0 builds a user-info URL from the code alone; any other type builds a group
                // URL that also carries the user id.
                if (type == 0) {
                    url = SaSaCallUtil.buildUserInfoUrl(qrCode);
                } else {
                    url = SaSaCallUtil.buildGroupInfoUrl(qrCode, userId);
                }
                int width = ScreenUtil.dp2px(300.0F);
                // The width is 300dp converted to pixels, and postValue hands the bitmap to
                // observers on the main thread.
                qrBitmapLiveData.postValue(QrCodeUtil.createQrBitmap(url, width));
            }
        });
    }

    //重置二维码
    public void refreshInformationCode() {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/user/refreshInformationCode").setAuth(true);
        getModel().request(request, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                onResponse((BaseResp) o);
            }

            public void onResponse(@Nullable BaseResp resp) {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    RefreshQRCodeBean qrCodeBean = resp.getData(RefreshQRCodeBean.class);
                    // A successful reply without a body skips the redraw and the local update, but
                    // still posts 2.
                    if (qrCodeBean != null) {
                        //重新生成二维码图片
                        generateQrCode(0, qrCodeBean.getQrCode());

                        //更新本地
                        UserInfo userInfo = UserCookies.getUserInfo();
                        // The cached user info takes the new code, so the next time the screen
                        // reads UserCookies it shows the reset code and not the old one.
                        userInfo.setQrCode(qrCodeBean.getQrCode());
                        UserCookies.mergeAuthFields(userInfo);
                        ToastUtil.showCustomToastText(StringUtils2.getString(R.string.chat_qr_code_reset));
                    }
                    // The value 2 marks a finished reset to observers of getSizeLiveData.
                    getSizeLiveData().postValue(2);
                } else {
                    getErrorLiveData().postValue(resp.getMsg());
                }
            }
        });
    }

    //获取一群号和绘制二维码
    public void loadGroupQrCode(String gid) {
        HttpRequest request = HttpRequest.create("/group/groupQrCode").setAuth(true)
                .addParam("gid", gid);
        // Unlike the reset request, no loading flag is set here.
        getModel().request(request, resp -> handleGroupQr(resp));
    }

    private void handleGroupQr(BaseResp resp) {
        if (resp.isOk()) {
            GroupQRBean bean = resp.getData(GroupQRBean.class);
            if (bean == null) return;
            // The image list is serialised to JSON in groupImages, the form the activity passes to
            // loadGroupAvatar.
            bean.setGroupImages(new Gson().toJson(bean.getImages()));
            groupQrLiveData.postValue(bean);

            //绘制二维码
            renderQrBitmap(1, bean.getQrCode(), UserCookies.getUserInfo().getUserId());
        } else {
            getErrorLiveData().postValue(resp.getMsg());
            // Position 1 tells the activity to finish, so a failed group lookup closes the screen
            // after the error is posted.
            getPositionLiveData().postValue(1);
        }
    }

}
