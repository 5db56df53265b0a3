/*
 * Lets the user pick people from a following or followers list, narrow the list by keyword search,
 * and save them into one of three hide or comment-block settings, chosen by which intent extra
 * started the screen. setupViews picks the mode from the extra, asks the view model for the first
 * list page and wires the search view. Results come back through the view model's two LiveData
 * streams and replace or extend the adapter's rows. Saving collects the selected rows and calls
 * submitHideSettings; on success a LiveBus event sends the mode out as "post_comment" and closes
 * the screen.
 */
package com.belvelio.sasa.post.search

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.belvelio.sasa.common.mvvm.event.LiveBus
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.view.SimpleSearchView
import com.belvelio.sasa.common.view.SuperSearchView
import com.belvelio.sasa.post.R
import com.belvelio.sasa.post.adapter.PostAddHideMomentsAdapter
import com.belvelio.sasa.post.base.BasePostActivity
import com.belvelio.sasa.post.business.bean.SearchHideMomentsInfo
import com.belvelio.sasa.post.business.bean.SearchHideMomentsInfoBean
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

/**
 * title: 搜索
 */
class PostSearchListActivity : BasePostActivity<PostSearchListViewModel>() {

    private lateinit var searchLayout: SimpleSearchView
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var postAddHideMomentsAdapter: PostAddHideMomentsAdapter
    /**
     * Mirrors the adapter's current rows after every data change. Saving reads selections only
     * from this list, so a selected row that is no longer in the adapter is not counted.
     */
    private var postHideMomentsUserInfoBean: MutableList<SearchHideMomentsInfo> = ArrayList()
    /**
     * The first non-empty follower page, kept so that clearing the search text can show the
     * original list again; it is set only while isFirstLoad is true.
     */
    private var currentPostHideMomentsUserInfoBean: List<SearchHideMomentsInfo> = ArrayList()

    /**
     * Mode code from the intent: 1 for hide_my_moments, 2 for hide_their_moments, 3 for
     * post_comment_hide_their_moments, and 0 if none matched. It is also sent as the search type.
     */
    private var hideType: Int = 0
    /**
     * Together with searchKey, holds the last search so that load-more pages query the same text
     * and type.
     */
    private var searchType = 0
    private val selectedUserIds = ArrayList<String>()
    /**
     * Stays true until the first non-empty follower page arrives, and decides whether a follower
     * result replaces the rows or is appended.
     */
    private var isFirstLoad: Boolean = true
    private var searchKey: String = ""

