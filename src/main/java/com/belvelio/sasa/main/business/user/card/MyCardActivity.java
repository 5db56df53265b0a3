/*
 * Shows the signed-in user's own contact card (name, job title, avatar and QR code) and offers
 * either save, reset and send actions or, in send mode, a single action that hands the card back
 * to a chat. onCreate reads the "send" flag, builds the title bar for that mode and then asks the
 * view model to fetch the contact. The contact observer stores the result in the card field and
 * requests a QR render, whose bitmap arrives through a second observer. Sending reads card, so
 * validateCard refuses while it is still null. A bus event posted after a successful edit triggers
 * a fresh fetch so the screen shows the saved fields.
 */
package com.belvelio.sasa.main.business.user.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.bean.TransferMessageData;
import com.belvelio.sasa.common.bean.UserContactCardBean;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.nio.ChatMessageFactory;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.ImageUtils2;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.main.R;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public class MyCardActivity extends AbsLifecycleActivity<MyCardViewModel> {

    /**
     * Opens this screen; with send true the title bar shows a Send action that returns the card to
     * the caller through LiveBus instead of showing the more-actions sheet.
     */
    public static void start(Context context, boolean send) {
        Intent intent = new Intent(context, MyCardActivity.class);
        intent.putExtra("send", send);
        context.startActivity(intent);
    }

    /**
     * Read once in onCreate from the "send" extra, defaulting to false, and used only by initViews
     * to choose which title bar action to install.
     */
    private boolean sendMode;

    ImageView qrCodeIv;
    ImageView userLogoIv;
    TextView userNameTv;
    TextView jobTitleTv;
    ImageView editButton;
    View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_card);
        // Must run before initViews, because initViews branches on sendMode when it builds the
        // title bar.
        sendMode = getIntent().getBooleanExtra("send", false);
        initViews();
        // The fetched card reaches the contact observer in observeViewModel, which fills card and
        // the views; until then card stays null.
        viewModel.fetchContact();
    }

    public void initViews() {
        setTitleText(StringUtils2.getString(R.string.me_txt_txt_my_contact_card));
        if (!sendMode) {
            titleBar2.setRightIcon(R.drawable.common_icon_more)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The item order is significant: onItemSelected maps index 0 to save,
                            // 1 to reset and 2 to send, so reordering these strings changes what
                            // each tap does.
                            DialogHelper.showActionSheetArray(context, new String[]{
                                            StringUtils2.getString(R.string.code_reset_save),
                                            StringUtils2.getString(R.string.code_reset_tips_reset),
                                            StringUtils2.getString(R.string.code_reset_send)},
                                    (items, which) -> onItemSelected(items, which));
                        }

                        private void onItemSelected(String[] items, int which) {
                            if (which == 0) {
                                saveCardImage();
                            } else if (which == 1) {
                                confirmReset();
                            } else if (which == 2) {
                                // On failure validateCard has already shown its own dialog, so
                                // nothing is sent and nothing more is shown here.
                                if (validateCard()) {
                                    sendCard();
                                }
                            }
                        }
                    });
        } else {
            titleBar2.setRightText(StringUtils2.getString(R.string.common_ctrl_send))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (validateCard()) {
                                // Posts the built card message on CHAT_CONTACT_CARD_RESULT and
                                // closes this screen; if validation fails the screen stays open
                                // and nothing is posted.
                                LiveBus.getInstance().post(LiveBusKey.CHAT_CONTACT_CARD_RESULT, buildCardMessage());
                                finish();
                            }
                        }
                    });
        }
        qrCodeIv = findViewById(R.id.codeIv);
        userLogoIv = findViewById(R.id.userLogoIv);
        userNameTv = findViewById(R.id.userNameTv);
        jobTitleTv = findViewById(R.id.jobTitleTv);
        editButton = findViewById(R.id.userEditTv);
        rootView = findViewById(R.id.rootView);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the edit screen whatever card the view model's contact LiveData currently
                // holds.
                MyCardEditActivity.start(context, viewModel.getContactLiveData().getValue());
            }
        });
    }

    /**
     * Last non-null card delivered by the contact observer; buildCardMessage reads it directly, so
     * the send paths call validateCard first, which returns false while it is null.
     */
    private UserContactCardBean card;

    /**
     * The name is first and last joined by one space, e.g. "Ana" and "Lee" give "Ana Lee"; user id
     * and avatar come from the logged-in user in UserCookies, while only the QR code comes from
     * the card.
     */
    private MyMessageJson buildCardMessage() {
        MyMessageJson json = new MyMessageJson(StringUtils2.getString(R.string.common_txt_msg_type_contact_card));
        json.setName(card.getFirstName() + " " + card.getLastName());
        json.setUser_id(UserCookies.getUserInfo().getUserId());
        json.setHead_url(UserCookies.getUserInfo().getImage());
        json.setQrcode(card.getQrCode());
        return json;
    }

    public void saveCardImage() {
        // Asks for the storage permission group; once granted, rootView is saved as an image in
        // the picture directory under the name "MyCard-" plus the user id, and a denial does
        // nothing.
        XXPermissions.with(this).permission(Permission.Group.STORAGE).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean isAll) {
                // 保存到相册
                ImageUtils2.saveViewToGallery(activity, rootView, FileUtils2.getPictureDir().getAbsolutePath()
                        , "MyCard-" + UserCookies.getUserInfo().getUserId());
            }

            @Override
            public void noPermission(List<String> denied, boolean quick) {
            }
        });
    }

    /**
     * Returns false without any dialog while card is null. The three checks all run and each
     * overwrites warning, so only the last missing field is reported: with first name and mobile
     * both empty, the mobile warning is shown. The dialog's Edit button opens MyCardEditActivity
     * with this card.
     */
    public boolean validateCard() {
        if (card == null) return false;
        String warning = "";
        if (StringUtils2.isEmpty(card.getFirstName())) {
            warning = StringUtils2.getString(R.string.me_tip_first_not_empty);
        }
        if (StringUtils2.isEmpty(card.getLastName())) {
            warning = StringUtils2.getString(R.string.me_tip_last_not_empty);
        }
        if (StringUtils2.isEmpty(card.getMobile())) {
            warning = StringUtils2.getString(R.string.me_tip_mobile_not_empty);
        }

        if (StringUtils2.isNotEmpty(warning)) {
            DialogHelper.showDialog(context, 0, StringUtils2.getString(R.string.common_tip), warning,
                    StringUtils2.getString(R.string.common_ctrl_edit),
                    StringUtils2.getString(R.string.common_ctrl_cancel),
                    new DialogHelper.OkCancelCallback() {
                        @Override
                        public void onOk() {
                            MyCardEditActivity.start(context, card);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
            return false;
        }
        return true;
    }

    public void sendCard() {
        // Wraps the card message from buildCardMessage in an outgoing chat message and opens the
        // recent-conversation multi-select screen with it, where the user picks the recipients.
        MyMessage message = ChatMessageFactory.createOutgoing(null, 9, buildCardMessage());
        RouteNavigator.toRecentSelectMultiple(new TransferMessageData(message));
    }

    /**
     * The view model is asked to refresh the contact code only when the user confirms; Cancel
     * leaves the card unchanged.
     */
    public void confirmReset() {
        DialogHelper.showDialog(context, R.drawable.common_icon_dialog_alert,
                StringUtils2.getString(R.string.code_reset_title),
                StringUtils2.getString(R.string.code_reset_tips),
                StringUtils2.getString(R.string.common_ctrl_yes),
                StringUtils2.getString(R.string.common_ctrl_cancel),
                new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        viewModel.refreshContactCode();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getContactLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object t) {
                onCardChanged((UserContactCardBean) t);
            }

            public void onCardChanged(@Nullable UserContactCardBean card) {
                // Null deliveries are ignored, so the previous card and the views it filled stay
                // as they were.
                if (card != null) {
                    MyCardActivity.this.card = card;
                    // The QR image view is set only by the bitmap observer below, not here.
                    viewModel.renderQrCode(card.getQrCode());
                    // The avatar is always the logged-in user's own image from UserCookies, not a
                    // value from the card.
                    ImageUtils.loadAvatar(userLogoIv, UserCookies.getUserInfo().getUserId(), UserCookies.getUserInfo().getImage());
                    userNameTv.setText(card.getFirstName() + " " + card.getLastName());
                    jobTitleTv.setText(card.getTitle());
                }
            }
        });
        viewModel.getBitmapLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object t) {
                onBitmapChanged((Bitmap) t);
            }

            public void onBitmapChanged(@Nullable Bitmap b) {
                if (b != null) {
                    qrCodeIv.setImageBitmap(b);
                }
            }
        });
        LiveBus.getInstance().with(LiveBusKey.USER_MODIFY_CARD_SUCCESS, Boolean.class).observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object t) {
                onModifySuccess((Boolean) t);
            }

            public void onModifySuccess(@Nullable Boolean b) {
                // True is posted by MyCardEditActivity after a save, and refetching here brings
                // the edited name, title and QR code into this screen.
                if (b) {
                    // 更新数据
                    viewModel.fetchContact();
                }
            }
        });
    }

}
