/*
 * Shows a full-screen guide screen that, when it opens, sets a different background if the stored
 * version is 2, removes the cached REGISTER_INFO entry and clears the stored session. Clicks
 * routed to guideOnClick open the main screen, or go on to login after setting a login flag and
 * closing this screen, or just close it.
 */
package com.belvelio.sasa.remit.view.aboutme

import android.annotation.SuppressLint
import android.view.View
import android.widget.FrameLayout
import com.belvelio.sasa.common.user.RemitPrefs
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.RemitCache
import com.belvelio.sasa.remit.view.MainRemitActivity
import com.belvelio.sasa.remit.view.base.BaseRemitActivity
import com.jaeger.library.StatusBarUtil

class RemitGuideActivity : BaseRemitActivity() {

    /**
     * Copied from the RemitPrefs version in initView, and only the value 2 changes the background.
     */
    private var countryType=0

    override fun getLayoutResId() = R.layout.activity_guide
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initView() {
        StatusBarUtil.setTransparentForImageView(mActivity, null)

        countryType = RemitPrefs.getInstance().version

        if (countryType == 2) {
            findViewById<FrameLayout>(R.id.fl_rt_bg).background = resources.getDrawable(R.drawable.icon_bg_eur)
        }

        // These two steps run on every creation, so any button leads on from a state with the
        // cached registration info removed and the session cleared.
        RemitCache.cacheRemover.invoke("REGISTER_INFO")
        RemitPrefs.getInstance().clearSession()


    }

    override fun isTitleBarVisible() = false

    fun guideOnClick(v: View) {
        when (v.id) {
            R.id.tv_check -> MainRemitActivity.start(this, true)
            R.id.tv_skip -> {
                openActivity(RemitLoginActivity::class.java)
                // The flag is set after the login screen is requested but before this activity
                // finishes.
                RemitPrefs.getInstance().setLoginFlag("_s_africa", true)
                finish()

            }
            R.id.iv_down_from,R.id.iv_down_send_to-> {

            }
            R.id.iv_back -> finish()
        }
    }
}
