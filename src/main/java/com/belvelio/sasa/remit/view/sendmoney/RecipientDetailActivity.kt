/*
 * Activity for adding, viewing or editing a money-transfer recipient, built as a list of form rows
 * backed by one shared fieldList. initView reads the intent extras and shows a single country row.
 * Choosing a country (request 1001) resets the list to a country row and a delivery-method row,
 * then fetches products. Choosing a product from the dialog drops any dynamic rows and fetches
 * product settings, whose fields are filtered, appended, and then refilled from the beneficiary
 * detail by reflection. The confirm button sends the adapter's attributeMap through
 * modifyBeneficiary, and the outcome arrives through the LiveData wired up in onViewModelBound.
 */
package com.belvelio.sasa.remit.view.sendmoney

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.belvelio.sasa.common.dialog.BaseWindowDialog
import com.belvelio.sasa.common.mvvm.event.LiveBus
import com.belvelio.sasa.common.user.CookiesSP
import com.belvelio.sasa.common.user.RemitSp
import com.belvelio.sasa.common.util.LogUtils
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.util.ToastUtil
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.BeneficiaryDetailBean
import com.belvelio.sasa.remit.model.CalculateBean
import com.belvelio.sasa.remit.model.CommKeyBean
import com.belvelio.sasa.remit.model.CountryBean
import com.belvelio.sasa.remit.model.Fieldbean
import com.belvelio.sasa.remit.model.ProductBean
import com.belvelio.sasa.remit.view.adapter.ProductFiltererAdapter
import com.belvelio.sasa.remit.view.base.BaseRemitActivity
import com.belvelio.sasa.remit.view.base.provider.viewModels
import com.belvelio.sasa.remit.viewmodel.SendMoneyViewModel
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import kotlinx.android.synthetic.main.activity_add_recipient.*

/**
 * 添加/编辑收款人详情页。
 *
 * 流程：选择国家 → 选择配送方式 → 动态加载字段 → 保存。
 */
class RecipientDetailActivity : BaseRemitActivity() {

    // Performs every network fetch and save; results come back only through the LiveData observed
    // in onViewModelBound.
    private val viewModel by viewModels<SendMoneyViewModel>()

    // Renders fieldList; its attributeMap collects the values sent on confirm and its requiredMap
    // marks which keys must be non-empty.
    private lateinit var detailAdapter: RecipientDetailAdapter
    private lateinit var filterAdapter: ProductFiltererAdapter
    // Rows by position: 0 is the country row, 1 the delivery-method row, 2 onwards the product's
    // dynamic fields. The adapter is given this same list object, so edits here show up after a
    // notify call.
    private val fieldList = ArrayList<Fieldbean>()
    // Unfiltered fields from the latest fieldsLive emission; addRecipientFields picks from it.
    private val allFieldDatas = ArrayList<Fieldbean>()

    // Sender-side country, filled in initView from RemitSp or cookies; the destination country is
    // held separately in countryBean.
    private var countryCode: String = ""
    private var countryId: String = ""
    // Destination country, from the data_to extra or from ChooseCountryActivity; its countryCode
    // and areaCode drive the product and settings fetches.
    private var countryBean: CountryBean = CountryBean()
    // Delivery methods for the destination, replaced on each products emission and shown through
    // filterAdapter.
    private var products: List<ProductBean>? = ArrayList()
    var selectedProduct: ProductBean? = null
    private var productId: String? = null
    private var productName: String? = ""
    private var acceptedRecipientTypes: Array<String>? = null
    private var acceptedTypes: String = "P,E"
    // When true, clicks on rows 0–2 and on products are ignored, so the country and delivery
    // method stay fixed.
    var isModify: Boolean? = false
        private set
    private var promotion: String? = null
    private var calculateBean: CalculateBean? = null
    private var beneficiaryId: String? = ""
    private var beneficiaryDetail: BeneficiaryDetailBean? = null
    // A value of 1 makes the beneficiary-detail observer rewrite the country row from the fetched
    // detail.
    private var fromType: Int? = 0

