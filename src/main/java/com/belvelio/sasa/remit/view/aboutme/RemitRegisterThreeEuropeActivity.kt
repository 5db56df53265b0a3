/*
 * Runs one step of a registration flow where the user enters an address, with a lookup list that
 * suggests matches as the street field is typed. Field values are loaded from the cached
 * registerInfo bean in onStart. They are written back in onPause and again just before
 * viewModel.register(). Typed street text goes to the view model, and its LiveData results refill
 * the InteractiveAdapter. Picking an entry either fetches full details, which then fill the
 * fields, or fetches a nested list. A successful registration emits on sizeLiveData, which
 * triggers a login. The login token then opens a dialog that leads to ResetPwdCodeActivity.
 */
package com.belvelio.sasa.remit.view.aboutme

import android.annotation.SuppressLint
import android.content.Intent
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.URLSpan
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvelio.sasa.common.AppConfig
import com.belvelio.sasa.common.activity.WebParamsBuilder
import com.belvelio.sasa.common.activity.WebViewActivity
import com.belvelio.sasa.common.dialog.DialogHelper
import com.belvelio.sasa.common.user.CookiesSP
import com.belvelio.sasa.common.user.RemitSp
import com.belvelio.sasa.common.util.StringUtils
import com.belvelio.sasa.common.util.ToastUtil
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.Item
import com.belvelio.sasa.remit.model.RegisterInfoBean
import com.belvelio.sasa.remit.model.RemitCache
import com.belvelio.sasa.remit.model.RemitStatusHelper
import com.belvelio.sasa.remit.util.LiveDataUtil
import com.belvelio.sasa.remit.view.adapter.InteractiveAdapter
import com.belvelio.sasa.remit.view.base.BaseRemitActivity
import com.belvelio.sasa.remit.view.base.provider.viewModels
import com.belvelio.sasa.remit.viewmodel.AboutMeViewModel

class RemitRegisterThreeEuropeActivity : BaseRemitActivity() {
    private val viewModel: AboutMeViewModel by viewModels()
    /**
     * Looked up in RemitCache under the key REGISTER_INFO, with a new bean as the fallback. This
     * screen reads and writes only its address fields, county and postcode, and reads the mobile,
     * email, password and mobileCode for login and navigation.
     */
    private val registerInfo: RegisterInfoBean =
        RemitCache.cacheValueOrPut("REGISTER_INFO", RegisterInfoBean()) as RegisterInfoBean
    /**
     * Set up in initView. The observers in onViewModelBound dereference it with !!, so a lookup
     * result must not arrive before initView has run.
     */
    private var adapter : InteractiveAdapter? = null

    override fun getLayoutResId(): Int = R.layout.activity_register_europe_three

