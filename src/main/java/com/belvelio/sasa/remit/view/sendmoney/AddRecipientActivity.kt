/*
 * Builds the add-or-edit recipient form as a RecyclerView of Fieldbean rows: row 0 picks the
 * destination country, row 1 picks the delivery product, and the product's own fields are appended
 * after them. Picking a country reloads products through SendMoneyViewModel. Picking a product
 * fetches its field settings, and the fieldsLive observer appends those rows through
 * populateFields and refills any loaded beneficiary. recOnclick sends the adapter's attributeMap,
 * merged with extraParams and the country data, to create or modify the beneficiary. Each value
 * change restarts a two-second Handler message that recolours the confirm button by whether
 * required fields are filled.
 */
package com.belvelio.sasa.remit.view.sendmoney

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.belvelio.sasa.common.dialog.BottomDialogBuilder
import com.belvelio.sasa.common.mvvm.event.LiveBus
import com.belvelio.sasa.common.user.RemitPrefs
import com.belvelio.sasa.common.user.UserCookies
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

/**
 * Rows 0 and 1 of datas are the fixed country and delivery-method selectors; every later row comes
 * from the current product's field settings, so those rows are cut off whenever either choice
 * changes.
 */
class AddRecipientActivity : BaseRemitActivity() {
    private var recipientAdapter: RecipientFiledAdapter? = null
    private var productFiltererAdapter: ProductFiltererAdapter? = null
    private var product: ProductBean? = null
    /**
     * Stays null until a product is picked or passed in the intent, and a new country resets it to
     * null; recOnclick does nothing while it is null.
     */
    private var productId: String? = null
    fun setProduct(product: ProductBean?) {
        this.product = product
    }

    fun getProduct(): ProductBean? {
        return product
    }

    private var acceptedRecipientTypes: Array<String>? = null
    private var calculate: CalculateBean? = null
    private var beneficiary: BeneficiaryDetailBean? = null
    private val viewModelLazy = viewModels<SendMoneyViewModel>()
    private var countryCode = ""
    private var countryId = ""
    /**
     * The same list object backs recipientAdapter, so it is edited in place and followed by a
     * notify call rather than replaced.
     */
    private var datas = ArrayList<Fieldbean>()
    private var country = CountryBean()
    private var productList: List<ProductBean> = ArrayList<ProductBean>()
    /**
     * Holds the last field list emitted by fieldsLive; populateFields filters it into datas.
     */
    private var allFieldDatas = ArrayList<Fieldbean>()
    private var acceptedTypes = "P,E"
    fun getModify(): Boolean = modify

    /**
     * When true, the country and product come from the intent, and taps on rows 0 to 2 and on the
     * product dialog are ignored.
     */
    private var modify = false
    private var productName: String? = ""
    private var promotion: String? = null
    /**
     * A non-empty value means an existing recipient is being edited: its detail is fetched and
     * confirm sends modifyBeneficiary with profileId.
     */
    private var beneficiaryId: String? = ""
    override fun getLayoutResId(): Int {
        return R.layout.activity_add_recipient
    }

