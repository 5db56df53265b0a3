/*
 * Screen for sending an electronic gift card to a friend: the user picks a card design from a
 * scaling horizontal banner, picks a currency and amount, and confirms in bottom dialogs. Card
 * designs arrive through giftCardListLiveData and fill both the banner and a bottom indicator
 * strip, which scroll and click listeners keep in step through currentPosition. A send first saves
 * a local chat message under a fresh clientMsgId and then asks the view model to pay. The result
 * on payResultLiveData either deletes that message on failure or rewrites it with server data on
 * success. greeting, eGiftCardId and clientMsgId carry state from the send step to the result
 * handler.
 */
package com.belvelio.sasa.pay.business.gift

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvelio.sasa.common.bean.Friend
import com.belvelio.sasa.common.bean.MyMessageJson
import com.belvelio.sasa.common.bean.PayGiftCardReturnDataBean
import com.belvelio.sasa.common.bean.giftcard.redEnvelopeBean
import com.belvelio.sasa.common.db.dao.MessageDao
import com.belvelio.sasa.common.dialog.BottomDialogBuilder
import com.belvelio.sasa.common.http.pay.PayResp
import com.belvelio.sasa.common.nio.ChatMessageFactory
import com.belvelio.sasa.common.nio.MyMessageJsonCodec
import com.belvelio.sasa.common.nio.idgen.SnowflakeIdGenerator
import com.belvelio.sasa.common.nio.idgen.UserIdGenerator
import com.belvelio.sasa.common.user.WalletSp
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.util.TimeUtil
import com.belvelio.sasa.common.util.ToastUtil
import com.belvelio.sasa.common.util.layoutmg.BannerLayoutManager
import com.belvelio.sasa.common.view.PriceEditText
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.base.PayBaseActivity
import com.belvelio.sasa.pay.dialog.PayVerifyDialog
import com.belvelio.sasa.pay.business.gift.adapter.DialogCurrencyAdapter
import com.belvelio.sasa.pay.business.gift.adapter.WalletBottomBannerAdapter
import com.belvelio.sasa.pay.business.gift.adapter.WalletGiftCardBannerAdapter
import com.belvelio.sasa.pay.business.gift.bean.WalletGiftCardBean
import org.litepal.crud.callback.SaveCallback

/**
 * 电子礼品卡
 */
class WalletGiftCardActivity : PayBaseActivity<WalletGiftCardViewModel>() {

    private lateinit var bannerLayoutManager: BannerLayoutManager  //布局管理器
    /**
     * Adapter position of the centred banner item; readers take it modulo the card count before
     * indexing the cards or the indicator.
     */
    private var currentPosition: Int = 0 //记录当前被选中的位置

    private var accountId: Int = 0 //账户id
    private var accountType: Int = 0 // 账户类型
    /**
     * Index into currencies of the chosen currency; it starts at 0, matching the default label
     * that initData sets from the first entry.
     */
    private var currencyPosition: Int = 0
    private var friend: Friend? = null //接收方
    /**
     * Id of the local chat message created for the current send; onPayResult deletes or updates
     * the stored message by this id.
     */
    private var clientMsgId: String? = null
    /**
     * Set in showRedEnvelopeDialog before payment, then read by both sendGiftCard and onPayResult.
     */
    private var greeting: String? = null
    /**
     * Card design id of the current send, saved in sendGiftCard so onPayResult can store it as the
     * gift image.
     */
    private var eGiftCardId: String? = null

    private var currencies: ArrayList<redEnvelopeBean.SupportedCurrencieListBean>? = null //币种列表

    private lateinit var bottomAdapter: WalletBottomBannerAdapter
    private lateinit var bannerAdapter: WalletGiftCardBannerAdapter
    private lateinit var currencyAdapter: DialogCurrencyAdapter


    /**
     * Kept as a field so that onPayResult can clear the entered password after a failed payment.
     */
    private var payDialog : PayVerifyDialog?= null //支付确认弹窗

    /**
     * Null until the first non-empty card list arrives; sendGiftCard needs it set.
     */
    private var giftCards: List<WalletGiftCardBean>? = null

