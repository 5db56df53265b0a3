/*
 * Runs a money-transfer screen that can be opened from a scanned QR token, a chat, a merchant
 * order given as JSON, or a direct account number and name. onCreate reads the intent extras, and
 * initData sets transferType from whichever source it finds first, then starts that source's
 * loads. The results come back through the LiveData observers set up in observeViewModel; they
 * fill the payer-method picker and cardList, which holds the payee's accounts. submitTransfer
 * checks the chosen method and the amount, checkPinAndTransfer opens either a confirm dialog or a
 * pay dialog, and doTransfer sends the request that matches transferType. onTransferResult and
 * sendTransferMessage close the screen when a success code or a chat result arrives.
 */
package com.belvelio.sasa.wallet.business.transfer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelio.sasa.common.bean.ChatTransferResult;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.bean.WalletBindCard;
import com.belvelio.sasa.common.bean.WalletCardInfo;
import com.belvelio.sasa.common.bean.discovery.DiscoveryPagePartModel;
import com.belvelio.sasa.common.bean.wallet.WalletInfoModel;
import com.belvelio.sasa.common.db.dao.WalletBindCardDao;
import com.belvelio.sasa.common.db.model.IChat;
import com.belvelio.sasa.common.dialog.ChooseOneDialog;
import com.belvelio.sasa.common.dialog.ConfirmDialog;
import com.belvelio.sasa.common.dialog.PayDialog;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.nio.ChatMessageFactory;
import com.belvelio.sasa.common.nio.idgen.UserIdGenerator;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.WalletSp;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.view.PriceEditText;
import com.belvelio.sasa.common.view.SelectPayMethodView;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.base.WalletBaseActivity;
import com.belvelio.sasa.wallet.bean.ScanQRPayModel;
import com.belvelio.sasa.wallet.business.bind.BindEcoCashActivity;
import com.belvelio.sasa.wallet.business.bind.BindEcoCashDoneActivity;
import com.belvelio.sasa.wallet.business.bind.V2BindSelectBankTypeActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class TransferActivity extends WalletBaseActivity<TransferViewModel> {
    /**
     * QR payment token from the transfer_token extra. When it is non-empty, it wins over every
     * other launch source.
     */
    private String transferToken;
    private View ecoCashLayout;
    private PayDialog loadingDialog;
    private String image;
    /**
     * Payee id. Depending on transferType it is the typed account, the chat target id, the scanned
     * user id or the order's merchId.
     */
    private String ecoCash;
    /**
     * Payee display name. It falls back to ecoCash for direct transfers and is overwritten by the
     * scan and discovery results.
     */
    private String ecoCashName;
    private IChat chat;
    /**
     * When set on a direct transfer, only payer methods stored under this payment id are offered.
     */
    private String openPaymentId;
    /**
     * Merchant order from the dataJson extra. It stays null if the string is empty or is not valid
     * JSON, and then the merchant path is not taken.
     */
    private JSONObject dataJson;

    /**
     * Payee accounts. Each bind-card result replaces them, and a QR scan adds one built entry.
     * They are used to find a payee account with the same openPaymentId as the payer's method.
     */
    private List<WalletBindCard> cardList = new ArrayList<>();
    /**
     * Taken from the QR scan result and sent only with QR transfers; it is empty otherwise.
     */
    private String sequenceId = "";
    /**
     * Payee mobile from the QR scan. It stays empty for other sources and is used as the receiving
     * mobile for QR transfers.
     */
    private String mobile = "";
    /**
     * Amount as text. It is preset from the intent, the QR result or the order's totalFee, then
     * replaced by the entered amount at submit.
     */
    private String money;
    private View rootView;
    private View linkLayout;
    /**
     * Payer method picked at submit time. onTransferResult reads it again for the merchant success
     * screen, so it must be set before a result arrives.
     */
    WalletBindCard selectedCard;

    /**
     * Opens a transfer to a chat target; the chat object is sent as a Serializable extra.
     */
    public static void start(Context context, IChat chat) {
        Intent intent = new Intent(context, TransferActivity.class);
        intent.putExtra("iChat", chat);
        context.startActivity(intent);
    }

    /**
     * Opens a direct transfer to a typed account. openPaymentId may be empty, in which case all
     * country cards are offered.
     */
    public static void start(Context context, String ecoCash, String ecoCashName, String openPaymentId) {
        Intent intent = new Intent(context, TransferActivity.class);
        intent.putExtra("ecoCash", ecoCash);
        intent.putExtra("ecoCashName", ecoCashName);
        intent.putExtra("openPaymentId", openPaymentId);
        context.startActivity(intent);
    }

    // Where the transfer was started from; decides which request is sent
    private int transferType;
    private static final int FROM_QRCODE = 2;
    private static final int FROM_CHAT = 1;
    private static final int FROM_ECOCASH = 0;
    private static final int FROM_MERCHPAY = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupWindow();

        setContentView(R.layout.activity_transfer);
        transferToken = getIntent().getStringExtra("transfer_token");
        money = getIntent().getStringExtra("money");
        chat = (IChat) getIntent().getSerializableExtra("iChat");
        ecoCashName = getIntent().getStringExtra("ecoCashName");
        ecoCash = getIntent().getStringExtra("ecoCash");
        openPaymentId = getIntent().getStringExtra("openPaymentId");
        String dataJsonStr = getIntent().getStringExtra("dataJson");

        // A parse failure is swallowed, so dataJson stays null and the order counts as absent.
        if (!TextUtils.isEmpty(dataJsonStr)) {
            try {
                dataJson = new JSONObject(dataJsonStr);
            } catch (Exception ignored) {
            }
        }

        // With no launch source there is nothing to pay, so the screen closes after a failure
        // toast. An openPaymentId or money extra alone is not enough.
        if (TextUtils.isEmpty(transferToken) && chat == null && TextUtils.isEmpty(ecoCash) && dataJson == null) {
            ToastUtil.showCustomToastRes(R.string.common_tip_failed);
            finish();
        } else {
            initViews();
            initData();
        }
    }

    private ImageView avatarImage, friendImage;
    private TextView nameText, emailText;
    private PriceEditText amountEdit;
    private EditText remarksEdit;
    private TextView transferButton;
    private LinearLayout transferInputLayout, typeLayout;

    private SelectPayMethodView payMethodView;
    private View friendLayout;

    private TextView friendNameText;
    private TextView friendAccountText;

    private void initViews() {

        avatarImage = findViewById(R.id.iv_img);
        friendImage = findViewById(R.id.iv_friend);
        nameText = findViewById(R.id.tv_name);
        emailText = findViewById(R.id.tv_email);
        amountEdit = findViewById(R.id.et_amount);
        remarksEdit = findViewById(R.id.et_remarks);
        transferButton = findViewById(R.id.tv_transfer);
        transferInputLayout = findViewById(R.id.ll_transfer_input);
        payMethodView = findViewById(R.id.select_method_view);
        ecoCashLayout = findViewById(R.id.ll_ecocash);
        friendLayout = findViewById(R.id.ll_friend);
        friendNameText = findViewById(R.id.tv_friend_name);
        friendAccountText = findViewById(R.id.tv_friend_account);
        typeLayout = findViewById(R.id.ll_type);
        rootView = findViewById(R.id.rl_root);
        linkLayout = findViewById(R.id.ll_link);

        setTitleText(StringUtils2.getString(R.string.wallet_txt_transfer));

        titleBar.applyDefaultStyle();
        titleBar.setBackIcon(R.drawable.common_icon_back_black);
        titleBar.actionView.setVisibility(View.GONE);

        transferButton.setOnClickListener(this);
        // The button stays unclickable until the amount watcher sees a positive value.
        transferButton.setClickable(false);
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    float amount = Float.valueOf(amountEdit.getPriceText());
                    if (amount > 0) {
                        transferButton.setBackgroundColor(getResources().getColor(R.color.color_main));
                        transferButton.setClickable(true);
                    } else {
                        transferButton.setBackgroundColor(getResources().getColor(R.color.color_line_dark));
                        transferButton.setClickable(false);
                    }

                } catch (Exception e) {
                    transferButton.setBackgroundColor(getResources().getColor(R.color.color_line_dark));
                    transferButton.setClickable(false);
                }
            }
        });

        // checkWalletStatus handles the result and shows the link-first dialog when the status is
        // not 1.
        viewModel.loadWalletInfo();
        payMethodView.setShowCurrencyName(true);
    }

    private void initData() {
        // The branch order sets the priority when several extras are present: token first, then
        // chat, then order JSON, then the direct account.
        if (!TextUtils.isEmpty(transferToken)) {
            transferType = FROM_QRCODE;
            // The amount, payee and receiving account arrive later, through onScanQRPayResult.
            viewModel.payByQrCode(transferToken);

            ecoCashLayout.setVisibility(View.GONE);
            friendLayout.setVisibility(View.VISIBLE);
        } else if (chat != null) {

            transferType = FROM_CHAT;

            ecoCashLayout.setVisibility(View.GONE);
            friendLayout.setVisibility(View.VISIBLE);

            // For chats, the target id serves as both the payee id and the account text.
            ecoCash = chat.getTargetId();
            ecoCashName = chat.getTargetName();
            image = chat.getTargetImage();

            showFriendInfo(ecoCash, image, ecoCashName, ecoCash);

            // Asks for the friend's bound accounts. They arrive in onCardsLoaded, which sets
            // cardsLoaded; submitTransfer waits for that flag.
            loadTransferInfo();

            WalletBindCardDao.getInstance().loadCountryCards(list -> onEcoCashListLoaded(list));

        } else if (dataJson != null) {

            transferType = FROM_MERCHPAY;

            ecoCashLayout.setVisibility(View.GONE);

            findViewById(R.id.ll_reference).setVisibility(View.GONE);
            friendLayout.setVisibility(View.VISIBLE);

            // Stays disabled until handleBindCards finds a local payer method that matches one of
            // the merchant's accounts.
            transferButton.setEnabled(false);


            ecoCash = dataJson.optString("merchId");
            money = dataJson.optString("totalFee");

            // A positive totalFee locks the amount field at that value.
            applyFixedAmount();

            // showDiscoveryInfo fills in the merchant's name and icon. The merchant's accounts
            // arrive through onCardsLoaded.
            viewModel.loadDiscoveryPart(dataJson.optString("appId"));
            viewModel.loadMerchantAccounts(dataJson);

        } else {

            ecoCashLayout.setVisibility(View.VISIBLE);
            friendLayout.setVisibility(View.GONE);
            // Without a name, the account number is shown once, as the name, and the second line
            // is hidden.
            if (TextUtils.isEmpty(ecoCashName)) {
                ecoCashName = ecoCash;
                emailText.setVisibility(View.GONE);
            }
            transferType = FROM_ECOCASH;
            avatarImage.setVisibility(View.GONE);
            nameText.setTextSize(20);
            nameText.getPaint().setFakeBoldText(true);
            emailText.setTextSize(20);
            nameText.setText(ecoCashName);
            emailText.setText(ecoCash);
            // With an openPaymentId, only methods of that payment type are loaded; otherwise all
            // country cards are loaded.
            if (TextUtils.isEmpty(openPaymentId)) {
                WalletBindCardDao.getInstance().loadCountryCards(list -> onPayMethodsLoaded(list));
            } else {
                WalletBindCardDao.getInstance().loadByOpenPaymentId(openPaymentId, list -> onLinkedCardsLoaded(list));
            }
        }
    }

    /**
     * All three loader callbacks do the same thing: each one fills the payer-method picker with
     * the given list.
     */
    private void onEcoCashListLoaded(List<WalletBindCard> list) {
        payMethodView.setData(list);
    }

    private void onPayMethodsLoaded(List<WalletBindCard> list) {
        payMethodView.setData(list);
    }

    private void onLinkedCardsLoaded(List<WalletBindCard> list) {
        payMethodView.setData(list);
    }

    private void loadTransferInfo() {
        viewModel.loadFriendBinds(ecoCash);
    }

    /**
     * The account text is set but then hidden, so only the avatar and the name show.
     */
    private void showFriendInfo(String userId, String image, String nickName, String mobile) {
        ImageUtils.loadAvatar(friendImage, userId, image);
        friendNameText.setText(nickName);
        friendAccountText.setText(mobile);
        friendAccountText.setVisibility(View.GONE);
    }

    /**
     * Turns true on the first bind-card result. A chat transfer submitted before that shows the
     * retry dialog instead.
     */
    private boolean cardsLoaded = false;

    /**
     * Rebuilds the payee's method icons with one icon per distinct image URL; cards without card
     * info or with an empty URL are skipped. Example: URLs A, B, A give two 35x25 dp icons, A then
     * B, each with a 10 dp right margin.
     */
    private void refreshCardTypeIcons() {
        typeLayout.removeAllViews();
        Set<String> addSet = new HashSet<>();
        for (int i = 0; i < cardList.size(); i++) {
            WalletBindCard item = cardList.get(i);
            String imageUrl = null;
            if (item.getCardInfo() != null) {
                imageUrl = item.getCardInfo().getBankCardAndCurImage();
            }
            if (!TextUtils.isEmpty(imageUrl) && !addSet.contains(imageUrl)) {
                addSet.add(imageUrl);
                ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(35), ScreenUtil.dpToPx(25));
                params.setMargins(0, 0, ScreenUtil.dpToPx(10), 0);
                imageView.setLayoutParams(params);
                ImageUtils.loadImageWithDefault(imageView, imageUrl);
                typeLayout.addView(imageView);
            }
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getScanResult().observe(this, model -> onScanQRPayResult(model));
        viewModel.getBindCards().observe(this, list -> onCardsLoaded(list));
        viewModel.getWalletInfo().observe(this, model -> checkWalletStatus(model));
        // Integer result code of a transfer request; see onTransferResult.
        viewModel.getSizeLiveData().observe(this, integer -> onTransferResult(integer));
        viewModel.getChatResult().observe(this, result -> sendTransferMessage(result));
        viewModel.getDiscoveryPart().observe(this, model -> showDiscoveryInfo(model));
    }

    /**
     * A null result closes the screen. Otherwise the scan fixes the amount, sequenceId and payee,
     * and adds one built entry to cardList that carries the payee's mobile and openPaymentId.
     */
    private void onScanQRPayResult(ScanQRPayModel scanQRPayModel) {
        if (scanQRPayModel == null) {
            finish();
        } else {
            money = scanQRPayModel.getMoney();
            sequenceId = scanQRPayModel.getSequenceId();
            applyFixedAmount();

            mobile = scanQRPayModel.getMobile();
            ecoCash = scanQRPayModel.getUserId();
            image = scanQRPayModel.getImage();
            ecoCashName = scanQRPayModel.getNickName();

            showFriendInfo(scanQRPayModel.getUserId(), scanQRPayModel.getImage(), scanQRPayModel.getNickName(), scanQRPayModel.getUserId());

            WalletBindCard bindCard = new WalletBindCard();
            bindCard.setMobile(scanQRPayModel.getMobile());
            bindCard.setOpenPaymentId(scanQRPayModel.getOpenPaymentId());

            cardList.add(bindCard);

            refreshCardTypeIcons();

            // The payer needs a local method with the same openPaymentId. If there is none, the
            // bind dialog appears, and either of its buttons closes this screen.
            List<WalletBindCard> matchList = WalletBindCardDao.getInstance().getDistinctCardsByOpenPaymentId(scanQRPayModel.getOpenPaymentId());
            if (matchList == null || matchList.size() == 0) {
                showBindDialog(bindCard.getWrapperFirstStr());
            } else {
                payMethodView.setData(matchList);
            }
        }
    }

    /**
     * The list is replaced, not appended to, so a refresh from the retry dialog does not duplicate
     * accounts.
     */
    private void onCardsLoaded(List<WalletBindCard> list) {
        cardsLoaded = true;
        cardList.clear();
        cardList.addAll(list);

        refreshCardTypeIcons();

        int size = list.size();
        String[] ids = new String[size];
        for (int i = 0; i < size; i++) {
            ids[i] = list.get(i).getOpenPaymentId();
        }

        // Only merchant orders use the ids: the payer's local methods stored under those ids
        // become the choices.
        if (transferType == FROM_MERCHPAY) {
            WalletBindCardDao.getInstance().loadByOpenPaymentIds(list1 -> handleBindCards(ids, list1), ids);
        }
    }

    /**
     * A match enables the transfer button and fills the picker. No match shows the link row, which
     * starts binding limited to the merchant's ids.
     */
    private void handleBindCards(String[] ids, List<WalletBindCard> list) {
        if (list != null && list.size() > 0) {
            transferButton.setEnabled(true);
            payMethodView.setData(list);
        } else {
            linkLayout.setVisibility(View.VISIBLE);
            linkLayout.setOnClickListener(view -> openBindBankType(ids, view));
        }
    }

    /**
     * Passes the merchant's payment ids on to the bank-type screen.
     */
    private void openBindBankType(String[] ids, View view) {
        V2BindSelectBankTypeActivity.startWithIds(this, ids);
    }

    private void checkWalletStatus(WalletInfoModel walletInfoModel) {
        if (walletInfoModel.getStatus() != 1) {
            showLinkFirstDialog();
        }
    }

    private void onTransferResult(Integer flag) {
        // Code 0 ends the flow. The pay dialog closes, a merchant order opens the done screen with
        // the card's currency (or blanks when the card has no info), and the screen finishes. Code
        // 22001 only resets the pay dialog and keeps the screen open. Any other code changes
        // nothing here.
        if (flag == 0) {
            if (loadingDialog != null) loadingDialog.dismiss();
            if (transferType == FROM_MERCHPAY) {
                WalletCardInfo cardInfo = selectedCard.getCardInfo();
                if (cardInfo != null) {
                    TransferDoneActivity.start(this, ecoCashName, cardInfo.getCurrencyName(), cardInfo.getCurrencyColor(), money);
                } else {
                    TransferDoneActivity.start(this, ecoCashName, "", "", money);
                }
            }
            finish();
        } else if (flag == 22001) {
            if (loadingDialog != null) loadingDialog.reset();
        }
    }

    /**
     * Builds the chat message for a finished chat transfer, using the amount entered here when the
     * result carries none. With the fromChatActivity extra, the message is posted over LiveBus;
     * otherwise the chat detail opens when a chat is set. Both ways end with a success toast and
     * finish.
     */
    private void sendTransferMessage(ChatTransferResult result) {
        MyMessageJson messageJson = new MyMessageJson(StringUtils2.getString(com.belvelio.sasa.common.R.string.common_txt_msg_type_transfer));
        messageJson.setCurrencyType(result.getCurrencyType());
        messageJson.setCurrencyName(result.getCurrencyName());
        messageJson.setCurrencyColor(result.getCurrencyColor());
        messageJson.setMoney(result.getMoney());
        if (StringUtils2.isEmpty(result.getMoney())) {
            messageJson.setMoney(money);
        }
        messageJson.setPayMethod(result.getPayMethod());
        messageJson.setPayOrderId(result.getPayOrderId());
        messageJson.setPayState(result.getPayState());
        MyMessage myMessage = ChatMessageFactory.createTransferMessage(chat, messageJson, result);
        if (getIntent().getBooleanExtra("fromChatActivity", false)) {
            LiveBus.getInstance().post(LiveBusKey.CHAT_TRANSFER_RESULT, myMessage);
            ToastUtil.showCustomToastRes(R.string.common_tip_sus);
            finish();
        } else {
            if (chat != null) {
                RouteNavigator.toChatDetail(chat);
            }
            ToastUtil.showCustomToastRes(R.string.common_tip_sus);
            finish();
        }
    }

    private void showDiscoveryInfo(DiscoveryPagePartModel model) {
        // The assignments inside the arguments also update image and ecoCashName, so the pay
        // dialog and the done screen show the merchant.
        ImageUtils.loadImageWithDefault(friendImage, image = model.getIcon());
        friendNameText.setText(ecoCashName = model.getName());
        friendAccountText.setText(model.getMchId());
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (clickedId == R.id.iv_back) {
            finish();
        } else if (clickedId == R.id.tv_transfer) {
            submitTransfer();
        }
    }

    /**
     * A positive preset amount is written into the field and locked. A null, empty, unparsable or
     * zero amount leaves the field editable and gives it focus: "12.50" locks the field, "0" does
     * not.
     */
    private void applyFixedAmount() {
        float fixedAmount = 0.0f;
        try {
            fixedAmount = Float.valueOf(money);
        } catch (Exception ignore) {
        }

        if (fixedAmount > 0) {
            amountEdit.setText(money);
            amountEdit.setEnabled(false);
            transferInputLayout.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            amountEdit.requestFocus();
        }
    }

    private void submitTransfer() {

        // QR and merchant payments read the picker's card selection; chat and direct transfers
        // read its account selection.
        if (transferType == FROM_QRCODE || transferType == FROM_MERCHPAY) {
            selectedCard = payMethodView.getSelectCard();
        } else {
            selectedCard = payMethodView.getSelectAccount();
        }

        if (selectedCard == null) return;

        // Payee accounts that share the payer method's openPaymentId. Only the chat path uses this
        // list.
        final List<WalletBindCard> matchList = filterCardsByPaymentId(selectedCard);
        if (transferType == FROM_CHAT) {
            // Chat transfers need the friend's accounts first. If they have not loaded, the retry
            // dialog shows; if they have loaded but none matches the type, the invite dialog
            // shows.
            if (!cardsLoaded) {
                checkAutoLock();
                return;
            } else if (cardList.size() < 1 || matchList.size() == 0) {
                showTransferFailedDialog(selectedCard);
                return;
            }
        }

        String moneyStr = amountEdit.getPriceText();
        // An empty amount does nothing. A zero, negative or unparsable amount clears the field and
        // stops.
        if (TextUtils.isEmpty(moneyStr)) return;
        try {
            float amount = Float.valueOf(moneyStr);
            if (amount <= 0) {
                amountEdit.setText("");
                return;
            }
        } catch (Exception ex) {
            amountEdit.setText("");
            return;
        }

        money = moneyStr;

        // The remarks text is passed on as the email argument.
        String email = remarksEdit.getText().toString();
        if (email == null) email = "";

        if (transferType == FROM_CHAT) {
            // With several friend accounts of the same type, the user picks the receiving one.
            // Otherwise the single match is used; it must exist, because an empty matchList
            // already returned above.
            if (matchList.size() > 1) {
                showMultiWayDialog(matchList, selectedCard, email);
            } else {
                checkPinAndTransfer(selectedCard, email, matchList.get(0).getMobile());
            }
        } else {
            // Other sources pass the QR payee mobile, which is empty unless a scan set it.
            checkPinAndTransfer(selectedCard, email, mobile);
        }
    }

    // authType: 0 = confirmed without the pay dialog, 1 = stored token, 2 = code entered in the pay dialog
    private void doTransfer(WalletBindCard card, String email, String cardMobile, int authType, String fingerToken) {
        // Each transferType sends its own request, and each branch receives the authType and token
        // chosen by the dialog that called it.
        if (transferType == FROM_ECOCASH) {
            viewModel.submitEcocashPayment(ecoCash, authType, card.getMobile(), card.getOpenPaymentId(), money, email, fingerToken, ecoCashName);
        } else if (transferType == FROM_CHAT) {
            // A new client id is generated for every attempt and sent with the chat transfer.
            String clientId = UserIdGenerator.getInstance().nextIdText();
            viewModel.sendChatTransfer(chat, cardMobile, authType, card.getMobile(), card.getOpenPaymentId(), money, email, fingerToken, clientId);
        } else if (transferType == FROM_MERCHPAY) {
            // The merchant's receiving mobile comes from the first cardList account with the
            // payer's openPaymentId, or stays empty when none matches.
            String openPaymentId = card.getOpenPaymentId();
            String mobile = "";
            for (WalletBindCard item : cardList) {
                if (item.getOpenPaymentId().equals(openPaymentId)) {
                    mobile = item.getMobile();
                    break;
                }
            }
            viewModel.payOrder(dataJson, mobile, card.getMobile(), money, card.getOpenPaymentId(), authType, fingerToken);
        } else {
            // The remaining type is the QR transfer, which also sends the scanned sequenceId.
            viewModel.submitTransfer(ecoCash, cardMobile, authType, card.getMobile(), card.getOpenPaymentId(), money, email, fingerToken, sequenceId);
        }
    }

    private void checkPinAndTransfer(WalletBindCard card, String email, String cardMobile) {
        if (card == null) {
            ToastUtil.showCustomToastRes(R.string.common_tip_failed);
            return;
        }

        // A missing method or missing card info stops with a failure toast. A pinFreePay value of
        // 1 leads to a plain confirm dialog, and any other value leads to the pay dialog.
        WalletCardInfo cardInfo = card.getCardInfo();
        if (cardInfo == null) {
            ToastUtil.showCustomToastRes(R.string.common_tip_failed);
            return;
        }
        if (cardInfo.getPinFreePay() == 1) {
            showPinDialog(card, email, cardMobile);
        } else {
            showPaymentDialog(card, email, cardMobile);
        }
    }

    /**
     * Confirm dialog that shows the amount and a USSD PIN hint. OK sends with authType 0 and an
     * empty token; cancel only closes the dialog.
     */
    private void showPinDialog(WalletBindCard card, String email, String cardMobile) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel));
        confirmDialog.setOkText(StringUtils2.getString(R.string.common_ctrl_confirm));
        confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOkClick(ConfirmDialog dialog) {
                dialog.dismiss();
                doTransfer(card, email, cardMobile, 0, "");
            }

            @Override
            public void onCancelClick(ConfirmDialog dialog) {
                dialog.dismiss();
            }
        });
        Dialog dialog = confirmDialog.buildDialog();
        confirmDialog.showPayProcessing(StringUtils2.getString(R.string.wallet_tip_processing), money, StringUtils2.getString(R.string.wallet_tip_ussd_pin), card.getCardInfo());
        dialog.show();
    }

    /**
     * The dialog is kept in loadingDialog so that onTransferResult can dismiss or reset it.
     * Confirm sends the stored finger token with authType 1, and a typed password is sent with
     * authType 2.
     */
    private void showPaymentDialog(WalletBindCard card, String email, String cardMobile) {
        PayDialog.PayDialogInfo payDialogInfo = new PayDialog.PayDialogInfo();
        payDialogInfo.setPrice(money);
        payDialogInfo.setShowBalance(false);
        payDialogInfo.setPayee(ecoCashName);
        payDialogInfo.setImageKey(image);
        payDialogInfo.setImageName(ecoCash);
        payDialogInfo.setLabelColor(card.getCardInfo().getCurrencyColor());
        payDialogInfo.setCurrencyLabel(card.getCardInfo().getCurrencyName());

        loadingDialog = new PayDialog(this, rootView, payDialogInfo, new PayDialog.PayDialogListener() {
            @Override
            public void onConfirm(PayDialog payDialog) {
                String fingerToken = WalletSp.getInstance().getFingerToken();
                doTransfer(card, email, cardMobile, 1, fingerToken);
            }

            @Override
            public void onPasswordEntered(PayDialog payDialog, String pwd) {
                doTransfer(card, email, cardMobile, 2, pwd);
            }
        });
        loadingDialog.show();
    }

    /**
     * This dialog cannot be dismissed by touching outside it. Both buttons close this screen, and
     * OK opens the link flow first.
     */
    private void showLinkFirstDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitle(StringUtils2.getString(R.string.wallet_tip_please_link_first_title));
        confirmDialog.setContent(StringUtils2.getString(R.string.wallet_tip_please_link_first));
        confirmDialog.setOkText(StringUtils2.getString(R.string.wallet_link_now));
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOkClick(ConfirmDialog dialog) {
                dialog.dismiss();
                BindEcoCashDoneActivity.start(TransferActivity.this);
                finish();
            }

            @Override
            public void onCancelClick(ConfirmDialog dialog) {
                dialog.dismiss();
                finish();
            }
        });
        Dialog dialog = confirmDialog.buildDialog();
        dialog.show();
    }

    /**
     * Shown when the friend has no account of the payer's type, so it is only reached on the chat
     * path, where chat is set. OK sends an invitation for that payment id to the chat target and
     * leaves this screen open; cancel closes it.
     */
    public void showTransferFailedDialog(final WalletBindCard card) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitle(StringUtils2.getString(R.string.wallet_tip_transfer_failed))
                .setContent(StringUtils2.formatString(R.string.wallet_tip_transfer_failed_content, ecoCashName, card.getWrapperFirstStr()))
                .setOkText(StringUtils2.getString(R.string.wallet_invite_now))
                .setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onOkClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                        viewModel.pushInvitation(chat.getTargetId(), card.getOpenPaymentId());
                    }

                    @Override
                    public void onCancelClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                        finish();
                    }
                });
        confirmDialog.buildDialog().show();
    }

    /**
     * Retry dialog for a chat transfer tapped before the friend's accounts arrived. Refresh asks
     * for them again, and back closes the screen.
     */
    public void checkAutoLock() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitle(StringUtils2.getString(R.string.wallet_tip_please_link_first_title))
                .setContent(StringUtils2.getString(R.string.wallet_tip_net_poor))
                .setOkText(StringUtils2.getString(R.string.common_ctrl_refresh))
                .setCancelText(StringUtils2.getString(R.string.common_ctrl_back))
                .setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onOkClick(ConfirmDialog dialog) {
                        loadTransferInfo();
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancelClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                        finish();
                    }
                });
        confirmDialog.buildDialog().show();
    }

    /**
     * Asks a QR payer to link a matching method; both buttons close this screen.
     */
    public void showBindDialog(String phoneAndUsername) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitle(StringUtils2.getString(R.string.common_tip))
                .setContent(StringUtils2.formatString(R.string.wallet_bind_tip2, phoneAndUsername))
                .setOkText(StringUtils2.getString(R.string.wallet_link_now))
                .setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel))
                .setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onOkClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                        openActivity(BindEcoCashActivity.class);
                        finish();
                    }

                    @Override
                    public void onCancelClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                        finish();
                    }
                });
        confirmDialog.buildDialog().show();
    }

    /**
     * The paying card stays the one already selected. The chosen row only picks which of the
     * friend's mobiles receives the money.
     */
    private void showMultiWayDialog(final List<WalletBindCard> list, final WalletBindCard card, final String email) {
        new ChooseOneDialog(this).setTitle(StringUtils2.getString(R.string.common_tip)).setTips(StringUtils2.getString(R.string.wallet_tip_transfer_multi_way)).setOkText(StringUtils2.getString(R.string.common_ctrl_confirm)).setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel)).setItems(list).setListener(new ChooseOneDialog.ChooseOneListener() {
            @Override
            public void onConfirm(ChooseOneDialog dialog, int pos) {
                dialog.dismiss();
                checkPinAndTransfer(card, email, list.get(pos).getMobile());
            }

            @Override
            public void onCancel(ChooseOneDialog dialog) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Collects the cardList entries whose openPaymentId equals that of the given card, in list
     * order. A null card gives an empty list.
     */
    private List<WalletBindCard> filterCardsByPaymentId(WalletBindCard bindCard) {
        List<WalletBindCard> list = new ArrayList<>();
        if (bindCard == null) {
            return list;
        }
        for (WalletBindCard card : cardList) {
            if (card.getOpenPaymentId().equals(bindCard.getOpenPaymentId()))
                list.add(card);
        }
        return list;
    }
}
