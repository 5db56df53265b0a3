/*
 * Drives paged loading for a SmartRefreshLayout list backed by a BaseQuickAdapter, and shows a
 * placeholder view while the adapter holds no items. Callers post a refresh or load-more; a
 * main-looper Handler delivers it 100 ms later, the tool records the requested page and asks the
 * PageLoadListener to fetch it. The caller then reports the outcome through setPageData or
 * setEmptyState, which replace or append data, stop the layout's animations and reopen the ready
 * flag. The ready flag lets only one request be outstanding at a time, and release stops further
 * dispatching.
 */
package com.belvelio.sasa.watch.business.util

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import androidx.annotation.DrawableRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvelio.sasa.watch.business.view.CommonListPlaceholderView
import com.orhanobut.logger.Logger
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * The placeholder is built from the refresh layout's context only when havePlaceHolder is true;
 * with a null adapter, setPageData and bindPlaceholder just log and return.
 */
class CommonListAdapterTool<T>(refreshLayout: SmartRefreshLayout, adapter: BaseQuickAdapter<T, BaseViewHolder>?, havePlaceHolder: Boolean) {
    companion object {
        private const val TAG = "CommonListAdapterTool"
    }

    /**
     * Message codes the handler uses to tell a refresh from a load-more.
     */
    private var refreshWhat: Int = 0x100
    private var loadMoreWhat: Int = 0x101
    /**
     * currentPage is the last page whose data was accepted, requestPage the page last asked of the
     * listener, and firstPage the number a refresh starts from; with firstPage 1, a refresh
     * requests 1 and the following load-more requests 2.
     */
    private var currentPage = 0
    private var requestPage = 0
    private var firstPage = 0
    private var handler: Handler? = null
    private var listener: PageLoadListener? = null

    @DrawableRes
    private var placeholderImageResId: Int = 0
    private var clickListener: View.OnClickListener? = null

    /**
     * active turns false in release so queued messages are ignored; ready is true while no request
     * awaits a result.
     */
    private var active = true
    private var ready = true
    /**
     * Shown by bindPlaceholder whenever it is given no text of its own.
     */
    private var emptyText: String = "暂无数据"
    private var placeholderEnabled = true

    private var refreshLayout: SmartRefreshLayout? = null
    private var adapter: BaseQuickAdapter<T, BaseViewHolder>? = null
    private var placeholderView: CommonListPlaceholderView? = null

    init {
        this.refreshLayout = refreshLayout
        this.adapter = adapter
        this.placeholderEnabled = havePlaceHolder
        // The placeholder starts hidden and is handed to the adapter as its empty view.
        if (havePlaceHolder) {
            this.refreshLayout?.let {
                placeholderView = CommonListPlaceholderView(it.context)
                placeholderView!!.visibility = View.GONE
            }
            placeholderView?.let {
                this.adapter?.setEmptyView(it)
            }
        }
        active = true
        initHandler()
    }

