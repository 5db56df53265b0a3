/*
 * Lets the user pick a transfer reason, a source of funds, a payment method and, when the method
 * needs one, a card, and then either creates the transaction or hands the choices to the form
 * screen. initView reads the transfer context from the intent, requests the product and the funds
 * list, and builds the picker adapters. onViewModelBound fills each adapter as its LiveData
 * arrives and reacts to the created transaction. Every picker reuses the shared
 * BottomDialogBuilder.dialog: showDialogWithTitle must build it before a show method attaches an
 * adapter, and each item click dismisses it. Picking a payment method resets the card state
 * (cardSheets, selectedCard, cardId, cardType), and the card-type or saved-card loaders fill it
 * again.
 */
package com.belvelio.sasa.remit.view.sendmoney

import android.content.Intent
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belvelio.sasa.common.activity.WebParamsBuilder
import com.belvelio.sasa.common.dialog.BottomDialogBuilder
import com.belvelio.sasa.common.mvvm.event.LiveBus
import com.belvelio.sasa.common.user.RemitPrefs
import com.belvelio.sasa.common.user.UserCookies
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.util.ToastUtil
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.BeneficiaryDetailBean
import com.belvelio.sasa.remit.model.CalculateBean
import com.belvelio.sasa.remit.model.CardItemBean
import com.belvelio.sasa.remit.model.ComSheetBean
import com.belvelio.sasa.remit.model.CountryBean
import com.belvelio.sasa.remit.model.ProductBean
import com.belvelio.sasa.remit.view.adapter.CommFiltererAdapter
import com.belvelio.sasa.remit.view.adapter.PayMentFiltererAdapter
import com.belvelio.sasa.remit.view.base.BaseRemitActivity
import com.belvelio.sasa.remit.view.base.provider.viewModels
import com.belvelio.sasa.remit.viewmodel.SendMoneyViewModel

import kotlinx.android.synthetic.main.activity_mychoice.*

class MyChoiceActivity : BaseRemitActivity() {

    private val viewModel: SendMoneyViewModel by viewModels()

    private var productId: String? = null
    private var calculateBean: CalculateBean? = null
    private var promotion: String? = null
    private var beneficiary: BeneficiaryDetailBean? = null
    // Starts as an empty CountryBean, so the countryCode check in initView has an object to read
    // even without a data_to extra.
    private var country: CountryBean? = CountryBean()
    // Decides what confirm does. 1 creates the transaction here, 2 opens IntegratedFormActivity,
    // and the default 0 from a missing GOTO_TAG extra makes confirm do nothing after validation.
    private var gotoTag = 0
    private var productName: String? = ""
    private var receiveCountry: String? = null
    private var calculationsId: String? = null
    private var beneficiaryId: String? = null
    private var transactionId: String? = null 

    private var reasons = ArrayList<ComSheetBean>()
    private var sources = ArrayList<ComSheetBean>()
    // Holds the entries of the card picker for the current payment method. Both card loaders
    // append to it and clearCardSelection empties it.
    var cardSheets = ArrayList<ComSheetBean>()
    private var paymentMethods: List<ProductBean.PaymentMethod>? = ArrayList()
    private var cardAdapter: CommFiltererAdapter? = null

    // The three selections are set only by picker item clicks. updateConfirmButton and the confirm
    // validation read them.
    var selectedPaymentMethod: ProductBean.PaymentMethod? = null
    var selectedSource: ComSheetBean? = null
    var selectedReason: ComSheetBean? = null
    // Read once when the activity is constructed and passed to both the product request and the
    // card request.
    private var mobileCode = UserCookies.getUserInfo().mobileCode

