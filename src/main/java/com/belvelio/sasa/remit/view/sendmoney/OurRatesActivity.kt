/*
 * Shows a transfer quote for the destination country and amount passed in the launching intent,
 * and lets the user pick a delivery product and apply a promo code before choosing a recipient.
 * Data flows through view model LiveData observers registered in onViewModelBound: picking a
 * product asks for its details, the details trigger a calculation, and the calculation triggers a
 * trade calculation whose id is stored back into the current quote. A promo result only overrides
 * the displayed figures; the base quote stays in calculate so removing the promo can restore it.
 * The products observer writes into productAdapter, which initView creates, so that adapter must
 * exist before any product list arrives.
 */
package com.belvelio.sasa.remit.view.sendmoney

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvelio.sasa.common.dialog.BottomDialogBuilder
import com.belvelio.sasa.common.mvvm.event.LiveBus
import com.belvelio.sasa.common.user.RemitPrefs
import com.belvelio.sasa.common.user.UserCookies
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.util.ToastUtil
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.CalculateBean
import com.belvelio.sasa.remit.model.CountryBean
import com.belvelio.sasa.remit.model.Fieldbean
import com.belvelio.sasa.remit.model.ProductBean
import com.belvelio.sasa.remit.model.RemitCache
import com.belvelio.sasa.remit.util.AmountFormatter
import com.belvelio.sasa.remit.view.aboutme.RemitLoginActivity
import com.belvelio.sasa.remit.view.adapter.ProductFiltererAdapter
import com.belvelio.sasa.remit.view.base.BaseRemitActivity
import com.belvelio.sasa.remit.view.base.provider.ViewModelLazy
import com.belvelio.sasa.remit.viewmodel.SendMoneyViewModel

class OurRatesActivity : BaseRemitActivity() {
    /**
     * Built on first access through getViewModel and tied to this activity's view model store, so
     * all observers and requests share one instance.
     */
    private val viewModel: Lazy<SendMoneyViewModel> =
        ViewModelLazy(this, SendMoneyViewModel::class, { viewModelStore }, { defaultViewModelProviderFactory })
    private var country: CountryBean = CountryBean()
    /**
     * Starts as an empty list so initView can copy it into the adapter before any product list has
     * arrived; later replaced by each products emission.
     */
    private var products: List<ProductBean>? = ArrayList()
    /**
     * Read from the intent and forwarded unchanged to generateCalculate.
     */
    private var receive: Boolean? = false
    /**
     * Read once when the activity is constructed and sent with every view model request.
     */
    private var mobileCode: String = UserCookies.getUserInfo().mobileCode
    private var countryCode: String = ""
    private var countryId: String = ""
    private var fields: List<Fieldbean> = ArrayList()

    private var amount: String? = null

    private lateinit var productAdapter: ProductFiltererAdapter

    /**
     * Set only by the product dialog's item click; the later quote and navigation steps
     * dereference it with !!.
     */
    var selectedProduct: ProductBean? = null
    /**
     * Assigned only together with selectedProduct, so a non-empty value means a product has been
     * picked.
     */
    private var productId: String? = null

    /**
     * Base quote from the latest calculate emission; its calculationsId is filled in later by the
     * tradeCalculate observer.
     */
    private var calculate: CalculateBean? = null
    /**
     * Non-null only while a promo is applied; cleared when a new base quote arrives or the promo
     * is removed.
     */
    private var promoCalculate: CalculateBean? = null