    /**
     * 初始化handler
     */
    private fun initHandler() {
        // Keeps a single handler even if this is called again.
        if (handler != null) return

        handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // Delayed messages still queued after release are dropped here.
                if (!active) return

                if (refreshWhat == msg.what) {
                    refresh()
                } else if (loadMoreWhat == msg.what) {
                    loadMore()
                }
            }
        }
    }

    /**
     * 停止刷新
     */
    fun finishRefreshing() {
        // Both animations are stopped because the caller may not know which gesture started the
        // load; this is also the only place ready is set back to true.
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()
        ready = true
    }

    /**
     * 获取当前页面
     */
    fun getCurrentPage(): Int {
        return currentPage
    }

    /**
     * 刷新
     */
    private fun refresh() {
        // While a request is pending, a new one is not queued; the layout's spinner is just
        // stopped so it does not hang.
        if (!ready) {
            finishRefreshing()
            return
        }
        ready = false
        requestPage = firstPage
        listener?.onPageLoad(requestPage)
    }

    /**
     * 加载更多
     */
    private fun loadMore() {
        if (!ready) {
            finishRefreshing()
            return
        }
        ready = false
        // Example: with currentPage 2 this requests page 3; currentPage only advances when
        // setPageData gets a non-empty page, so an empty result makes the next load-more ask for 3
        // again.
        requestPage = currentPage + 1
        listener?.onPageLoad(requestPage)
    }

    /**
     * 下拉刷新
     */
    fun postRefresh() {
        if (!ready) {
            finishRefreshing()
            return
        }
        // ready is checked here and again when the message arrives, because only refresh and
        // loadMore clear it; two posts within 100 ms both queue, and the second just finishes
        // refreshing.
        handler?.sendEmptyMessageDelayed(refreshWhat, 100)
    }

    /**
     * 加载更多
     */
    fun postLoadMore() {
        if (!ready) {
            finishRefreshing()
            return
        }
        handler?.sendEmptyMessageDelayed(loadMoreWhat, 100)
    }

    /**
     * 设置监听器
     */
    fun setPageLoadListener(listener: PageLoadListener) {
        this.listener = listener
    }

    /**
     * 页面数据监听器
     */
    interface PageLoadListener {
        fun onPageLoad(page: Int)
    }

    /**
     * 刷新占位图
     */
    fun updatePlaceholder() {
        bindPlaceholder(null, null)
    }

    /**
     * 设置页面数据
     */
    fun setPageData(totalPage: Int, data: MutableList<T>?) {
        if (adapter == null) {
            Logger.d("mAdapter 为空 =========")
            return
        }

        // A result for the first page replaces the list, even with null or empty data; a later
        // page is appended only when it holds items.
        if (requestPage == firstPage) {
            currentPage = firstPage
            adapter?.setNewData(data)
        } else {
            if (data != null && data.isNotEmpty()) {
                currentPage = requestPage
                adapter?.addData(data)
            }
        }

        finishRefreshing()
        // bindPlaceholder hides the placeholder when the adapter has items and shows it otherwise.
        if (adapter?.data?.size ?: 0 <= 0) {
            bindPlaceholder(null, null)
        } else {
            bindPlaceholder(null, null)
        }
    }

    /**
     * 设置空布局
     */
    fun setEmptyState(haveText: Boolean, textStr: String, havePlaceholderButton: Boolean, @DrawableRes imgResId: Int?) {
        // Past the first page, an empty result leaves the list and placeholder as they are; on the
        // first page the text and image are applied only when haveText is true, and the button
        // visibility is set either way.
        finishRefreshing()
        // For a request past the first page the placeholder is left untouched and only g(false)
        // is called on the layout.
        if (requestPage > firstPage) {
            //加载更多的时候，无数据不显示placeholder
            refreshLayout?.finishRefresh(false)
        } else {
            if (haveText) {
                bindPlaceholder(textStr, imgResId)
            }
            if (havePlaceholderButton) {
                placeholderView?.setPlaceholderBtnVisibility(View.VISIBLE)
            } else {
                placeholderView?.setPlaceholderBtnVisibility(View.GONE)
            }
        }
    }

    /**
     * 有图片的空布局
     */
    fun setEmptyStateImage(haveText: Boolean, textStr: String, @DrawableRes imgResId: Int) {
        // Same as setEmptyState with the placeholder button hidden.
        setEmptyState(haveText, textStr, false, imgResId)
    }

    /**
     * 设置首页页码
     */
    fun setFirstPage(page: Int) {
        firstPage = page
    }

    /**
     * 设置占位图
     */
    fun setPlaceholderImage(@DrawableRes resId: Int) {
        placeholderImageResId = resId
    }

    /**
     * 设置默认文字
     */
    fun setEmptyText(text: String) {
        emptyText = text
    }

    /**
     * 设置按钮文字
     */
    fun setPlaceholderBtnText(text: String) {
        placeholderView?.setPlaceholderBtnText(text)
    }

    /**
     * 设置按钮显示状态
     */
    fun setPlaceholderBtnVisibility(visibility: Int) {
        placeholderView?.setPlaceholderBtnVisibility(visibility)
    }

    /**
     * 设置按钮样式
     */
    fun setPlaceholderBtnBackground(@DrawableRes backgroundResId: Int) {
        placeholderView?.setPlaceholderBtnBackground(backgroundResId)
    }

    /**
     * 设置按钮点击事件
     */
    fun setPlaceholderBtnListener(l: View.OnClickListener?) {
        // Kept so bindPlaceholder can reveal the button whenever it shows the placeholder.
        clickListener = l
        placeholderView?.setPlaceholderBtnListener(clickListener)
    }

    /**
     * 绑定占位图
     */
    private fun bindPlaceholder(placeholderText: String?, imgResId: Int?) {
        // Does nothing when the placeholder was disabled at construction or no adapter is set.
        if (!placeholderEnabled) return

        if (adapter == null) {
            Logger.d("mAdapter 为空======")
            return
        }

        if (adapter?.data?.size ?: 0 > 0) {
            placeholderView?.visibility = View.GONE
            return
        }

        // Null or empty text falls back to emptyText.
        if (TextUtils.isEmpty(placeholderText)) {
            placeholderView?.setPlaceholderText(emptyText)
        } else {
            placeholderView?.setPlaceholderText(placeholderText!!)
        }

        // An explicit image wins, then the configured placeholderImageResId if positive; otherwise
        // the current image stays.
        if (imgResId != null) {
            placeholderView?.setPlaceholderImg(imgResId)
        } else if (placeholderImageResId > 0) {
            placeholderView?.setPlaceholderImg(placeholderImageResId)
        }

        // A set click listener makes the button visible here; setEmptyState then applies its own
        // button visibility after this call.
        if (clickListener != null) setPlaceholderBtnVisibility(View.VISIBLE)

        placeholderView?.visibility = View.VISIBLE
    }

    /**
     * Once released, refresh and load-more posts no longer reach the listener; nothing here resets
     * active or ready.
     */
    fun release() {
        active = false
        ready = false
        handler = null
    }
}
