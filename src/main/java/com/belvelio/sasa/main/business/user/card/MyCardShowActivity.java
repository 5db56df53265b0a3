/*
 * Shows a contact card read-only, taken from the "bean" extra or loaded by user id from the "id"
 * extra, and closes when neither is given. Each non-null card from the contact LiveData fills the
 * text views and loads the avatar unless the image is "0". A tap on the avatar then opens a
 * full-size preview. A confirm button is revealed that, after the contacts permission is granted,
 * asks the view model to add the card to the contacts.
 */
package com.belvelio.sasa.main.business.user.card;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.activity.preview.PhotoViewActivity;
import com.belvelio.sasa.common.bean.UserContactCardBean;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.main.R;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;

public class MyCardShowActivity extends AbsLifecycleActivity<MyCardViewModel> {

    ImageView qrCodeIv;
    ImageView userLogoIv;
    TextView userNameTv;
    TextView jobTitleTv;
    TextView companyTv;
    ImageView editButton;
    TextView mobileTv;
    TextView emailTv;
    TextView addressTv;
    TextView confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        setContentView(R.layout.activity_me_card_show);
        initViews();

        // A passed card takes precedence; the user id is used only when no card was passed.
        UserContactCardBean cardBean = (UserContactCardBean) getIntent().getSerializableExtra("bean");
        String userId = getIntent().getStringExtra("id");
        if (cardBean != null) {
            viewModel.getContactLiveData().postValue(cardBean);
        } else if (StringUtils2.isNotEmpty(userId)) {
            viewModel.loadOtherContact(userId);
        } else {
            finish();
        }
    }

    public void initViews() {
        setTitleText(StringUtils2.getString(R.string.contacts_txt_contact_card));
        titleBar2.hideRightIcon();
        qrCodeIv = findViewById(R.id.codeIv);
        userLogoIv = findViewById(R.id.userLogoIv);
        userNameTv = findViewById(R.id.userNameTv);
        jobTitleTv = findViewById(R.id.jobTitleTv);
        companyTv = findViewById(R.id.jobCompanyTv);
        editButton = findViewById(R.id.userEditTv);
        mobileTv = findViewById(R.id.userMobileTv);
        emailTv = findViewById(R.id.userEmailTv);
        addressTv = findViewById(R.id.userAddressTv);
        confirmButton = findViewById(R.id.confirmTv);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getContactLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object t) {
                onCardChanged((UserContactCardBean) t);
            }

            public void onCardChanged(@Nullable final UserContactCardBean card) {
                if (card != null) {
                    // A deleted account shows a toast and calls finish, but finish does not return
                    // from this method, so the views below are still filled before the screen
                    // closes.
                    if (card.getIsDeleted() == 1) {
                        ToastUtil.showCustomToastText(StringUtils2.getString(R.string.del_account_chat_account_not_exit));
                        finish();
                    }
                    // An image value of "0" means no avatar is loaded, and the tap handler below
                    // does nothing for it.
                    if (!"0".equals(card.getImage())) {
                        ImageUtils.loadAvatar(userLogoIv, card.getUserId(), card.getImage());
                    }
                    userNameTv.setText(card.getFirstName() + " " + card.getLastName());
                    jobTitleTv.setText(card.getTitle());
                    companyTv.setText(card.getOrganization());
                    mobileTv.setText(card.getMobile());
                    emailTv.setText(card.getEmail());
                    addressTv.setText(card.getAddress());

                    userLogoIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!"0".equals(card.getImage())) {
                                List<String> list = new ArrayList<>();
                                list.add(ImageUtils.resolveUrl(card.getUserId(), card.getImage()));
                                // The preview gets a one-item list holding the resolved avatar
                                // URL, opened at index 0.
                                PhotoViewActivity.start2(context, list, 0, 3);
                            }
                        }
                    });

                    // The button is made visible only once a card has been delivered, and its
                    // listener is replaced on each later delivery.
                    confirmButton.setVisibility(View.VISIBLE);
                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            XXPermissions.with(activity).permission(Permission.Group.CONTACTS).request(new OnPermission() {
                                @Override
                                public void hasPermission(List<String> granted, boolean isAll) {
                                    try {
                                        // Any exception thrown while adding the card to the
                                        // contacts is caught and shown as a save-failed toast.
                                        viewModel.addContacts(activity);
                                    } catch (Exception e) {
                                        ToastUtil.showCustomToastRes(R.string.common_tip_save_fail);
                                    }
                                }

                                @Override
                                public void noPermission(List<String> denied, boolean quick) {
                                    ToastUtil.showCustomToastRes(R.string.common_tip_no_permission);
                                }
                            });
                        }
                    });
                }
            }
        });
    }
}
