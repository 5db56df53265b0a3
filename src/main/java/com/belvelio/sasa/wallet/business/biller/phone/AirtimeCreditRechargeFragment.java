/*
 * Lets the user top up a phone with a voice or data airtime product charged to a bound card.
 * initView builds two grids and loads distinct cards; the first card that has card info supplies
 * the mobile and country code that drive queryAirtime, and a card picked from the popup repeats
 * that query. Results reach showQueryResults through observeViewModel and are split into voice and
 * data lists. The two adapters' listeners keep a single selection across both grids and enable
 * pay. The pay click opens a dialog whose pay callback sends creditAirtime, and a success event
 * shows a toast and closes the activity.
 */
package com.belvelio.sasa.wallet.business.biller.phone;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.bean.WalletBindCard;
import com.belvelio.sasa.common.bean.WalletCardInfo;
import com.belvelio.sasa.common.db.dao.WalletBindCardDao;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.adapter.AirtimeAdapter;
import com.belvelio.sasa.wallet.adapter.AirtimeDataAdapter;
import com.belvelio.sasa.wallet.bean.BillerModel;
import com.belvelio.sasa.wallet.bean.QueryAirtimeDataBean;
import com.belvelio.sasa.wallet.bean.QueryAirtimeVoiceBean;
import com.belvelio.sasa.wallet.bean.WalletQueryAirtimeBean;
import com.belvelio.sasa.wallet.view.AirtimeCreditPayDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Phone airtime credit
 *
 */

public class AirtimeCreditRechargeFragment extends AbsLifecycleFragment<PhoneRechargeViewModel> {
    private EditText cardSelectInput;
    private RecyclerView voiceRecycler;//voice list
    private RecyclerView dataRecycler;//data list
    private AppCompatTextView payButton;
    private AirtimeAdapter voiceAdapter;
    private AirtimeDataAdapter dataAdapter;
    private List<WalletBindCard> bindCards;
    private List<QueryAirtimeVoiceBean> voiceItems;
    private List<QueryAirtimeDataBean> dataItems;
    private QueryAirtimeVoiceBean selectedVoice;
    private QueryAirtimeDataBean selectedData;
    /**
     * mobile and countryCode describe the card used both for the query and for the credit request.
     */
    private String mobile;
    private int countryCode;

    private TextView placeholderText;//voice data list place
    private TextView placeholderData;//data list placer

    /**
     * Both item listeners set these two flags together, so at most one is true, and the pay click
     * uses it to choose between selectedVoice and selectedData.
     */
    private boolean voiceSelected = false;
    private boolean dataSelected = false;