    private var paymentAdapter:PayMentFiltererAdapter? = null
    private var sourceAdapter: CommFiltererAdapter? = null
    private var reasonAdapter: CommFiltererAdapter? = null
    // The card row most recently inflated into payMentCardView. The loaders write the picked
    // entry's label into the row they are given.
    var viewSheet: View? = null
    var selectedCard: ComSheetBean? = null
    var cardList: List<CardItemBean.Card>? = null
    var cardId:String? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_mychoice
    }

    override fun initView() {
        initBaseView()
        productId = intent?.getStringExtra("productId")
        gotoTag = intent.getIntExtra("GOTO_TAG", 0)
        // Serializable extras are read only when present, so a missing extra leaves the field
        // default above in place.
        if (intent?.getSerializableExtra("data_to") != null) {
            country =
                intent?.getSerializableExtra("data_to") as CountryBean
        }
        if (intent?.getSerializableExtra("calculate") != null) {
            calculateBean = intent?.getSerializableExtra("calculate") as CalculateBean
        }
        if (intent.hasExtra("promotion")) {
            promotion = intent?.getStringExtra("promotion")
        }

        if (intent?.getSerializableExtra("beneficiary") != null) {
            beneficiary = intent?.getSerializableExtra("beneficiary") as BeneficiaryDetailBean
        }
        if (intent.hasExtra("productName")) {
            productName = intent?.getStringExtra("productName")
        }

        if (intent.hasExtra("RECEIVE_COUNTRY")) {
            receiveCountry = intent.getStringExtra("RECEIVE_COUNTRY")
        }
        
        if (intent.hasExtra("CALCULATIONS_ID")) {
            calculationsId = intent.getStringExtra("CALCULATIONS_ID")
        }
        
        if (intent.hasExtra("BENEFICIARY_ID")) {
            beneficiaryId = intent.getStringExtra("BENEFICIARY_ID")
        }

        if (intent.hasExtra("TRANSACTION_ID")) {
            transactionId = intent.getStringExtra("TRANSACTION_ID")
        }

        // Uses the receiving country from data_to when its code is non-empty and falls back to
        // RECEIVE_COUNTRY otherwise. The result arrives through viewModel.products.
        viewModel.fetchProduct(
            true,
            productId,
            RemitPrefs.getInstance().countryCode,
            if (country?.countryCode!!.isNotEmpty()) country?.countryCode else receiveCountry,
            mobileCode
        )
        // Its result arrives through fundsSheetLive and fills the source picker.
        viewModel.initFundsSheet()

        // Starts with a copy of the still empty paymentMethods list. The products observer
        // replaces the data once it loads.
        paymentAdapter = PayMentFiltererAdapter(R.layout.adapter_status_filterer, ArrayList(paymentMethods!!))
        paymentAdapter!!.setOnItemClickListener { adapter, _, position ->
            // 这里选择支付方式
            val item = adapter.data[position] as ProductBean.PaymentMethod
            // 保存用户的选择
            selectedPaymentMethod = item
            // 显示到页面
            this.et_choose.text = selectedPaymentMethod!!.paymentName
            BottomDialogBuilder.dialog.dismiss()
            // Resets the card requirement first so the previous method's card check does not carry
            // over. A loader raises it again if the new method yields card entries.
            cardType = "0"

            // 更新支付方式对应的UI, 并加载对应的数据
            if (!selectedPaymentMethod!!.paymentName.isNullOrEmpty()) {
                // 删除所有已经创建的支付方式UI
                clearCardSelection()
                
                // Matches by substring of the display name, tested in this order. Any other name
                // needs no card and only re-checks the confirm colour.
                if (selectedPaymentMethod!!.paymentName!!.contains("Saved Card")) {
                    // 请求已保存的卡信息
                    viewModel.fetchSaveCards()
                } else if (selectedPaymentMethod!!.paymentName!!.contains("New Card")) {
                    viewModel.fetchCardsByPayMethod(mobileCode, selectedPaymentMethod!!.paymentMethodId)
                } else if (selectedPaymentMethod!!.paymentName!!.contains("New Debit Card")) {
                    viewModel.fetchCardsByPayMethod(mobileCode, selectedPaymentMethod!!.paymentMethodId)
                } else {
                    updateConfirmButton()
                }
            }

            // infoText, importantText and description must be non-null here. Each view is hidden
            // when its text is empty.
            tv_infotext.text = (selectedPaymentMethod!!.infoText)
            tv_infotext.visibility = if (selectedPaymentMethod!!.infoText!!.isNotEmpty()) View.VISIBLE else View.GONE
            tv_importanttext.text = (selectedPaymentMethod!!.importantText)
            tv_importanttext.visibility = if (selectedPaymentMethod!!.importantText!!.isNotEmpty()) View.VISIBLE else View.GONE
            // The description is rendered as HTML markup.
            tv_description.text = (Html.fromHtml(selectedPaymentMethod!!.description))
            tv_description.visibility = if (selectedPaymentMethod!!.description!!.isNotEmpty()) View.VISIBLE else View.GONE
        }

        // Built over the initial sources list. fundsSheetLive later swaps in the loaded list via
        // setNewData.
        sourceAdapter = CommFiltererAdapter(false, R.layout.adapter_status_filterer, sources)
        sourceAdapter!!.setOnItemClickListener { adapter, _, position ->
            val item = adapter.data[position] as ComSheetBean
            // 保存用户的选择
            selectedSource = item
            // 显示到页面
            this.et_source.text = selectedSource!!.value
            BottomDialogBuilder.dialog.dismiss()
            updateConfirmButton()
        }

        // Built over the same reasons list that loadTransferReasons appends to.
        reasonAdapter = CommFiltererAdapter(false, R.layout.adapter_status_filterer, reasons)
        reasonAdapter!!.setOnItemClickListener { adapter, _, position ->
            val item = adapter.data[position] as ComSheetBean
            // 保存用户的选择
            selectedReason = item
            // 显示到页面
            this.et_transfer.text = selectedReason!!.value
            BottomDialogBuilder.dialog.dismiss()
            updateConfirmButton()
        }
    }

    // The arrow icon and the text field of each row open the same picker. tv_confirm validates the
    // choices and then acts on gotoTag.
    fun myChoiceOnclick(v: View) {
        when (v.id) {

            R.id.iv_down_transfer,
            R.id.et_transfer -> showReasonDialog()
            R.id.iv_down_source,
            R.id.et_source -> showSourceDialog()
            R.id.iv_down_choose,
            R.id.et_choose -> showPaymentDialog()
            R.id.tv_confirm -> {
                // 校验选择后创建交易或进入表单页
                if (selectedReason == null) {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.text_please_select_reason_for_transfer))
                    return
                }
                if (selectedSource == null) {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.text_please_select_source_of_funds))
                    return
                }
                if (selectedPaymentMethod == null) {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.text_please_choose_payment))
                    return
                }

                // The card check depends on which loader filled the picker. With cardType "1" a
                // card type must be picked; with "2" a saved card must be picked, whose key became
                // cardId. With "0", for example when a method's card list came back empty, no card
                // is required.
                if(cardType == "1" && selectedCard == null) {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.text_please_choose_card_type))
                    return
                }

                if(cardType == "2" && cardId == null) {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.text_please_choose_card_type))
                    return
                }
                
                // Any gotoTag other than 1 or 2 leaves confirm without effect once validation
                // passes.
                when (gotoTag) {
                    // Passes the picked card's value, which is its type name, along with the keys
                    // rather than the labels of the source and reason. The ids come from the
                    // intent extras, and the transaction observer handles the result.
                    1 -> {
                        // 直接调用创建交易接口
                        // Create transaction
                        viewModel.createTransaction(
                            selectedCard?.value,
                            selectedSource!!.key,
                            selectedReason!!.key,
                            beneficiaryId,  // BENEFICIARY_ID from intent
                            calculationsId,  // CALCULATIONS_ID from intent
                            selectedPaymentMethod!!.paymentMethodId,
                            cardId,
                            true,
                            transactionId
                        )
                    }

                    // Forwards the whole selection to the form screen. Card, promotion and cardId
                    // are added only when present, so the receiver must treat them as optional.
                    2 -> {
                        val intent =
                            Intent(this@MyChoiceActivity, IntegratedFormActivity::class.java)
                        intent.putExtra("productId", productId)
                        intent.putExtra("data_to", country)
                        intent.putExtra("calculate", calculateBean)
                        intent.putExtra("beneficiary", beneficiary)
                        intent.putExtra("reason", selectedReason)
                        intent.putExtra("funds", selectedSource)
                        intent.putExtra("payment", selectedPaymentMethod)
                        intent.putExtra("productName", productName)

                        if(selectedCard != null) {
                            intent.putExtra("card", selectedCard)
                        }

                        if (!promotion.isNullOrEmpty()) {
                            intent.putExtra("promotion", promotion)
                        }

                        if (!cardId.isNullOrEmpty()) {
                            intent.putExtra("cardId", cardId)
                        }
                        
                        startActivity(intent)
                    }
                }
            }
        }
    }

    // Closes the shared bottom dialog from its close icon.
    fun historyOnClick(view: View) {
        when (view.id) {
            R.id.iv_close -> BottomDialogBuilder.dialog.dismiss()
        }
    }

    override fun onViewModelBound() {
        super.onViewModelBound()

        // Only the first product is used, for both payment methods and transfer reasons, so the
        // list must be non-null and non-empty.
        viewModel.products.observe(this) { list ->
            paymentMethods = list!![0].paymentMethods
            paymentAdapter!!.setNewData(paymentMethods)
            // 加载转账原因
            loadTransferReasons(list)
        }

        // Replaces the sources reference along with the adapter data, so later picks index into
        // the loaded list.
        viewModel.fundsSheetLive.observe(this) {
            sources = it
            sourceAdapter!!.setNewData(sources)
        }

        // Accepted card types for the chosen method are shown as a card-type picker.
        viewModel.paymentMethod.observe(this) {
            showCardTypes(it!!.acceptedCardTypes)
        }

        // Saved cards are kept in cardList and turned into picker entries.
        viewModel.cards.observe(this) {
            // 获取到卡
            cardList = it!!.cardItemList
            showCardOptions(it.cardItemList)
        }

        viewModel.transaction
            .observe(this) {
                // A non-empty redirectUrl opens the payment web page. Otherwise a non-empty
                // transactionId opens the results screen in "now" mode, and transactionId must be
                // non-null in that case.
                val redirectUrl = it!!.redirectUrl
                if (!redirectUrl.isNullOrEmpty()) {
                    // Start remit Webview
                    RemitWebActivity.start(
                        mContext, WebParamsBuilder.getInstance()
                            .setTitle(StringUtils2.getString(R.string.text_title_pay_successfully_info))
                            .setLoadUrl(it.redirectUrl)
                    )
                } else {
                    if (it.transactionId!!.isNotEmpty()) {
                        // 跳转支付结果页面
                        ResultsDisplayActivity.start(this, it.transactionId, "now")
                    }
                }
            }

        // 接受外部事件通知关闭所有页面
        LiveBus.getInstance().with("remit_close_all_send_money_page", Int::class.java)
            .observe(this, {
                    // Any Int posted under this bus key closes this screen, whatever its value.
                    finish()
            })

        // A successful modify re-checks the confirm colour.
        viewModel.modifySucceeded.observe(this, {
            updateConfirmButton()
        })
    }

    // Removes the card row along with all card entries and selections. It runs on each
    // payment-method pick before new cards are requested, and the caller resets cardType.
    fun clearCardSelection(){
        payMentCardView.removeAllViews()
        payMentCardView.visibility = View.GONE
        cardSheets.clear()
        selectedCard = null
        cardId = null
        view
    }

    // Inflates a row into payMentCardView and labels it with the saved-card texts. A tap opens the
    // card dialog when cardSheets has entries and shows a no-card toast otherwise; the entries are
    // then filled from the list.
    fun showCardOptions(list: List<CardItemBean.Card>?) {
        payMentCardView.visibility = View.VISIBLE
        viewSheet = View.inflate(this@MyChoiceActivity, R.layout.choose_card_item, null)
        payMentCardView.addView(viewSheet)

        viewSheet!!.findViewById<TextView>(R.id.tv_choose_new_one).text =
            StringUtils2.getString(R.string.text_accepted_card_types_t)
        viewSheet!!.findViewById<TextView>(R.id.et_choose_new_one).hint =
            StringUtils2.getString(R.string.text_accepted_card_hint_types_t)
        // Both the row and its field open the picker, so a tap anywhere on the row works.
        viewSheet!!.setOnClickListener {
            if (cardSheets.size == 0) {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.text_not_card))
            } else {
                showCardDialog()
            }
        }
        viewSheet!!.findViewById<TextView>(R.id.et_choose_new_one).setOnClickListener {
            if (cardSheets.size == 0) {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.text_not_card))
            } else {
                showCardDialog()
            }
        }
        addCardItems(list, viewSheet)
    }

    // 加载详细卡
    fun addCardItems(list: List<CardItemBean.Card>?, b: View?) {
        // Maps each saved card to an entry: key is cardId, value is cardType, and lastDigits is
        // kept for the label. The list must be non-null.
        for (i in list!!.indices) {
            val bean = ComSheetBean()
            bean.key = list[i].cardId
            bean.value = list[i].cardType
            bean.lastDigits = list[i].lastDigits
            cardSheets.add(bean)
        }
        // A new adapter is created over cardSheets each time, replacing the one showCardDialog
        // would attach.
        cardAdapter =
            CommFiltererAdapter(true, R.layout.adapter_status_filterer, cardSheets)
        cardAdapter!!.setOnItemClickListener { adapter, _, position ->
            val item = adapter.data[position] as ComSheetBean
            // 保存用户的选择
            selectedCard = item
            // A saved-card pick sets cardId, which confirm requires when cardType is "2". It
            // labels the row as type plus last digits; for example, value Debit and lastDigits
            // 4242 show as Debit-4242.
            cardId = selectedCard!!.key
            // 显示到页面
            b!!.findViewById<TextView>(R.id.et_choose_new_one)!!.text =
                (selectedCard!!.value + "-" + selectedCard!!.lastDigits)
            BottomDialogBuilder.dialog.dismiss()
            updateConfirmButton()
        }
        // cardType becomes "2" only when at least one entry exists. With none, confirm needs no
        // card.
        if (cardSheets.size > 0) {
            cardType = "2"
        }
    }

    // Uses the same row layout as showCardOptions but with the accepted-card-types texts, and its
    // entries are plain type names.
    fun showCardTypes(ss: Array<String>?) {
        payMentCardView.visibility = View.VISIBLE
        viewSheet = View.inflate(this@MyChoiceActivity, R.layout.choose_card_item, null)
        payMentCardView.addView(viewSheet)

        viewSheet!!.findViewById<TextView>(R.id.tv_choose_new_one).text =
            StringUtils2.getString(R.string.text_accepted_card_types)
        viewSheet!!.findViewById<TextView>(R.id.et_choose_new_one).hint =
            StringUtils2.getString(R.string.text_accepted_card_hint_types)
        viewSheet!!.setOnClickListener {
            if (cardSheets.size == 0) {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.text_not_card))
            } else {
                showCardDialog()
            }
        }
        viewSheet!!.findViewById<TextView>(R.id.et_choose_new_one).setOnClickListener {
            if (cardSheets.size == 0) {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.text_not_card))
            } else {
                showCardDialog()
            }
        }
        addCardTypeItems(ss, viewSheet)
    }

    // 加载卡类型
    fun addCardTypeItems(ss: Array<String>?, b: View?) {
        // 加载卡类型
        for (i in ss!!.indices) {
            // Type entries carry only a value, so picking one sets selectedCard but leaves cardId
            // null.
            val bean = ComSheetBean()
            bean.value = ss[i]
            cardSheets.add(bean)
        }
        cardAdapter =
            CommFiltererAdapter(false, R.layout.adapter_status_filterer, cardSheets)
        cardAdapter!!.setOnItemClickListener { adapter, _, position ->
            val item = adapter.data[position] as ComSheetBean
            // 保存用户的选择
            selectedCard = item
            // 显示到页面
            b!!.findViewById<TextView>(R.id.et_choose_new_one)!!.text =
                (selectedCard!!.value)
            BottomDialogBuilder.dialog.dismiss()
            updateConfirmButton()
        }
        // With at least one entry, confirm requires selectedCard.
        if (cardSheets.size > 0) {
            cardType = "1"
        }
    }

    private var cardType:String = "0"

    // Each reason is an array whose index 0 becomes the key passed to createTransaction and whose
    // index 1 becomes the shown label. Entries are appended to reasons, the list the reason
    // adapter was built on.
    private fun loadTransferReasons(list: List<ProductBean>?) {
        val transferReasons =
            list!![0].transferReasons!!
        for (strings in transferReasons) {
            val bean = ComSheetBean()
            bean.key = strings!![0]
            bean.value = strings[1]
            reasons.add(bean)
        }
        reasonAdapter!!.setNewData(reasons)
    }

    // Lists whatever the last card loader placed in cardSheets.
    private fun showCardDialog() {
        showDialogWithTitle(R.string.text_accepted_card_types)
        val dialog = BottomDialogBuilder.dialog
        val rcl = dialog.findViewById<RecyclerView>(R.id.rcl_dialog_item)
        rcl.adapter = cardAdapter
    }

    private fun showReasonDialog() {
        showDialogWithTitle(R.string.text_select_reason_for_transfer)
        val dialog = BottomDialogBuilder.dialog
        val rcl = dialog.findViewById<RecyclerView>(R.id.rcl_dialog_item)
        rcl.adapter = reasonAdapter
    }

    private fun showSourceDialog() {
        showDialogWithTitle(R.string.text_select_source_of_funds)
        val dialog = BottomDialogBuilder.dialog
        val rcl = dialog.findViewById<RecyclerView>(R.id.rcl_dialog_item)
        rcl.adapter = sourceAdapter
    }

    private fun showPaymentDialog() {
        showDialogWithTitle(R.string.text_choose_payment)
        val dialog = BottomDialogBuilder.dialog
        val rcl = dialog.findViewById<RecyclerView>(R.id.rcl_dialog_item)
        rcl.adapter = paymentAdapter
    }

    // Dismisses any open picker and builds a fresh dialog from dialog_status_filrer_item. It gives
    // the dialog's list a vertical layout manager and sets the title; the caller then attaches its
    // adapter to that same rcl_dialog_item list.
    private fun showDialogWithTitle(resId: Int) {
        BottomDialogBuilder.dialog?.dismiss()
        val context = this@MyChoiceActivity
        BottomDialogBuilder(context)
            .setLayoutRes(R.layout.dialog_status_filrer_item)
            .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .showDialog()
        val dialog = BottomDialogBuilder.dialog
        val rcl = dialog.findViewById<RecyclerView>(R.id.rcl_dialog_item)
        rcl.layoutManager = LinearLayoutManager(this@MyChoiceActivity, RecyclerView.VERTICAL, false)
        val title = BottomDialogBuilder.dialog.findViewById<TextView>(R.id.textView)
        title.text = StringUtils2.getString(resId)
    }

    /** 原因、资金来源和支付方式都已选择时将Confirm button置为绿色 */
    private fun updateConfirmButton() {
        // Only turns the button green and has no path here that restores its earlier colour. It
        // ignores the card checks, which are applied at confirm time.
        if (selectedReason == null) return
        if (selectedSource == null) return
        if (selectedPaymentMethod == null) return

        // 高亮Confirm按钮
        tv_confirm.setBackgroundColor(resources.getColor(R.color.watch_color_green))
    }
}