    /**
     * Taken from the first product detail entry and passed on to the recipient screen.
     */
    private var acceptedRecipientTypes: Array<String>? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_ourrates
    }

    override fun initView() {
        setTitleText(StringUtils2.getString(R.string.text_title_our_rates))

        amount = intent?.getStringExtra("amount")
        // The cast is to a non-null type, so starting this screen without a CountryBean under
        // "data_to" throws here.
        country = intent?.getSerializableExtra("data_to") as CountryBean
        receive = intent?.getBooleanExtra("receive", false)

        // Without a stored token the sending side is the literal "ZA" with the user's countryId;
        // with a token both come from the stored prefs.
        if (RemitPrefs.getInstance().getToken().isNullOrEmpty()) {
            countryCode = "ZA"
            countryId = UserCookies.getUserInfo().countryId
        } else {
            countryCode = RemitPrefs.getInstance().getCountryCode()
            countryId = RemitPrefs.getInstance().getCountryId()
        }

        // 获取产品列表数据
        getViewModel().fetchProduct(true, "", countryCode, country.countryCode, mobileCode)

        // Takes a copy of the current list; the products observer later replaces the adapter data
        // with setNewData.
        productAdapter = ProductFiltererAdapter(R.layout.adapter_status_filterer, ArrayList(products!!))

        // Handles a pick in the method dialog: records the product, shows its name, closes the
        // shared dialog, shows the two info lines only when their values are non-null, then
        // requests that product's details.
        productAdapter.setOnItemClickListener { adapter, _, i ->
            selectedProduct = adapter.data[i] as ProductBean
            findViewById<TextView>(R.id.et_select_method).setText(selectedProduct!!.productName)
            // Closes the dialog that showMethodDialog opened through the builder's shared dialog
            // reference.
            BottomDialogBuilder.dialog.dismiss()

            productId = selectedProduct!!.productId

            findViewById<TextView>(R.id.tvcashGuaranteed).text = selectedProduct!!.cashGuaranteed
            findViewById<TextView>(R.id.tv_info_01).text = selectedProduct!!.pickTips

            if (selectedProduct!!.cashGuaranteed != null) {
                findViewById<TextView>(R.id.tvcashGuaranteed).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tvcashGuaranteed).visibility = View.GONE
            }

            if (selectedProduct!!.pickTips != null) {
                findViewById<TextView>(R.id.tv_info_01).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tv_info_01).visibility = View.GONE
            }

            // Passing false with the chosen productId starts the chain that ends in the calculate
            // and tradeCalculate observers.
            getViewModel().fetchProduct(
                false,
                productId,
                countryCode,
                country.countryCode,
                mobileCode
            )

        }


        // Fills the format string with the user's own country name and then the destination
        // country name, in that order.
        val tvDirectionTxt =
            String.format(
                StringUtils2.getString(R.string.text_our_rates_info)!!,
                UserCookies.getUserInfo().countryName,
                country.countryName
            )

        findViewById<TextView>(R.id.tv_direction).text = tvDirectionTxt

        // Logged-out users see a login label on the continue button; goToChooseRecipient sends
        // them to login.
        if (RemitPrefs.getInstance().getToken().isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_choose_recipient).text =
                StringUtils2.getString(R.string.text_title_login)
        }
    }

    override fun onViewModelBound() {
        super.onViewModelBound()
        // Replacing the adapter data also refreshes the list inside an open method dialog, since
        // both use the same adapter.
        getViewModel().products.observe(this) {
            products = it
            productAdapter.setNewData(products)
        }

        // Empty or null results are ignored; otherwise the quote uses the first entry's first
        // sending and receiving currency, and needs amount and selectedProduct to be set.
        getViewModel().otherProducts.observe(this) { otherProducts ->
            if (!otherProducts.isNullOrEmpty()) {//试算
                acceptedRecipientTypes = otherProducts[0].acceptedRecipientTypes

                fields = getViewModel().toFieldList(otherProducts!!)

                getViewModel().generateCalculate(
                    mobileCode, receive,
                    amount!!.toDouble(),
                    selectedProduct!!.productId,
                    countryId,
                    otherProducts[0].sendingCurrencies!![0],
                    country.countryId,
                    otherProducts[0].receivingCurrencies!![0]
                )
            }
        }

        // Each new base quote drops any applied promo, unlocks the promo field and resets its
        // label to apply before showing the new figures.
        getViewModel().calculate.observe(this) { calculateEntity ->
            calculate = calculateEntity
            promoCalculate = null
            findViewById<TextView>(R.id.applyTv).text =
                StringUtils2.getString(R.string.remittace_code_promte_apply)
            findViewById<EditText>(R.id.et_select_promotion).isEnabled = true

            findViewById<TextView>(R.id.payAmountTv).text =
                AmountFormatter.formatAmount("${calculateEntity.amountToPay}") + " " + calculateEntity.sendingCurrencyCode


            // For example sending code A, receiving code B and rate 2.5 display as "1 A = 2.5 B".
            findViewById<TextView>(R.id.exchange_rate_Tv).text =
                "1 ${calculateEntity.sendingCurrencyCode} = ${calculateEntity.rate} ${calculateEntity.receivingCurrencyCode}"

            findViewById<TextView>(R.id.transfer_fees_Tv).text =
                "${calculateEntity.fees} ${calculateEntity.sendingCurrencyCode}"

            findViewById<TextView>(R.id.beneficiary_receives_Tv).text =
                AmountFormatter.formatAmount("${calculateEntity.recipientAmount}") + " " + calculateEntity.receivingCurrencyCode

            val tvLabelTxt =
                String.format(
                    StringUtils2.getString(R.string.text_title_delevery_rate_info)!!,
                    "1 ${calculateEntity.sendingCurrencyCode} = ${calculateEntity.rate} ${calculateEntity.receivingCurrencyCode}"
                )
            findViewById<TextView>(R.id.tv_current_rate).text = tvLabelTxt
            findViewById<TextView>(R.id.tv_current_rate).visibility = View.VISIBLE

            // The minimum is shown in the sending currency and converted by multiplying by rate;
            // for example a minimum of 100 at rate 2.5 shows 100 and 250 in the receiving
            // currency.
            val tvLabelError =
                String.format(
                    StringUtils2.getString(R.string.text_title_delevery_rate_limit_info)!!,
                    "${calculateEntity.sendingCurrencyCode} ${AmountFormatter.roundToTwoDecimals("${calculateEntity.sendingMinLimit}")}",
                    "${calculateEntity.receivingCurrencyCode} ${AmountFormatter.roundToTwoDecimals("${calculateEntity.sendingMinLimit!! * calculateEntity.rate!!}")}",
                )
            findViewById<TextView>(R.id.tv_promotion_error).text = tvLabelError
            findViewById<TextView>(R.id.tv_promotion_error).visibility = View.VISIBLE


            // The button is enabled only after a quote has been shown.
            updateRecipientButton(true)

            // The trade calculation is keyed by calculateId; its result supplies the
            // calculationsId that submitPromoCode later sends.
            getViewModel().generateTradeCalculation(mobileCode, calculate!!.calculateId)
        }

        // A null result leaves calculate's existing calculationsId unchanged.
        getViewModel().tradeCalculate.observe(this) { otherCalculate ->
            if (otherCalculate != null) {
                //试算正常
                calculate!!.calculationsId = otherCalculate.calculationsId
            }
        }

        getViewModel().modifySucceeded.observe(this) { }

        // Shows promo figures but takes the currency codes from the base quote, then locks the
        // code field and turns the button into remove.
        getViewModel().promoCalculate.observe(this) { promoCalculateEntity ->
            promoCalculate = promoCalculateEntity

            findViewById<TextView>(R.id.payAmountTv).text =
                AmountFormatter.formatAmount("${promoCalculateEntity.amountToPay}") + " " + calculate!!.sendingCurrencyCode


            findViewById<TextView>(R.id.transfer_fees_Tv).text =
                "${promoCalculateEntity.fees}" + " " + calculate!!.sendingCurrencyCode

            findViewById<TextView>(R.id.beneficiary_receives_Tv).text =
                AmountFormatter.formatAmount("${promoCalculateEntity.recipientAmount}") + " " + calculate!!.receivingCurrencyCode

            findViewById<TextView>(R.id.applyTv).text =
                StringUtils2.getString(R.string.remittace_code_promte_remove)

            findViewById<EditText>(R.id.et_select_promotion).isEnabled = false

            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.common_ctrl_done))

        }

        // Any post of this bus event finishes this screen, whatever the value.
        LiveBus.get()
            .with("remit_close_all_send_money_page", Int::class.java)
            .observe(this, Observer {
                this.finish()
            })
    }

    fun ratesOnclick(v: View) {
        when (v.id) {
            R.id.tv_choose_recipient -> {
                goToChooseRecipient(calculate)
            }

            R.id.iv_down_method, R.id.et_select_method -> {
                showMethodDialog()
            }

            R.id.applyTv -> {
                // The button label is the only record of which mode is active: the apply string
                // means apply, anything else means remove.
                val isApply = findViewById<TextView>(R.id.applyTv).text == StringUtils2.getString(R.string.remittace_code_promte_apply)

                if (isApply) {
                    val code = findViewById<EditText>(R.id.et_select_promotion).text

                    // An empty code is ignored without any message.
                    if (code.isEmpty()) {
                        return
                    }

                    // A promo can only be applied on top of an existing base quote.
                    if (calculate == null) {
                        ToastUtil.showCustomToastText(StringUtils2.getString(R.string.text_select_delivery_method))
                        return
                    }

                    getViewModel().submitPromoCode(calculate!!.calculationsId, "$code")
                } else {
                    // Removing restores the base figures from calculate, clears and unlocks the
                    // field and drops promoCalculate.
                    findViewById<TextView>(R.id.payAmountTv).text =
                        AmountFormatter.formatAmount("${calculate!!.amountToPay}") + " " + calculate!!.sendingCurrencyCode

                    findViewById<TextView>(R.id.transfer_fees_Tv).text =
                        "${calculate!!.fees}" + " " + calculate!!.sendingCurrencyCode

                    findViewById<TextView>(R.id.beneficiary_receives_Tv).text =
                        (AmountFormatter.formatAmount("${calculate!!.recipientAmount}")) + " " + calculate!!.receivingCurrencyCode

                    findViewById<TextView>(R.id.applyTv).text =
                        StringUtils2.getString(R.string.remittace_code_promte_remove)

                    findViewById<EditText>(R.id.et_select_promotion).setText("")
                    findViewById<EditText>(R.id.et_select_promotion).isEnabled = true

                    // The label finishes as apply, so the next tap applies a code again.
                    findViewById<TextView>(R.id.applyTv).text =
                        StringUtils2.getString(R.string.remittace_code_promte_apply)

                    promoCalculate = null

                    // Recomputed from the selected product, as in the dialog click handler.
                    findViewById<TextView>(R.id.tvcashGuaranteed).visibility =
                        if (selectedProduct?.cashGuaranteed != null) View.VISIBLE else View.GONE
                    findViewById<TextView>(R.id.tv_info_01).visibility =
                        if (selectedProduct?.pickTips != null) View.VISIBLE else View.GONE

                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.common_ctrl_done))
                }

            }
        }
    }

    /**
     * Checks run in order, with the first failure returning early: stored token, then chosen
     * product, then quote.
     */
    private fun goToChooseRecipient(calculate: CalculateBean?) {
        if (RemitPrefs.getInstance().getToken().isNullOrEmpty()) {
            // Cached remittance data is cleared before the login screen opens.
            RemitCache.clearAll()
            openActivity(RemitLoginActivity::class.java)
            return
        }
        if (productId.isNullOrEmpty()) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.text_select_delivery_method))
            return
        }
        if (calculate == null) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.text_select_delivery_method))
            return
        }

        // Any non-empty text in the promo field is passed on as "promotion".
        val code = findViewById<EditText>(R.id.et_select_promotion).text.toString()

        val data = Intent(this, ChooseRecipientActivity::class.java)
        data.putExtra("countryData", country)
        data.putExtra("productId", productId)
        data.putExtra("calculate", calculate)

        // The promo quote is attached only while a promo is applied, alongside the base quote
        // under "calculate".
        if (promoCalculate != null) {
            data.putExtra("proCalculate", promoCalculate!!)
        }

        // Safe to dereference because productId, checked above, is set only together with
        // selectedProduct.
        data.putExtra("productName", selectedProduct!!.productName)
        data.putExtra("acceptedRecipientTypes", acceptedRecipientTypes)

        if (code.isNotEmpty()) {
            data.putExtra("promotion", code)
        }

        startActivity(data)
    }

    /**
     * The shared dialog is only reachable after showDialog, so the lookups below must follow it;
     * the list shows the same adapter the click handler reads from.
     */
    private fun showMethodDialog() {
        BottomDialogBuilder(this).setLayoutRes(R.layout.dialog_status_filrer_item).setWidth(-1)
            .showDialog()
        val view: RecyclerView = BottomDialogBuilder.dialog.findViewById(R.id.rcl_dialog_item)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL

        view.layoutManager = layoutManager

        view.adapter = productAdapter

        val dialogTittle: TextView = BottomDialogBuilder.dialog.findViewById(R.id.textView)

        dialogTittle.text = StringUtils2.getString(R.string.text_select_delivery_method)

    }

    /**
     * Switches the button's background colour together with its enabled state; in the code here it
     * is called only with true.
     */
    private fun updateRecipientButton(isEnabled: Boolean) {
        if (isEnabled) {
            findViewById<TextView>(R.id.tv_choose_recipient).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.text_color_gray21
                )
            )
        } else {
            findViewById<TextView>(R.id.tv_choose_recipient).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.text_color_gray15
                )
            )
        }

        findViewById<TextView>(R.id.tv_choose_recipient).isEnabled = isEnabled

        // Reapplies the login label for logged-out users whenever the button state changes.
        if (RemitPrefs.getInstance().getToken().isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_choose_recipient).text =
                StringUtils2.getString(R.string.text_title_login)
        }
    }

    /**
     * Closes the shared bottom dialog when its close icon is tapped.
     */
    fun historyOnClick(v: View) {
        if (v.id == R.id.iv_close) {
            BottomDialogBuilder.dialog.dismiss()
        }
    }

    private fun getViewModel(): SendMoneyViewModel {
        return viewModel.value
    }
}
