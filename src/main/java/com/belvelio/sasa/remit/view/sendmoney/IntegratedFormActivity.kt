/*
 * Shows a review screen for a money transfer and creates the transaction from it. initView reads
 * the beneficiary, funds source, reason, payment method, calculation and optional card from intent
 * extras, takes the sender profile from RemitCache, fills the text views, and asks the view model
 * to recalculate. When RemitPrefs version is 2, it hides the declaration, sender, recipient and
 * several detail rows, and shows a single proceed button. The pay buttons route through onPay,
 * which records payMode before calling createTransaction. onViewModelBound turns the transaction
 * result into either a results screen or a web page, and fills the reason and BOP category rows
 * when transaction details arrive.
 */
package com.belvelio.sasa.remit.view.sendmoney

import android.annotation.SuppressLint
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.belvelio.sasa.common.activity.WebParamsBuilder
import com.belvelio.sasa.common.dialog.DialogHelper
import com.belvelio.sasa.common.mvvm.event.LiveBus
import com.belvelio.sasa.common.user.RemitPrefs
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.util.ToastUtil
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.BeneficiaryDetailBean
import com.belvelio.sasa.remit.model.CalculateBean
import com.belvelio.sasa.remit.model.ComSheetBean
import com.belvelio.sasa.remit.model.CountryBean
import com.belvelio.sasa.remit.model.ProductBean
import com.belvelio.sasa.remit.model.ProfileInfoBean
import com.belvelio.sasa.remit.model.RemitCache
import com.belvelio.sasa.remit.util.AmountFormatter
import com.belvelio.sasa.remit.view.base.BaseRemitActivity
import com.belvelio.sasa.remit.view.base.provider.viewModels
import com.belvelio.sasa.remit.viewmodel.SendMoneyViewModel

class IntegratedFormActivity : BaseRemitActivity() {

    private var beneficiary: BeneficiaryDetailBean? = null
    /**
     * Set only when the cardId extra is present, and passed to createTransaction for both pay-now
     * and pay-later requests.
     */
    private var cardId: String?= null

    private var promotion: String? = null
    private var productId: String? = null
    private val viewModel: SendMoneyViewModel by viewModels()

    private var reason: ComSheetBean? = null
    private var funds: ComSheetBean? = null

    private var paymentMethod: ProductBean.PaymentMethod? = null
    private var productName :String?=""

    private var card: ComSheetBean? = null
    /**
     * Read from RemitCache under this key, with a new ProfileInfoBean given as the fallback; the
     * cast throws if something else is cached there.
     */
    private val profile = RemitCache.cacheValueOrPut("PROFILE_DATA_CACHE", ProfileInfoBean()) as ProfileInfoBean
    private var country: CountryBean?= CountryBean()
    private var calculation: CalculateBean? = null
    /**
     * Holds "now" or "later". It is written just before each createTransaction call, so the
     * transaction observer passes ResultsDisplayActivity the mode of the most recent request.
     */
    var payMode = "now"
        private set

    override fun getLayoutResId(): Int {
        return R.layout.activity_integrated_form_layout
    }