    /**
     * Number of banner items; starting at 1 keeps updateIndicator inert until bindBannerAdapter
     * sets the real count.
     */
    private var itemCount = 1


    override fun getLayoutResId(): Int {
        return R.layout.activity_wall_gift_card
    }

    override fun initViews() {
        setTitle2(StringUtils2.getStringRes(R.string.wall_txt_send_egiftcard))
        val rlvBanner = findViewById<RecyclerView>(R.id.recycler_banner)


        rlvBanner.itemAnimator = DefaultItemAnimator()
        bannerLayoutManager = BannerLayoutManager(this, RecyclerView.HORIZONTAL)

        bannerLayoutManager.setItemSpace(40)
        bannerLayoutManager.setCenterScale(1.3f)
        bannerLayoutManager.setMoveSpeed(1.8f)
        rlvBanner.layoutManager = bannerLayoutManager

        val recyclerBtn = findViewById<RecyclerView>(R.id.recycler_btn)
        val layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recyclerBtn.layoutManager = layoutManager
        // The banner and indicator adapters are created here but attached only in
        // onGiftCardsLoaded, once card data exists.
        bannerAdapter = WalletGiftCardBannerAdapter()

        bottomAdapter = WalletBottomBannerAdapter(this)
        currencyAdapter = DialogCurrencyAdapter(this)
        initData()

    }