    /**
     * Values taken from the field settings rather than typed by the user, currently the id of the
     * country field's first option; merged into the submit parameters and cleared on a new
     * country.
     */
    private var extraParams: HashMap<String, String> = HashMap<String, String>()
    override fun initView() {
        setTitleText(StringUtils2.getString(R.string.text_title_add_recipient))
        if (intent.hasExtra("acceptedRecipientTypes")) {
            acceptedRecipientTypes =
                intent.getSerializableExtra("acceptedRecipientTypes") as Array<String>
            for (x in acceptedRecipientTypes!!.indices) {
                acceptedTypes = "${acceptedRecipientTypes!![x]},"
            }
        }
        if (intent.hasExtra("modify")) {
            modify = intent.getBooleanExtra("modify", false)
        }
        if (intent.hasExtra("productId")) {
            productId = intent.getStringExtra("productId")
        }
        if (intent.hasExtra("productName")) {
            productName = intent.getStringExtra("productName")
        }
        if (intent.hasExtra("data_to")) {
            country = intent.getSerializableExtra("data_to") as CountryBean
        }
        // Without a token, the user's own country code falls back to "ZA" and the id comes from
        // the cookie user info. countryCode is always passed ahead of the chosen destination's
        // country.countryCode in the product requests.
        if (RemitPrefs.getInstance().token.isNullOrEmpty()) {
            countryCode = "ZA"
            val userInfo = UserCookies.getUserInfo()
            countryId = userInfo.countryId
        } else {
            countryCode = RemitPrefs.getInstance().countryCode
            countryId = RemitPrefs.getInstance().countryId
        }
        if (intent.hasExtra("promotion")) {
            promotion = intent.getStringExtra("promotion")
        }
        // When a calculation is passed in, confirm reads "next" and a successful save opens
        // MyChoiceActivity instead of finishing.
        val calculateExtra = intent.getSerializableExtra("calculate")
        if (calculateExtra != null) {
            calculate = calculateExtra as CalculateBean
        }
        // An incoming beneficiaryId switches the title to recipient details and starts the confirm
        // button green.
        if (intent.hasExtra("beneficiaryId")) {
            beneficiaryId = intent.getStringExtra("beneficiaryId")
            setTitleText(StringUtils2.getString(R.string.text_title_recipient_details))
            val tvConfirm = findViewById<TextView>(R.id.tv_confirm)
            tvConfirm.setBackgroundColor(mContext!!.resources.getColor(R.color.watch_color_green))
        }
        // Row 0, the country selector, answered by onPositionSelected(0).
        val defCountryBean = Fieldbean()
        defCountryBean.allow_null = false
        defCountryBean.required = true
        defCountryBean.label = StringUtils2.getString(R.string.recipient_add_cuntry_choose)
        defCountryBean.help_text = StringUtils2.getString(R.string.recipient_add_cuntry_hint_choose)
        defCountryBean.toSelect = true
        datas.add(defCountryBean)
        if (calculate != null) {
            val tvConfirm = findViewById<TextView>(R.id.tv_confirm)
            tvConfirm.text = StringUtils2.getString(R.string.wallet_next)
        }
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rcl_view).layoutManager = manager
        recipientAdapter =
            RecipientFiledAdapter(R.layout.recipient_content_item_layout, datas)
        findViewById<RecyclerView>(R.id.rcl_view).adapter = recipientAdapter
        // The calling code follows the destination country here, on every country result, and from
        // the first entry of productsLive.
        recipientAdapter!!.updateCallingCode(country.areaCode)
        recipientAdapter!!.setItemActionListener(object : RecipientFiledAdapter.ItemActionListener {
            override fun onPositionSelected(position: Int) {
                // Position 0 opens ChooseCountryActivity with request code 1001, which
                // onActivityResult handles. Position 1 opens the product dialog. Position 2 does
                // nothing in either mode.
                when (position) {
                    0 -> {
                        if (modify) return
                        val countryIntent = Intent(
                            mContext,
                            ChooseCountryActivity::class.java
                        )
                        countryIntent.putExtra(
                            "data_to",
                            country
                        )
                        startActivityForResult(
                            countryIntent,
                            1001
                        )
                    }
                    1 -> {
                        if (modify) return
                        showMethodDialog()
                    }
                    2 -> if (modify) return
                    else -> {}
                }
            }

            override fun onBankSelected(
                position: Int,
                id: String?,
                fieldbean: Fieldbean?
            ) {
                // Finds, in the prepopulate "swift_code" map, the entry whose JSON key parses to a
                // CommKeyBean with the chosen bank id. Its value goes into the row labelled "SWIFT
                // code" (case-insensitive) and into attributeMap["swift_code"]. Example: bank id
                // "12" matches a key whose parsed id is "12".
                val prepopulate = fieldbean!!.prepopulate
                if (prepopulate != null) {
                    val map = prepopulate["swift_code"]
                    for ((key, value) in map!!) {
                        // Only keys that look like JSON are parsed; plain keys are skipped.
                        if (key.contains("{")) {
                            val commKeyBean =
                                Gson().fromJson(key, CommKeyBean::class.java)
                            if (commKeyBean != null && id == commKeyBean.id) {
                                for (i in datas.indices) {
                                    val beana = datas[i]
                                    if ("${beana.label}".equals("SWIFT code", true)) {
                                        datas[i].text = value
                                        val fieldValues =
                                            recipientAdapter!!.attributeMap!!
                                        // A null value is stored as an empty string so the map
                                        // holds no nulls.
                                        fieldValues["swift_code"] = value ?: ""
                                        recipientAdapter!!.notifyItemChanged(i)
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
            }

            override fun onValueChanged() {
                resetDelayedMessage()
            }
        })
        // Starts with a copy of the still-empty productList; the products observer later replaces
        // its data.
        productFiltererAdapter = ProductFiltererAdapter(R.layout.adapter_status_filterer, ArrayList(productList))
        productFiltererAdapter!!.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View?, position: Int ->
            if (modify) return@setOnItemClickListener
            // A product tap writes its name into row 1 and drops the rows from index 2 on, so the
            // previous product's fields vanish. It then closes the dialog and fetches settings,
            // whose result arrives in the fieldsLive observer.
            val bean = adapter.data[position] as ProductBean
            product = bean
            val field = datas[1]
            field.text = product!!.productName
            recipientAdapter!!.notifyItemChanged(1)
            if (datas.size > 2) {
                val index = 2 // 例如，从第index个元素开始删除
                datas.subList(index, datas.size).clear()
            }
            recipientAdapter!!.notifyDataSetChanged()
            BottomDialogBuilder.dialog.dismiss()
            productId = product!!.productId
            getViewModel().fetchProductSettings(
                productId,
                countryCode,
                country.countryCode,
                ""
            )
        }
        // Edit mode builds row 1 directly from the intent's productName and fetches settings for
        // the intent's productId, skipping the country and product pickers.
        if (modify) {
            datas[0].text = country.countryName
            val field = Fieldbean()
            field.allow_null = false
            field.required = true
            field.label =
                StringUtils2.getString(R.string.text_select_delivery_method_title)
            field.help_text =
                StringUtils2.getString(R.string.text_select_delivery_method)
            field.toSelect = true
            datas.add(field)
            datas[1].text = productName
            recipientAdapter!!.notifyDataSetChanged()
            getViewModel().fetchProductSettings(
                productId,
                countryCode,
                country.countryCode,
                ""
            )
        }
        // The detail request runs alongside the settings request. fillBeneficiary is called both
        // when the detail arrives and at the end of populateFields, so the fields are filled
        // whichever reply comes last.
        if (!beneficiaryId!!.isNullOrEmpty()) {
            getViewModel().fetchBeneficiaryDetail(beneficiaryId)
            val tvConfirm = findViewById<TextView>(R.id.tv_confirm)
            tvConfirm.text = StringUtils2.getString(R.string.wallet_next)
        }
    }

    /**
     * Appends product fields to datas without clearing it, so callers must first remove rows past
     * index 1. "P" selects the _e exclusion string, and any other type selects _p; the only caller
     * here passes "P".
     */
    private fun populateFields(beneficiaryType: String) {
        val acceptedRecipientFieldContent =
            StringUtils2.getString(
                if (beneficiaryType == "P") R.string.accepted_recipient_field_content_e else R.string.accepted_recipient_field_content_p
            )
        val acceptedRecipientFieldContentComm =
            StringUtils2.getString(R.string.accepted_recipient_field_content_comm)
        for (item1 in allFieldDatas) {
            // The key is wrapped in commas before the lookup, so the exclusion string needs commas
            // between keys and at both ends. Example: ",a,b," skips key b and keeps key c. The
            // country field never becomes a row.
            if (!acceptedRecipientFieldContent.contains(",${item1.toSeverKey},") && ("${item1.toSeverKey}" != "country")) {
                datas.add(item1)
            }
            // The country field contributes only its first option's JSON key id, stored in
            // extraParams.
            if (!TextUtils.isEmpty("${item1.toSeverKey}") && ("${item1.toSeverKey}" == "country")) {
                if (item1.dataList!!.size > 0) {
                    val bean = item1.dataList!![0]
                    if (bean.key!!.contains("{")) {
                        val commKeyBean = Gson().fromJson(bean.key, CommKeyBean::class.java)
                        if (commKeyBean != null) {
                            extraParams["country"] = commKeyBean.id!!
                        }

                    }
                }
            }
        }
        //填充更新
        recipientAdapter!!.notifyDataSetChanged()
        // Refills the new rows when the beneficiary detail arrived before the fields did.
        if (beneficiary != null) {
            fillBeneficiary(beneficiary!!)
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // A new country clears the product, extraParams and entered values, and cuts datas back to
        // row 0. It then appends a fresh delivery-method row and requests that country's products,
        // which refill the dialog through the products observer.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            val bean = data?.getSerializableExtra("data_return") as CountryBean
            country = bean
            product = null
            productId = null
            extraParams.clear()
            recipientAdapter!!.attributeMap?.clear()
            datas[0].text = country.countryName
            if (datas.size > 1) {
                val index = 1 // 例如，从第index个元素开始删除
                datas.subList(index, datas.size).clear()
            }
            val field = Fieldbean()
            field.allow_null = false
            field.required = true
            field.label =
                StringUtils2.getString(R.string.text_select_delivery_method_title)
            field.help_text =
                StringUtils2.getString(R.string.text_select_delivery_method)
            field.toSelect = true
            datas.add(field)

            recipientAdapter!!.setNewData(datas)
            recipientAdapter!!.notifyDataSetChanged()
            recipientAdapter!!.updateCallingCode(bean.areaCode)
            getViewModel().fetchProduct(
                true,
                "",
                countryCode,
                bean.countryCode,
                ""
            )
        }
    }

    /**
     * All LiveData observers are registered here, tied to this activity's lifecycle.
     */
    override fun onViewModelBound() {
        super.onViewModelBound()
        getViewModel().products.observe(this, Observer { list ->
            productList = list
            productFiltererAdapter!!.setNewData(productList)
        })
        // Each emission replaces the cached field list and appends rows for recipient type "P".
        getViewModel().fieldsLive.observe(this, Observer {
            allFieldDatas.clear()
            allFieldDatas.addAll(it)
            populateFields("P")
        })

        // Only a true value acts; a false one is ignored.
        getViewModel().modifySucceeded.observe(this, Observer {
            if (it) {
                if (calculate != null) {
                    startMyChoiceActivity()
                } else {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.text_title_add_recipient_successfully))
                    finish()
                    LiveBus.getInstance().post("remit_add_p_success", 1)
                }
            }
        }
        )

        // Keeps the created beneficiary so startMyChoiceActivity can forward it.
        getViewModel().createdBeneficiary.observe(this, Observer {
            beneficiary = it
            if (calculate != null) {
                startMyChoiceActivity()
            } else {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.text_title_add_recipient_successfully))
                finish()
                LiveBus.getInstance().post("remit_add_p_success", 1)
            }
        })

        // An empty list leaves the calling code unchanged.
        getViewModel().productsLive.observe(this) {
            if (!it.isEmpty()) {
                recipientAdapter!!.updateCallingCode(it[0].areaCode)
            }
        }
        getViewModel().beneficiaryDetail.observe(this) {
            beneficiary = it
            fillBeneficiary(beneficiary!!)
        }
    }

