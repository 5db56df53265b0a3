/*
 * Shows the user's receive QR code for a chosen bound card, lets the user attach an amount or save
 * the code as an image, and lists payments that come in. onCreate takes the primary card first;
 * loadCards then builds the picker list and calls updateSelectedCard. That method copies the
 * card's QR code and asks ReceiveCodeViewModel for a new bitmap, which observeViewModel shows. The
 * set-amount button switches between entering an amount and saving it, and the delete view resets
 * the code to no amount. Wallet notices from LiveBus are parsed into WalletReceiveModel records,
 * merged by order id and shown in the adapter.
 */
package com.belvelio.sasa.wallet.business.receive;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.bean.MyNotice;
import com.belvelio.sasa.common.bean.WalletBindCard;
import com.belvelio.sasa.common.db.dao.WalletBindCardDao;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.ImageUtils2;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.common.view.PriceEditText;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.base.WalletBaseActivity;
import com.belvelio.sasa.wallet.bean.WalletReceiveModel;
import com.belvelio.sasa.wallet.paymethod.PaymentMethodDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ReceiveCodeActivity extends WalletBaseActivity<ReceiveCodeViewModel> {
    private ImageView qrImage, cardTypeIcon;
    private TextView setAmountButton, cardAccount;
    private LinearLayout amountLayout;
    private RecyclerView friendList;
    private View qrRoot;
    /**
     * Backing list for ReceiveCodeAdapter. It only grows: a matching order id updates the existing
     * entry in place instead of adding a new one.
     */
    private List<WalletReceiveModel> receiveRecords = new ArrayList<>();
    private ReceiveCodeAdapter adapter;
    private PriceEditText amountText, amountInput;
    /**
     * Starts as the QRCode extra, and updateSelectedCard replaces it with the selected card's code
     * whenever that card has card info.
     */
    private String qrCode;
    private View rootLayout;
    private List<WalletBindCard> bindCards = new ArrayList<>();
    /**
     * Dereferenced without null checks in loadCards, onClick and updateSelectedCard, so
     * getPrimaryCard must return a card.
     */
    private WalletBindCard selectedCard;
    /**
     * Created in loadCards; the ll_choose_card click calls show on it.
     */
    private PaymentMethodDialog cardPicker;

    public static void start(Activity act, String qrCode) {
        act.startActivity(new Intent(act, ReceiveCodeActivity.class).putExtra("QRCode", qrCode));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_code);
        initView();
        // Must be set before loadCards, which compares each listed card's openPaymentId against it
        // to find the picker index.
        selectedCard = WalletBindCardDao.getInstance().getPrimaryCard();
        loadCards();
    }

    private void initView() {
        qrCode = getIntent().getStringExtra("QRCode");

        setTitleText(StringUtils2.getString(R.string.wallet_receive_code));
        // The download icon is handled in onClick under titleRightTv and saves the QR image.
        titleBar.setRightIcon(R.drawable.chat_icon_download).setOnClickListener(this);

        qrImage = (ImageView) findViewById(R.id.iv_qr);
        setAmountButton = (TextView) findViewById(R.id.tv_set_amount);
        cardAccount = (TextView) findViewById(R.id.tv_card_account);
        cardTypeIcon = (ImageView) findViewById(R.id.iv_card_type);
        qrRoot = findViewById(R.id.qr_root);
        amountLayout = (LinearLayout) findViewById(R.id.ll_show_amount);
        friendList = (RecyclerView) findViewById(R.id.rv_friend);
        amountText = (PriceEditText) findViewById(R.id.tv_amount);
        amountInput = (PriceEditText) findViewById(R.id.et_amount);
        rootLayout = findViewById(R.id.ll_root);

        setAmountButton.setOnClickListener(this);
        findViewById(R.id.iv_del).setOnClickListener(this);
        findViewById(R.id.ll_choose_card).setOnClickListener(this);

        friendList.setLayoutManager(new LinearLayoutManager(this));
        friendList.setAdapter(adapter = new ReceiveCodeAdapter());

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables the button only for an amount above zero. Empty or non-numeric text
                // makes Float.valueOf throw, which disables it. For example, "0" disables the
                // button and "12.5" enables it.
                try {
                    float amount = Float.valueOf(amountInput.getPriceText());
                    setAmountButton.setEnabled(amount > 0);
                    setAmountButton.setClickable(amount > 0);
                } catch (Exception e) {
                    setAmountButton.setEnabled(false);
                    setAmountButton.setClickable(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (clickedViewId == R.id.titleLeftTv) {
            finish();
        } else if (clickedViewId == R.id.titleRightTv) {
            saveQrImage();
        } else if (clickedViewId == R.id.tv_set_amount) {
            // The button works as a toggle. While the input is hidden, a tap opens the empty
            // input, relabels the button to save and disables it until afterTextChanged sees a
            // positive amount.
            if (amountInput.getVisibility() == View.GONE) {
                amountInput.setText("");
                amountInput.setVisibility(View.VISIBLE);
                amountInput.requestFocus();
                setAmountButton.setText(StringUtils2.getString(R.string.common_ctrl_save));
                amountLayout.setVisibility(View.GONE);
                setAmountButton.setEnabled(false);
                setAmountButton.setClickable(false);
            } else {
                // On the save tap, empty text leaves the input open, and a zero, negative or
                // unparsable value clears it so the user can retype.
                String amount = amountInput.getPriceText();
                if (TextUtils.isEmpty(amount)) {
                    return;
                }
                try {
                    float mount = Float.valueOf(amount);
                    if (mount <= 0) {
                        amountInput.setText("");
                        return;
                    }
                } catch (Exception e) {
                    amountInput.setText("");
                    return;
                }

                // After a valid amount, the button is hidden until the delete view is tapped. The
                // empty qrCode argument does not matter here, because a non-zero amount makes the
                // view model fetch a new code from the server.
                amountText.setText(amount);
                amountInput.setText("");
                amountInput.setVisibility(View.GONE);
                setAmountButton.setVisibility(View.GONE);
                amountLayout.setVisibility(View.VISIBLE);
                viewModel.refreshQrCode("", amount, selectedCard.getMobile(), selectedCard.getOpenPaymentId());
            }
        } else if (clickedViewId == R.id.iv_del) {
            // Restores the entry state and asks for the plain code with amount "0", which the view
            // model encodes locally from qrCode without a request.
            amountText.setText("");
            amountInput.setVisibility(View.GONE);
            setAmountButton.setEnabled(true);
            setAmountButton.setClickable(true);
            setAmountButton.setText(StringUtils2.getString(R.string.wallet_receive_code_set_amount));
            amountLayout.setVisibility(View.GONE);
            setAmountButton.setVisibility(View.VISIBLE);
            viewModel.refreshQrCode(qrCode, "0", selectedCard.getMobile(), selectedCard.getOpenPaymentId());
        } else if (clickedViewId == R.id.ll_choose_card) {
            cardPicker.show();
        }
    }

    /**
     * Reuses the amount already shown, so switching cards keeps it. For example, "25" requests a
     * new amount code for the new card, while empty text becomes "0" and encodes the card's plain
     * code.
     */
    private void refreshQrCode() {
        String money = amountText.getPriceText();
        money = TextUtils.isEmpty(money) ? "0" : money;
        viewModel.refreshQrCode(qrCode, money, selectedCard.getMobile(), selectedCard.getOpenPaymentId());
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        viewModel.getQrCodeBitmap().observe(this, new Observer<Bitmap>() {
            @Override
            public void onChanged(@Nullable Bitmap bitmap) {
                // A null bitmap is ignored, so the previous image stays on screen.
                if (bitmap != null) {
                    qrImage.setImageBitmap(bitmap);
                }
            }
        });

        // In-progress and result notices both go through applyWalletNotice, so either kind can
        // create or update a record.
        LiveBus.getInstance().with(LiveBusKey.CHAT_NOTICE_WALLET_ING, MyNotice.class).observeEvent(this, notice -> onWalletIngNotice(notice));
        LiveBus.getInstance().with(LiveBusKey.CHAT_NOTICE_WALLET_RESULT, MyNotice.class).observeEvent(this, notice -> onWalletResultNotice(notice));
    }

    private void onWalletIngNotice(MyNotice notice) {
        if (notice != null) {
            applyWalletNotice(notice);
        }
    }

    private void onWalletResultNotice(MyNotice notice) {
        if (notice != null) {
            applyWalletNotice(notice);
        }
    }

    private void applyWalletNotice(MyNotice notice) {
        // The notice body is parsed as a WalletReceiveModel, and the sender's id, nickname and
        // avatar from the notice overwrite its user fields.
        WalletReceiveModel model = new Gson().fromJson(notice.getMsg(), WalletReceiveModel.class);
        model.setUserId(notice.getFromId());
        model.setUserName(notice.getFromNickName());
        model.setUserImage(notice.getFromHeadImg());

        // Merges by order id: a record with the same id takes the new status, and its money
        // changes only when the status is "1". Otherwise the model is appended. The parsed order
        // id must be non-null because equals is called on it.
        boolean find = false;
        for (WalletReceiveModel record : receiveRecords) {
            if (model.getOrderId().equals(record.getOrderId())) {
                record.setStatus(model.getStatus());
                if ("1".equals(model.getStatus())) {
                    record.setMoney(model.getMoney());
                }
                find = true;
                break;
            }
        }
        if (!find) {
            receiveRecords.add(model);
        }

        // Refreshes the whole list, since the changed record's position is not tracked.
        adapter.notifyDataSetChanged();
    }

    /**
     * Hides the payment list around the save call and writes qrRoot to the picture directory under
     * a name made from Receive_Code_ and a timestamp.
     */
    private void saveQrImage() {
        friendList.setVisibility(View.GONE);
        ImageUtils2.saveViewAsImage(this, qrRoot, FileUtils2.getPictureDir().getAbsolutePath(), "Receive_Code_" + TimeUtil.getTimeStamp());
        friendList.setVisibility(View.VISIBLE);
    }

    /**
     * Reads receiveRecords directly and uses a single view type.
     */
    final class ReceiveCodeAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ReceiveCodeItemHolder(LayoutInflater.from(ReceiveCodeActivity.this).inflate(R.layout.activity_receive_code_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final ReceiveCodeItemHolder item = (ReceiveCodeItemHolder) holder;
            WalletReceiveModel model = receiveRecords.get(position);

            ImageUtils.loadAvatar(item.avatar, model.getUserId(), model.getUserImage());
            item.nameText.setText(model.getUserName());

            // Status "1" shows "$ " plus the money in the main color. "0" shows the failed text.
            // Any other value, including null, shows the paying text. Both non-paid cases use the
            // light gray color.
            if ("1".equals(model.getStatus())) {
                item.payTypeText.setText("$ " + model.getMoney());
                item.payTypeText.setTextColor(getResources().getColor(R.color.color_main));
            } else {
                if ("0".equals(model.getStatus())) {
                    item.payTypeText.setText(StringUtils2.getString(R.string.common_tip_failed));
                } else {
                    item.payTypeText.setText(StringUtils2.getString(R.string.wallet_tip_paying));
                }
                item.payTypeText.setTextColor(getResources().getColor(R.color.text_color_gray_light));
            }
        }

        @Override
        public int getItemCount() {
            return receiveRecords.size();
        }
    }

    final static class ReceiveCodeItemHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatar;
        private TextView nameText, payTypeText;

        public ReceiveCodeItemHolder(@NonNull View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.iv_img);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            payTypeText = (TextView) itemView.findViewById(R.id.tv_pay_type);
        }
    }

    /**
     * For each distinct-country card, looks up its selected card by bing id and adds it to
     * bindCards. The position whose openPaymentId matches selectedCard becomes the picker index;
     * if there is no match it stays 0, and if several match the last one wins. For example, with
     * cards A, B and C where B matches, the index is 1. Each lookup must return a card, because
     * its openPaymentId is dereferenced.
     */
    private void loadCards() {
        List<WalletBindCard> cards = WalletBindCardDao.getInstance().getDistinctCountryCards();
        int index = 0;
        for (int i = 0, size = cards.size(); i < size; i++) {
            WalletBindCard bindCard = WalletBindCardDao.getInstance().findSelectedCard(cards.get(i).getBingId());
            bindCards.add(bindCard);
            if (bindCard.getOpenPaymentId().equals(selectedCard.getOpenPaymentId())) {
                index = i;
            }
        }

        // Produces the first QR code from the primary card. selectedCard itself is not replaced by
        // its entry in bindCards.
        updateSelectedCard();

        // The picker reports a position in bindCards, and selectCard maps it back to a card.
        cardPicker = new PaymentMethodDialog(this, rootLayout, bindCards, position -> selectCard(position));
        cardPicker.setSelectedIndex(index);
    }

    private void selectCard(int index) {
        selectedCard = bindCards.get(index);
        updateSelectedCard();
    }

    private void updateSelectedCard() {
        // If the card has no card info, nothing changes: the icon, label and qrCode stay as they
        // were and no QR code is generated. On first load this leaves the screen without a code.
        if (selectedCard.getCardInfo() != null) {
            ImageUtils.loadImage(cardTypeIcon, selectedCard.getCardInfo().getBankCardAndCurImage());
            // The label reads as the card's second string followed by the currency name in square
            // brackets.
            cardAccount.setText(selectedCard.getWrapperSecondStr() + "[" + selectedCard.getCardInfo().getCurrencyName() + "]");
            qrCode = selectedCard.getQrCode();
            refreshQrCode();
        }
    }
}
