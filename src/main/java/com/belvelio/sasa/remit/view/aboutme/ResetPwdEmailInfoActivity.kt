/*
 * Confirms the email address a reset message was sent to and offers two exits. Going back closes
 * this screen so another address can be entered, and going to login opens the login screen before
 * closing this one. The phoneOrEmail and emailId extras are read into fields, but this class does
 * not use them.
 */
package com.belvelio.sasa.remit.view.aboutme

import android.view.View
import android.widget.TextView
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.view.base.BaseRemitActivity

class ResetPwdEmailInfoActivity : BaseRemitActivity() {

    private var email: String? = null
    private var phoneOrEmail = 0
    private var emailId: String? = null


    override fun getLayoutResId(): Int {
        return R.layout.activity_reset_pwd_email_info_layout
    }

    override fun initView() {
        if (intent.hasExtra("email")) {
            email = intent.getStringExtra("email")
        }

        if (intent.hasExtra("phoneOrEmail")) {
            phoneOrEmail = intent.getIntExtra("phoneOrEmail", 0)
        }

        if (intent.hasExtra("emailId")) {
            emailId = intent.getStringExtra("emailId")
        }


        // The text is null when the intent has no email extra.
        findViewById<TextView>(R.id.tv_email_address).text = email
    }

    /**
     * Dispatches on the clicked view's id, and ids other than the two listed are ignored.
     */
    fun toLoginOrEnter(v :View){
        when(v.id){
            R.id.tv_change_another_email->{
                finish()
            }
            R.id.tv_to_Login->{
                openActivity(RemitLoginActivity::class.java)
                finish()
            }
        }
    }

}
