/*
 * Sets up every remit screen on a shared layout. onCreate applies the window setup, inflates
 * activity_base_remit, pushes the activity onto ActivityStack and styles the title bar. It then
 * inflates the subclass layout into its container and only after that calls initView; onDestroy
 * takes the activity off the stack again. bindViewModel subscribes the activity to a view model's
 * LiveData, turning its messages into toasts, dialogs and a loading dialog. A state of 4003 clears
 * RemitCache and opens the login screen.
 */
package com.belvelio.sasa.remit.view.base

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.base.BaseActivity
import com.belvelio.sasa.common.dialog.DialogHelper
import com.belvelio.sasa.common.mvvm.base.AbsViewModel
import com.belvelio.sasa.common.mvvm.base.BaseView
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.util.ToastUtil
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.RemitCache
import com.belvelio.sasa.remit.util.ActivityStack
import com.belvelio.sasa.remit.view.aboutme.RemitLoginActivity

/**
 * remit module base page
 *
 */
abstract class BaseRemitActivity:BaseActivity(),ViewModelBinder{

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupWindow()
        // The base layout must be set before initTitleBar, because that method looks up
        // titleBar_view and cl_rt_base inside it.
        setContentView(R.layout.activity_base_remit)
        ActivityStack.push(this)
        initTitleBar()
        // Runs last, so subclasses can already find the views of their own layout inside
        // cl_rt_base.
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityStack.remove(this)
    }
    private fun initTitleBar(){
        titleBar = findViewById(R.id.titleBar_view)
        titleBar.titleLL.setBackgroundColor(resources.getColor(R.color.bg_white))
        titleBar.setLeftIcon(R.drawable.common_icon_back_blue_small).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A subclass returns true from interceptBack to handle the back icon itself; the
                // default false lets the click finish the activity.
                if (!interceptBack()) {
                    finish()
                }
            }
        })
        titleBar.setTitleColor(R.color.text_color_purple_deep)
        titleBar.rightTextView.setTextColor(resources.getColor(R.color.text_color_gray21))
        titleBar.setBottomLineVisibility(View.GONE)
        if(!isTitleBarVisible()){
            titleBar.titleLL.visibility=
                View.GONE
        }
        // A layout id of 0 means the subclass adds no content. Any other id is inflated into
        // cl_rt_base and attached to it, and that view must be a LinearLayout or the cast throws.
        if(getLayoutResId()!=0){
            layoutInflater.inflate(getLayoutResId(),
                findCachedView(R.id.cl_rt_base) as LinearLayout)
        }

    }

    /**
     * A shared singleton observer that shows any non-empty string as a custom toast and ignores
     * null and empty values; the warning and error observers below behave the same way.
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



    override fun bindViewModel(vm: AbsViewModel<BaseView>) {
        // When shouldHandleViewModel returns false, no observer is registered and onViewModelBound
        // is not called.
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
                // The tip is read from tipResIdLiveData at the moment loading changes, so it must
                // be set before loading turns on; when no tip is set, buf stays null.
                var buf= vm.tipResIdLiveData.value?.let {StringUtils2.getString(it) }
                // loadingLiveData must carry only true or false, because a null value throws here.
                if (isShow!!) {
                    // The activity shows the loading dialog with the tip text, if one is set.
                    DialogHelper.showLoading(context, buf)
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
                    if (state == 4003) {
                        //4003 清除缓存并跳转登录
                        RemitCache.clearAll()
                        openActivity(RemitLoginActivity::class.java)
                    }
                }
            }
        })
    }

    open fun onViewModelBound(){}
    protected open fun shouldHandleViewModel(): Boolean {
        return true
    }

    open fun isTitleBarVisible():Boolean{
        return true
    }
    override fun interceptBack():Boolean{
        return false
    }
    abstract fun getLayoutResId():Int

    abstract fun initView()

    private var viewCache: HashMap<Int, View>? = null
    fun findCachedView(resId: Int): View? {
        var view: View? = null
        if (viewCache == null) {
            viewCache = HashMap<Int, View>()
        }
        // A lookup that found nothing stores null, which this check treats as uncached, so the
        // next call searches again. A view that was found is returned from the map on every later
        // call.
        if (null == viewCache!![resId]) {
            view = findViewById(resId)
            viewCache!![resId] = view
        } else {
            view = viewCache!![resId]
        }
        return view
    }
}
