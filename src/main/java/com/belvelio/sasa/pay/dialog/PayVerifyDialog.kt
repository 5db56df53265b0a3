/*
 * Shows a popup that verifies a payment either by fingerprint or by a 4-digit password typed on
 * the custom soft keypad. The constructor inflates the layout and picks the starting mode, and the
 * tv_use_other link switches between showFingerMode and showPwdMode. A recognised finger calls
 * onVerifySuccess. A completed password goes to onPasswordEntered, and the caller can then answer
 * with showPasswordError or clearPassword. The dismissed flag and the current CancellationSignal
 * are shared by every path, so fingerprint events that arrive after closing or switching mode are
 * dropped.
 */
package com.belvelio.sasa.pay.dialog

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.CancellationSignal
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.belvelio.sasa.common.base.BasePopup
import com.belvelio.sasa.common.user.WalletSP
import com.belvelio.sasa.common.util.DeviceUtils
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.view.PasswordSoftInputView
import com.belvelio.sasa.common.view.PasswordView
import com.belvelio.sasa.pay.R

/**
 * 验证付款密码弹框
 */
class PayVerifyDialog(context: Activity, parentView: View, private val listener: PayVerifyListener?) : BasePopup() {
    private lateinit var popupView: View

    private var fingerLayout: View? = null
    private var fingerBgLayout: View? = null
    private var fingerIcon: ImageView? = null
    private var fingerTip: TextView? = null
    private var useOtherText: TextView? = null
    private var pwdTipText: TextView? = null
    private var pwdLayout: View? = null
    private var gapView: View? = null
    private var pwdView: PasswordView? = null
    private var softInputView: PasswordSoftInputView? = null

    private var fingerprintEnabled = false
    /**
     * Set once by markDismissed and never reset, so a closed dialog ignores every later
     * fingerprint callback.
     */
    private var dismissed = false