    override fun getLayoutResId(): Int = R.layout.activity_add_recipient

    // Extras must be read before the adapter is built, because updateCountryCode below uses the
    // countryBean taken from data_to.
    override fun initView() {
        setTitleText(StringUtils2.getString(R.string.text_title_add_recipient))
        if (intent.hasExtra("acceptedRecipientTypes")) {
            acceptedRecipientTypes = intent.getSerializableExtra("acceptedRecipientTypes") as Array<String>
            acceptedRecipientTypes?.let {
                for (i in it.indices) {
                    acceptedTypes = it[i] + ","
                }
            }
        }
        if (intent.hasExtra("fromType")) {
            fromType = intent.getIntExtra("fromType", 0)
        }
        if (intent.hasExtra("modify")) {
            isModify = intent.getBooleanExtra("modify", false)
        }
        if (intent.hasExtra("productId")) {
            productId = intent.getStringExtra("productId")
        }
        if (intent.hasExtra("productName")) {
            productName = intent.getStringExtra("productName")
        }
        if (intent.hasExtra("data_to")) {
            countryBean = intent.getSerializableExtra("data_to") as CountryBean
        }
        // Without a login token the sender country code is fixed to ZA and its id comes from
        // cookies; with a token both come from RemitSp.
        if (RemitSp.getInstance().token.isNullOrEmpty()) {
            countryCode = "ZA"
            countryId = CookiesSP.getCookies().countryId
        } else {
            countryCode = RemitSp.getInstance().countryCode
            countryId = RemitSp.getInstance().countryId
        }
        if (intent.hasExtra("promotion")) {
            promotion = intent.getStringExtra("promotion")
        }
        // Whether this is set decides, after a successful save, between continuing to
        // MyChoiceActivity and finishing.
        intent.getSerializableExtra("calculate")?.let {
            calculateBean = it as CalculateBean
        }
        // A beneficiary id switches the title to the details view, and further down it triggers
        // fetchBeneficiaryDetail.
        if (intent.hasExtra("beneficiaryId")) {
            beneficiaryId = intent.getStringExtra("beneficiaryId")
            setTitleText(StringUtils2.getString(R.string.text_title_recipient_details))
        }

        // The country row is the only row until a country result or a product selection adds more.
        fieldList.add(createCountryField())

        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        rcl_view.layoutManager = linearLayoutManager
        detailAdapter = RecipientDetailAdapter(R.layout.recipient_content_item_layout, fieldList)
        rcl_view.adapter = detailAdapter
        detailAdapter.updateCountryCode(countryBean.areaCode)
        detailAdapter.setListener(object : RecipientDetailAdapter.OnFieldActionListener {
            // Every edit restarts the 2-second debounced confirm check.
            override fun onSelectionChanged() {
                scheduleConfirmCheck()
            }

            override fun onFieldClicked(position: Int) {
                when (position) {
                    0 -> {
                        if (isModify!!) return
                        // Request code 1001 is the one onActivityResult waits for.
                        val intent = Intent(mContext, ChooseCountryActivity::class.java)
                        intent.putExtra("data_to", countryBean)
                        startActivityForResult(intent, 1001)
                    }

                    1 -> {
                        if (isModify!!) return
                        showDeliveryDialog()
                    }

                    2 -> {
                        if (isModify!!) return
                    }
                }
            }

            // For an option with prepopulate data, this scans its swift_code map for keys that
            // contain "{" and parses each as CommKeyBean JSON. When a parsed id equals the chosen
            // id, the mapped value is copied into the first row labelled "SWIFT code" and into
            // attributeMap. For example, choosing id 7 with a key whose JSON id is 7 and whose
            // mapped value is V sets that row's text to V.
            override fun onOptionSelected(position: Int, id: String, fieldbean: Fieldbean?) {
                val prepopulate = fieldbean!!.prepopulate
                prepopulate?.let {
                    // Requires prepopulate to have a swift_code entry; the !! throws when it is
                    // absent.
                    val commonKeyList: LinkedTreeMap<String, String?> = it["swift_code"]!!
                    for (key in commonKeyList.keys) {
                        if (key.contains("{")) {
                            val bean = Gson().fromJson(key, CommKeyBean::class.java)
                            if (bean != null && id == bean.id) {
                                for (j in fieldList.indices) {
                                    val fieldbean = fieldList[j]
                                    if ("${fieldbean.label}".equals("SWIFT code", ignoreCase = true)) {
                                        fieldList[j].text = commonKeyList[key]
                                        detailAdapter.attributeMap!!["swift_code"] = commonKeyList[key]!!
                                        detailAdapter.notifyItemChanged(j)
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })
        // Starts from a copy of the current products; the products observer later replaces its
        // data.
        filterAdapter = ProductFiltererAdapter(R.layout.adapter_status_filterer, ArrayList(products!!))
        filterAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (isModify!!) return
                selectedProduct = adapter.data[position] as ProductBean
                fieldList[1].text = selectedProduct!!.productName
                detailAdapter.notifyItemChanged(1)
                // Rows from index 2 onwards belong to the previous product. Clearing them leaves
                // country and delivery method in place for the fields that this fetch will append.
                if (fieldList.size > 2) {
                    fieldList.subList(2, fieldList.size).clear()
                }
                detailAdapter.notifyDataSetChanged()
                // Closes the dialog opened by showDeliveryDialog, which is reached through
                // BaseWindowDialog's static dialog reference.
                BaseWindowDialog.dialog.dismiss()
                productId = selectedProduct!!.productId
                // The result arrives through fieldsLive, which then calls addRecipientFields.
                viewModel.fetchProductSettings(productId, countryCode, countryBean.countryCode, "")
            }
        })

        if (!beneficiaryId!!.isNullOrEmpty()) {
            viewModel.fetchBeneficiaryDetail(beneficiaryId)
        }
        tv_confirm.setBackgroundColor(mContext.getResources().getColor(R.color.watch_color_green))
    }

    /**
     * 根据筛选字段动态追加引用字段。
     */
    private fun addRecipientFields(paymentType: String) {
        // A "P" payment type takes the e-list string as the exclusion list; any other value takes
        // the p-list. An item is appended unless that string contains its key wrapped in commas,
        // so key k is skipped when ",k," appears.
        val distinctTypes: String = if (paymentType == "P") {
            StringUtils2.getString(R.string.accepted_recipient_field_content_e)
        } else {
            StringUtils2.getString(R.string.accepted_recipient_field_content_p)
        }
        StringUtils2.getString(R.string.accepted_recipient_field_content_comm)
        // Rows are appended after the rows already present; the product click trims the list to
        // two rows before the fetch that leads here.
        for (i in allFieldDatas.indices) {
            val item = allFieldDatas[i]
            if (!distinctTypes.contains("," + item.toSeverKey + ",")) {
                fieldList.add(item)
            }
        }
        detailAdapter.notifyDataSetChanged()
        // The detail may arrive before the fields, so it is refilled here once the matching rows
        // exist.
        if (beneficiaryDetail != null) {
            fillBeneficiaryFields(beneficiaryDetail!!)
        }
    }

    // The country row is neither required nor a selection row; clicks on it open the country
    // chooser.
    private fun createCountryField(): Fieldbean {
        val bzCurrencies = Fieldbean()
        bzCurrencies.allow_null = false
        bzCurrencies.required = false
        bzCurrencies.label = StringUtils2.getString(R.string.recipient_add_cuntry_choose)
        bzCurrencies.help_text = StringUtils2.getString(R.string.recipient_add_cuntry_hint_choose)
        bzCurrencies.toSelect = false
        return bzCurrencies
    }

    // A country result resets the list to two rows and requests products for the sender and
    // destination country codes.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // Requires a non-null result intent that carries a CountryBean under data_return.
            val countryBean = data!!.getSerializableExtra("data_return") as CountryBean?
            this.countryBean = countryBean!!
            fieldList[0].text = this.countryBean.countryName
            if (fieldList.size > 1) {
                fieldList.subList(1, fieldList.size).clear()
            }
            fieldList.add(createDeliveryMethodField())
            detailAdapter.setNewData(fieldList)
            detailAdapter.notifyDataSetChanged()
            detailAdapter.setCountryCode(countryBean.areaCode)
            viewModel.fetchProduct(true, "", this.countryCode, this.countryBean.countryCode, "")
        }
    }

    // The delivery-method row is required and marked as a selection row; a click on position 1
    // opens the product dialog.
    private fun createDeliveryMethodField(): Fieldbean {
        val bzCurrencies = Fieldbean()
        bzCurrencies.allow_null = false
        bzCurrencies.required = true
        bzCurrencies.label = StringUtils2.getString(R.string.text_select_delivery_method_title)
        bzCurrencies.help_text = StringUtils2.getString(R.string.text_select_delivery_method)
        bzCurrencies.toSelect = true
        return bzCurrencies
    }

    override fun onViewModelBound() {
        super.onViewModelBound()
        viewModel.products.observe(this) {
            products = it
            filterAdapter.setNewData(products)
        }
        // Each emission replaces allFieldDatas and always filters with the "P" payment type.
        viewModel.fieldsLive.observe(this) {
            allFieldDatas.clear()
            allFieldDatas.addAll(it)
            addRecipientFields("P")
        }
        // With a calculation present, the flow goes on to MyChoiceActivity and this screen stays
        // open. Otherwise a toast is shown, the screen finishes and remit_add_p_success is posted
        // on LiveBus.
        viewModel.modifySucceeded.observe(this) {
            if (it) {
                if (calculateBean != null) {
                    openMyChoice()
                } else {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.text_title_modify_recipient_successfully))
                    finish()
                    LiveBus.getInstance().post("remit_add_p_success", 1)
                }
            }
        }
        // The detail is kept for addRecipientFields to use when fields arrive; only fromType 1
        // also refreshes the country.
        viewModel.beneficiaryDetail.observe(this) {
            beneficiaryDetail = it
            if (fromType != null && fromType == 1) {
                refreshCountry(beneficiaryDetail!!.countryId)
            }
        }
        viewModel.productsLive.observe(this) {
            // The adapter's area code is taken from the first product, and only when the list is
            // non-empty.
            if (it.isNotEmpty()) detailAdapter.updateCountryCode(it[0].areaCode)
        }
    }

