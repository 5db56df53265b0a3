/*
 * View model for a contact-card screen. It fetches either the user's own card or another user's
 * card into one shared LiveData, sends edited card fields back, resets the card's QR code and
 * renders it as a bitmap, and writes the loaded card into the phone's address book. Each network
 * call sets the loading flag to true before sending and to false in the response. The response
 * then posts card data, a dialog message, an error text, or a numeric result on getSizeLiveData: 1
 * after a save, 2 after a QR reset. The address-book flow reads the card back from
 * contactLiveData, so it only acts after fetchContact or loadOtherContact has delivered a card.
 */
package com.belvelio.sasa.main.business.user.card;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.bean.MobileContact;
import com.belvelio.sasa.common.bean.UserContactCardBean;
import com.belvelio.sasa.common.dialog.ChooseMemberDialog;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.util.ContactsHelper;
import com.belvelio.sasa.common.util.QrCodeUtil;
import com.belvelio.sasa.common.util.SaSaCallUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.base.MyBaseMvvm;
import com.belvelio.sasa.main.bean.RefreshQRCodeBean;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;

public class MyCardViewModel extends AbsViewModel<MyBaseMvvm> {

    /**
     * Holds the card that fetchContact or loadOtherContact loaded most recently; matchContacts and
     * writeContact read it back with getValue.
     */
    private MutableLiveData<UserContactCardBean> contactLiveData;
    private MutableLiveData<Bitmap> bitmapLiveData;

    public MyCardViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Creates the holder on first use, so observers and the response callbacks all share one
     * instance.
     */
    public MutableLiveData<UserContactCardBean> getContactLiveData() {
        if (contactLiveData == null)
            contactLiveData = new MutableLiveData<>();
        return contactLiveData;
    }

    /**
     * renderQrCode posts straight to bitmapLiveData without going through this getter, so this
     * getter has to run before the posted task does.
     */
    public MutableLiveData<Bitmap> getBitmapLiveData() {
        if (bitmapLiveData == null)
            bitmapLiveData = new MutableLiveData<>();
        return bitmapLiveData;
    }