    // Restores the fingerprint hint after an error or failure message
    @SuppressLint("HandlerLeak")
    private val fingerHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Only message 0 is ever sent; onHidden removes any that are still pending, so a
            // closed dialog's hint is not reset later.
            if (msg.what == 0) {
                fingerTip?.text = StringUtils2.getString(R.string.pay_dialog_finger_tip)
                fingerTip?.setTextColor(activity.resources.getColor(R.color.text_color_green_light))
                fingerBgLayout?.setBackgroundDrawable(activity.resources.getDrawable(R.drawable.pay_bg_finger_gray))
                fingerIcon?.setImageResource(R.drawable.pay_icon_finger)
            }
        }
    }
    /**
     * Replaced each time finger mode starts, because a cancelled CancellationSignal stays
     * cancelled and cannot start a new authentication.
     */
    private var cancelSignal = CancellationSignal()

    /**
     * activity and anchorView must be set before initPopup, which inflates with activity and reads
     * its resources.
     */
    init {
        this.activity = context
        anchorView = parentView
        initPopup()
    }

    private fun initPopup() {
        popupView = LayoutInflater.from(activity).inflate(R.layout.dialog_pay_verify_pwd, null)
        popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        popupWindow!!.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        contentView = popupView.findViewById<View>(R.id.ll_content)
        fingerLayout = popupView.findViewById(R.id.rl_finger)
        fingerBgLayout = popupView.findViewById(R.id.rl_finger_bg)
        fingerIcon = popupView.findViewById(R.id.iv_finger)
        fingerTip = popupView.findViewById(R.id.tv_finger_tip)
        pwdLayout = popupView.findViewById(R.id.ll_pwd)
        gapView = popupView.findViewById(R.id.view_gap)
        pwdView = popupView.findViewById(R.id.pwd_view)
        softInputView = popupView.findViewById(R.id.psi_view)
        useOtherText = popupView.findViewById(R.id.tv_use_other)
        pwdTipText = popupView.findViewById(R.id.tv_pwd_tip)

        // Cancel closes through BasePopup's animated dismissal, which also ends up stopping the
        // fingerprint scan through the dismiss listener or onHidden.
        popupView.findViewById<View>(R.id.tv_cancel).setOnClickListener { dismissWithAnimation() }
        // The current mode is read from pwdLayout's visibility: GONE means finger mode is showing,
        // so the click switches to password, and the reverse.
        popupView.findViewById<TextView>(R.id.tv_use_other).setOnClickListener {
            if (pwdLayout?.visibility == View.GONE) {
                showPwdMode()
            } else {
                showFingerMode()
            }
        }
        popupWindow!!.setBackgroundDrawable(BitmapDrawable())
        popupWindow!!.isFocusable = true
        popupWindow!!.isOutsideTouchable = false
        // Any way the popup closes restores the window alpha and cancels the scanner.
        popupWindow!!.setOnDismissListener {
            setWindowAlpha(1.0f)
            markDismissed()
        }

        // Fingerprint is offered only when the state is 1 and a finger token is stored. Otherwise
        // the dialog is password-only, and the gap and switch link are hidden so the user cannot
        // switch.
        fingerprintEnabled = (DeviceUtils.getFingerprintState(activity, false) == 1)
        if (fingerprintEnabled && WalletSP.getInstance().hasFingerToken()) {
            showFingerMode()
        } else {
            showPwdMode()
            gapView?.visibility = View.GONE
            useOtherText?.visibility = View.GONE
        }
    }

    @TargetApi(value = Build.VERSION_CODES.M)
    private fun showFingerMode() {
        pwdLayout?.visibility = View.GONE
        fingerLayout?.visibility = View.VISIBLE
        softInputView?.visibility = View.GONE
        // The link text always names the other mode, here the password.
        useOtherText?.text = activity.getText(R.string.pay_ctrl_use_password)

        val fingerprintManager = activity.getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager
        // A fresh signal for this scan; showPwdMode and markDismissed cancel whichever one is
        // current.
        cancelSignal = CancellationSignal()
        // No crypto object, flags 0 and a null handler, so the framework delivers these callbacks
        // on the main looper.
        fingerprintManager.authenticate(null, cancelSignal, 0, object : FingerprintManager.AuthenticationCallback() {
            override fun onAuthenticationError(errMsgId: Int, errString: CharSequence) {
                super.onAuthenticationError(errMsgId, errString)
                if (!dismissed) {
                    fingerTip?.text = errString
                    // Only the text changes here, and the hint is restored 1500 ms later.
                    fingerHandler.sendEmptyMessageDelayed(0, 1500)
                }
            }

            override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence) {
                super.onAuthenticationHelp(helpMsgId, helpString)
                if (dismissed) return
                fingerTip?.text = helpString
                fingerTip?.setTextColor(activity.resources.getColor(R.color.color_red1))
                fingerHandler.sendEmptyMessageDelayed(0, 1500)
            }

            override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                // A match that arrives after the user switched to password mode or closed the
                // dialog is ignored, so success is reported only from visible finger mode.
                if (dismissed || pwdLayout?.visibility == View.VISIBLE) {
                    return
                }
                listener?.onVerifySuccess(this@PayVerifyDialog)
            }

            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                if (dismissed) return
                fingerTip?.text = StringUtils2.getString(R.string.pay_dialog_finger_tip_err)
                fingerTip?.setTextColor(activity.resources.getColor(R.color.color_red1))
                // The background and icon turn red until fingerHandler restores the gray ones.
                fingerBgLayout?.setBackgroundDrawable(activity.resources.getDrawable(R.drawable.pay_bg_finger_red))
                fingerIcon?.setImageResource(R.drawable.pay_icon_finger_red)
                fingerHandler.sendEmptyMessageDelayed(0, 1500)
            }
        }, null)
    }

    private fun showPwdMode() {
        // Stops the sensor, so a finger touched during password entry cannot trigger success.
        cancelSignal.cancel()
        fingerLayout?.visibility = View.GONE
        pwdLayout?.visibility = View.VISIBLE
        softInputView?.visibility = View.VISIBLE
        useOtherText?.text = activity.getText(R.string.pay_ctrl_use_touch_id)

        // 小键盘初始化
        pwdView?.builder?.setEyeEnabled(false)?.setLength(4)?.rebuild()
        // Both views use length 4, so the dots shown match the digits collected. The listener is
        // set again each time password mode is shown.
        softInputView!!
            .setPasswordLength(4)
            .setActionMode(false)
            .setOnPasswordChangeListener(object : PasswordSoftInputView.OnPasswordInputListener {
                override fun onPasswordChanged(keys: List<String>) {
                    // Any key press clears an earlier error tip back to the normal prompt.
                    pwdTipText?.text = StringUtils2.getString(R.string.pay_tip_pay_pwd_tip)
                    pwdTipText?.setTextColor(activity.resources.getColor(R.color.text_color_purple_light))
                    pwdView!!.setPassWordKeys(keys)
                }

                override fun onPasswordComplete(keys: List<String>) {
                    // Joins the 4 keys into one string. The dialog stays open, so the caller
                    // decides whether to dismiss it or call showPasswordError.
                    listener?.onPasswordEntered(this@PayVerifyDialog, softInputView!!.joinPassword(keys))
                }
            })
    }

    /**
     * Called by BasePopup when the popup is hidden; it stops the scan and drops pending hint
     * resets.
     */
    override fun onHidden() {
        markDismissed()
        fingerHandler.removeMessages(0)
    }

    /**
     * Empties the entered digits and shows the error tip in red. The next key press restores the
     * normal tip through onPasswordChanged.
     */
    fun showPasswordError() {
        pwdView?.reset()
        softInputView?.clearPassword()
        pwdView?.resetCellStyle()
        pwdTipText?.text = StringUtils2.getString(R.string.pay_tip_pay_pwd_err_tip)
        pwdTipText?.setTextColor(activity.resources.getColor(R.color.text_color_red))
    }

    fun clearPassword() {
        pwdView?.reset()
        softInputView?.clearPassword()
    }

    /**
     * May run twice, from onHidden and from the dismiss listener; cancelling an already cancelled
     * signal does nothing.
     */
    private fun markDismissed() {
        dismissed = true
        cancelSignal.cancel()
    }

    interface PayVerifyListener {
        fun onVerifySuccess(dialog: PayVerifyDialog)
        fun onPasswordEntered(dialog: PayVerifyDialog, password: String)
    }
}
