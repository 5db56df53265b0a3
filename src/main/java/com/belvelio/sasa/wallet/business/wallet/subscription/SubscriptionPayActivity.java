/*
 * Runs a subscription payment screen built from the intent extras that start packs. It looks up
 * the stored bound cards for one payment id. If there are cards, they go into the method selector;
 * if not, the user is asked to link one and the screen closes either way. A pay click checks the
 * selected card and picks a path: PIN-free cards confirm in a ConfirmDialog, and other cards open
 * a PayDialog for a fingerprint or password. Every path ends in viewModel.createOrder. The
 * ViewModel's pay-result and size LiveData then either close the screen or reset the password
 * dialog.
 */
package com.belvelio.sasa.wallet.business.wallet.subscription;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvelio.sasa.common.bean.WalletBindCard;
import com.belvelio.sasa.common.bean.WalletCardInfo;
import com.belvelio.sasa.common.db.dao.WalletBindCardDao;
import com.belvelio.sasa.common.dialog.ConfirmDialog;
import com.belvelio.sasa.common.dialog.PayDialog;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.user.WalletSp;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.PriceEditText;
import com.belvelio.sasa.common.view.SelectPayMethodView;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.business.bind.BindEcoCashActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@Deprecated
public class SubscriptionPayActivity extends AbsLifecycleActivity<SubscriptionViewModel> {
    /**
     * Filled from intent extras in initViews. appId, goodsId and goodsPriceId are forwarded
     * unchanged to createOrder, and money is shown as given in the amount field and in both
     * dialogs.
     */
    private String subscriptionName, money, appId, goodsId, goodsPriceId;
    /**
     * Millisecond timestamps for the effective period; a missing extra reads as 0.
     */
    private long startTime, endTime;
    private SelectPayMethodView payMethodView;

    private EditText accountEdit;
    private PriceEditText amountEdit;
    private TextView payView;
    private ImageView iconView;
    private View rootView;
    private TextView subNameView, descView;

    /**
     * Kept so onPayResult can dismiss or reset the dialog. It stays null until showPasswordDialog
     * runs and is replaced each time that method runs.
     */
    private PayDialog payDialog;

