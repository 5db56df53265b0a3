/*
 * Builds the login screen from the stored version, saved account and user info, and enables the
 * login button only while both the phone and password fields hold text. A click on tv_login passes
 * both field texts to AboutMeViewModel.login, and once loginSuccess emits true the main screen
 * opens and this one finishes. A registration-success dialog appears when the launching or a new
 * intent carries register set to "1", or when the remit_register_success channel on LiveBus fires.
 * A reset-password dialog appears when remit_reset_pwd_success fires.
 */
package com.belvelio.sasa.remit.view.aboutme

import android.annotation.SuppressLint
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.dialog.DialogHelper
import com.belvelio.sasa.common.mvvm.event.LiveBus
import com.belvelio.sasa.common.user.RemitPrefs
import com.belvelio.sasa.common.user.UserCookies
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.util.LiveDataUtil
import com.belvelio.sasa.remit.view.MainRemitActivity
import com.belvelio.sasa.remit.view.base.BaseRemitActivity
import com.belvelio.sasa.remit.view.base.provider.viewModels
import com.belvelio.sasa.remit.viewmodel.AboutMeViewModel
import com.othershe.combinebitmap.helper.Utils

class RemitLoginActivity : BaseRemitActivity() {

    override fun getLayoutResId() = R.layout.activity_login
    private val viewModel: AboutMeViewModel by viewModels()

    override fun initView() {
        titleBar.setTitle(StringUtils2.getString(R.string.text_title_check_rate))

        val countryType = RemitPrefs.getInstance().version

        // Version 2 hides the region and country code and swaps the account label and phone hint,
        // while version 1 shows the country code, and any other value keeps the layout as it is.
        if (countryType == 2) {
            findViewById<TextView>(R.id.tv_south).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_countryCode).visibility = View.GONE
            findViewById<TextView>(R.id.tv_account).text = StringUtils2.getString(R.string.text_uk_log_tip_1)
            findViewById<EditText>(R.id.et_phone).hint = StringUtils2.getString(R.string.text_uk_log_tip)
        }
        if (countryType == 1) {
            findViewById<TextView>(R.id.tv_countryCode).visibility = View.VISIBLE
            // Moves the phone text 35dp in from the left while the country code is shown, with 5dp
            // of bottom padding.
            findViewById<EditText>(R.id.et_phone).setPadding(Utils.dp2px(this, 35F), 0, 0, Utils.dp2px(this, 5F))
            findViewById<TextView>(R.id.tv_countryCode).text = ("+" + UserCookies.getUserInfo().mobileCode)
        }


        // The account is filled in before the watcher is attached, so this setText does not update
        // the button, which keeps its layout state until a field is edited.
        findViewById<EditText>(R.id.et_phone).setText(RemitPrefs.getInstance().getUserAccount())
        findViewById<TextView>(R.id.tv_south).text = UserCookies.getUserInfo().region

        titleBar.rightView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MainRemitActivity.start(this@RemitLoginActivity, true)
            }
        })

        // Both fields share one watcher that re-reads both texts after any change, so the order in
        // which they are filled does not matter.
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateLoginButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        }

        findViewById<EditText>(R.id.et_phone).addTextChangedListener(watcher)
        findViewById<EditText>(R.id.et_pwd).addTextChangedListener(watcher)


        // Covers a fresh launch, while onNewIntent covers an instance that is already running and
        // receives the intent again.
        if (intent != null && intent.hasExtra("register") && intent.getStringExtra("register") == "1") {
            showRegisterSuccessDialog()
        }
    }

    fun loginOnclick(view: View) {
        when (view.id) {
            R.id.tv_login -> viewModel.login(findViewById<EditText>(R.id.et_phone).text.toString(),
                    findViewById<EditText>(R.id.et_pwd).text.toString())
            R.id.tv_register -> openActivity(RemitRegisterActivity::class.java)
            R.id.tv_forgot_pwd -> openActivity(ResetPwdPhoneActivity::class.java)
        }
    }

    override fun onViewModelBound() {
        super.onViewModelBound()

        // Only true navigates, and false leaves the screen open with the entered values.
        LiveDataUtil.observe(viewModel.loginSuccess, this) {
            if (it) {
                MainRemitActivity.start(this, false)
                finish()
            }
        }

        //重置成功dialog
        LiveBus.getInstance().getChannel("remit_reset_pwd_success", Int::class.java)
                .observe(this, Observer {
                    // The Int sent on the channel is ignored, and both callbacks are empty, so the
                    // dialog only closes.
                    DialogHelper.showDialog(this, 0, StringUtils2.getString(R.string.remit_reset_pwd_success_title), StringUtils2.getString(R.string.remit_reset_pwd_success_content),
                            StringUtils2.getString(R.string.common_ctrl_ok), null, object : DialogHelper.OkCancelCallback {
                        override fun onOk() {
                        }

                        override fun onCancel() {
                        }
                    })
                })


        //注册成功dialog
        LiveBus.getInstance().getChannel("remit_register_success", Int::class.java)
                .observe(this, Observer {
                    showRegisterSuccessDialog()
                })


    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun updateLoginButton() {
        val loginBtn = findViewById<TextView>(R.id.tv_login)
        // For example, a filled phone field with an empty password gives a disabled grey button,
        // and both fields non-empty give an enabled button with the normal background.
        if (findViewById<EditText>(R.id.et_phone).text.isNotEmpty() && findViewById<EditText>(R.id.et_pwd).text.isNotEmpty()) {
            loginBtn.isEnabled = true
            loginBtn.background = resources.getDrawable(R.drawable.bg_btn_radius_24dp)
        } else {
            loginBtn.isEnabled = false
            loginBtn.background = resources.getDrawable(R.drawable.bg_btn_radius_gray_24dp)
        }
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent is not called, so getIntent still returns the launch intent, and the check
        // reads the new intent parameter instead.
        if (intent != null && intent.hasExtra("register") && intent.getStringExtra("register") == "1") {
            showRegisterSuccessDialog()
        }

    }


    /**
     * Called from the launch-intent check, onNewIntent and the LiveBus registration channel, and
     * its empty callbacks mean dismissing it triggers nothing further.
     */
    private fun showRegisterSuccessDialog() {
        DialogHelper.showDialog(this, 0, StringUtils2.getString(R.string.remit_register_success_title_o), StringUtils2.getString(R.string.remit_register_success_info_t),
                StringUtils2.getString(R.string.common_ctrl_ok), null, object : DialogHelper.OkCancelCallback {
            override fun onOk() {
            }

            override fun onCancel() {
            }
        })
    }
}