    /**
     * Reads the static BottomDialogBuilder.dialog to find its views, so these lookups must follow
     * showDialog(); a product tap dismisses the dialog through the same static.
     */
    fun showMethodDialog() {
        BottomDialogBuilder(this)
            .setLayoutRes(R.layout.dialog_status_filrer_item)
            .setWidth(-1)
            .showDialog()
        val matchDialog = BottomDialogBuilder.dialog
        val rclDialogItem =
            matchDialog.findViewById<RecyclerView>(R.id.rcl_dialog_item)
        rclDialogItem.layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL,
            false
        )
        rclDialogItem.adapter = productFiltererAdapter
        val dialogTitle = matchDialog.findViewById<TextView>(R.id.textView)
        dialogTitle.text = StringUtils2.getString(R.string.text_select_delivery_method)
    }

    /**
     * params is the adapter's own map, not a copy, so productId, country, mobileCode and the
     * extraParams entries remain in it after the submit. They are then included in later
     * required-field checks.
     */
    fun recOnclick(view: View) {
        if (view.id == R.id.tv_confirm) {
            if (productId == null) return
            val params = recipientAdapter!!.attributeMap!!
            params.putAll(extraParams)
            params["productId"] = productId!!
            // Set after putAll, so it overwrites any country id copied from extraParams.
            params["country"] = country.countryId!!
            params["mobileCode"] = country.areaCode!!
            LogUtils.logFormattedWithTag("forEach", "--json--" + Gson().toJson(params))
            // An empty beneficiaryId creates a new recipient; otherwise the id is sent as
            // profileId to modify it.
            if (beneficiaryId.isNullOrEmpty()) {
                getViewModel().createBeneficiary(params)
            } else {
                params["profileId"] = beneficiaryId!!
                getViewModel().modifyBeneficiary(params)
            }


        }
    }

    /**
     * Returns true when any entry of fieldValues is empty and its key maps to true in
     * requiredFields. Keys absent from fieldValues are never counted. Example: {name:"", city:"x"}
     * with name required gives true. With needToast, one toast is shown per missing key.
     */
    private fun hasMissingRequired(
        fieldValues: HashMap<String, String>?,
        requiredFields: HashMap<String, Boolean>,
        needToast: Boolean
    ): Boolean {
        var hasMissingRequired = false
        // A null fieldValues throws here.
        for ((key, value) in fieldValues!!) {
            if (value.isEmpty() && requiredFields.containsKey(key) && requiredFields[key]!!) {
                hasMissingRequired = true
                if (needToast) {
                    ToastUtil.showCustomToastText("Please input $key")
                }
            }
            Log.e("forEach", "--key--$key---value--$value")
        }
        return hasMissingRequired
    }

    private val MESSAGE_WHAT = 1
    /**
     * Delay in milliseconds between the last value change and the required-field check.
     */
    private val MESSAGE_DELAY = 2000L
    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch
     * views. It only recolours the confirm button and never shows toasts.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == MESSAGE_WHAT) {
                val fieldValues = recipientAdapter!!.attributeMap
                val requiredFields = recipientAdapter!!.requiredMap!!

                val hasMissingRequired =
                    hasMissingRequired(fieldValues, requiredFields, false)
                if (!hasMissingRequired) {
                    val tvConfirm = findViewById<TextView>(R.id.tv_confirm)
                    tvConfirm.setBackgroundColor(mContext!!.resources.getColor(R.color.watch_color_green))
                } else {
                    val tvConfirm = findViewById<TextView>(R.id.tv_confirm)
                    tvConfirm.setBackgroundColor(mContext!!.resources.getColor(R.color.text_color_gray15))
                }
            }
        }
    }

    /**
     * The view model is created on first access and then reused.
     */
    private fun getViewModel(): SendMoneyViewModel = viewModelLazy.value

    /**
     * Forwards the product id, destination country, calculation, beneficiary (created or loaded),
     * intent productName and GOTO_TAG 2. promotion is forwarded only when non-empty. This activity
     * stays open underneath.
     */
    private fun startMyChoiceActivity() {
        val intent = Intent(this, MyChoiceActivity::class.java)
        intent.putExtra("productId", productId)
        intent.putExtra("data_to", country)
        intent.putExtra("calculate", calculate)
        intent.putExtra("beneficiary", beneficiary)
        intent.putExtra("productName", productName)
        intent.putExtra("GOTO_TAG", 2)
        if (!promotion.isNullOrEmpty()) {
            intent.putExtra("promotion", promotion)
        }
        startActivity(intent)
    }

    /**
     * Uses reflection over BeneficiaryDetailBean's declared fields. A non-null field matches every
     * row whose toSeverKey is contained in the field name, so field "mobile_money_msisdn" also
     * matches a "mobile" row. The inner key checks stop that match from writing.
     */
    fun fillBeneficiary(beneficiary: BeneficiaryDetailBean) {
        val fields = beneficiary.javaClass.declaredFields
        for (field in fields) {

            // The backing fields of Kotlin properties are private, so reflection must make them
            // accessible before get.
            field.isAccessible = true
            val value = field.get(beneficiary)
            if (value != null) {
                for (i in datas.indices) {
                    val beana = datas[i]
                    if (field.name.contains("${beana.toSeverKey}")) {
                        if (field.name.equals("mobile", true)) {
                            if (beneficiary.mobile != null && !beneficiary.mobile!!.isEmpty()) {
                                if (TextUtils.equals("mobile", beana.toSeverKey)) {
                                    // With two or more numbers the second is shown and submitted
                                    // and the first is ignored; with one, that one is used.
                                    if (beneficiary.mobile!!.size > 1) {
                                        datas[i].text = beneficiary.mobile!!.get(1)
                                        val fieldValues = recipientAdapter!!.attributeMap!!
                                        fieldValues["mobile"] = "" + beneficiary.mobile!!.get(1)
                                    } else {
                                        datas[i].text = beneficiary.mobile!!.get(0)
                                        val fieldValues = recipientAdapter!!.attributeMap!!
                                        fieldValues["mobile"] = "" + beneficiary.mobile!!.get(0)
                                    }
                                }
                            }
                        } else if (field.name.equals("mobile_money_msisdn", true)) {

                            if (beneficiary.mobile_money_msisdn != null && !beneficiary.mobile_money_msisdn!!.isEmpty()) {
                                if (TextUtils.equals("mobile_money_msisdn", beana.toSeverKey)) {
                                    // With two entries, the first becomes the adapter's
                                    // mobileMoneyCode and the second is shown and submitted.
                                    if (beneficiary.mobile_money_msisdn!!.size > 1) {
                                        recipientAdapter!!.mobileMoneyCode =
                                            beneficiary.mobile_money_msisdn!![0]
                                        datas[i].text = beneficiary.mobile_money_msisdn!![1]
                                        val fieldValues = recipientAdapter!!.attributeMap!!
                                        fieldValues["mobile_money_msisdn"] =
                                            "" + beneficiary.mobile_money_msisdn!![1]
                                    } else {
                                        datas[i].text = beneficiary.mobile_money_msisdn!![0]
                                        val fieldValues = recipientAdapter!!.attributeMap!!
                                        fieldValues["mobile_money_msisdn"] =
                                            "" + beneficiary.mobile_money_msisdn!![0]
                                    }
                                }
                            }
                        } else if (field.name.equals("relationship_text", true)) {

                            // Text fields only set a row's visible text; the matching code fields
                            // below only set the submitted map value, keeping the label and code
                            // apart.
                            if (!beneficiary.relationship_text.isNullOrEmpty()) {
                                datas[i].text = field[beneficiary]!!.toString()
                            }

                        } else if (field.name.equals("mobile_money_provider_text", true)) {

                            if (!beneficiary.mobile_money_provider_text.isNullOrEmpty()) {
                                if (TextUtils.equals("mobile_money_provider", beana.toSeverKey)) {
                                    datas[i].text = field[beneficiary]!!.toString()
                                }
                            }

                        } else if (field.name.equals("relationship", true)) {

                            if (!beneficiary.relationship.isNullOrEmpty()) {
                                if (TextUtils.equals("relationship", beana.toSeverKey)) {
                                    val fieldValues = recipientAdapter!!.attributeMap!!
                                    fieldValues["relationship"] = field[beneficiary]!!.toString()
                                }
                            }

                        } else if (field.name.equals("mobile_money_provider", true)) {

                            if (!beneficiary.mobile_money_provider.isNullOrEmpty()) {
                                if (TextUtils.equals("mobile_money_provider", beana.toSeverKey)) {
                                    val fieldValues = recipientAdapter!!.attributeMap!!
                                    fieldValues["mobile_money_provider"] =
                                        field[beneficiary]!!.toString()
                                }
                            }

                        } else {
                            // The map key is the bean field name, which equals the row's
                            // toSeverKey only on an exact match.
                            datas[i].text = field[beneficiary]!!.toString()
                            val fieldValues = recipientAdapter!!.attributeMap!!
                            fieldValues[field.name] = field[beneficiary]!!.toString()
                        }
                        LogUtils.logFormattedWithTag(
                            "beneficiaryFill",
                            "属性名:${field.name} 属性值:${field[beneficiary]}--------${beana.toSeverKey}"
                        )
                    }
                }
            }
        }
        // One full refresh after all rows are written.
        recipientAdapter!!.notifyDataSetChanged()
    }

    /**
     * Debounces the check: the pending message is removed and re-sent, so the check runs 2 s after
     * the last change. Example: changes at 0 s and 1.5 s give one check at 3.5 s.
     */
    fun resetDelayedMessage() {
        if (handler.hasMessages(MESSAGE_WHAT)) {
            handler.removeMessages(MESSAGE_WHAT)
        }
        handler.sendEmptyMessageDelayed(MESSAGE_WHAT, MESSAGE_DELAY)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending check so the handler does not touch views after destruction.
        handler.removeCallbacksAndMessages(null)
    }
}