    /**
     * 更新字段国家信息。
     */
    private fun refreshCountry(countryID: String) {
        if (fieldList.isNotEmpty()) {
            fieldList[0].text = beneficiaryDetail!!.countryName
            detailAdapter.notifyDataSetChanged()
        }
        viewModel.fetchCountryList(countryID)
    }

    /**
     * 弹出配送方式选择对话框。
     */
    fun showDeliveryDialog() {
        // The lookups below depend on showDialog having set the static BaseWindowDialog.dialog.
        BaseWindowDialog(this).setLayoutRes(R.layout.dialog_status_filrer_item).setWidth(ViewGroup.LayoutParams.MATCH_PARENT).showDialog()
        BaseWindowDialog.dialog.findViewById<RecyclerView>(R.id.rcl_dialog_item).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        BaseWindowDialog.dialog.findViewById<RecyclerView>(R.id.rcl_dialog_item).adapter = filterAdapter
        BaseWindowDialog.dialog.findViewById<TextView>(R.id.textView).text = StringUtils2.getString(R.string.text_select_delivery_method)
    }

    // Sends the adapter's own attributeMap, so profileId and mobileCode stay in that map after the
    // call.
    fun recOnclick(v: View) {
        when (v.id) {
            R.id.tv_confirm -> {
                val value = detailAdapter.attributeMap!!
                value["profileId"] = beneficiaryId!!
                value["mobileCode"] = CookiesSP.getCookies().mobileCode
                LogUtils.logFormattedWithTag("forEach", "--json--${Gson().toJson(value)}")
                viewModel.modifyBeneficiary(value)
            }
        }
    }