    override fun setupViews() {
        titleBar2.setTitle(StringUtils2.getString(R.string.post_hide_search_title))
        titleBar2.setRightText(StringUtils2.getString(R.string.watch_txt_save))
                .setOnClickListener(this)
        //refresh
        refreshLayout = findViewById(R.id.refreshLayout)
        // Pull-to-refresh stays off. Load-more is turned on only while a non-empty search key is
        // active (see onSearch).
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableLoadMore(false)
        //recyclerview
        recyclerView = findViewById(R.id.recyclerView)
        //searchView
        searchLayout = findViewById(R.id.searchLayout)
        searchLayout.tv_cancel.visibility = View.GONE

        val context = this
        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = manager
        recyclerView.setBackgroundColor(resources.getColor(R.color.bg_white))
        postAddHideMomentsAdapter = PostAddHideMomentsAdapter(R.layout.item_post_add_hide_moments, context)
        postAddHideMomentsAdapter.itemClickListener = (object:PostAddHideMomentsAdapter.ItemClickListener {
            override fun onItemClick(searchHideMomentsInfo: SearchHideMomentsInfo, view: View, holder: BaseViewHolder) {
                // Toggles the flag on the item object itself, so the choice lasts only as long as
                // that object stays in the adapter list that save reads.
                searchHideMomentsInfo.isSelect = !searchHideMomentsInfo.isSelect
                postAddHideMomentsAdapter.notifyDataSetChanged()
            }
        })
        recyclerView.adapter = postAddHideMomentsAdapter

        titleBar2.setLeftText("")
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    finish()
                }
            })

        //初始化数据
        if (intent.getStringExtra("hide_my_moments") != null) {
            // Each mode requests page 0. hide_my_moments uses list type 0 with no select value;
            // the other two use list type 1 with select 2 or 1.
            viewModel.fetchFollowers(0, 0, false)
            hideType = 1
        } else if (intent.getStringExtra("hide_their_moments") != null) {
            viewModel.fetchFollowers(1, 2, false)
            hideType = 2
        } else if (intent.getStringExtra("post_comment_hide_their_moments") != null) {
            viewModel.fetchFollowers(1, 1, false)
            hideType = 3
        }
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                // Load-more always continues the last keyword search, never the follower list,
                // because it reuses the saved key and type.
                searchUsers(true)
            }
        })

        setupTouchListener()
        setupSearchView()
    }
    
    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchListener() {
        recyclerView.setOnTouchListener(object: View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Returning false leaves the touch to the RecyclerView, so scrolling and row
                // clicks still work while any touch also closes the keyboard.
                hideKeyboard()
                return false
            }
        })
    }
    
    private fun setupSearchView() {

        searchLayout.setSearchHint(StringUtils2.getString(R.string.common_ctrl_search))
        searchLayout.setDelayTime(2000)
        searchLayout.setOnSearchListener(object:SuperSearchView.OnSearchListener {
            override fun onCancel() {
                finish()
            }

            override fun onSearch(key: String) {
                // A non-empty key runs a fresh search for the current mode. An empty key turns off
                // load-more and shows the saved first follower page again without sending a
                // request.
                if (!TextUtils.isEmpty(key)) {
                    refreshLayout.setEnableLoadMore(true)
                    runSearch(key, hideType)
                } else {
                    refreshLayout.setEnableLoadMore(false)
                    postAddHideMomentsAdapter.setNewData(currentPostHideMomentsUserInfoBean)
                    postAddHideMomentsAdapter.notifyDataSetChanged()
                    postHideMomentsUserInfoBean = postAddHideMomentsAdapter.data
                }
            }

            override fun onSubmit(key: String) {
            }

        })
    }

    private fun searchUsers(loadMore: Boolean) {
        viewModel.searchUsers(searchKey, searchType, loadMore)
    }

    private fun runSearch(key: String, type: Int) {
        searchWithKeyword(key, type)
    }

    private fun searchWithKeyword(keyword: String, type: Int) {
        // Key and type are stored before the request so that later load-more calls reuse them;
        // requests made here start at page 0.
        searchKey = keyword
        searchType = type
        viewModel.searchUsers(searchKey, searchType, false)
        searchUsers(false)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_post_search
    }

    override fun observeViewModel() {
        super.observeViewModel()

        viewModel.hideMomentsLiveData.observe(this, object : Observer<SearchHideMomentsInfoBean> {
            override fun onChanged(hideMomentsInfoData: SearchHideMomentsInfoBean) {
                // Empty pages are ignored. The first non-empty page replaces the rows and becomes
                // the restore snapshot; later pages are appended.
                if (!hideMomentsInfoData.list.isEmpty()) {
                    if (isFirstLoad) {
                        postAddHideMomentsAdapter.setNewData(hideMomentsInfoData.list)
                        currentPostHideMomentsUserInfoBean = hideMomentsInfoData.list
                        postHideMomentsUserInfoBean = postAddHideMomentsAdapter.data
                        isFirstLoad = false
                    } else {
                        postAddHideMomentsAdapter.addData(hideMomentsInfoData.list)
                        postHideMomentsUserInfoBean = postAddHideMomentsAdapter.data
                    }
                }
                // The load-more footer is finished only once some non-empty page has arrived;
                // while isFirstLoad is still true it is left as it is.
                if (!isFirstLoad) {
                    refreshLayout.finishLoadMore(true)
                }
            }
        })
        // Fired by the view model after a save with resultType 0 succeeds. It sends the mode on as
        // "0", "1" or "2" on the post_comment channel, then closes the screen even if no extra
        // matched.
        LiveBus.getInstance().with("post_comment_hide_their_moments", String::class.java)
                .observe(this, object: Observer<String> {
                    override fun onChanged(t: String?) {
                        if (intent.getStringExtra("hide_my_moments") != null) {
                            LiveBus.getInstance().post("post_comment", "0")
                        } else if (intent.getStringExtra("hide_their_moments") != null) {
                            LiveBus.getInstance().post("post_comment", "1")
                        } else if (intent.getStringExtra("post_comment_hide_their_moments") != null) {
                            LiveBus.getInstance().post("post_comment", "2")
                        }
                        finish()
                    }

                })

        viewModel.searchResultLiveData.observe(this,
                object : Observer<PostSearchContentResultLiveData> {
                    override fun onChanged(searchUserResultLiveData: PostSearchContentResultLiveData) {
                        // A failed search leaves the rows untouched. isAppend chooses between
                        // extending the list (load-more) and replacing it (a new keyword).
                        if (searchUserResultLiveData.isRequestSuccess) {
                            if (searchUserResultLiveData.isAppend) {
                                postAddHideMomentsAdapter.addData(searchUserResultLiveData.data)
                            } else {
                                postAddHideMomentsAdapter.setNewData(searchUserResultLiveData.data)
                            }
                            postAddHideMomentsAdapter.notifyDataSetChanged()
                            postHideMomentsUserInfoBean = postAddHideMomentsAdapter.data

                        }
                        // Runs on success and failure alike so the footer always stops, passing
                        // the request's own success flag.
                        finishLoading(searchUserResultLiveData)
                    }
                })

    }

    private fun finishLoading(data: PostSearchContentResultLiveData) {
        // Pull-to-refresh is off on this screen, so only the load-more footer can be running.
        refreshLayout.finishLoadMore(data.isRequestSuccess)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.titleRightTv -> {

                // Rebuilt on each save tap, so repeated taps never carry stale ids. When nothing
                // is selected, no request is sent.
                selectedUserIds.clear()
                for (item in postHideMomentsUserInfoBean) {
                    if (item.isSelect) {
                        selectedUserIds.add(item.userId)
                    }
                }
                if (!selectedUserIds.isEmpty()) {
                    // Setting types 0, 1 and 2 follow the same extra order as hideType 1, 2 and 3.
                    // resultType 0 makes a success come back through the LiveBus observer above.
                    if (intent.getStringExtra("hide_my_moments") != null) {
                        //我隐藏他
                        viewModel.submitHideSettings(0, selectedUserIds, 0)
                    } else if (intent.getStringExtra("hide_their_moments") != null) {
                        viewModel.submitHideSettings(1, selectedUserIds, 0)
                    } else if (intent.getStringExtra("post_comment_hide_their_moments") != null) {
                        //不允许谁评论
                        viewModel.submitHideSettings(2, selectedUserIds, 0)
                    }
                }
            }
        }
    }
}
