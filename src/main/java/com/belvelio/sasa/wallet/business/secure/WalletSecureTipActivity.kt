/*
 * A tip screen that sends the user through password verification before a security mobile is set
 * up. The close icon simply finishes. Tapping the subtitle starts password verification with
 * request code 100, and on RESULT_OK the screen opens WalletSecureInputActivity's set-mobile flow
 * with the same version and finishes.
 */
package com.belvelio.sasa.wallet.business.secure

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.belvelio.sasa.common.router.PaymentNavigator
import com.belvelio.sasa.common.view.TitleBar
import com.belvelio.sasa.wallet.R
import com.belvelio.sasa.wallet.base.WalletBaseActivity
import com.belvelio.sasa.wallet.base.WalletEmptyViewModel

class WalletSecureTipActivity : WalletBaseActivity<WalletEmptyViewModel>() {
    /**
     * This is read from the "version" extra, defaulting to 1, and is passed unchanged to both the
     * password check and the input screen.
     */
    private var version: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initWindow()
        setContentView(R.layout.activity_wallet_secure_tip)
        checkAutoLock()
    }

    /**
     * This reads the version and wires the title bar and the subtitle click. It must run after
     * setContentView, because it looks up views by id.
     */
    private fun checkAutoLock() {
        version = intent.getIntExtra("version", 1)
        titleBar = findViewById<TitleBar>(R.id.titleBar)
        titleBar.apply {
            hideLeftView()
            setRightIcon(R.drawable.common_icon_close_blue).setOnClickListener {
                finish()
            }
            setBottomLineVisibility(View.GONE)
        }
        findViewById<TextView>(R.id.tv_sub).setOnClickListener {
            // Request code 100 must match the check in onActivityResult, or the set-mobile step
            // never opens.
            PaymentNavigator.toPasswordVerify(this@WalletSecureTipActivity, 2, version, 100)
        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other outcome, such as a cancelled verification, leaves this screen open so the user
        // can try again or close it.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            WalletSecureInputActivity.startSetMobile(this, version)
            finish()
        }
    }
}
