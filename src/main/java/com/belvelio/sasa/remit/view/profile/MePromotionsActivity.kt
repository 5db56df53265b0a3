/*
 * Lets the user switch promotional notifications on or off. The cached profile bean is read at
 * construction, and initView draws the current choice from its notifyPromotions flag. Tapping
 * either option asks ProfileViewModel to update the account, but the screen redraws only when the
 * view model's profileInfo emits. Each redraw writes the flag back into the bean and posts it on
 * LiveBus as "remit_enable_disable".
 */
package com.belvelio.sasa.remit.view.profile

import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.mvvm.event.LiveBus
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.ProfileInfoBean
import com.belvelio.sasa.remit.model.RemitCache
import com.belvelio.sasa.remit.view.base.BaseRemitActivity
import com.belvelio.sasa.remit.view.base.provider.viewModels
import com.belvelio.sasa.remit.viewmodel.ProfileViewModel

class MePromotionsActivity : BaseRemitActivity() {

    private val viewModel:ProfileViewModel by viewModels()
    private var profileInfo:ProfileInfoBean
     init {
         // The bean is read once, when the activity is constructed, so later cache changes are not
         // picked up. updatePromotionState keeps its flag current.
         profileInfo=RemitCache.cacheValueOrPut("PROFILE_CACHE", ProfileInfoBean()) as ProfileInfoBean
     }


    override fun getLayoutResId(): Int {
        return R.layout.activity_me_promotions
    }

    override fun initView() {
        setTitleText(StringUtils2.getString(R.string.text_title_send_me_promotions))
        // The !! requires notifyPromotions to be set in the cached bean; a null flag throws here.
        updatePromotionState(profileInfo.notifyPromotions!!)
    }

    /**
     * The cached nationality id is sent unchanged along with the new flag. The icons do not change
     * until the view model emits.
     */
    fun openClick(v: View) {
        when(v.id){
            R.id.cl_enable -> {
                viewModel.updateAccount(true,profileInfo.idNationality)
            }
            R.id.cl_disable -> {
                viewModel.updateAccount(false,profileInfo.idNationality)
            }
        }
    }


    override fun onViewModelBound() {
        super.onViewModelBound()
        viewModel.apply {
            // Inside apply the view model is the innermost receiver, so profileInfo here resolves
            // to its member ahead of this activity's field.
            profileInfo.observe(this@MePromotionsActivity, Observer {
                updatePromotionState(it.notifyPromotions!!)
            })
        }
    }

    /**
     * INVISIBLE keeps space for both icons in the layout. Because initView also calls this,
     * opening the screen posts the current flag on LiveBus too.
     */
    private  fun updatePromotionState(isEnabled: Boolean) {
        findViewById<ImageView>(R.id.iv_enable).visibility = if (isEnabled) View.VISIBLE else View.INVISIBLE
        findViewById<ImageView>(R.id.iv_disable).visibility = if (isEnabled) View.INVISIBLE else View.VISIBLE
        profileInfo.notifyPromotions = isEnabled
        LiveBus.getInstance().post("remit_enable_disable", isEnabled)
    }
}