    @SuppressLint("all")
    override fun initView() {
        // This title can be replaced later in this method by the version 2 remittance title.
        setTitle(StringUtils2.getString(R.string.text_integrate_form_title))

        productId = intent?.getStringExtra("productId")
        // Each cast throws ClassCastException if an extra of this name holds a different type; a
        // missing extra leaves the field at its initial value.
        intent?.getSerializableExtra("data_to")?.let { country = it as CountryBean }
        intent?.getSerializableExtra("calculate")?.let { calculation = it as CalculateBean }
        if (intent.hasExtra("promotion")) {
            promotion = intent?.getStringExtra("promotion")
        }

        intent?.getSerializableExtra("beneficiary")?.let { beneficiary = it as BeneficiaryDetailBean }
        intent?.getSerializableExtra("reason")?.let { reason = it as ComSheetBean }
        intent?.getSerializableExtra("funds")?.let { funds = it as ComSheetBean }
        intent?.getSerializableExtra("payment")?.let { paymentMethod = it as ProductBean.PaymentMethod }

        if (intent.hasExtra("card")) {
            intent?.getSerializableExtra("card")?.let { card = it as ComSheetBean }
        }

        if (intent.hasExtra("cardId")) {
            cardId = intent?.getStringExtra("cardId")
        }
        if (intent.hasExtra("productName")) {
            productName = intent?.getStringExtra("productName")
        }


        // The !! operators make funds, payment, calculation and beneficiary required extras: if
        // any is missing, opening the screen throws NullPointerException.
        findViewById<TextView>(R.id.sourceTv).text = funds!!.value
        findViewById<TextView>(R.id.paymentMethodTv).text = paymentMethod!!.paymentName
        findViewById<TextView>(R.id.sendingCurrencyTv).text = calculation!!.sendingCurrencyFullName
        findViewById<TextView>(R.id.text_receivingTv).text = calculation!!.receivingCurrencyFullName

        findViewById<TextView>(R.id.amount_to_payTv).text =
            AmountFormatter.roundToTwoDecimals(calculation!!.amountToPay.toString())+ " "+calculation!!.sendingCurrencyCode
        findViewById<TextView>(R.id.text_beneficiary_receivesTv).text = AmountFormatter.roundToTwoDecimals(calculation!!.recipientAmount.toString())+" "+
                calculation!!.receivingCurrencyCode
        // Shows the inverse of rate, expressed as the sending amount per receiving unit; for
        // example, a rate of 20.0 gives 1.0 / 20.0 = 0.05, shown as "1 <receiving code> = 0.05
        // <sending code>".
        findViewById<TextView>(R.id.text_rateTv).text =
            "1 ${calculation!!.receivingCurrencyCode} = ${AmountFormatter.roundToTwoDecimals(("" + 1.0 / calculation!!.rate!!))} ${calculation!!.sendingCurrencyCode}"
        findViewById<TextView>(R.id.text_feesTv).text =
            AmountFormatter.roundToTwoDecimals(calculation!!.fees.toString()) +" "+ calculation!!.sendingCurrencyCode
        // A VAT of exactly "0.00" is shown as it stands; any other value goes through the
        // two-decimal rounding first.
        findViewById<TextView>(R.id.text_vatTv).text = (if (calculation!!.vat == "0.00") calculation!!.vat.toString() else
            AmountFormatter.roundToTwoDecimals(calculation!!.vat.toString())) +" "+calculation!!.sendingCurrencyCode
        findViewById<TextView>(R.id.full_namTv).text = beneficiary!!.name

        findViewById<TextView>(R.id.countTv).text = beneficiary!!.countryName
        findViewById<TextView>(R.id.pickUpPointTv).text = productName

        // This version 2 check, and the two below it, test the same preference; together they
        // collapse the form to a short remittance summary.
        if (RemitPrefs.getInstance().version==2){
            findViewById<View>(R.id.declaration_item).visibility=View.GONE
            findViewById<TextView>(R.id.tv_text_transaction_details_title).visibility=View.VISIBLE
            setTitle(StringUtils2.getString(R.string.text_title_remittance))
        }

        // First and last name are joined with a hyphen, not a space.
        findViewById<TextView>(R.id.senderfull_namTv).text = "${profile.firstName}-${profile.lastName}"
        findViewById<TextView>(R.id.userCodeTv01).text = profile.userCode
        findViewById<TextView>(R.id.text_sendercountry_Tv).text = RemitPrefs.getInstance().countryName
        findViewById<TextView>(R.id.text_postcode_Tv).text = profile.postcode
        findViewById<TextView>(R.id.text_Addressline01_Tv).text = profile.addressLine1
        findViewById<TextView>(R.id.text_Addressline02_Tv).text = profile.addressLine2
        findViewById<TextView>(R.id.senderCityTv).text = profile.city
        findViewById<TextView>(R.id.senderprovinceTv).text = profile.county
        findViewById<TextView>(R.id.text_idno_Tv).text = profile.profileId

        // reasonTv and text_bop_categoryTv are never set from the reason extra; they are filled
        // only by the transactionDetailLive observer in onViewModelBound.
        viewModel.recalculate(calculation!!.calculationsId, paymentMethod!!.paymentMethodId)

        if (RemitPrefs.getInstance().version==2){
            findViewById<TextView>(R.id.tv_pay_later).visibility=View.GONE
            findViewById<LinearLayout>(R.id.bt0).visibility=View.GONE
            findViewById<TextView>(R.id.tv_pay_proceed).visibility=View.VISIBLE
        }

        if (RemitPrefs.getInstance().version==2){
            findViewById<TextView>(R.id.text_vatTextTv).visibility=View.GONE
            findViewById<TextView>(R.id.text_vatTv).visibility=View.GONE
            findViewById<TextView>(R.id.text_bop_categoryTextTv).visibility=View.GONE
            findViewById<TextView>(R.id.text_bop_categoryTv).visibility=View.GONE
            findViewById<TextView>(R.id.reasonTextTv).visibility=View.GONE
            findViewById<TextView>(R.id.reasonTv).visibility=View.GONE
            findViewById<TextView>(R.id.sourceTextTv).visibility=View.GONE
            findViewById<TextView>(R.id.sourceTv).visibility=View.GONE
            findViewById<TextView>(R.id.pickUpPointTextTv).visibility=View.GONE
            findViewById<TextView>(R.id.pickUpPointTv).visibility=View.GONE
            findViewById<TextView>(R.id.paymentMethodTextTv).visibility=View.GONE
            findViewById<TextView>(R.id.paymentMethodTv).visibility=View.GONE
            findViewById<View>(R.id.sender_item).visibility=View.GONE
            findViewById<View>(R.id.recipient_item).visibility=View.GONE

        }

    }

