/*
 * Base activity for post screens: onCreate registers two skin attributes, sets up the window,
 * loads a shared layout and styles its title bar, then fills ll_container with the subclass layout
 * before calling setupViews.
 */
package com.belvelio.sasa.post.base

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity
import com.belvelio.sasa.common.mvvm.base.AbsViewModel
import com.belvelio.sasa.common.util.ToastUtil
import com.belvelio.sasa.common.view.TitleBar
import com.belvelio.sasa.post.R
import com.belvelio.sasa.post.privacyskin.PrivacyDescSkin
import com.belvelio.sasa.post.privacyskin.PrivacyTitleSkin
import solid.ren.skinlibrary.SkinConfig

abstract class BasePostActivity<T : AbsViewModel<*>> : AbsLifecycleActivity<T>() {

    /**
     * Lazily created by findCachedView; maps a view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /** The title bar of the base layout, above the subclass content. */
    @JvmField
    var baseTitleBar: TitleBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Done before setContentView, so both skin attributes are registered by the time the base
        // layout is inflated.
        SkinConfig.addSupportAttr("privacyTitle", PrivacyTitleSkin())
        SkinConfig.addSupportAttr("privacyDesc", PrivacyDescSkin())
        initWindow()

        setContentView(R.layout.activity_post_base)
        // Gives subclasses the same title bar; its title starts out empty.
        baseTitleBar = titleBar2

        setBarTitle("")
        titleBar2.drawableLeftVisible()
        titleBar2.titleText.setTextColor(ContextCompat.getColor(applicationContext, R.color.text_color_purple_deep))
        titleBar2.rightText.setTextColor(ContextCompat.getColor(applicationContext, R.color.color_main))
        titleBar2.setBackIcon(R.drawable.post_icon_back)

        // A zero id skips inflation; otherwise the subclass layout is attached as a child of
        // ll_container, and setupViews runs only after that.
        if (getLayoutId() != 0) {
            layoutInflater.inflate(getLayoutId(), findCachedView(R.id.ll_container) as LinearLayout?)
        }
        setupViews()
    }

    /**
     * 设置视图
     */
    abstract fun setupViews()

    /**
     * 内容布局，返回0时不填充
     */
    abstract fun getLayoutId(): Int

    /** Shows a short tip to the user. */
    fun showTip(tip: String?) {
        ToastUtil.showCustomToastText(tip)
    }

    /**
     * 查找id
     */
    fun findCachedView(id: Int): View? {
        var viewCache = this.viewCache
        if (viewCache == null) {
            viewCache = HashMap()
            this.viewCache = viewCache
        }

        // A stored null counts as a miss, so an id with no matching view is searched for again on
        // every call.
        var view = viewCache[id]

        if (view != null) {
            return view
        }

        view = findViewById(id)
        viewCache[id] = view

        return view
    }

}
