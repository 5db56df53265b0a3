/*
 * Collects card and billing details, writes them into the PayLinkMasterModel passed in by the
 * launching intent, and turns the submit button on or off after each edit. Every text change, and
 * every country picked on the chooser screen and delivered over LiveBus, runs onInputChanged,
 * which runs isFormValid. On submit, the hasLinked flag picks the path. When it is true, the view
 * model's bindCard is called here with an empty password. When it is false, the filled model goes
 * to PayPasswordActivity and this screen closes. launch sets both extras that initViews reads.
 */
package com.belvelio.sasa.pay.business.link

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.mvvm.event.LiveBus
import com.belvelio.sasa.common.mvvm.event.PayEvents
import com.belvelio.sasa.common.util.ImageUtils
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.base.PayBaseActivity
import com.belvelio.sasa.pay.bean.PayCountryModel
import com.belvelio.sasa.pay.bean.PayLinkMasterModel
import com.belvelio.sasa.pay.business.password.PayPasswordActivity
import kotlinx.android.synthetic.main.activity_link_master.*

class PayLinkMasterActivity : PayBaseActivity<PayLinkMasterViewModel>() {

    // Holds the model received from the intent. isFormValid writes the inputs into this same
    // instance, so whatever is sent on submit carries the latest form values.
    private var linkMasterModel: PayLinkMasterModel? = null
    // Chooses the submit path: true calls bindCard here, false goes to the password screen first.
    private var hasLinked: Boolean = false

    // One watcher is shared by all eight inputs. Only afterTextChanged does any work.
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            onInputChanged()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    override fun getLayoutResId(): Int = R.layout.activity_link_master

    override fun initViews() {
        titleBar.setTitle(StringUtils2.getString(R.string.wallet_txt_bind))
        // These extra keys must match the ones written in launch.
        hasLinked = intent.getBooleanExtra("hasLinked", false)
        linkMasterModel = intent.getSerializableExtra("payLinkMasterModel") as? PayLinkMasterModel
        // Without a model the screen closes. The return also skips wiring the listeners, because
        // they all use linkMasterModel!!.
        if (linkMasterModel == null) {
            finish()
            return
        }

        bindTextWatchers()
        // The chosen country does not return as an activity result. It arrives through the
        // PayEvents.chooseCountry observer in observeViewModel.
        et_city.setOnClickListener {
            startActivity(Intent(this, PayChooseCountryActivity::class.java))
        }
        tv_sub.setOnClickListener {
            if (hasLinked) {
                // With hasLinked true, bindCard targets the activateAccount endpoint and adds the
                // encrypted form of this empty password.
                viewModel.bindCard(linkMasterModel!!, "", true)
            } else {
                PayPasswordActivity.startPayPassword(this, linkMasterModel!!)
                // This screen is closed, so going back from the password screen skips the form.
                finish()
            }
        }
    }

    override fun observeViewModel() {
        super.observeViewModel()

        // Observing with this activity as owner ties the subscription to its lifecycle. Each
        // country posted fills et_city, shows the country logo and re-checks the form.
        LiveBus.getInstance().with(PayEvents.chooseCountry, PayCountryModel::class.java)
                .observe(this, Observer { t ->
                    et_city.setText(t!!.countryName)
                    ImageUtils.loadImageWithDefault(iv_img, t.countryLogo)
                    iv_img.visibility = View.VISIBLE
                    onInputChanged()
                })
    }

    private fun bindTextWatchers() {
        et_owner.addTextChangedListener(textWatcher)
        set_card_num.addTextWatcher(textWatcher)
        et_mm.addTextChangedListener(textWatcher)
        et_yy.addTextChangedListener(textWatcher)
        et_address.addTextChangedListener(textWatcher)
        et_city.addTextChangedListener(textWatcher)
        et_zip.addTextChangedListener(textWatcher)
        et_mobile.addTextChangedListener(textWatcher)
    }

    private fun onInputChanged() {
        val isValid = isFormValid()
        // Both flags are set, so the button neither looks enabled nor responds while any field is
        // invalid.
        tv_sub.isEnabled = isValid
        tv_sub.isClickable = isValid
    }

    // Copies the inputs into the model and checks that every field is filled in
    private fun isFormValid(): Boolean {
        // The checks stop at the first empty or invalid field, so fields after it keep whatever
        // values the model held before.
        linkMasterModel!!.run {
            cardOwner = et_owner.text.toString()
            if (TextUtils.isEmpty(cardOwner)) return false
            cardNumber = set_card_num.getText()
            if (TextUtils.isEmpty(cardNumber)) return false
            expireDateMonth = et_mm.text.toString()
            // Empty or non-numeric text throws and becomes -1. The only test is m > 0, so "07"
            // gives 7 and passes, while "0" or "ab" fail.
            val m = try {
                Integer.parseInt(expireDateMonth!!)
            } catch (ex: Exception) {
                ex.printStackTrace()
                -1
            }
            if (m <= 0) return false
            expireDateYear = et_yy.text.toString()
            // The year follows the same rule as the month: any positive integer passes.
            val y = try {
                Integer.parseInt(expireDateYear!!)
            } catch (ex: Exception) {
                ex.printStackTrace()
                -1
            }
            if (y <= 0) return false
            billingAdress = et_address.text.toString()
            if (TextUtils.isEmpty(billingAdress)) return false
            city = et_city.text.toString()
            if (TextUtils.isEmpty(city)) return false
            zip = et_zip.text.toString()
            if (TextUtils.isEmpty(zip)) return false
            mobileNumber = et_mobile.text.toString()
            if (TextUtils.isEmpty(mobileNumber)) return false
        }
        return true
    }

    companion object {
        /**
         * This is the entry point for the screen. A model missing from the extras makes initViews
         * close it immediately.
         */
        fun launch(act: Activity, payLinkMasterModel: PayLinkMasterModel, hasLinked: Boolean) {
            act.startActivity(Intent(act, PayLinkMasterActivity::class.java)
                    .putExtra("hasLinked", hasLinked)
                    .putExtra("payLinkMasterModel", payLinkMasterModel))
        }
    }
}