    /**
     * Dispatches by the clicked view's id; proceed and pay now share submitPayment, while pay
     * later builds its own request.
     */
    fun onPay(view: View) {
        when (view.id) {
            R.id.tv_pay_later -> {
                // The declaration checkbox must be ticked unless version is 2, where the
                // declaration is hidden and the check is skipped.
                val b = findViewById<CheckBox>(R.id.checkBox_agree).isChecked
                if (!b) {
                    if (RemitPrefs.getInstance().version!=2) {
                        ToastUtil.showCustomToastText(StringUtils2.getString(R.string.please_declaration_agree_with))
                        return
                    }
                }
                // A pay-later request sends no card value and no payment method id, but it still
                // sends funds, reason, beneficiary, calculation id and cardId.
                payMode = "later"
                viewModel.createTransaction(
                    null,
                    funds!!.key,
                    reason!!.key,
                    beneficiary!!.id,
                    calculation!!.calculationsId,
                    null,
                    cardId,
                    false,
                    null
                )

            }
            R.id.tv_pay_proceed -> {
                submitPayment()
            }
            R.id.tv_pay_now -> {
                submitPayment()
            }
        }
    }

    /**
     * Pay-now path: the same declaration rule as pay later, then a request that carries the card
     * value and the payment method id.
     */
    fun submitPayment(){
        val b = findViewById<CheckBox>(R.id.checkBox_agree).isChecked
        if (!b) {
            if (RemitPrefs.getInstance().version!=2){
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.please_declaration_agree_with))
                return
            }
        }
        // Null when no card extra was given; createTransaction then receives null as the card
        // value.
        val credit = card?.value
        payMode = "now"
        viewModel.createTransaction(
            credit,
            funds!!.key,
            reason!!.key,
            beneficiary!!.id,
            calculation!!.calculationsId,
            paymentMethod!!.paymentMethodId,
            cardId,
            false,
            null
        )

    }

    override fun onViewModelBound() {
        super.onViewModelBound()
        // An empty or null redirectUrl together with a non-empty transactionId opens the results
        // screen. A non-empty redirectUrl opens the web page instead. An empty id with no redirect
        // does nothing, and a null id throws.
        viewModel.transaction.observe(this) {
            if (it!!.redirectUrl.isNullOrEmpty()){
                if (it.transactionId!!.isNotEmpty()){
                    ResultsDisplayActivity.start(this@IntegratedFormActivity,
                        it.transactionId,payMode)
                }
            }else{
                // The web page gets the pay-successfully title and loads the redirect URL returned
                // with the transaction.
                val builder = WebParamsBuilder.getInstance().setTitle(StringUtils2.getString(
                    R.string.text_title_pay_successfully_info)).setLoadUrl(it.redirectUrl)
                RemitWebActivity.start(mContext, builder)
            }
        }

        // Listens on the shared bus for a send-money outcome code; only the value 1 shows the
        // payment-not-received dialog, and other values are ignored.
        LiveBus.get().with("remit_bus_send_money_success_or_error", Int::class.java)
            .observe(this) {
                if (it == 1) {
                    DialogHelper.showDialog(
                        this,
                        0,
                        StringUtils2.getString(R.string.text_send_money_payment_not_received_title),
                        StringUtils2.getString(R.string.text_send_money_payment_not_received_error_content),
                        "Ok",
                        null,
                        object : DialogHelper.OkCancelCallback {
                            // Both dialog callbacks are empty, so pressing Ok or cancel runs no
                            // further code here.
                            override fun onOk() {
                            }

                            override fun onCancel() {
                            }
                        })
                }
            }
        // The !! throws if the view model posts null; these rows are hidden in version 2 but are
        // still filled.
        viewModel.transactionDetailLive.observe(this){
            findViewById<TextView>(R.id.reasonTv).text = it!!.bopCategoryName
            findViewById<TextView>(R.id.text_bop_categoryTv).text = it.bopCategory
        }

    }
}