    private fun initData() {
        // The load result arrives later through giftCardListLiveData and is handled in
        // onGiftCardsLoaded.
        viewModel.loadGiftCards() //电子礼品卡
        accountId = intent.getIntExtra("accountId", 0)
        accountType = intent.getIntExtra("accountType", 0)
        // Null when the extra is missing; the code below needs a non-empty list and uses the first
        // entry as the default currency.
        currencies = intent.getSerializableExtra("supportedCurrencieList") as ArrayList<redEnvelopeBean.SupportedCurrencieListBean>?

        val target = intent.getSerializableExtra("friend")
        // A missing extra, or one of any other type, leaves friend null; sendGiftCard and
        // onPayResult need it set.
        if (target is Friend) {
            friend = target
        }

        val currencyText = findViewById<TextView>(R.id.tv_gift_card_tokens)
        currencyText.text = currencies!![0].name
        currencyAdapter.setListData(currencies)
        // Tapping an indicator item scrolls the banner there; the banner's scroll listener then
        // moves the indicator selection to match.
        bottomAdapter.setListener(object : WalletBottomBannerAdapter.OnBannerClickListener {
            override fun onBannerClick(position: Int) {
                currentPosition = position
                val rlvBanner = findViewById<RecyclerView>(R.id.recycler_banner)
                rlvBanner.smoothScrollToPosition(currentPosition)
            }
        })

        //币种选择
        currencyAdapter.setListener(object : DialogCurrencyAdapter.OnItemClickListener {
            override fun onItemClick(currency: String, position: Int) {
                currencyPosition = position
                val tvGiftCardTokens = findViewById<TextView>(R.id.tv_gift_card_tokens)
                tvGiftCardTokens.text = currency
                val etTokens = findViewById<PriceEditText>(R.id.et_gift_card_tokens)
                // Setting the same text again fires the watcher, so the amount is rechecked
                // against the newly chosen currency's limit; the cursor is then moved back to the
                // end.
                etTokens.setText(etTokens.text)
                etTokens.setSelection(etTokens.text?.length ?: 0)
                // Closes the currency picker that giftClick opened, held in
                // BottomDialogBuilder.dialog.
                BottomDialogBuilder.dialog.dismiss()
            }

        })



        val etGiftCardTokens =findViewById<PriceEditText>(R.id.et_gift_card_tokens)
        etGiftCardTokens.addTextChangedListener(object : TextWatcher {
            @SuppressLint("SetTextI18n")
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Next is enabled only for an amount above zero and no larger than the selected
                // currency's limitAmount. Text that doesn't parse returns early and leaves the
                // button and tip as they were.
                if (s!!.isNotEmpty()) {
                    val sendNub: Double
                    try {
                        sendNub = s.toString().toDouble()
                    } catch (e: Exception) {
                        return
                    }
                    val giftCardNext = findViewById<TextView>(R.id.tv_gift_card_next)

                    // With limitAmount 100, "150" shows the tip and disables Next, "0" hides the
                    // tip and disables Next, and "100" enables Next.
                    if (sendNub <= currencies!![currencyPosition].limitAmount && sendNub > 0) {
                        val giftCardTip = findViewById<TextView>(R.id.tv_gift_card_tip)
                        giftCardTip.visibility = View.INVISIBLE
                        giftCardNext.isEnabled = true
                        giftCardNext.setBackgroundColor(resources.getColor(R.color.text_color_gray21))

                    } else {
                        val giftCardTip = findViewById<TextView>(R.id.tv_gift_card_tip)
                        if(sendNub > currencies!![currencyPosition].limitAmount){
                            giftCardTip.visibility = View.VISIBLE
                        }else{
                            giftCardTip.visibility =View.INVISIBLE
                        }
                        // The tip is rebuilt on every invalid amount as the limit message, the
                        // limit and the currency label, though it is visible only when the amount
                        // is over the limit.
                        giftCardTip.text = "${StringUtils2.getStringRes(
                            R.string.wallet_txt_exceed_maximum_limit
                        )}${currencies!![currencyPosition].limitAmount} ${
                        findViewById<TextView>(
                            R.id.tv_gift_card_tokens
                        ).text}"
                        giftCardNext.setBackgroundColor(resources.getColor(R.color.text_color_gray15))
                        giftCardNext.isEnabled = false
                    }
                } else {
                    // Empty input disables Next and hides the tip.
                    val giftCardNext = findViewById<TextView>(R.id.tv_gift_card_next)
                    giftCardNext.setBackgroundColor(resources.getColor(R.color.text_color_gray15))
                    val giftCardTip = findViewById<TextView>(R.id.tv_gift_card_tip)
                    giftCardTip.visibility = View.INVISIBLE
                    val tvnext = findViewById<TextView>(R.id.tv_gift_card_next)
                    tvnext.isEnabled = false
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    /**
     * Attaches the adapter, records its item count and, on every scroll state change, copies the
     * layout manager's centred position into currentPosition before refreshing the indicator.
     */
    private fun bindBannerAdapter(adapterBanner: WalletGiftCardBannerAdapter) {
        findViewById<RecyclerView>(R.id.recycler_banner).adapter = adapterBanner
        itemCount = adapterBanner.getItemCount()
        findViewById<RecyclerView>(R.id.recycler_banner).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val position = bannerLayoutManager.currentPosition
                if (currentPosition != position) {
                    currentPosition = position
                }
                updateIndicator()

            }
        })
    }

    private fun updateIndicator() {
        if (itemCount > 1) {
            // Runs only with more than one card. With 3 cards and currentPosition 7, indicator
            // item 1 is selected and scrolled to, and the banner is scrolled to position 7.
            bottomAdapter.setSelectedPosition(currentPosition % itemCount)
            findViewById<RecyclerView>(R.id.recycler_btn).smoothScrollToPosition(currentPosition % itemCount)
            findViewById<RecyclerView>(R.id.recycler_banner).smoothScrollToPosition(currentPosition)
        }
    }

    /**
     * Handles clicks on the currency label, Next, the confirm button and the close icon; both
     * dismissing branches close the dialog held in BottomDialogBuilder.dialog.
     */
    @SuppressLint("SetTextI18n")
    fun giftClick(v: View) {
        when (v.id) {
            R.id.tv_gift_card_tokens -> {
         val dialog=BottomDialogBuilder(this)
         .setLayoutRes(R.layout.dialog_gift_card_currency_item)
         .setWidth(-1)
         .showDialog();

        // The picker reuses the single currencyAdapter whose click listener was set in initData.
        val recyclerView = dialog.findViewById<RecyclerView>(R.id.rlv_recyclerView)
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = currencyAdapter

            }
            R.id.tv_gift_card_next -> {
                //点击下一步,弹出确认红包弹窗

       val dialog= BottomDialogBuilder(this)
       .setLayoutRes(R.layout.dialog_gift_card_confirmation_item)
       .setWidth(-1)
       .showDialog(); //默认弹出
        // The confirmation dialog copies the amount, currency and message from the main screen
        // rather than reading the view state again later.
        val  tv_gift_tokens_nub = dialog.findViewById<TextView>(R.id.tv_currency_nub) //打开金额
        val  tvCurrency = dialog.findViewById<TextView>(R.id.tv_currency) //币种
        val  tvLeaveMessage = dialog.findViewById<TextView>(R.id.tv_leave_message) //留言
        val  tvBalance = dialog.findViewById<PriceEditText>(R.id.tv_balance) //余额显示
        val  tvRedEnvelope = dialog.findViewById<TextView>(R.id.tv_red_envelope) //红包
        val  tvCurrencyType = dialog.findViewById<TextView>(R.id.tv_currency_type) //币种
        tv_gift_tokens_nub.text = findViewById<PriceEditText>(R.id.et_gift_card_tokens).text
        tvCurrency.text = findViewById<TextView>(R.id.tv_gift_card_tokens).text.toString()
        tvLeaveMessage.text = findViewById<AppCompatEditText>(R.id.et_gift_card_message).text.toString()
        tvCurrencyType.text = findViewById<TextView>(R.id.tv_gift_card_tokens).text.toString()
        // Next is enabled only after a positive amount has parsed, so this conversion expects the
        // field to hold a number.
        val balanceNub = tv_gift_tokens_nub.text.toString().toDouble()
        val giftCardsUsd = currencies!![currencyPosition].balance

//      余额与转账金额判断
        if (balanceNub.compareTo(giftCardsUsd) < 1) {
          tvBalance.setText(currencies!![currencyPosition].balance.toString())
        } else {
          tvBalance.setText(StringUtils2.getStringRes(R.string.wallet_txt_insufficient_balance))
          tvCurrencyType.visibility = View.GONE
          tvBalance.setTextColor(resources.getColor(R.color.color_red1))
          tvRedEnvelope.setBackgroundResource(R.drawable.bg_confirmation_pay_shape_nonpoint)
          tvRedEnvelope.isEnabled = false
        }

    }
            R.id.tv_red_envelope -> {

                // Payment verification is opened first, then the confirmation dialog is closed.
                showRedEnvelopeDialog()

                BottomDialogBuilder.dialog.dismiss()
            }
            R.id.iv_art_close -> {
                BottomDialogBuilder.dialog.dismiss()
            }
        }

    }

    private fun showRedEnvelopeDialog() {
        val llGiftRoot = findViewById<LinearLayout>(R.id.ll_gift_root)

        // Fingerprint success sends with the stored finger token and a null pay token; password
        // entry sends the entered token and a null finger token.
        val verifyListener = object : PayVerifyDialog.PayVerifyListener{
            override fun onVerifySuccess(payDialog: PayVerifyDialog) {
                val token = WalletSp.getInstance().fingerToken
                sendGiftCard(null, token)
            }

            override fun onPasswordEntered(payDialog: PayVerifyDialog, payToken: String) {
                sendGiftCard(payToken, null)
            }
        }
        payDialog = PayVerifyDialog(this, llGiftRoot, verifyListener)

        // 留言
        val etMessage = findViewById<AppCompatEditText>(R.id.et_gift_card_message)
        val message = etMessage.text.toString()
        // An empty message falls back to a default string resource.
        greeting = if (message.isEmpty()) {
            StringUtils2.getStringRes(R.string.common_txt_msg_type_gift_code)
        } else {
            message
        }

        payDialog!!.show()

    }

    /**
     * 发送礼品卡
     */
    fun sendGiftCard(payToken: String?, fingerToken: String?) {
        // Each attempt gets a fresh client id, which ties the local message to the later pay
        // result.
        clientMsgId = UserIdGenerator.getInstance().nextIdText()

        // A message with an empty body and a bean carrying only the ids and the time is saved
        // locally as a pending gift card message before any payment request.
        val myMessageJson = MyMessageJson("")
        val sendData = PayGiftCardReturnDataBean()
        sendData.setClientMsgId(clientMsgId)
        sendData.setMsgTime(TimeUtil.currentSecondsString())
        sendData.setMsgId(SnowflakeIdGenerator.getInstance().nextIdText())
        ChatMessageFactory.sendGiftCardResult(friend, myMessageJson, sendData, object : SaveCallback{
            override fun onFinish(success: Boolean) {


                // The pay request goes out only if the local save succeeds; a failed save sends
                // nothing.
                if(success) {
                    val currency = findViewById<TextView>(R.id.tv_gift_card_tokens).text.toString() //币种
                    val amount = findViewById<PriceEditText>(R.id.et_gift_card_tokens).text.toString() //金额
                    val accountTypeStr = accountType.toString()
                    val greetingTxt = greeting
                    // friend and giftCards must be set by this point, since the non-null
                    // assertions throw otherwise.
                    val targetId = friend!!.targetId
                    val currencyStatus = "0"
                    val redEnvelopeType = "1"
                    // With 4 cards and currentPosition 9, card index 1 is sent.
                    val eGiftCard = giftCards!![currentPosition % giftCards!!.size].id.toString() //礼品id
                    eGiftCardId = eGiftCard
                    // The result comes back through payResultLiveData to onPayResult.
                    viewModel.sendRedPacket(
                        currency,
                        currencyStatus,
                        redEnvelopeType,
                        amount,
                        accountTypeStr,
                        null,
                        greetingTxt,
                        targetId,
                        "0",
                        payToken,
                        fingerToken,
                        clientMsgId,
                        eGiftCard
                    )
                }

            }

        })

    }

    /**
     * Card data feeds the banner, and pay results settle the pending local message.
     */
    override fun observeViewModel() {
        super.observeViewModel()
        viewModel.giftCardListLiveData.observe(this, Observer<List<WalletGiftCardBean>> {
            onGiftCardsLoaded(it)
        })
        viewModel.payResultLiveData.observe(this, Observer<PayResp> {
            onPayResult(it)
        })
    }

    private fun onGiftCardsLoaded(giftCards: List<WalletGiftCardBean>) {
        // An empty list is ignored, and the banner and indicator stay without adapters.
        if(giftCards.isNotEmpty()){
            this.giftCards = giftCards
            bannerAdapter.setCards(giftCards)
            bottomAdapter.setBannerList(giftCards)

            bindBannerAdapter(bannerAdapter)
            findViewById<RecyclerView>(R.id.recycler_btn).adapter = bottomAdapter
        }

    }

    private fun onPayResult(payResult: PayResp) {
        // Any code other than 200 counts as failure: the password is cleared for another try, and
        // the pending local message is removed by clientMsgId.
        if (payResult.code != 200) { // 支付失败
            if (payDialog != null) {
                payDialog!!.clearPassword()
            }
            MessageDao.getInstance().deleteMessageByClientId(clientMsgId, GiftCardDeleteCallback)

            ToastUtil.showCustomToastText(payResult.msg)

        } else {

            // On success the stored message is rewritten with the server's amount, state and times
            // plus the local greeting, currency and card id, and then the screen closes.
            val transferData = payResult.getData(PayGiftCardReturnDataBean::class.java)
            // 更新数据库
            val eGiftCardJson =
                MyMessageJson(StringUtils2.getStringRes(R.string.common_txt_msg_type_egift_card))

            eGiftCardJson.setOpenId(transferData.openId)
            eGiftCardJson.setMoney(transferData.singleAmount.toString()) //金额
            eGiftCardJson.setGreeting(greeting) //留言
            eGiftCardJson.setCurrencyName(findViewById<TextView>(R.id.tv_gift_card_tokens).text.toString()) //币种
            eGiftCardJson.setGiftImg(eGiftCardId) //礼品id
            eGiftCardJson.setPayState(transferData.payState.toInt())
            eGiftCardJson.setMsgId(transferData.clientMsgId)
            eGiftCardJson.setTransferTime(transferData.sendTime)
            eGiftCardJson.setExpiredTime(transferData.expiredTime)
            eGiftCardJson.setNickName(friend!!.nickname)
            eGiftCardJson.setPayMethod(StringUtils2.getStringRes(R.string.common_txt_msg_type_gift_code)) // 付款方式

            MessageDao.getInstance().updateEGiftCard(clientMsgId, MyMessageJsonCodec.toJson2(eGiftCardJson))

            finish()

        }
    }
}