    /**
     * Stores the biller and the strings under "biller" and "ext", though initView here reads
     * neither.
     */
    public static AirtimeCreditRechargeFragment newInstance(BillerModel.BillerItem item, String[] ext) {
        AirtimeCreditRechargeFragment fragment = new AirtimeCreditRechargeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("biller", item);
        bundle.putStringArray("ext", ext);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);
        initViews();
        loadCards();
    }

    @Override
    public void initData() {
        super.initData();
    }

    private void initViews() {
        cardSelectInput = (EditText) findView(R.id.et_select_card_type);
        voiceRecycler = (RecyclerView) findView(R.id.rl_view);
        dataRecycler = (RecyclerView) findView(R.id.rl_view1);
        payButton = (AppCompatTextView) findView(R.id.tv_pay);
        placeholderText = (TextView) findView(R.id.tv_placeholder);
        placeholderData = (TextView) findView(R.id.tv_placeholder1);

        cardSelectInput.setOnClickListener(this);
        payButton.setOnClickListener(this);
        // Must follow setOnClickListener, which makes the view clickable again; pay stays disabled
        // until an item is tapped.
        payButton.setClickable(false);

        voiceItems = new ArrayList<>();
        dataItems = new ArrayList<>();
        bindCards = new ArrayList<>();

        //Spacing
        voiceRecycler.addItemDecoration(new SpaceItemDecoration(10));
        dataRecycler.addItemDecoration(new SpaceItemDecoration(10));

        //Rl view layout
        voiceRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false));
        dataRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false));

        voiceAdapter = new AirtimeAdapter(getActivity());
        dataAdapter = new AirtimeDataAdapter(getActivity());

        voiceRecycler.setAdapter(voiceAdapter);
        dataRecycler.setAdapter(dataAdapter);

        //select listener voice
        voiceAdapter.setListener(new AirtimeAdapter.ItemSelectListener() {
            @Override
            public void onItemSelected(QueryAirtimeVoiceBean voiceBean, int position) {
                // A voice tap clears the data grid's highlight and flips the flags, so the pay
                // click reads selectedVoice.
                setPayEnabled(true);
                dataAdapter.clearSelection();
                selectedVoice = voiceBean;
                voiceSelected = true;
                dataSelected = false;
            }
        });

        //select listener data
        dataAdapter.setListener(new AirtimeDataAdapter.OnDataSelectListener() {
            @Override
            public void onItemSelected(QueryAirtimeDataBean dataBean, int position) {
                // A data tap clears the voice highlight and flips the flags, so the pay click
                // reads selectedData.
                setPayEnabled(true);
                voiceAdapter.clearSelection();
                selectedData = dataBean;
                dataSelected = true;
                voiceSelected = false;
            }
        });
    }

    /**
     * Load all bind card data
     */
    private void loadCards() {
        // Cards are not filtered by country here; the list is handed to onCardsLoaded.
        WalletBindCardDao.getInstance().loadDistinctCards(bindCards -> onCardsLoaded(bindCards));
    }


    /**
     * obtain bind card function
     * @param bindCards bind card
     */
    private void onCardsLoaded(List bindCards) {
        // The old list is emptied and then replaced by the loaded one, which may be null.
        if (this.bindCards != null && this.bindCards.size() > 0) this.bindCards.clear();
        this.bindCards = bindCards;

        if (this.bindCards == null || this.bindCards.size() <= 0) return;
        WalletBindCard bindCard = this.bindCards.get(0);
        WalletCardInfo cardInfo = bindCard.getCardInfo();
        // Walks forward to the first card that has card info. For example, with cards [no info,
        // info, info] it stops at index 1; if no card has info, nothing is queried and the card
        // field stays empty.
        for (int i = 1; cardInfo == null && i < this.bindCards.size(); i++) {
            bindCard = this.bindCards.get(i);
            cardInfo = bindCard.getCardInfo();
        }
        if(this.bindCards != null && this.bindCards.size() > 0 ) {
            if (cardInfo != null) {
                mobile=bindCard.getMobile();
                countryCode=cardInfo.getCountryCode();
                // The country code goes out as a String; the answer arrives in showQueryResults.
                viewModel.queryAirtime(mobile, String.valueOf(countryCode));
                cardSelectInput.setText(cardInfo.getCountryCode()+bindCard.getMobile());
            }
        }
    }

    /**
     * observe MVVM
     */
    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        //query success
        viewModel.getAirtimeQueryResult().observe(this, queryBean -> showQueryResults(queryBean));

        // Any emission counts as success; onRechargeSuccess does not read the value.
        viewModel.getSizeLiveData().observe(this, type -> onRechargeSuccess(type));
    }

    /**
     * the query functon
     * @param queryData quiry data
     */
    private void showQueryResults(List queryData) {

        if(queryData!=null) {
            voiceItems.clear();
            dataItems.clear();

            // Items whose product type is exactly "VOICE" go to the voice list, and every other
            // type goes to the data list. For example, VOICE, DATA, VOICE gives two voice tiles
            // and one data tile.
            for (WalletQueryAirtimeBean voice : (List<WalletQueryAirtimeBean>) queryData) {
                if ("VOICE".equals(voice.getProductType())) {
                    voiceItems.add(new QueryAirtimeVoiceBean(voice.getAmount(), voice.getProductType(), voice.getPricePlanCode(), voice.getDisplayText()));
                    voiceAdapter.setData(voiceItems);

                } else {
                    dataItems.add(new QueryAirtimeDataBean(voice.getAmount(), voice.getProductType(), voice.getPricePlanCode(), voice.getDisplayText()));
                    dataAdapter.setData(dataItems);
                }
            }

            // Any non-null result hides both placeholders and shows both grids.
            placeholderText.setVisibility(View.GONE);

            placeholderData.setVisibility(View.GONE);

            voiceRecycler.setVisibility(View.VISIBLE);

            dataRecycler.setVisibility(View.VISIBLE);

        }else{

            // A null result empties both grids and disables pay; INVISIBLE keeps the grids' space
            // in the layout while the placeholders show.
            voiceItems.clear();
            dataItems.clear();
            voiceAdapter.setData(voiceItems);
            dataAdapter.setData(dataItems);
            placeholderText.setVisibility(View.VISIBLE);
            placeholderData.setVisibility(View.VISIBLE);

            voiceRecycler.setVisibility(View.INVISIBLE);
            dataRecycler.setVisibility(View.INVISIBLE);
            setPayEnabled(false);
        }

    }

    /**
     * recharge success
     *
     * @param o data
     */
    private void onRechargeSuccess(Integer o) {
        // Finishes the hosting activity, so the page closes right after the toast.
        ToastUtil.showCustomToastRes(R.string.common_tip_sus);
        getActivity().finish();
    }

    /**
     * click listener
     * @param view view
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.et_select_card_type) {
            showCardPopup();
        } else if (view.getId() == R.id.tv_pay) {

            String displayText;
            String amount;
            String productType;
            String pricePlanCode;

            // Voice is used only when the voice flag is set and the data flag is not; every other
            // case reads selectedData.
            if (voiceSelected && !dataSelected) {
                displayText = selectedVoice.getDisplayText();
                amount = selectedVoice.getAmount();
                productType = selectedVoice.getProductType();
                pricePlanCode = selectedVoice.getPricePlanCode();

            }else{
                displayText = selectedData.getDisplayText();
                amount = selectedData.getAmount();
                productType = selectedData.getProductType();
                pricePlanCode = selectedData.getPricePlanCode();
            }
            // The dialog shows the product's display text and the current card label.
            AirtimeCreditPayDialog airtimeCreditPayDialog = new AirtimeCreditPayDialog(activity, displayText, cardSelectInput.getText().toString());
            airtimeCreditPayDialog.show();
            airtimeCreditPayDialog.setPayListener(new AirtimeCreditPayDialog.AirtimePayListener() {
                @Override
                public void onPay(String payMobile, String payAmount) {
                    // Sends the fragment's current mobile and country code with the product values
                    // captured at the click, rather than the dialog's own arguments.
                    viewModel.creditAirtime(mobile, String.valueOf(countryCode), amount, productType, pricePlanCode);
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_phone_airtime_credit;
    }

    /**
     * Drives both colour and clickability; it is called only by the item listeners and by the
     * null-result path of showQueryResults.
     */
    private void setPayEnabled(boolean isEnabled) {
        if (isEnabled) {
            payButton.setBackgroundColor(getResources().getColor(R.color.color_main));
            payButton.setClickable(true);
        } else {
            payButton.setBackgroundColor(getResources().getColor(R.color.color_line_dark));
            payButton.setClickable(false);
        }
    }

    /**
     * the bind card dialog
     */
    private void showCardPopup() {
        if (bindCards == null || bindCards.size() <= 0) return;

        // typeDatas is indexed like bindCards, so a popup position maps back to the same card. A
        // card without card info gets an empty label.
        String[] typeDatas = new String[bindCards.size()];
        for(int i=0;i<bindCards.size();i++){
            WalletCardInfo cardInfo =bindCards.get(i).getCardInfo();
            if(cardInfo==null){
                typeDatas[i] = "";
                continue;
            }
            // The label is the country code followed by the mobile, at the same index as its card,
            // so the popup position maps straight back to bindCards.
            typeDatas[i] = cardInfo.getCountryCode()+bindCards.get(i).getMobile();
        }

        ListPopupWindow listPopupWindow = new ListPopupWindow(getContext());
        ArrayAdapter adapter = new ArrayAdapter(getContext(), R.layout.popup_list_item_layout, typeDatas);
        listPopupWindow.setAdapter(adapter);
        listPopupWindow.setAnchorView(cardSelectInput);
        listPopupWindow.setModal(true);

        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a card without info only closes the popup and keeps the earlier
                // selection.
                WalletCardInfo cardInfo = bindCards.get(position).getCardInfo();
                if (cardInfo == null) {
                    listPopupWindow.dismiss();
                    return;
                }
                cardSelectInput.setText(typeDatas[position]);
                mobile=bindCards.get(position).getMobile();
                countryCode=cardInfo.getCountryCode();
                // Picking a card re-runs queryAirtime, so both grids refill for that card's number
                // through showQueryResults.
                viewModel.queryAirtime(mobile, String.valueOf(countryCode));
                listPopupWindow.dismiss();
            }
        });
        listPopupWindow.show();
    }
}
