/*
 * Form screen that creates a new saved collection entry (a merchant, a phone number or a biller
 * account) or edits an existing one, then sends it through SaveViewModel. Callers use start, which
 * passes a BillerModel.BillerItem and optional prefill strings, or startEdit, which passes a
 * stored WalletCollectionModel and sets isEdit. initViews reads those extras, takes billerType
 * from the item, and sets the title, code label, hint, account row and prefill for that type. A
 * TextWatcher enables the save button only while the required fields are non-blank. saveCollection
 * copies the trimmed inputs into the model and calls save or update, and the screen finishes once
 * the view model posts to its size LiveData.
 */
package com.belvelio.sasa.wallet.business.biller.save;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.bean.BillerModel;
import com.belvelio.sasa.wallet.bean.WalletCollectionModel;

/**
 * 保存
 */
public class SaveEditActivity extends AbsLifecycleActivity<SaveViewModel> {

    /**
     * Collection type sent only on a new save: 1 for type -1, 2 for types 1, 2 and -2, and 0 for
     * any other billerType.
     */
    private int collectionType;
    /**
     * Read from billerItem; initViews and saveCollection both switch on it and handle only -1, 1,
     * 2 and -2, so any other type keeps the layout defaults and saves only the alias.
     */
    private int billerType;
    private boolean isEdit;
    private TextView titleView;
    private TextView codeLabelView;
    private TextView saveButton;
    private EditText aliasEdit;
    private EditText codeEdit;
    private EditText accountEdit;

    private BillerModel.BillerItem billerItem;
    /**
     * Prefill strings from start: index 0 goes to the code field, and for type -2 index 1 goes to
     * the account field when at least two strings are given.
     */
    private String[] extras;
    private LinearLayout accountLayout;
    /**
     * Entry being edited, or null for a new save until saveCollection creates one.
     */
    private WalletCollectionModel collectionModel;

    /**
     * Varargs extras: a call with no strings passes an empty array, so nothing is prefilled.
     */
    public static void start(Activity activity, BillerModel.BillerItem billerItem, String... extras) {
        activity.startActivity(new Intent(activity, SaveEditActivity.class)
                .putExtra("billerItem", billerItem)
                .putExtra("ext", extras));
    }