    // Returns true when any entry with an empty value has its key mapped to true in
    // requiredFieldsMap. The loop does not stop early. For example, {name:"", city:""} with
    // {name:true, city:false} returns true and, when showToat is set, shows one toast for name.
    private fun hasEmptyRequired(resultMap: HashMap<String, String>?, requiredFieldsMap: HashMap<String, Boolean>, showToat: Boolean): Boolean {
        var emptyRequired = false
        resultMap!!.forEach {
            if (it.value.isEmpty()) {
                if (requiredFieldsMap.containsKey(it.key) && requiredFieldsMap[it.key]!!) {
                    if (showToat) ToastUtil.showCustomToastText("Please input " + it.key)
                    emptyRequired = true
                }
            }
            LogUtils.logFormattedWithTag("forEach", "--key--${it.key}---value--${it.value}")
        }
        return emptyRequired
    }

    // Passes the product, destination, calculation and beneficiary on with GOTO_TAG 2; promotion
    // is added only when non-empty.
    private fun openMyChoice() {
        val intent = Intent(this, MyChoiceActivity::class.java)
        intent.putExtra("productId", productId)
        intent.putExtra("data_to", countryBean)
        intent.putExtra("calculate", calculateBean)
        intent.putExtra("beneficiary", beneficiaryDetail)
        intent.putExtra("productName", productName)
        intent.putExtra("GOTO_TAG", 2)
        if (!promotion.isNullOrEmpty()) {
            intent.putExtra("promotion", promotion)
        }
        startActivity(intent)
    }