    override fun initView() {
        // The number 3 is passed as the format argument of the title string.
        setTitleText(StringUtils.formatString(R.string.text_title_personal_info, 3))
        (findViewById<TextView>(R.id.tv_suburb)).text =
            RemitStatusHelper.getRequiredLabel(R.string.text_reg_suburb)
        (findViewById<TextView>(R.id.tv_city)).text=RemitStatusHelper.getRequiredLabel(R.string.text_reg_city)
        (findViewById<TextView>(R.id.tv_select_province)).text=
            RemitStatusHelper.getRequiredLabel(R.string.text_reg_select_province)
        (findViewById<TextView>(R.id.tv_postal_code)).text=
            RemitStatusHelper.getRequiredLabel(R.string.text_postal_code)
        (findViewById<TextView>(R.id.tv_address1)).text=
            RemitStatusHelper.getRequiredLabel(R.string.text_address_line_1)
        (findViewById<TextView>(R.id.tv_address2)).text=
            RemitStatusHelper.getRequiredLabel(R.string.text_address_line)
        RemitSp.getInstance().getVersion()
        // Shared by the five plain address fields. Its only job is to re-check whether the submit
        // button may be enabled after each edit.
        val watcher1 : TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateSubmitButton()
            }
        }

        // Drives the address lookup. Non-empty street text is sent to the view model. Clearing the
        // field hides the list and re-attaches the same adapter instead of sending an empty query.
        val watcher2 : TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty()){
                    viewModel.sendInteractiveText(s.toString())
                }else {
                    findViewById<RecyclerView>(R.id.rv_street_address).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.rv_street_address).adapter = adapter
                }
                updateSubmitButton()
            }
        }
        // The street field itself is not among the fields that updateSubmitButton requires.
        findViewById<EditText>(R.id.et_street_address).addTextChangedListener(watcher2)
        findViewById<EditText>(R.id.et_address1).addTextChangedListener(watcher1)
        findViewById<EditText>(R.id.et_address2).addTextChangedListener(watcher1)
        findViewById<EditText>(R.id.et_city).addTextChangedListener(watcher1)
        findViewById<EditText>(R.id.et_select_uk_province).addTextChangedListener(watcher1)
        findViewById<EditText>(R.id.et_postal_code).addTextChangedListener(watcher1)

        findViewById<CheckBox>(R.id.checkbox_info).setOnCheckedChangeListener { buttonView, isChecked -> updateSubmitButton() }
        val content: CharSequence = StringUtils.getString(R.string.text_privacy_policy)
        val spannableString = SpannableString(content)
        val pramerUrl = if(RemitSp.getInstance().getVersion()==2){
            AppConfig.PRIVACY_POLICY_URL_UK
        }else{
            AppConfig.PRIVACY_POLICY_URL_DEFAULT
        }
        // The link covers the text from index 15 to the end, so the first 15 characters stay
        // plain. For example, a 40-character string links characters 15 to 39. A string shorter
        // than 15 characters makes setSpan throw IndexOutOfBoundsException.
        spannableString.setSpan(URLSpan(pramerUrl), 15, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<CheckBox>(R.id.checkbox_privacy_policy).setText(spannableString)
        // Checking the box also opens the policy page for the current version in a web view.
        // Unchecking it only re-evaluates the button.
        findViewById<CheckBox>(R.id.checkbox_privacy_policy).setOnCheckedChangeListener { buttonView, isChecked ->
            updateSubmitButton()
            if (isChecked) {
                val params = WebParamsBuilder()
                WebViewActivity.open(context, params.setLoadUrl(if(RemitSp.getInstance().getVersion()==2){
                    AppConfig.PRIVACY_POLICY_URL_UK
                }else{
                    AppConfig.PRIVACY_POLICY_URL_DEFAULT
                }))
            }
        }

        // With version 2 the generic province field is hidden and the UK province field is shown.
        if (RemitSp.getInstance().getVersion() == 2) {
            findViewById<EditText>(R.id.et_select_province).visibility = View.GONE
            findViewById<EditText>(R.id.et_select_uk_province).visibility = View.VISIBLE
        }
        findViewById<RecyclerView>(R.id.rv_street_address).layoutManager= LinearLayoutManager(context)
        adapter = InteractiveAdapter(R.layout.remit_list_street_address, mutableListOf())
        findViewById<RecyclerView>(R.id.rv_street_address).adapter=adapter
        // The list is cleared before the query is made. An item of Type "Address" asks for full
        // details, which arrive on interactiveIdResult. Any other type asks for its children,
        // which arrive on interactiveContainerResult and refill the same list.
        adapter!!.setOnItemClickListener { adapter, view, position ->
            val item = adapter.data.get(position) as Item
            adapter.setNewData(null)
            item?.apply {
                if ("Address" == item.Type){
                    viewModel.queryInteractiveId(item.Id)
                }else{
                    viewModel.queryInteractiveContainer(item.Id)
                }

            }
        }

    }



    /**
     * Each setText here fires watcher1, so the submit button state is recomputed from the restored
     * values. The street lookup field is not restored.
     */
    override fun onStart() {
        super.onStart()

        findViewById<EditText>(R.id.et_address1).setText(registerInfo.address1)
        findViewById<EditText>(R.id.et_address2).setText(registerInfo.address2)
        findViewById<EditText>(R.id.et_city).setText(registerInfo.city)
        findViewById<EditText>(R.id.et_select_uk_province).setText(registerInfo.county)
        findViewById<EditText>(R.id.et_postal_code).setText(registerInfo.postcode)
    }

    /**
     * Saves the current field text into the shared bean, so the values survive leaving this screen
     * and coming back to it.
     */
    override fun onPause() {
        super.onPause()
        registerInfo.address1=findViewById<EditText>(R.id.et_address1).text.toString()
        registerInfo.address2=findViewById<EditText>(R.id.et_address2).text.toString()
        registerInfo.city=findViewById<EditText>(R.id.et_city).text.toString()
        registerInfo.postcode=findViewById<EditText>(R.id.et_postal_code).text.toString()
        registerInfo.county=findViewById<EditText>(R.id.et_select_uk_province).text.toString()

    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun updateSubmitButton() {
        val submitButton = findViewById<TextView>(R.id.tv_set_register)
        if (!findViewById<EditText>(R.id.et_postal_code).text.isBlank()
                && !findViewById<EditText>(R.id.et_address1).text.isBlank()
                && !findViewById<EditText>(R.id.et_address2).text.isBlank()
                && !findViewById<EditText>(R.id.et_city).text.isBlank()
                && !findViewById<EditText>(R.id.et_select_uk_province).text.isBlank()
                && findViewById<CheckBox>(R.id.checkbox_info).isChecked
                && findViewById<CheckBox>(R.id.checkbox_privacy_policy).isChecked
        ) {
            submitButton.isEnabled = true
            submitButton.setBackgroundColor(resources.getColor(R.color.text_color_gray21))
        } else {
            submitButton.isEnabled = false
            submitButton.setBackgroundColor(resources.getColor(R.color.text_color_gray15))
        }
    }

    fun regClick(v: View) {
        when (v.id) {
            R.id.checkbox_info -> {

            }
            R.id.checkbox_privacy_policy -> {
            }
            // The fields are copied again here, because onPause has not yet run at the moment of
            // the tap and register() would otherwise see older values.
            R.id.tv_set_register -> {
                registerInfo.address1=findViewById<EditText>(R.id.et_address1).text.toString()
                registerInfo.address2=findViewById<EditText>(R.id.et_address2).text.toString()
                registerInfo.city=findViewById<EditText>(R.id.et_city).text.toString()
                registerInfo.postcode=findViewById<EditText>(R.id.et_postal_code).text.toString()
                registerInfo.county=findViewById<EditText>(R.id.et_select_uk_province).text.toString()
                viewModel.register()
            }
        }
    }

    override fun onViewModelBound() {
        super.onViewModelBound()

        // Every emission starts a login with the stored credentials. The emitted value is not
        // used.
        LiveDataUtil.observe(viewModel.sizeLiveData, this) {
            loginWithAreaCode()
        }
        LiveDataUtil.observe(viewModel.loginToken, this){
            showRegisterSuccess(it)
        }
        // A fresh text lookup result reveals the list and replaces its contents.
        LiveDataUtil.observe(viewModel.interactiveTextResult, this){
            findViewById<RecyclerView>(R.id.rv_street_address).visibility = View.VISIBLE
            adapter!!.setNewData(it.Items)
        }
        LiveDataUtil.observe(viewModel.interactiveContainerResult, this){
            adapter!!.setNewData(it.Items)
        }
        // Only a false value acts: it hides the list and shows a toast. A true value is ignored.
        LiveDataUtil.observe(viewModel.interactiveTextError, this){
            if (!it){
                findViewById<RecyclerView>(R.id.rv_street_address).visibility = View.GONE
                ToastUtil.showCustomToastText("Your information is invalid")
            }
        }
        LiveDataUtil.observe(viewModel.interactiveIdResult, this){
            // Only the first item is used. An empty items list is ignored.
            val item =it.Items.firstOrNull() ?: return@observe
            // The list is emptied and hidden before the fields are filled. Each setText below
            // fires watcher1, so the button is re-checked five times.
            adapter!!.setNewData(null)
            findViewById<RecyclerView>(R.id.rv_street_address).visibility = View.GONE
            findViewById<EditText>(R.id.et_address1).setText(item.Line1)
            findViewById<EditText>(R.id.et_address2).setText(item.Line2)
            findViewById<EditText>(R.id.et_city).setText(item.City)
            findViewById<EditText>(R.id.et_select_uk_province).setText(item.Province)
            findViewById<EditText>(R.id.et_postal_code).setText(item.PostalCode)
        }
    }

   /**
    * Version 1 logs in with the mobile number. Any other version uses the email. The area code is
    * taken from the stored cookies' mobileCode, not from registerInfo.
    */
   fun loginWithAreaCode(){
       val account = if(RemitSp.getInstance().getVersion()==1){
           registerInfo.mobile
       }else{
           registerInfo.email
       }
       val pw =registerInfo.password
       val info = CookiesSP.getCookies()
       val code =  info.mobileCode
       viewModel.loginWithAreaCode(account, pw, code)
   }
   /**
    * The dialog has only an Ok action and cannot be dismissed by tapping outside it. Ok opens
    * ResetPwdCodeActivity with the mobile number, its code, fromType 1 and the login token. Cancel
    * does nothing.
    */
   fun showRegisterSuccess(token: String){
       val tips =StringUtils.getString(R.string.remit_register_success_title_o)
       DialogHelper.showDialog(this@RemitRegisterThreeEuropeActivity, 0, "", tips,
           "Ok", null, object : DialogHelper.OkCancelCallback {
               override fun onOk() {
                   val intent = Intent(this@RemitRegisterThreeEuropeActivity.context, ResetPwdCodeActivity::class.java)
                   intent.putExtra("mobile",registerInfo.mobile)
                   intent.putExtra("mobileCode",registerInfo.mobileCode)
                   intent.putExtra("fromType",1)
                   intent.putExtra("authToken",token)
                   startActivity(intent)
               }
               override fun onCancel() {}
           }).setCanceledOnTouchOutside(false)
   }

    // 点击地址列表以外的区域时隐藏列表
    override fun dispatchTouchEvent( event: MotionEvent?): Boolean {
        val mRecyclerView = findViewById<RecyclerView>(R.id.rv_street_address)
        // The check runs only while the suggestion list is showing.
        if (mRecyclerView.visibility== View.VISIBLE){
            val rightEvent = event?.x
            val downEvent = event?.y
            //用于存放控件的坐标位置，0表示x坐标，1表示y坐标
            val position=IntArray(2)
            //获取相对于某个容器的坐标，这里就是相对于activity布局
            //position[0]=x坐标，position[1]=y坐标
            findViewById<RecyclerView>(R.id.rv_street_address).getLocationInWindow(position)

            // Action 0 is MotionEvent.ACTION_DOWN. A press left of, right of, above or below the
            // list's window bounds hides it. For example, with the list at x=40 and a width of
            // 300, a press at x=350 is at or past 340, so the list is hidden.
            if (event?.action==0 ){
                if (rightEvent!!<0 ){
                    findViewById<RecyclerView>(R.id.rv_street_address).visibility= View.GONE
                }
                if (rightEvent!!<position[0] ){
                    findViewById<RecyclerView>(R.id.rv_street_address).visibility= View.GONE
                }
                if (rightEvent!!>=position[0]+findViewById<RecyclerView>(R.id.rv_street_address).width ){
                    findViewById<RecyclerView>(R.id.rv_street_address).visibility= View.GONE
                }
                if (downEvent!!<position[1] ||downEvent!!<0){
                    findViewById<RecyclerView>(R.id.rv_street_address).visibility= View.GONE
                }
                if (downEvent!!>=position[1]+findViewById<RecyclerView>(R.id.rv_street_address).height ){
                    findViewById<RecyclerView>(R.id.rv_street_address).visibility= View.GONE
                }

            }
        }

        // The event is always passed on, so the same tap still reaches whatever view was touched
        // after the list is hidden.
        return super.dispatchTouchEvent(event)
    }
}