    /**
     * The extra keys here must match the ones read in initViews, or those fields come back as null
     * or 0.
     */
    public static void start(Activity activity, long startTime, long endTime, String name, String money,
                             String appId, String goodsId, String goodsPriceId) {
        activity.startActivity(new Intent(activity, SubscriptionPayActivity.class)
                .putExtra("startTime", startTime)
                .putExtra("endTime", endTime)
                .putExtra("name", name)
                .putExtra("money", money)
                .putExtra("appId", appId)
                .putExtra("goodsId", goodsId)
                .putExtra("goodsPriceId", goodsPriceId)
        );

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_subscription_pay);
        // Runs after setContentView because the findViewById calls inside need the inflated
        // layout.
        initViews();
    }

    private void initViews() {
        startTime = getIntent().getLongExtra("startTime", 0);
        endTime = getIntent().getLongExtra("endTime", 0);
        subscriptionName = getIntent().getStringExtra("name");
        money = getIntent().getStringExtra("money");
        appId = getIntent().getStringExtra("appId");
        goodsId = getIntent().getStringExtra("goodsId");
        goodsPriceId = getIntent().getStringExtra("goodsPriceId");

        accountEdit = findViewById(R.id.et_account);
        amountEdit = findViewById(R.id.et_amount);
        payView = findViewById(R.id.tv_pay);
        iconView = findViewById(R.id.iv_img);
        rootView = findViewById(R.id.ll_root);
        subNameView = findViewById(R.id.tv_sub_name);
        descView = findViewById(R.id.tv_sub_desc);

        // Both fields are display-only: the payee and amount come from this screen, not from user
        // input.
        accountEdit.setEnabled(false);
        amountEdit.setEnabled(false);
        subNameView.setText(subscriptionName);

        String start = formatDate(startTime);
        String end = formatDate(endTime);
        // The two formatted dates fill the placeholders of the effective-time string in order:
        // start, then end.
        descView.setText(StringUtils2.format(R.string.wallet_txt_effective_time, start, end));

        accountEdit.setText("Demo Arcades");
        amountEdit.setText(money);

        payMethodView = findViewById(R.id.select_method_view);
        // Both click targets route to onClick in this activity.
        payView.setOnClickListener(this);
        findViewById(R.id.rl_back).setOnClickListener(this);

        // Only cards for open payment id "1" are offered. With none stored there is nothing to pay
        // with, so the link prompt is shown instead of the selector.
        List<WalletBindCard> cards = WalletBindCardDao.getInstance().getDistinctCardsByOpenPaymentId("1");
        if (cards != null && !cards.isEmpty()) {
            payMethodView.setShowCurrencyName(true);
            payMethodView.setData(cards);
        } else {
            String currencyName = "EcoCash ZW";
            showBindCardDialog(currencyName);
        }
    }

    protected void initListeners() {

    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        // handleCancelOrder posts 0 on the size LiveData to report a successful cancel;
        // onCancelResult acts only on that value and ignores all others.
        viewModel.getSizeLiveData().observe(this, this::onCancelResult);
        viewModel.getPayResult().observe(this, this::onPayResult);
    }

    private void onCancelResult(Integer code) {
        if (code == 0) {
            ToastUtil.showCustomToastRes(R.string.common_tip_sus);
            finish();
        }
    }

    private void onPayResult(Integer code) {
        // handleCreateOrder posts 1 on success and 22001 for that server failure code. Any other
        // failure goes to the error LiveData instead, so the dialog is left as it is here.
        if (code == 1) {  // 支付成功
            if (payDialog != null) {
                payDialog.dismiss();
            }
            ToastUtil.showCustomToastRes(R.string.common_tip_sus);
            finish();
        } else if (code == 22001) { // 支付失败
            if (payDialog != null) {
                // Resetting instead of dismissing keeps the password dialog open so the user can
                // try again.
                payDialog.reset();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_pay) {
            submitPayment();
        } else if (v.getId() == R.id.rl_back) {
            finish();
        }
    }

    private void submitPayment() {
        // With no selected card, or a card without card info, the user sees a failure toast and no
        // request is sent.
        WalletBindCard selectCard = payMethodView.getSelectCard();
        if (selectCard == null) {
            ToastUtil.showCustomToastRes(R.string.common_tip_failed);
            return;
        }

        WalletCardInfo cardInfo = selectCard.getCardInfo();
        if (cardInfo == null) {
            ToastUtil.showCustomToastRes(R.string.common_tip_failed);
            return;
        }

        // A PIN-free flag of 1 needs only a confirmation. Any other value asks for a fingerprint
        // or password first.
        if (cardInfo.getPinFreePay() == 1) {
            confirmPayment(selectCard);
        } else {
            showPasswordDialog(selectCard);
        }
    }

    // 提交订单
    private void submitOrder(WalletBindCard card, int payType, String passwd) {
        String mobile = card.getMobile();
        String paymentId = card.getOpenPaymentId();
        viewModel.createOrder(appId, goodsId, goodsPriceId, mobile, paymentId, payType, passwd);
    }

    private void confirmPayment(WalletBindCard card) {
        // OK dismisses the dialog and submits with payType 0. Cancel only dismisses, leaving this
        // screen open so the user can pick another card.
        ConfirmDialog d = new ConfirmDialog(this);
        d.setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel));
        d.setOkText(StringUtils2.getString(R.string.common_ctrl_confirm));
        d.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOkClick(ConfirmDialog confirmDialog) {
                confirmDialog.dismiss();
                submitOrder(card, 0, "");
            }

            @Override
            public void onCancelClick(ConfirmDialog confirmDialog) {
                confirmDialog.dismiss();
            }
        });
        Dialog dialog = d.buildDialog();
        d.showPayProcessing(StringUtils2.getString(R.string.wallet_tip_processing),
                money,
                StringUtils2.getString(R.string.wallet_tip_ussd_pin),
                card.getCardInfo());
        dialog.show();
    }

    // 输入支付密码/指纹
    private void showPasswordDialog(WalletBindCard card) {
        // The balance is hidden, and the currency label text and colour come from the selected
        // card's info.
        PayDialog.PayDialogInfo info = new PayDialog.PayDialogInfo();
        info.setPrice(money);
        info.setShowBalance(false);
        info.setPayee("Demo Arcade");
        info.setLabelColor(card.getCardInfo().getCurrencyColor());
        info.setCurrencyLabel(card.getCardInfo().getCurrencyName());
        payDialog = new PayDialog(this, rootView, info, new PayDialog.PayDialogListener() {
            @Override
            public void onConfirm(PayDialog payDialog) {
                // Fingerprint confirmation submits the token kept in WalletSp, not a typed
                // password.
                submitOrder(card, 1, WalletSp.getInstance().getFingerToken());
            }

            @Override
            public void onPasswordEntered(PayDialog payDialog, String passwd) {
                submitOrder(card, 2, passwd);
            }
        });

        payDialog.show();
    }

    private String formatDate(long timestamp) {
        // A new formatter is made on each call. It uses the device's default locale and time zone,
        // giving a four-digit year, then month and day, separated by slashes.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format(new Date(timestamp));
    }

    /**
     * Both buttons finish this activity. OK first opens the card-linking screen, so the user does
     * not come back to a screen with no cards.
     */
    public void showBindCardDialog(String title) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitle(StringUtils2.getString(R.string.common_tip))
                .setContent(StringUtils2.format(R.string.wallet_bind_tip2, title))
                .setOkText(StringUtils2.getString(R.string.wallet_link_now))
                .setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel))
                .setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onOkClick(ConfirmDialog confirmDialog) {
                        confirmDialog.dismiss();
                        startActivity(BindEcoCashActivity.class);
                        finish();
                    }

                    @Override
                    public void onCancelClick(ConfirmDialog confirmDialog) {
                        confirmDialog.dismiss();
                        finish();
                    }
                });

        Dialog dialog = confirmDialog.buildDialog();
        dialog.show();
    }
}
