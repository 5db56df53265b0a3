/*
 * Edits a next-of-kin record and submits it through the view model. start() passes an optional
 * NextofKinBean, and onCreate finds the views, then fills them from that bean. Date of birth and
 * nationality cannot be typed: a date picker and the region screen set them, and the region result
 * comes back through a LiveBus observer. submit() checks the required fields and then calls
 * viewModel.submitNextOfKin. The view model's result and error LiveData either close the screen or
 * show a toast.
 */
package com.belvelio.sasa.wallet.business.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.bigkoo.pickerview.TimePickerView;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.bean.Region;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.ItemLayout4Edit;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.base.WalletBaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UpdateNextOfKinActivity extends WalletBaseActivity<UpdataNextOfKinViewMode> {
    private EditText firstNameEt;
    private EditText middleNameEt;
    private EditText lastNameEt;
    private EditText relationshipEt;
    private EditText mobileNumberEt;
    private EditText idNumberEt;
    private ItemLayout4Edit dateOfBirthItem;
    private ItemLayout4Edit nationalityItem;
    /**
     * Holds the date in ddMMyyyy form, which submit sends, while the date field on screen shows
     * yyyy-MM-dd.
     */
    private String dateOfBirth;
    /**
     * Stays empty until a country arrives from the region screen; with no bean, this is the code
     * submit sends.
     */
    private String selectedNationalityCode = "";

    private NextofKinBean nextOfKinBean;
    /**
     * The bean travels as a Serializable extra under "nextofKinBean", the key onCreate reads back;
     * a null bean opens a blank form.
     */
    public static void start(Activity activity,NextofKinBean nextofKinBean){
        Intent intent = new Intent(activity,UpdateNextOfKinActivity.class);
        intent.putExtra("nextofKinBean",nextofKinBean);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updata_nextofkin);
        nextOfKinBean = (NextofKinBean) getIntent().getSerializableExtra("nextofKinBean");
        // initViews must run first, because checkAutoLock writes into the views that initViews
        // looks up.
        initViews();

        checkAutoLock();
    }

    /**
     * Copies the bean into the form; with no bean the form stays blank and dateOfBirth stays null,
     * so submit is refused until a date is picked.
     */
    private void checkAutoLock(){
        if(nextOfKinBean != null){
            try {
                firstNameEt.setText(nextOfKinBean.getFirstName());
                middleNameEt.setText(nextOfKinBean.getMiddleName());
                lastNameEt.setText(nextOfKinBean.getLastName());
                relationshipEt.setText(nextOfKinBean.getRelationShip());
                mobileNumberEt.setText(nextOfKinBean.getContactNumber());
                nationalityItem.valueEt.setText(nextOfKinBean.getNationalityName());
                idNumberEt.setText(nextOfKinBean.getNationalIDNumber());

                // dateOfBirth is set before the parse, so if parsing throws, submit still sends
                // the bean's raw value while the date field stays empty; the fields filled above
                // remain filled.
                dateOfBirth = nextOfKinBean.getDateOfBirth();
                // Converts the stored ddMMyyyy text into yyyy-MM-dd for display, the same two
                // formats onDatePicked uses in the other direction.
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
                Date date = sdf.parse(nextOfKinBean.getDateOfBirth());
                String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(date);
                dateOfBirthItem.setValue(dateStr);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void initViews() {
        setTitleText(StringUtils2.getString(R.string.pay_title_update));
        titleBar.setRightText(StringUtils2.getString(R.string.common_ctrl_done)).setOnClickListener(this);

        firstNameEt = (EditText) findViewById(R.id.et_first_name);
        middleNameEt = (EditText) findViewById(R.id.et_middle_name);
        lastNameEt = (EditText) findViewById(R.id.et_last_name);
        relationshipEt = (EditText) findViewById(R.id.et_relationship);
        mobileNumberEt = (EditText) findViewById(R.id.et_mobile_number);

        nationalityItem = (ItemLayout4Edit) findViewById(R.id.ilet_nationality);
        idNumberEt = (EditText) findViewById(R.id.et_id_number);
        dateOfBirthItem = (ItemLayout4Edit) findViewById(R.id.ilet_date_of_birth);

        dateOfBirthItem.titleView.setVisibility(View.GONE);
        nationalityItem.titleView.setVisibility(View.GONE);
        nationalityItem.contentLayout.setPadding(0,0,0,0);
        dateOfBirthItem.contentLayout.setPadding(0,0,0,0);
        nationalityItem.valueEt.setPadding(0,0,0,0);
        dateOfBirthItem.valueEt.setPadding(0,0,0,0);

        // With typing disabled, only the click listeners below can change these two values.
        dateOfBirthItem.disableInput();
        nationalityItem.disableInput();

        dateOfBirthItem.setOnClickListener(this);
        nationalityItem.setOnClickListener(this);

        // LayoutParams heights are in pixels, so both content rows get a fixed 100 px height
        // whatever the screen density.
        ViewGroup.LayoutParams layoutParams = nationalityItem.contentLayout.getLayoutParams();
        layoutParams.height = 100;
        nationalityItem.contentLayout.setLayoutParams(layoutParams);
        layoutParams = dateOfBirthItem.contentLayout.getLayoutParams();
        layoutParams.height = 100;
        dateOfBirthItem.contentLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Branches on clickViewId after super.onClick(v); the right title text is the done action
        // that triggers submit.
        if (clickViewId == R.id.ilet_date_of_birth) {
            showDatePicker();
        } else if (clickViewId == R.id.titleRightTv) {
            submit();
        } else if (clickViewId == R.id.ilet_nationality) {
            // Opens the region screen; the region observer in observeViewModel fills the field and
            // the code.
            RouteNavigator.toRegion(4,"");
        }
    }

    private void submit() {
        String firstName = firstNameEt.getText().toString().trim();
        String middleName = middleNameEt.getText().toString().trim();
        String lastName = lastNameEt.getText().toString().trim();
        String relationship = relationshipEt.getText().toString().trim();
        String mobileNumber = mobileNumberEt.getText().toString().trim();
        String nationality = nationalityItem.getText();
        String idNumber = idNumberEt.getText().toString().trim();

        // Middle name is the only optional field; the date is checked through dateOfBirth, not
        // through the field's text.
        if (StringUtils2.isEmpty(firstName)
                || StringUtils2.isEmpty(lastName)
                || StringUtils2.isEmpty(relationship)
                || StringUtils2.isEmpty(mobileNumber)
                || StringUtils2.isEmpty(nationality)
                || StringUtils2.isEmpty(idNumber)
                || StringUtils2.isEmpty(dateOfBirth)) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.pay_text_nextofkin_tips));
            return;
        }

        // The nationality code comes from nextOfKinBean, not from the shown text. With no bean,
        // the code of the country picked on this screen and its shown name are sent.
        String nationalityCode = selectedNationalityCode,nationalityName = nationality;
        if(nextOfKinBean != null) {
            nationalityCode = nextOfKinBean.getNationality();
            nationalityName = nextOfKinBean.getNationalityName();
        }
        // The name goes last, after dateOfBirth, so the argument order must match the view model's
        // signature.
        viewModel.submitNextOfKin(firstName,middleName,lastName,relationship,mobileNumber,nationalityCode,idNumber,dateOfBirth,nationalityName);

    }


    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // On a save result, the screen shows a success toast and closes; beyond the cast, the
        // result's content is not read.
        viewModel.getNextOfKinResult().observe(this, new Observer() {
            @Override
            public void onChanged(Object data) {
                UpdateNextOfKinBean result = (UpdateNextOfKinBean) data;
                onInformationSaved(result);
            }

            private void onInformationSaved(UpdateNextOfKinBean result) {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.pay_toas_information_saved_successfully));
                finish();
            }

        });
        // Error values are cast to String, so the view model must post strings here.
        viewModel.getErrorLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object msg) {
                showMessage((String) msg);
            }

            private void showMessage(String msg) {
                ToastUtil.showCustomToastText(msg);
            }
        });
        // Receives the country picked on the region screen and updates both the shown name and the
        // code that submit uses.
        LiveBus.getInstance().with(LiveBusKey.COMMON_SELECT_REGION_RESULT, Region.class).observe(
                this, new Observer<Region>() {
                    @Override
                    public void onChanged(@Nullable Region result) {
                        onRegionSelected(result);
                    }

                    private void onRegionSelected(@Nullable Region result) {
                        // 选择国家
                        if (result != null) {
                            // With no bean, the chosen country is kept for submit.
                            selectedNationalityCode = result.getAlphaCode3();
                            // Keeps the bean in step, because submit takes the code and the name
                            // from the bean whenever one exists.
                            if(nextOfKinBean != null) {
                                nextOfKinBean.setNationalityName(result.getCountryName());
                                nextOfKinBean.setNationality(result.getAlphaCode3());
                            }
                            // submit reads this text back through nationalityItem.getText() for
                            // its required-field check.
                            nationalityItem.setValue(result.getCountryName());
                        }
                    }
                });
    }

    private void showDatePicker() {
        Calendar startDate = Calendar.getInstance();
        // The latest date the picker offers is 13 years before now, and passing null as the start
        // leaves no earliest bound.
        startDate.add(Calendar.YEAR,-13);
        // Only year, month and day columns are shown, and every column label is blank.
        TimePickerView pvTime = new TimePickerView.Builder(this, (date, v) -> UpdateNextOfKinActivity.this.onDatePicked(date, v))
                .setSubmitText(StringUtils2.getString(R.string.common_ctrl_confirm))
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("", "", "", "", "", "")
                .setRangDate(null, startDate)
                .build();
        pvTime.show();
    }

    /**
     * Keeps the two formats apart: yyyy-MM-dd for the field on screen and ddMMyyyy for
     * dateOfBirth, which submit sends.
     */
    private void onDatePicked(Date date, View v) {
        String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(date);
        dateOfBirthItem.setValue(dateStr);
        dateOfBirth = new SimpleDateFormat("ddMMyyyy").format(date);
    }
}