    /**
     * No billerItem is passed here, so initViews takes the item from the model's
     * getTbWalletService.
     */
    public static void startEdit(Activity activity, WalletCollectionModel collectionModel) {
        activity.startActivity(new Intent(activity, SaveEditActivity.class)
                .putExtra("isEdit", true)
                .putExtra("collectModel", collectionModel));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_wallet_save_edit);
        initViews();
    }


    private void initViews() {
        billerItem = (BillerModel.BillerItem) getIntent().getSerializableExtra("billerItem");
        extras = getIntent().getStringArrayExtra("ext");
        collectionModel = (WalletCollectionModel) getIntent().getSerializableExtra("collectModel");
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        // Without either source there is no type to build the form from. The return is required
        // because finish only schedules the close, and the code below would dereference
        // billerItem.
        if (billerItem == null && collectionModel == null) {
            finish();
            return;
        }

        titleView = findViewById(R.id.tv_title);
        codeLabelView = findViewById(R.id.tv_code_label);
        saveButton = findViewById(R.id.tv_save);
        aliasEdit = findViewById(R.id.et_alias);
        codeEdit = findViewById(R.id.et_code);
        accountEdit = findViewById(R.id.et_account);
        accountLayout = findViewById(R.id.ll_account);


        // In edit mode the item comes from the stored entry's service, and the alias is prefilled
        // from that entry.
        if (billerItem == null) {
            billerItem = collectionModel.getTbWalletService();
            aliasEdit.setText(collectionModel.getCollectionAlias());
        }
        billerType = billerItem.getType();

        // Generic prefill from extras[0]. In edit mode each case below overwrites it with the
        // stored value.
        if (extras != null && extras.length > 0) {
            codeEdit.setText(extras[0]);
        }

        switch (billerType) {
            // Merchant form: collectionType 1, merchant-code label and hint, with no account row.
            case -1: {
                collectionType = 1;
                titleView.setText(StringUtils2.getString(R.string.wallet_txt_merchant));
                codeLabelView.setText(StringUtils2.getString(R.string.wallet_merchant_code));
                codeEdit.setHint(R.string.wallet_merchant_code_input_hint);
                accountLayout.setVisibility(View.GONE);
                if (collectionModel != null) {
                    codeEdit.setText(collectionModel.getMerchantCode());
                }
                break;
            }
            case 1: {
                collectionType = 2;
                titleView.setText(billerItem.getName());
                codeLabelView.setText(StringUtils2.getString(R.string.wallet_phone_num));
                codeEdit.setHint(R.string.wallet_phone_num_input_hint);
                accountLayout.setVisibility(View.GONE);
                if (collectionModel != null) {
                    codeEdit.setText(collectionModel.getMobile());
                }

                break;
            }
            case 2: {
                collectionType = 2;
                titleView.setText(billerItem.getName());
                codeLabelView.setText(StringUtils2.getString(R.string.wallet_biller_code));
                codeEdit.setHint(R.string.wallet_biller_code_input_hint);
                accountLayout.setVisibility(View.GONE);
                if (collectionModel != null) {
                    codeEdit.setText(collectionModel.getAccountNo());
                }
                break;
            }
            // Only this type needs both a biller code and an account number, so the account row is
            // shown. Stored values are applied after the extras, so they win when editing.
            case -2: {
                collectionType = 2;
                titleView.setText(StringUtils2.getString(R.string.wallet_txt_pay_biller));
                codeLabelView.setText(StringUtils2.getString(R.string.wallet_biller_code));
                codeEdit.setHint(R.string.wallet_biller_code_input_hint);
                accountLayout.setVisibility(View.VISIBLE);
                if (extras != null && extras.length > 1) {
                    codeEdit.setText(extras[0]);
                    accountEdit.setText(extras[1]);
                }
                if (collectionModel != null) {
                    codeEdit.setText(collectionModel.getBillerCode());
                    accountEdit.setText(collectionModel.getAccountNo());
                }
                break;
            }

        }


        // One watcher is shared by all three fields, so any edit re-checks the button.
        aliasEdit.addTextChangedListener(textWatcher);
        codeEdit.addTextChangedListener(textWatcher);
        accountEdit.addTextChangedListener(textWatcher);

        // Checked once by hand because the setText calls above ran before the watchers were
        // attached.
        updateSaveState();

        saveButton.setOnClickListener(this::onSaveClick);
        findViewById(R.id.rl_close).setOnClickListener(this::onCloseClick);
    }


    private void onSaveClick(View v) {
        saveCollection();
    }

    private void onCloseClick(View v) {
        finish();
    }

    /**
     * 保存收藏的逻辑
     */
    private void saveCollection() {
        // A new entry gets a fresh model. In edit mode the intent's model is changed in place, so
        // it keeps the id that updateCollection sends.
        if (collectionModel == null) {
            collectionModel = new WalletCollectionModel();
        }
        collectionModel.setCollectionAlias(aliasEdit.getText().toString().trim());

        // Only the field for billerType is written. For example, type 1 with input " 0712 " stores
        // mobile "0712"; for -2 the code field becomes billerCode and the account field becomes
        // accountNo.
        switch (billerType) {
            case -1: {
                collectionModel.setMerchantCode(codeEdit.getText().toString().trim());
                break;
            }
            case 1: {
                collectionModel.setMobile(codeEdit.getText().toString().trim());
                break;
            }
            case 2: {
                collectionModel.setAccountNo(codeEdit.getText().toString().trim());
                break;
            }
            case -2: {
                collectionModel.setAccountNo(accountEdit.getText().toString().trim());
                collectionModel.setBillerCode(codeEdit.getText().toString().trim());
                break;
            }
        }

        // Updates send the model as it is. New saves also need collectionType, countryId and
        // serviceId, which only the save request carries.
        if (isEdit) {
            viewModel.updateCollection(collectionModel);
        } else {
            collectionModel.setCollectionType(collectionType);
            collectionModel.setCountryId(billerItem.getCountryId());
            collectionModel.setServiceId(billerItem.getServiceId());
            viewModel.saveCollection(collectionModel);
        }

    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        // SaveViewModel posts 1 here only after a successful save or update, so any emission
        // closes the form. Failures go to the error LiveData and leave the form open.
        viewModel.getSizeLiveData().observe(this, this::onSaveResult);
    }

    private void onSaveResult(Integer aInteger) {
        finish();
    }

    /**
     * Only afterTextChanged does any work; the other two callbacks are required by the interface.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSaveState();
        }
    };

    /**
     * 根据是否输入，更新保存按钮状态
     */
    private void updateSaveState() {
        // Values are trimmed first, so whitespace-only input counts as empty.
        boolean aliasEmpty = TextUtils.isEmpty(aliasEdit.getText().toString().trim());
        boolean codeEmpty = TextUtils.isEmpty(codeEdit.getText().toString().trim());
        boolean accountEmpty = TextUtils.isEmpty(accountEdit.getText().toString().trim());

        // Type -2 requires alias, code and account. Every other type requires only alias and code,
        // and its hidden account field is ignored.
        if (billerType == -2) {
            setSaveEnabled(aliasEmpty || codeEmpty || accountEmpty ? false : true);
        } else {
            setSaveEnabled(aliasEmpty || codeEmpty ? false : true);
        }
    }

    /**
     * Both flags are set, so a disabled button neither looks active nor accepts clicks.
     */
    private void setSaveEnabled(boolean enabled) {
        saveButton.setEnabled(enabled);
        saveButton.setClickable(enabled);
    }
}
