/*
 * Screen for sending a friend request with a verification message to the Friend passed in the
 * "friend" intent extra. setupViews prefills the message with the current user's nickname, the
 * name with the friend's nickname, and a read-only phone number. The title bar's send action runs
 * onSendClick. If the terms box is checked, it asks for WRITE_CONTACTS, saves a contact when
 * granted, and then sends the request through UserProfileViewModel in either case.
 * observeViewModel watches the view model's size LiveData and closes the screen on the codes 101
 * and 103.
 */
package com.belvelio.sasa.chat.business.contact.userprofile;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ContactsHelper;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public class AddFriendActivity extends AbsLifecycleActivity<UserProfileViewModel> {

    private CheckBox termCheckBox;
    private EditText messageEditText;
    private EditText nameEditText;
    private EditText phoneEditText;

    private Friend friend;
    private String friendUserId;
    private int sourceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        // The "friend" extra must be present, because setupViews and the next lines dereference it
        // without a null check.
        friend = (Friend) getIntent().getSerializableExtra("friend");
        setupViews();
        friendUserId = friend.getUserId();
        // The type is 3 when the launching intent carries no "type" extra.
        sourceType = getIntent().getIntExtra("type", 3);
    }

    private void setupViews() {
        setTitleText(StringUtils2.getString(R.string.contacts_txt_friend_verification));
        // Sending is triggered from the title bar's right-hand text, not from a button in the
        // layout.
        titleBar.setRightText(StringUtils2.getString(R.string.common_ctrl_send)).setOnClickListener(v -> onSendClick(v));

        termCheckBox = (CheckBox) findViewById(R.id.cb_term);
        messageEditText = (EditText) findViewById(R.id.messageEt);
        nameEditText = (EditText) findViewById(R.id.nameEt);
        phoneEditText = (EditText) findViewById(R.id.phoneEt);

        messageEditText.setText(StringUtils2.formatString(R.string.contacts_txt_friend_verification_hint,
                new Object[]{UserCookies.getUserInfo().getNickname()}));
        nameEditText.setHint(friend.getNickname());
        nameEditText.setText(friend.getNickname());
        // The phone number is the mobile code followed directly by the number, so code "44" and
        // number "7000" show as "447000". It is disabled so it cannot be edited.
        phoneEditText.setText(friend.getMobileCode() + friend.getMobile());
        phoneEditText.setEnabled(false);
        phoneEditText.setClickable(false);
    }

    /**
     * Trims the message, picks the contact name and sends the request. Message validation is left
     * to sendFriendRequest, which posts an error instead of sending when the message is empty.
     */
    private void onSendClick(View view) {
        String message = messageEditText.getText().toString().trim();

        // The name falls back to the friend's nickname when the name field is blank after
        // trimming.
        String name = friend.getNickname();
        String inputName = nameEditText.getText().toString().trim();
        if (StringUtils2.isNotEmpty(inputName)) {
            name = inputName;
        }

        if (termCheckBox.isChecked()) {
            // The name is copied into an effectively final local so the anonymous permission
            // callback can read it.
            String finalName = name;
            XXPermissions.with(this)
                    .permission("android.permission.WRITE_CONTACTS")
                    .request(new OnPermission() {
                                 @Override
                                 public void hasPermission(List<String> granted, boolean isAll) {
                                     // The contact is saved under the chosen name with the same
                                     // concatenated number shown in the phone field, and this
                                     // happens before the request is sent.
                                     ContactsHelper.addContact(finalName, friend.getMobileCode() + friend.getMobile());
                                     viewModel.sendFriendRequest(friend, message);
                                 }

                                 @Override
                                 public void noPermission(List<String> denied, boolean quick) {
                                     // A denied permission still sends the request; only the
                                     // contact save is skipped.
                                     viewModel.sendFriendRequest(friend, message);
                                 }
                             }
                    );
        } else {
            viewModel.sendFriendRequest(friend, message);
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        viewModel.getSizeLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleResult((Integer) o);
            }

            public void handleResult(@Nullable Integer size) {
                // 101 is posted by sendFriendRequest on success, and 103 by respondNotice when a
                // request is accepted. Any other size value leaves the screen open.
                if (size == 101) {
                    ToastUtil.show(R.string.common_ctrl_sent_successfully);
                    finish();
                } else if (size == 103) {//同意加好友逻辑
                    LiveBus.getInstance().post(LiveBusKey.ACCEPT_FRIEND_REFRESH_CHAT, true);
                    finish();
                }
            }
        });
    }
}