    //二维码
    public void renderQrCode(String qrCode) {
        // The no-argument Handler binds to the calling thread's Looper, so the QR work runs after
        // the current message instead of inline.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                String url = SaSaCallUtil.buildUserCardUrl(qrCode);
                int width = ScreenUtil.dp2px(300.0F);
                // Encodes the card URL as a square bitmap 300dp wide, with black modules on a
                // transparent background; postValue hands it to observers on the main thread.
                bitmapLiveData.postValue(QrCodeUtil.createColoredQrBitmap(url, width, Color.BLACK, Color.TRANSPARENT));
            }
        });
    }

    //获取联系人卡片
    public void fetchContact() {
        getLoadingLiveData().postValue(true);
        // Unlike the other requests in this class, this one is built with setNeedCache(true) and
        // without setAuth(true).
        HttpRequest request = HttpRequest.create("/user/getContact").setNeedCache(true);
        getModel().request(request, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                // The model delivers the response as a plain Object, so it is cast to BaseResp
                // before it is handled.
                onResponse((BaseResp) o);
            }

            public void onResponse(@Nullable BaseResp resp) {
                // The loading flag is cleared first, so the spinner stops whichever branch
                // follows.
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    UserContactCardBean contactCardBean = resp.getData(UserContactCardBean.class);
                    // A successful reply with no card body is shown as a generic request-error
                    // dialog, and no null is posted to the card LiveData.
                    if (contactCardBean == null) {
                        getDialogMessageLiveData().postValue(StringUtils2.getString(R.string.common_tip_request_error));
                    } else {
                        getContactLiveData().postValue(contactCardBean);
                    }
                } else {
                    getErrorLiveData().postValue(resp.getMsg());
                }
            }
        });
    }

    //保存联系人卡片
    public void saveContact(UserContactCardBean contactCardBean) {
        getLoadingLiveData().postValue(true);
        // Each bean field is sent as its own parameter, so the bean passed in must not be null.
        HttpRequest request = HttpRequest.create("/user/setContact").setAuth(true)
                .addParam("firstName", contactCardBean.getFirstName())
                .addParam("lastName", contactCardBean.getLastName())
                .addParam("title", contactCardBean.getTitle())
                .addParam("mobile", contactCardBean.getMobile())
                .addParam("email", contactCardBean.getEmail())
                .addParam("address", contactCardBean.getAddress())
                .addParam("organization", contactCardBean.getOrganization());
        getModel().request(request, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                onResponse((BaseResp) o);
            }

            public void onResponse(@Nullable BaseResp resp) {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    // The value 1 on getSizeLiveData tells observers the save succeeded.
                    getSizeLiveData().postValue(1);
                } else {
                    getErrorLiveData().postValue(resp.getMsg());
                }
            }
        });
    }

    //重置二维码
    public void refreshContactCode() {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/user/refreshContactCode").setAuth(true);
        getModel().request(request, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                onResponse((BaseResp) o);
            }

            public void onResponse(@Nullable BaseResp resp) {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    RefreshQRCodeBean qrCodeBean = resp.getData(RefreshQRCodeBean.class);
                    //重新生成二维码图片
                    renderQrCode(qrCodeBean.getQrCode());

                    // The value 2 signals that the code was reset; the new bitmap arrives
                    // separately through bitmapLiveData once the posted render has run.
                    getSizeLiveData().postValue(2);
                } else {
                    getErrorLiveData().postValue(resp.getMsg());
                }
            }
        });
    }

    //他人名片
    public void loadOtherContact(String userId) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/user/getOtherContact").setAuth(true)
                .addParam("toId", userId);
        getModel().request(request, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                onResponse((BaseResp) o);
            }

            public void onResponse(@Nullable BaseResp resp) {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    UserContactCardBean contactCardBean = resp.getData(UserContactCardBean.class);
                    if (contactCardBean == null) {
                        // Here an empty body means the other user's card does not exist, so the
                        // message differs from the one in fetchContact.
                        getDialogMessageLiveData().postValue(StringUtils2.getString(R.string.me_tip_contact_not_exist));
                    } else {
                        getContactLiveData().postValue(contactCardBean);
                    }
                } else {
                    getErrorLiveData().postValue(resp.getMsg());
                }
            }
        });
    }

    //查看并新增到手机通讯录
    public void addContacts(Activity activity) {
        // Starts the address-book flow: load the phone contacts, find entries with the same mobile
        // number as the card, then let the user overwrite matches or add a new entry.
        requestPhoneContacts(activity);
    }

    //获取手机通讯录
    public void requestPhoneContacts(Activity activity) {
        getLoadingLiveData().postValue(true);
        // The loading flag stays on until the contacts callback reaches handlePhoneContacts.
        ContactsHelper.loadContactsWithOptions(false, true, list -> handlePhoneContacts(activity, list));
    }

    private void handlePhoneContacts(Activity activity, List list) {
        getLoadingLiveData().postValue(false);
        // With no phone contacts there is nothing to overwrite, so the flow goes straight to
        // adding a new entry.
        if (list != null && list.size() > 0) {
            matchContacts(activity, list);
        } else {
            writeContact(activity, null);
        }
    }

    //匹配手机通讯录
    private void matchContacts(Activity activity, List<MobileContact> data) {
        List<MobileContact> matchContacts = new ArrayList<>();
        // With no card loaded there is nothing to compare or write, so the method returns without
        // showing any dialog.
        UserContactCardBean contactCard = getContactLiveData().getValue();
        if (contactCard == null) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            MobileContact contactBean = data.get(i);
            // A contact matches only when the card has a mobile number and ContactsHelper judges
            // the two numbers to be the same. If the card's mobile is empty, nothing matches and a
            // new entry is written.
            if (!TextUtils.isEmpty(contactCard.getMobile()) && ContactsHelper.isSamePhoneNumber(contactBean.getMobileContactPhone(), contactCard.getMobile())) {
                matchContacts.add(data.get(i));
            }
        }
        if (matchContacts.size() > 0) {
            // The dialog lists the matched contacts. Choosing some of them overwrites each one,
            // and choosing the new option writes a fresh entry.
            new ChooseMemberDialog(activity).setContacts(matchContacts).setListener(new ChooseMemberDialog.MemberListener() {
                @Override
                public void onCoverMembers(ChooseMemberDialog dlg, List<MobileContact> contacts) {
                    // An empty selection writes nothing and leaves the dialog open.
                    if (contacts != null && contacts.size() > 0) {
                        for (int i = 0; i < contacts.size(); i++) {
                            // Each chosen contact gets its own writeContact call, so each one runs
                            // its own permission request.
                            writeContact(activity, contacts.get(i));
                        }
                        dlg.dismiss();
                    }
                }

                @Override
                public void onNewMember(ChooseMemberDialog dlg) {
                    writeContact(activity, null);
                    dlg.dismiss();
                }
            }).buildDialog().show();
        } else {
            writeContact(activity, null);
        }
    }

    //保存
    private void writeContact(Activity activity, MobileContact contact) {
        // Writing needs a loaded card; without one, no permission is requested and nothing is
        // written.
        if (getContactLiveData().getValue() != null) {
            XXPermissions.with(activity).permission(Manifest.permission.WRITE_CONTACTS).request(new OnPermission() {
                @Override
                public void hasPermission(List<String> granted, boolean isAll) {
                    // The matched contact is passed along, or null when coming from the add-new
                    // path. The success warning is posted without checking the result of the save.
                    ContactsHelper.saveContactCard(getContactLiveData().getValue(), contact);
                    getWarningLiveData().postValue(StringUtils2.getString(R.string.common_tip_success));
                }

                @Override
                public void noPermission(List<String> denied, boolean quick) {
                    //拒绝了
                }
            });
        }
    }

}
