/*
 * Shows the user's bound cards, lets them pick one, and starts mobile verification for a PIN reset
 * on the chosen card. onCreate first finds the views and then asks WalletBindCardDao for distinct
 * cards, and its callback setCards fills the card field with the first card. That callback writes
 * to cardTypeView and resetPinView, so the views must be found before the load starts. The fields
 * mobile and openPaymentId hold the chosen card; setCards and the picker write them, and the reset
 * click reads them.
 */
package com.belvelio.sasa.wallet.business.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import androidx.appcompat.widget.AppCompatTextView;

import com.belvelio.sasa.common.bean.WalletBindCard;
import com.belvelio.sasa.common.bean.WalletCardInfo;
import com.belvelio.sasa.common.db.dao.WalletBindCardDao;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.base.WalletBaseActivity;
import com.belvelio.sasa.wallet.business.password.PasswordActivity;
import com.belvelio.sasa.wallet.business.password.PasswordViewModel;

import java.util.ArrayList;
import java.util.List;

public class CardResetPinActivity extends WalletBaseActivity<PasswordViewModel> {
    private EditText cardTypeView;
    private List<WalletBindCard> cards;
    private AppCompatTextView resetPinView;
    /**
     * Card id of the current selection, converted to int; stays 0 if no usable card was ever set.
     */
    private int openPaymentId;
    /**
     * Mobile of the current selection, sent to verification together with openPaymentId.
     */
    private String mobile;

    public static final void start(Activity activity){
        activity.startActivity(new Intent(activity,CardResetPinActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardresetpin);
        // Must run before loadCards, since the load callback uses the two views found here.
        checkAutoLock();
        loadCards();
    }

    /**
     * 初始化视图
     */
    private void checkAutoLock() {
        setTitleText("");
        cards = new ArrayList<>();
        cardTypeView = (EditText) findViewById(R.id.et_select_card_type);
        resetPinView = (AppCompatTextView) findViewById(R.id.tv_reset_pin);

        // The activity itself is the listener for both views; onClick tells them apart by view id.
        cardTypeView.setOnClickListener(this);
        resetPinView.setOnClickListener(this);
    }

    private void loadCards() {
        WalletBindCardDao.getInstance().loadDistinctCards(this::setCards);
    }

    /**
     * Raw List from the DAO callback; its elements are cast to WalletBindCard where they are read.
     */
    private void setCards(List cards){
        if(this.cards !=null && this.cards.size()>0){this.cards.clear();}
        this.cards = cards;
        // A null or empty result disables the reset button and returns here.
        if(this.cards ==null || this.cards.size()<=0){setResetEnabled(false);return;}

        // Only the first card decides the initial state; the size check below is already
        // guaranteed by the early return above.
        WalletCardInfo cardInfo = this.cards.get(0).getCardInfo();
        if(this.cards.size()>0 && cardInfo != null){
            mobile = ((WalletBindCard) cards.get(0)).getMobile();
            // The field shows the country code joined directly to the mobile with no separator,
            // e.g. "1" and "5550100" give "15550100".
            cardTypeView.setText(cardInfo.getCountryCode() +mobile );
            openPaymentId = Integer.valueOf(((WalletBindCard) cards.get(0)).getOpenPaymentId());
            // Enabling only happens once mobile and openPaymentId are set, so a click always has
            // values to pass on.
            setResetEnabled(true);
        }else{
            setResetEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if(view.getId() == R.id.et_select_card_type){
            showCardPicker();
        }else if(view.getId() == R.id.tv_reset_pin){
            // Passes whichever card setCards or the picker chose last.
            PasswordActivity.startMobileVerify(this,mobile,openPaymentId);
        }
    }

    /**
     * Clickable is changed together with the colour, so the greyed state also ignores taps;
     * setting the click listener earlier made the view clickable until this runs.
     */
    private void setResetEnabled(boolean enable) {
        if(enable){
            resetPinView.setBackgroundColor(getResources().getColor(R.color.color_main));
            resetPinView.setClickable(true);
        }else{
            resetPinView.setBackgroundColor(getResources().getColor(R.color.color_line_dark));
            resetPinView.setClickable(false);
        }
    }

    /**
     * 显示选择
     */
    private void showCardPicker() {
        // Nothing to pick from, so no popup is shown.
        if(cards == null || cards.size() <=0){return;}

        // Array slots line up with list indexes, so a clicked position maps straight back to
        // cards.get(position); a card without card info gets an empty slot.
        final String popupListItem[] = new String[cards.size()];
        for(int i=0; i<cards.size(); i++){
            WalletCardInfo cardInfo = cards.get(i).getCardInfo();
            if(cardInfo == null){popupListItem[i] = ""; continue;}
            String cardText = cardInfo.getCountryCode() + cards.get(i).getMobile();
            popupListItem[i] = cardText;
        }

        final ListPopupWindow listPopupWindow = new ListPopupWindow(this);
        listPopupWindow.setAdapter(new ArrayAdapter<String>(this, R.layout.popup_list_item_layout, popupListItem));
        listPopupWindow.setAnchorView(cardTypeView);
        listPopupWindow.setModal(true);
        // A row for a card without card info can still be picked; the field then shows an empty
        // string while mobile and id are taken from that card.
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cardTypeView.setText(popupListItem[position]);
                mobile = cards.get(position).getMobile();
                openPaymentId = Integer.valueOf((cards.get(position).getOpenPaymentId()));
                listPopupWindow.dismiss();
            }
        });
        listPopupWindow.show();
    }
}