    /**
     * 通过反射把收款人详情回填到同名字段及提交参数中。
     */
    @Throws(Exception::class)
    fun fillBeneficiaryFields(beneficiary: BeneficiaryDetailBean) {
        val clazz = beneficiary.javaClass
        val fields = clazz.declaredFields
        for (field in fields) {
            field.setAccessible(true)
            val value = field[beneficiary]
            value?.let {
                for (i in fieldList.indices) {
                    val fieldbean = fieldList[i]
                    // A row with a null toSeverKey becomes the text "null" here, so it matches
                    // only field names containing "null".
                    if (field.name.contains("${fieldbean.toSeverKey}")) {
                        when {
                            field.name.equals("mobile", ignoreCase = true) -> {
                                if (!beneficiary.mobile.isNullOrEmpty()) {
                                    if (TextUtils.equals("mobile", fieldList[i].toSeverKey)) {
                                        // With two or more entries the second is shown and
                                        // submitted; otherwise the first is.
                                        if (beneficiary.mobile!!.size > 1) {
                                            fieldList[i].text = beneficiary.mobile!![1]
                                            detailAdapter.attributeMap!!["mobile"] = "" + beneficiary.mobile!![1]
                                        } else {
                                            fieldList[i].text = beneficiary.mobile!![0]
                                            detailAdapter.attributeMap!!["mobile"] = "" + beneficiary.mobile!![0]
                                        }
                                    }
                                }
                            }

                            field.name.equals("mobile_money_msisdn", ignoreCase = true) -> {
                                if (!beneficiary.mobile_money_msisdn.isNullOrEmpty()) {
                                    if (TextUtils.equals("mobile_money_msisdn", fieldList[i].toSeverKey)) {
                                        if (beneficiary.mobile_money_msisdn!!.size > 1) {
                                            // For the MSISDN, the first of two or more entries
                                            // goes to setMobileCode and the second becomes the row
                                            // value.
                                            detailAdapter.setMobileCode(beneficiary.mobile_money_msisdn!![0])
                                            fieldList[i].text = beneficiary.mobile_money_msisdn!![1]
                                            detailAdapter.attributeMap!!["mobile_money_msisdn"] = "" + beneficiary.mobile_money_msisdn!![1]
                                        } else {
                                            fieldList[i].text = beneficiary.mobile_money_msisdn!![0]
                                            detailAdapter.attributeMap!!["mobile_money_msisdn"] = "" + beneficiary.mobile_money_msisdn!![0]
                                        }
                                    }
                                }
                            }

                            field.name.equals("relationship_text", ignoreCase = true) -> {
                                if (!beneficiary.relationship_text.isNullOrEmpty()) {
                                    // Sets only the displayed text; the submitted relationship
                                    // value comes from the relationship branch below.
                                    fieldList[i].text = field[beneficiary]!!.toString()
                                }
                            }
                            field.name.equals("mobile_money_provider_text", ignoreCase = true) -> {
                                if (!beneficiary.mobile_money_provider_text.isNullOrEmpty()) {
                                    if (TextUtils.equals("mobile_money_provider", fieldList[i].toSeverKey)) {
                                        fieldList[i].text = field[beneficiary]!!.toString()
                                    }
                                }
                            }

                            field.name.equals("relationship", ignoreCase = true) -> {
                                if (!beneficiary.relationship.isNullOrEmpty()) {
                                    if (TextUtils.equals("relationship", fieldList[i].toSeverKey)) {
                                        // Sets only the submitted value, leaving the row text to
                                        // the relationship_text branch.
                                        detailAdapter.attributeMap!!["relationship"] = field[beneficiary]!!.toString()
                                    }
                                }
                            }

                            field.name.equals("mobile_money_provider", ignoreCase = true) -> {
                                if (!beneficiary.mobile_money_provider.isNullOrEmpty()) {
                                    if (TextUtils.equals("mobile_money_provider", fieldList[i].toSeverKey)) {
                                        detailAdapter.attributeMap!!["mobile_money_provider"] = field[beneficiary]!!.toString()
                                    }
                                }
                            }

                            else -> {
                                // Other fields set both the row text and attributeMap, keyed by
                                // the bean's field name rather than the row's toSeverKey.
                                fieldList[i].text = field[beneficiary]!!.toString()
                                detailAdapter.attributeMap!![field.name] = field[beneficiary]!!.toString()
                            }
                        }
                        LogUtils.logFormattedWithTag("traceLLLLLLL", "属性名:${field.name} 属性值:${field[beneficiary]}--------${fieldbean.toSeverKey}")
                    }
                }
            }
        }
        // One full refresh after all rows are updated, in place of per-row notifications.
        detailAdapter.notifyDataSetChanged()
    }

    private val checkMessage = 1
    private val checkDelay = 2000
    // A no-argument Handler uses the looper of the thread that builds the activity and processes
    // the delayed check message there.
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == checkMessage) {
                if (!hasEmptyRequired(detailAdapter.attributeMap, detailAdapter.requiredMap!!, false)) {
                    tv_confirm.setBackgroundColor(mContext.getResources().getColor(R.color.watch_color_green))
                } else {
                    tv_confirm.setBackgroundColor(mContext.getResources().getColor(R.color.watch_color_green))
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending check so that it cannot touch views after the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    // Debounces checks: a pending message is replaced, so only the last edit within 2000 ms runs.
    // Edits at 0 ms and 1500 ms give a single check at 3500 ms.
    fun scheduleConfirmCheck() {
        if (handler.hasMessages(checkMessage)) handler.removeMessages(checkMessage)
        handler.sendEmptyMessageDelayed(checkMessage, checkDelay.toLong())
    }
}
