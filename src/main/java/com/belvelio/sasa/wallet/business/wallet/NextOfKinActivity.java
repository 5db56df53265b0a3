/*
 * Shows the user's next-of-kin details and opens an edit screen from the title bar. Every onResume
 * asks NextOfKinViewModel to fetch the record. Its LiveData observer stores the bean, sets the
 * title button to Add or Update, and fills five text fields. The title button passes the stored
 * bean to UpdateNextOfKinActivity, and because the fetch repeats on resume, changes made there
 * appear on return.
 */
package com.belvelio.sasa.wallet.business.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.base.WalletBaseActivity;

public class NextOfKinActivity extends WalletBaseActivity<NextOfKinViewModel> {

    /**
     * Last bean received from the view model; null until the first response arrives, and passed
     * as-is to the update screen.
     */
    private NextofKinBean nextOfKin;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, NextOfKinActivity.class));
    }

    private EditText nameInput;
    private EditText numberInput;
    private EditText relationInput;
    private EditText nationalityInput;
    private EditText idNumberInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nextofkin);
        checkAutoLock();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here instead of in onCreate refreshes the fields after returning from the
        // update screen.
        viewModel.fetchNextOfKin();
    }

    /**
     * 初始化视图
     */
    private void checkAutoLock() {
        setTitleText(StringUtils2.getString(R.string.pay_text_next_of_kin));
        // The button starts as Add until a response lets updateButtonText decide.
        titleBar.setRightText(StringUtils2.getString(R.string.pay_text_add)).setOnClickListener(this);

        nameInput = (EditText) findViewById(R.id.et_name);
        numberInput = (EditText) findViewById(R.id.et_number);
        relationInput = (EditText) findViewById(R.id.et_relation);
        nationalityInput = (EditText) findViewById(R.id.et_nationality);
        idNumberInput = (EditText) findViewById(R.id.et_id_number);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // rightTitleId is inherited from the base class; only the title-bar right text view opens
        // the update screen.
        if (rightTitleId == R.id.titleRightTv) {
            UpdateNextOfKinActivity.start(this, nextOfKin);
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // Raw Observer, so each value is cast to NextofKinBean before display.
        viewModel.getNextOfKinLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                showNextOfKin((NextofKinBean) o);
            }
            public void showNextOfKin(NextofKinBean nextofKinBean){
                nextOfKin = nextofKinBean;
                updateButtonText();
                // Names are joined with single spaces and the middle name only when non-empty,
                // e.g. "Ann", "", "Lee" gives "Ann Lee"; a null part prints as "null" through
                // string concatenation.
                if (TextUtils.isEmpty(nextOfKin.getMiddleName())){
                    nameInput.setText(nextofKinBean.getFirstName() + " " + nextofKinBean.getLastName());
                }else {
                    nameInput.setText(nextofKinBean.getFirstName() + " " + nextofKinBean.getMiddleName() + " " + nextofKinBean.getLastName());
                }
                numberInput.setText(nextofKinBean.getContactNumber());
                relationInput.setText(nextofKinBean.getRelationShip());
                nationalityInput.setText(nextofKinBean.getNationalityName());
                idNumberInput.setText(nextofKinBean.getNationalIDNumber());
            }
        });
    }

    /**
     * Shows Add when there is no bean or all nine fields are empty, and Update as soon as any one
     * field has text.
     */
    private void updateButtonText() {
        String text;
        if (nextOfKin == null) {
            text = StringUtils2.getString(R.string.pay_text_add);
        }
        else {
            if (TextUtils.isEmpty(nextOfKin.getNationalityName())
                    && TextUtils.isEmpty(nextOfKin.getNationality())
                    && TextUtils.isEmpty(nextOfKin.getContactNumber())
                    && TextUtils.isEmpty(nextOfKin.getDateOfBirth())
                    && TextUtils.isEmpty(nextOfKin.getFirstName())
                    && TextUtils.isEmpty(nextOfKin.getLastName())
                    && TextUtils.isEmpty(nextOfKin.getMiddleName())
                    && TextUtils.isEmpty(nextOfKin.getNationalIDNumber())
                    && TextUtils.isEmpty(nextOfKin.getRelationShip())){
                text = StringUtils2.getString(R.string.pay_text_add);
            }else{
                text = StringUtils2.getString(R.string.pay_text_update);
            }
        }
        titleBar.setRightText(text);
    }
}
