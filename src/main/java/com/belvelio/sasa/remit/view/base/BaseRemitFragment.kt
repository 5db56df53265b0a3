/*
 * Gives remit fragments the same view model wiring as BaseRemitActivity, with the fragment itself
 * as the lifecycle owner. Unlike the activity, the loading dialog falls back to the
 * common_tip_on_request text when no tip is set. onDestroyView empties viewCache.
 */
package com.belvelio.sasa.remit.view.base

import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.base.BaseFragment
import com.belvelio.sasa.common.dialog.DialogHelper
import com.belvelio.sasa.common.mvvm.base.AbsViewModel
import com.belvelio.sasa.common.mvvm.base.BaseView
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.util.ToastUtil
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.RemitCache
import com.belvelio.sasa.remit.view.aboutme.RemitLoginActivity

/**
 * remit module base page
 *
 */
open class BaseRemitFragment : BaseFragment(),ViewModelBinder{
    /**
     * Emptied by clearViewCache when the view is destroyed, and stays null until something assigns
     * it.
     */
    private var viewCache: HashMap<Int, View>? = null

    override fun bindViewModel(vm: AbsViewModel<BaseView>) {
        // Returning false from shouldHandleViewModel skips every observer and the onViewModelBound
        // hook.
        if (!shouldHandleViewModel()) return
        onViewModelBound()
        vm.dialogMessageLiveData.observe(this, object : Observer<String>{
            override fun onChanged(s: String?) {
                if (!TextUtils.isEmpty(s)) {
                    ToastUtil.showCustomToastText(s)
                    DialogHelper.showMessage(context, s)
                }
            }
        })
        vm.loadingLiveData.observe(this, object : androidx.lifecycle.Observer<Boolean>{
            override fun onChanged(isShow: Boolean?) {
                // progressInfoResId must hold an Int string resource id, or unboxing it throws.
                var buf= vm.tipResIdLiveData.value?.let { StringUtils2.getString(it) }
                if (isShow!!) {
                    // An empty or missing tip is replaced by common_tip_on_request, so the loading
                    // dialog gets a default text.
                    DialogHelper.showLoading(context, if(TextUtils.isEmpty(buf)) StringUtils2.getString(R.string.common_tip_on_request) else buf)
                } else {
                    DialogHelper.hideLoading()
                }
            }
        })
        vm.toastLiveData.observe(this,ToastObserver)
        vm.warningLiveData.observe(this, WarningObserver)
        vm.errorLiveData.observe(this,ErrorObserver)
        vm.stateLiveData.observe(this, object : Observer<Int>{
            override fun onChanged(state: Int?) {
                if (state != null) {
                    // 4003 is the only state acted on here, and the cache is cleared before the
                    // login screen opens.
                    if (state == 4003) {
                        //4003 清除缓存并跳转登录
                        RemitCache.clearAll()
                        openActivity(RemitLoginActivity::class.java)
                    }
                }
            }
        })
    }

    /**
     * These observers are separate objects from the activity's but behave the same way: a
     * non-empty string becomes a custom toast.
     */
    object ToastObserver : Observer<String>{
        override fun onChanged(s: String?){
            if (!TextUtils.isEmpty(s)) {
                ToastUtil.showCustomToastText(s)
            }
        }
    }

    object WarningObserver : Observer<String>{
        override fun onChanged(s: String?){
            if (!TextUtils.isEmpty(s)) {
                ToastUtil.showCustomToastText(s)
            }
        }
    }

    object ErrorObserver : Observer<String>{
        override fun onChanged(s: String?){
            if (!TextUtils.isEmpty(s)) {
                ToastUtil.showCustomToastText(s)
            }
        }
    }
    protected open fun shouldHandleViewModel(): Boolean {
        return true
    }

    open fun onViewModelBound(){}

    /**
     * Open so subclasses can clear more on teardown; it does nothing while the map is still null.
     */
    open fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the superclass has torn down the view, so the cache does not keep views from
        // the destroyed layout.
        clearViewCache()
    }
}
