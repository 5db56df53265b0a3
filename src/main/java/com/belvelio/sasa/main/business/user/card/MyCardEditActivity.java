/*
 * Edits a contact card passed in through the "card" extra and saves it through the view model.
 * onCreate sets length limits on the seven input fields, then posts the passed card into the
 * contact LiveData, whose observer fills the fields, keeps the card and records its toString as
 * initial data. collectAndValidate copies the field text back into that same card object. The Done
 * button validates and saves; a value of 1 from the size LiveData marks success, which posts
 * USER_MODIFY_CARD_SUCCESS so MyCardActivity refetches, and then closes the screen.
 */
package com.belvelio.sasa.main.business.user.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.bean.UserContactCardBean;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.EmailUtils;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.ItemLayout4Edit;
import com.belvelio.sasa.main.R;

public class MyCardEditActivity extends AbsLifecycleActivity<MyCardViewModel> {

    /**
     * The card travels in the "card" extra and onCreate reads it back with getSerializableExtra.
     */
    public static void start(Context context, UserContactCardBean card) {
        Intent intent = new Intent(context, MyCardEditActivity.class);
        intent.putExtra("card", card);
        context.startActivity(intent);
    }

    ItemLayout4Edit firstNameEdit;
    ItemLayout4Edit lastNameEdit;
    ItemLayout4Edit jobTitleEdit;
    ItemLayout4Edit companyEdit;
    ItemLayout4Edit phoneEdit;
    ItemLayout4Edit emailEdit;
    ItemLayout4Edit addressEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_card_edit);
        initViews();
        // The card goes through the contact LiveData instead of being applied directly, so filling
        // the fields and recording initial data happen in one place, the observer. If the extra is
        // absent a null is posted, the observer ignores it, card stays null, and
        // collectAndValidate then returns false, so Done does nothing.
        viewModel.getContactLiveData().postValue((UserContactCardBean) getIntent().getSerializableExtra("card"));
    }

    public void initViews() {
        firstNameEdit = findViewById(R.id.firstNameILE);
        lastNameEdit = findViewById(R.id.lastNameILE);
        jobTitleEdit = findViewById(R.id.jobTitleILE);
        companyEdit = findViewById(R.id.jobCompanyILE);
        phoneEdit = findViewById(R.id.phoneILE);
        emailEdit = findViewById(R.id.emailILE);
        addressEdit = findViewById(R.id.addressILE);

        firstNameEdit.setMaxLength(getResources().getInteger(R.integer.input_max_card_first_name));
        lastNameEdit.setMaxLength(getResources().getInteger(R.integer.input_max_card_last_name));
        jobTitleEdit.setMaxLength(getResources().getInteger(R.integer.input_max_card_title));
        companyEdit.setMaxLength(getResources().getInteger(R.integer.input_max_card_org));
        phoneEdit.setMaxLength(getResources().getInteger(R.integer.input_max_card_phone));
        // Numeric input type gives the phone field a number keyboard.
        phoneEdit.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        emailEdit.setMaxLength(getResources().getInteger(R.integer.input_max_card_email));
        addressEdit.setMaxLength(getResources().getInteger(R.integer.input_max_card_address));

        ScreenUtil.setSpaceAndNewlineFilter(emailEdit.editText);

        setTitleText(StringUtils2.getString(R.string.me_txt_edit_contact_card));
        titleBar2.setRightText(StringUtils2.getString(R.string.common_ctrl_done))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (collectAndValidate(true)) {
                            // Saves the same card instance that collectAndValidate has just filled
                            // from the fields.
                            viewModel.saveContact(card);
                        }
                    }
                });
        // Passing 0 clears the left icon, and the left side shows Cancel text whose clicks go to
        // this activity as the listener.
        titleBar2.setLeftIcon(0);
        titleBar2.setLeftText(StringUtils2.getString(R.string.common_ctrl_cancel)).setOnClickListener(this);
    }

    private UserContactCardBean card;

    /**
     * Always copies all seven fields into card first, even when showTip is false, and with showTip
     * false it then returns true without checking. With showTip true it stops at the first failure
     * in the order first name, last name, mobile, email; the email is checked only when non-empty,
     * so a blank email passes.
     */
    public boolean collectAndValidate(boolean showTip) {
        if (card == null) return false;
        card.setFirstName(firstNameEdit.getText());
        card.setLastName(lastNameEdit.getText());
        card.setTitle(jobTitleEdit.getText());
        card.setOrganization(companyEdit.getText());
        card.setMobile(phoneEdit.getText());
        card.setEmail(emailEdit.getText());
        card.setAddress(addressEdit.getText());

        if (showTip && StringUtils2.isEmpty(card.getFirstName())) {
            ToastUtil.showCustomToastRes(R.string.me_tip_first_not_empty);
            return false;
        }
        if (showTip && StringUtils2.isEmpty(card.getLastName())) {
            ToastUtil.showCustomToastRes(R.string.me_tip_last_not_empty);
            return false;
        }
        if (showTip && StringUtils2.isEmpty(card.getMobile())) {
            ToastUtil.showCustomToastRes(R.string.me_tip_mobile_not_empty);
            return false;
        }
        if (showTip && StringUtils2.isNotEmpty(card.getEmail()) && !EmailUtils.isValid(card.getEmail())) {
            ToastUtil.showCustomToastRes(R.string.me_tip_email_err);
            return false;
        }
        return true;
    }

    @Override
    protected String getPageKey() {
        // Syncs the on-screen input into card first, so the key is the toString of the current
        // input, built the same way as the value given to setInitialData.
        collectAndValidate(false);
        return card.toString();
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
                if (card != null) {
                    MyCardEditActivity.this.card = card;
                    firstNameEdit.setValue(card.getFirstName());
                    lastNameEdit.setValue(card.getLastName());
                    jobTitleEdit.setValue(card.getTitle());
                    companyEdit.setValue(card.getOrganization());
                    phoneEdit.setValue(card.getMobile());
                    emailEdit.setValue(card.getEmail());
                    addressEdit.setValue(card.getAddress());
                    // Reads the fields back into card so the initial data below is produced by the
                    // same path getPageKey uses.
                    collectAndValidate(false);
                    setInitialData(MyCardEditActivity.this.card.toString());
                }
            }
        });
        viewModel.getSizeLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object t) {
                onResult((Integer) t);
            }

            public void onResult(@Nullable Integer r) {
                // A value of 1 marks a successful save. The initial data is reset to the saved
                // card before the success text is shown, the bus notifies MyCardActivity and the
                // screen closes.
                if (r == 1) {
                    // 成功
                    collectAndValidate(false);
                    setInitialData(MyCardEditActivity.this.card.toString());

                    // 修改成功
                    viewModel.getWarningLiveData().postValue(StringUtils2.getString(R.string.me_tip_edited_sus));
                    LiveBus.getInstance().post(LiveBusKey.USER_MODIFY_CARD_SUCCESS, true);
                    finish();
                }
            }
        });
    }
}
