/*
 * Collects an EcoCash mobile number and recipient name, then hands them to TransferActivity
 * together with the payment id of the user's primary bound card. The number can be typed or picked
 * from phone contacts, which arrive over LiveBus. Whenever the soft keyboard is hidden, the typed
 * number goes to TransferViewModel.findEcocashName, and the name posted back fills the name field.
 * The Next button is enabled only while the account field has text; accountFilled tracks this and
 * updateNextButton applies it.
 */
package com.belvelio.sasa.wallet.business.transfer;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelio.sasa.common.bean.WalletBindCard;
import com.belvelio.sasa.common.db.dao.WalletBindCardDao;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.base.WalletBaseActivity;

/**
 * 给ecocash 号码转账
 */
public class TransferToEcoCashActivity extends WalletBaseActivity<TransferViewModel> {
    private LinearLayout accountLayout;
    private EditText accountEdit;
    private EditText nameEdit;
    private TextView nextButton;
    private View rootView;
    /**
     * Mirrors whether the account field is non-empty; the text watcher sets it and
     * updateNextButton reads it.
     */
    private boolean accountFilled;
    private String toMobile;
    /**
     * Stays null when no primary card is stored, and that null is what the lookup and
     * TransferActivity then receive.
     */
    private String openPaymentId;
    private String toName;
    /**
     * 根据传递的消息对界面进行处理
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    accountLayout.setBackground(getResources().getDrawable(R.drawable.bg_button_corner_10_solid_gray));
                    nameEdit.setBackground(getResources().getDrawable(R.drawable.bg_button_corner_10_solid_gray));

                    nextButton.setTextColor(getResources().getColor(R.color.white));
                    nextButton.setText(StringUtils2.getString(R.string.wallet_next));
                    nextButton.setTextSize(18);
                    updateNextButton();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBase();
        setContentView(R.layout.activity_transfer_to_ecocash);
        WalletBindCard wallet = WalletBindCardDao.getInstance().getPrimaryCard();
        if (wallet != null) {
            openPaymentId=wallet.getOpenPaymentId();
        }
        // Views are looked up and listeners attached inside checkAutoLock, so it must run after
        // setContentView.
        checkAutoLock();
    }


    private void checkAutoLock() {
        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.iv_contacts).setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);
        accountLayout = findViewById(R.id.ll_account);
        accountEdit = findViewById(R.id.et_account);
        nameEdit = findViewById(R.id.et_name);
        nextButton = findViewById(R.id.tv_next);

        rootView = findViewById(R.id.root_view);
        // Starts disabled because the account field starts empty; the text watcher enables it once
        // text is entered.
        nextButton.setClickable(false);
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                accountFilled = !TextUtils.isEmpty(s);
                updateNextButton();
            }
        });

        // Runs on every layout pass, so a lookup is issued each time the window re-lays out while
        // the keyboard is hidden, not only once when it closes.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //获取当前界面可视部分
                TransferToEcoCashActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = TransferToEcoCashActivity.this.getWindow().getDecorView().getRootView().getHeight();
                //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
                int heightDifference = screenHeight - r.bottom;
                //这里设为三分之一屏幕高度
                boolean flag = heightDifference > screenHeight / 3;
                // Example: with a 2000 px root view and a visible frame ending at 1200, the
                // difference is 800, above 666, so the keyboard counts as shown and no lookup
                // runs. With the frame ending at 1950 the difference is 50 and the number is
                // looked up.
                if (!flag) {
                    //此时键盘未显示
                    String accountString = accountEdit.getText().toString().trim();
                    // Empty input after trimming is dropped by lookupEcocashName, so no request is
                    // sent.
                    lookupEcocashName(accountString);
                }
            }
        });
    }

    /**
     * Colour and clickability change together, so the button never looks active while it ignores
     * clicks.
     */
    private void updateNextButton() {
        if (accountFilled) {
            nextButton.setBackgroundColor(getResources().getColor(R.color.color_main));
            nextButton.setClickable(true);
        } else {
            nextButton.setBackgroundColor(getResources().getColor(R.color.color_line_dark));
            nextButton.setClickable(false);
        }
    }

    private void lookupEcocashName(String accountStr) {
        if(!TextUtils.isEmpty(accountStr)) {
            viewModel.findEcocashName(accountStr,openPaymentId);
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        LiveBus.getInstance().get(LiveBusKey.MOBILE_CONTACTS_SELECT_PHONE_AND_NAME_SUCCESS, String[].class).observe(this,o -> {
            fillFromContact(o);
        });
        viewModel.getPayResultCode().observe(this, o -> {
            onPayResult(o);
        });
        viewModel.getEcocashName().observe(this, o -> {
            setNameText(o);
        });
    }

    private void fillFromContact(String[] result) {
        // Anything but a two-element array is ignored; only the second element is used, as the
        // phone number.
        if (result == null || result.length != 2) {
            return;
        }

        // 去除+，去除空格
        accountEdit.setText(result[1].trim().replace("+", "").replaceAll(" ", ""));
        // Example: a contact number "+12 345 678" is stored as "12345678", and that cleaned value
        // is what gets looked up.
        lookupEcocashName(accountEdit.getText().toString());
    }


    private void onPayResult(Integer errorCode) {
        // Only a code of 0 moves on to TransferActivity, using the number and name stored when
        // Next was tapped; any other code leaves the screen as it is.
        if (errorCode == 0) {
            TransferActivity.start(this, toMobile, toName,openPaymentId);
            finish();
        }
    }

    private void setNameText(String name) {
        // A failed lookup posts an empty name, which clears the field here so a name from an
        // earlier number is not kept.
        if (!TextUtils.isEmpty(name)) {
            nameEdit.setText(name);
        } else {
            nameEdit.setText("");
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (viewId == R.id.rl_back) {
            finish();
        } else if (viewId == R.id.iv_contacts) {
            openContactPicker();
        } else if (viewId == R.id.tv_next) {
            toMobile = accountEdit.getText().toString();
            toName = nameEdit.getText().toString();
            // Besides the disabled button, an empty number is rejected here with a toast and
            // nothing is started.
            if (TextUtils.isEmpty(toMobile)) {
                ToastUtil.showCustomToastRes(R.string.common_tip_input_not_empty);
                return;
            }
            TransferActivity.start(this, toMobile, toName,openPaymentId);
            finish();
        }
    }

    private void openContactPicker() {
        // The name is cleared first so the previous recipient's name does not stay beside a newly
        // picked number; the pick comes back through the LiveBus observer in observeViewModel.
        nameEdit.setText("");
        RouteNavigator.toMobileContacts(true);
    }


}
