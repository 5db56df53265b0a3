/*
 * Shows a payment confirmation sheet with the payee's icon and name, the amount and currency, and
 * a picker of the user's bound cards, then hands the chosen card to a listener. The constructor
 * stores the context, anchor, payment data and listener before building the views, because the
 * build step reads them. The card list arrives later through a callback from the card DAO and
 * fills the picker then. Confirming starts the dismissal first and then reports the picker's
 * selected card. The two extra constructors adapt other listener shapes to this same path.
 */
package com.belvelio.sasa.common.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.base.BasePopup;
import com.belvelio.sasa.common.bean.WalletBindCard;
import com.belvelio.sasa.common.db.dao.WalletBindCardDao;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.view.PriceCurrencyEditText;
import com.belvelio.sasa.common.view.SelectPayMethodView;

import java.util.List;

import org.litepal.crud.callback.FindMultiCallback;

public class WalletPayConfirmPopup extends BasePopup {
    private View popupView;

    private WalletPayInfo payInfo;

    private ConfirmListener confirmListener;

    public WalletPayConfirmPopup(Activity context, View anchor, WalletPayInfo payInfo, ConfirmListener listener){
        this.activity = context;
        anchorView = anchor;
        this.payInfo = payInfo;
        confirmListener = listener;
        // Builds the popup window and binds all views; it runs last because it reads activity and
        // payInfo set above.
        onDismissed();
    }

    public WalletPayConfirmPopup(Activity context, View anchor, WalletPayInfo payInfo, WalletPayConfirmListener listener){
        // Adapts onChange to ConfirmListener with a bound method reference; a null listener throws
        // NullPointerException here, since Java checks the receiver when the reference is created.
        this(context, anchor, payInfo, (ConfirmListener) listener::onChange);
    }

    public WalletPayConfirmPopup(Activity context, View anchor, WalletPayInfo payInfo, WalletServiceDialogListener listener){
        this(context, anchor, payInfo, (ConfirmListener) listener::onServiceDialogConfirm);
    }

    private void onDismissed(){
        popupView = LayoutInflater.from(activity).inflate(R.layout.dialog_wallet_pay_confirm, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        contentView = popupView.findViewById(R.id.ll_content);

        ImageView ivImg = popupView.findViewById(R.id.iv_img);
        TextView tvToName = popupView.findViewById(R.id.tv_to_name);
        PriceCurrencyEditText pcetAmount = popupView.findViewById(R.id.pcet_amount);
        SelectPayMethodView selectPayView = popupView.findViewById(R.id.select_method_view);

        // An empty or null icon URL hides the image view instead of loading anything.
        if (!TextUtils.isEmpty(payInfo.iconUrl)){
            ImageUtils.loadImageWithDefault(ivImg, payInfo.iconUrl);
        } else {
            ivImg.setVisibility(View.GONE);
        }
        tvToName.setText(payInfo.toName);
        pcetAmount.setPriceEditText(payInfo.price);
        pcetAmount.setCurrencyText(payInfo.currency);

        // The picker stays empty until the DAO calls back with the card list; a null list leaves
        // it unchanged.
        WalletBindCardDao.getInstance().loadDistinctCards((FindMultiCallback<WalletBindCard>) list -> fillCards(selectPayView, list));

        popupView.findViewById(R.id.rl_close).setOnClickListener(v -> onCancelClick(v));
        popupView.findViewById(R.id.tv_confirm).setOnClickListener(v -> confirm(selectPayView, v));

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        // Whatever closes the popup, the activity window's alpha is reset to fully opaque here.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha( 1.0f);
            }
        });
    }

    private static void fillCards(SelectPayMethodView selectPayView, List<WalletBindCard> cards){
        if (cards != null)
            selectPayView.setData(cards);
    }

    private void onCancelClick(View view){
        dismissWithAnimation();
    }

    private void confirm(SelectPayMethodView selectPayMethodView, View v){
        // getSelectCard() is read after dismissal has started, from the picker filled by the DAO
        // callback.
        dismissWithAnimation();
        if (confirmListener != null){
            confirmListener.onConfirmClick(selectPayMethodView.getSelectCard());
        }
    }

    /**
     * Payment data read once, when the popup is built; iconUrl has no setter and is assigned
     * directly.
     */
    public static class WalletPayInfo {
        public String iconUrl;
        public String toName;
        public String price;
        public String currency;

        public WalletPayInfo setToName(String toName){
            this.toName = toName;
            return this;
        }

        public WalletPayInfo setPrice(String price){
            this.price = price;
            return this;
        }

        public WalletPayInfo setCurrency(String currency){
            this.currency = currency;
            return this;
        }
    }

    public interface ConfirmListener {
        void onConfirmClick(WalletBindCard card);
    }

    // The same confirmation under the names the web pages' handlers use.
    public interface WalletPayConfirmListener {
        void onChange(WalletBindCard card);
    }

    public interface WalletServiceDialogListener {
        void onServiceDialogConfirm(WalletBindCard card);
    }
}
