package com.belvelio.sasa.post.business.setting

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belvelio.sasa.common.mvvm.event.LiveBus
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.post.R
import com.belvelio.sasa.post.adapter.PostBlockMomentsAdapter
import com.belvelio.sasa.post.adapter.PostHideMomentsAdapter
import com.belvelio.sasa.post.base.BasePostActivity
import com.belvelio.sasa.post.business.bean.HideMomentsUserInfo
import com.belvelio.sasa.post.business.bean.PostHideMomentsUserInfoBean
import com.belvelio.sasa.post.business.user.UserNavigator
import com.belvelio.sasa.post.search.PostSearchListActivity

class PostHideMomentsActivity : BasePostActivity<PostSettingViewModel>() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var commentLayout: LinearLayout
    private lateinit var noDataView: ImageView
    /**
     * Both adapters are rebuilt on every emission of their LiveData, so any delete mode held by
     * the old adapter is lost on reload.
     */
    private var hideMomentsAdapter: PostHideMomentsAdapter? = null
    private var blockMomentsAdapter: PostBlockMomentsAdapter? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_post_hide_my_moments
    }

    /**
     * Extras are tested in the order block, hide_my_moments, hide_their_moments, comment, and the
     * first non-null one wins. With none of them the list keeps its linear layout and nothing is
     * loaded.
     */
    override fun setupViews() {
        recyclerView = findViewById(R.id.post_hide_my_moment_rv)
        commentLayout = findViewById(R.id.post_hide_my_moment_comment)
        noDataView = findViewById(R.id.post_hide_my_moment_no_data)
        recyclerView.layoutManager = LinearLayoutManager(this)
        if (intent.getStringExtra("block") != null) {
            titleBar.setTitle(StringUtils2.getString(R.string.post_txt_blocked))
            viewModel.loadBlockList()
        } else if (intent.getStringExtra("hide_my_moments") != null) {
            titleBar.setTitle(StringUtils2.getString(R.string.post_txt_view_hide_my_moments))
            // The save button is created hidden here and shown only when the grid enters delete
            // mode (option 1).
            titleBar.setTitleRight(StringUtils2.getString(R.string.watch_txt_save))
                .setOnClickListener(this)
            titleBar.titleRightTv.visibility = View.GONE
            recyclerView.layoutManager = GridLayoutManager(this, 5)
            viewModel.loadHideList(0)
        } else if (intent.getStringExtra("hide_their_moments") != null) {
            titleBar.setTitle(StringUtils2.getString(R.string.post_txt_view_hide_their_moments))
            titleBar.setTitleRight(StringUtils2.getString(R.string.watch_txt_save))
                .setOnClickListener(this)
            titleBar.titleRightTv.visibility = View.GONE
            recyclerView.layoutManager = GridLayoutManager(this, 5)
            viewModel.loadHideList(1)
        } else if (intent.getStringExtra("comment") != null) {
            // Comment mode sets no title and instead hides commentLayout and shows a tip.
            recyclerView.visibility = View.VISIBLE
            commentLayout.visibility = View.GONE
            showTip(StringUtils2.getString(R.string.post_txt_view_not_allow_comments))
            titleBar.setTitleRight(StringUtils2.getString(R.string.watch_txt_save))
                .setOnClickListener(this)
            titleBar.titleRightTv.visibility = View.GONE
            recyclerView.layoutManager = GridLayoutManager(this, 5)
            viewModel.loadHideList(2)
        }
        titleBar.setLeftText("").setOnClickListener {
            finish()
        }
    }

    /**
     * Reached through the listener set on the right title button. An empty selection only turns
     * delete mode off locally with no request. Otherwise the ids go to the server under the mode
     * code, re-read from the intent in the same order as setupViews.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.titleRightTv -> {
                if (selectedIds.isEmpty()) {
                    if (hideMomentsAdapter != null) {
                        hideMomentsAdapter!!.setShowDelete(false)
                    }
                    if (hideMomentsAdapter != null) {
                        hideMomentsAdapter!!.notifyDataSetChanged()
                    }
                } else {
                    if (intent.getStringExtra("hide_my_moments") != null) {
                        viewModel.deleteHideUsers(0, selectedIds)
                    } else if (intent.getStringExtra("hide_their_moments") != null) {
                        viewModel.deleteHideUsers(1, selectedIds)
                    } else if (intent.getStringExtra("comment") != null) {
                        viewModel.deleteHideUsers(2, selectedIds)
                    }
                }
            }
        }
    }

    /**
     * Holds the ids of users removed on screen but not yet saved. It is replaced by a new list
     * only when the delete-success event arrives.
     */
    private var selectedIds = ArrayList<String>()
    override fun observeViewModel() {
        super.observeViewModel()
        val blockData = viewModel.getBlockListData()
        // With users, tapping one opens that user's page with fendanoId and usertype. With an
        // empty list the adapter is still attached, but only the empty image shows.
        blockData?.observe(this, Observer<PostHideMomentsUserInfoBean> { bean ->
            blockMomentsAdapter = PostBlockMomentsAdapter(this)
            if (bean.list.isNotEmpty()) {
                blockMomentsAdapter?.setUsers(bean.list)
                blockMomentsAdapter?.itemClickListener = (object :
                    PostBlockMomentsAdapter.ItemClickListener {
                    override fun onItemClick(
                        hideMomentsUserInfo: HideMomentsUserInfo,
                        position: Int
                    ) {
                        UserNavigator.openUserPage(
                            context,
                            hideMomentsUserInfo.fendanoId.toString(),hideMomentsUserInfo.usertype
                        )
                    }
                })
                noDataView.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
            } else {
                noDataView.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            }
            recyclerView.adapter = blockMomentsAdapter
        })

        val hideData = viewModel.getHideListData()
        // The same listener object serves all three grid modes. Which callback fires depends on
        // which setter below loaded the data.
        hideData?.observe(this, Observer<PostHideMomentsUserInfoBean> { bean ->
            hideMomentsAdapter = PostHideMomentsAdapter(this)
            // option 0 opens the user search, 1 switches to delete mode, 2 removes the tapped user
            hideMomentsAdapter?.clickListener = (object :
                PostHideMomentsAdapter.ListClickListener {
                override fun onMyMomentsClick(
                    option: Int,
                    commentListInfo: MutableList<HideMomentsUserInfo>,
                    view: View,
                    pos: Int,
                    holder: PostHideMomentsAdapter.GridViewHolder
                ) {
                    // Option codes: 0 opens user search tagged with this mode's extra, 1 enters
                    // delete mode and reveals the save button, and 2 removes the tapped user.
                    when (option) {
                        0 -> {

                            val intent = Intent(context, PostSearchListActivity::class.java)
                            intent.putExtra("hide_my_moments", "hide_my_moments")
                            startActivity(intent)
                        }

                        1 -> {
                            hideMomentsAdapter?.setShowDelete(true)
                            hideMomentsAdapter?.notifyDataSetChanged()
                            titleBar.setTitleRight(StringUtils2.getString(R.string.watch_txt_save))
                                .visibility = View.VISIBLE
                        }

                        2 -> {
                            // The id is read before removeAt, because removal shifts later
                            // positions. The server is only told on save.
                            selectedIds.add(commentListInfo[pos].id)
                            commentListInfo.removeAt(pos)
                            hideMomentsAdapter?.notifyDataSetChanged()
                        }
                    }
                }

                override fun onTheirMomentsClick(
                    option: Int,
                    commentListInfo: MutableList<HideMomentsUserInfo>,
                    view: View,
                    pos: Int,
                    holder: PostHideMomentsAdapter.GridViewHolder
                ) {
                    when (option) {
                        0 -> {
                            val intent = Intent(context, PostSearchListActivity::class.java)
                            intent.putExtra("hide_their_moments", "hide_their_moments")
                            startActivity(intent)
                        }

                        1 -> {
                            hideMomentsAdapter?.setShowDelete(true)
                            hideMomentsAdapter?.notifyDataSetChanged()
                            titleBar.setTitleRight(StringUtils2.getString(R.string.watch_txt_save))
                                .visibility = View.VISIBLE
                        }

                        2 -> {
                            selectedIds.add(commentListInfo[pos].id)
                            commentListInfo.removeAt(pos)
                            hideMomentsAdapter?.notifyDataSetChanged()
                        }
                    }
                }

                override fun onCommentTheirMomentsClick(
                    option: Int,
                    commentListInfo: MutableList<HideMomentsUserInfo>,
                    view: View,
                    pos: Int,
                    holder: PostHideMomentsAdapter.GridViewHolder
                ) {
                    when (option) {
                        0 -> {
                            val intent = Intent(context, PostSearchListActivity::class.java)
                            // Comment mode tags the search screen with
                            // post_comment_hide_their_moments rather than the comment extra used
                            // here.
                            intent.putExtra("post_comment_hide_their_moments","post_comment_hide_their_moments")
                            startActivity(intent)
                        }

                        1 -> {
                            hideMomentsAdapter?.setShowDelete(true)
                            hideMomentsAdapter?.notifyDataSetChanged()
                            titleBar.setTitleRight(StringUtils2.getString(R.string.watch_txt_save))
                                .visibility = View.VISIBLE
                        }

                        2 -> {
                            selectedIds.add(commentListInfo[pos].id)
                            commentListInfo.removeAt(pos)
                            hideMomentsAdapter?.notifyDataSetChanged()
                        }
                    }
                }
            })
            // the users are followed by the action items of the grid
            val userInfo: MutableList<HideMomentsUserInfo> = ArrayList()
            if (bean.list.isNotEmpty()) {
                val editItem = HideMomentsUserInfo("", "", 0, 0, "", 10, "", false)
                val deleteItem = HideMomentsUserInfo("", "", 1, 1, "", 11, "", false)
                val users = bean.list
                userInfo.addAll(0, users)
                userInfo.add(users.size, editItem)
                userInfo.add(users.size + 1, deleteItem)
            } else {
                val editItem = HideMomentsUserInfo("", "", 0, 0, "", 10, "", false)
                userInfo.add(editItem)
            }
            // Uses the same mode test as setupViews, so the grid knows which of the three listener
            // callbacks to fire.
            if(intent.getStringExtra("hide_my_moments") != null){
                hideMomentsAdapter?.setMyMoments(userInfo)
            }else if(intent.getStringExtra("hide_their_moments") != null){
                hideMomentsAdapter?.setTheirMoments(userInfo)
            }else if(intent.getStringExtra("comment") != null) {
                hideMomentsAdapter?.setCommentTheirMoments(userInfo)
            }


            recyclerView.adapter = hideMomentsAdapter


        })

        // Another screen can post a mode code here to force a reload of that grid. Payloads other
        // than "0", "1" and "2" are ignored.
        LiveBus.getInstance().with("post_comment", String::class.java)
            .observe(this, Observer<String?> { itemTypes ->
                when (itemTypes) {
                    "0" -> {
                        viewModel.loadHideList(0)
                    }

                    "1" -> {
                        viewModel.loadHideList(1)
                    }

                    "2" -> {
                        viewModel.loadHideList(2)
                    }
                }
            })

        // After a successful save this leaves delete mode, hides the save button, starts a fresh
        // selection and reloads the matching grid. The reload then replaces the adapter with a new
        // one.
        LiveBus.getInstance().with("post_delete_comment_success", String::class.java).observe(this,
            Observer<String?> {itemTypes->
                hideMomentsAdapter?.setShowDelete(false)
                titleBar.titleRightTv.visibility = View.GONE
                selectedIds = ArrayList<String>()
                when (itemTypes) {
                    "0" -> {
                        viewModel.loadHideList(0)
                    }

                    "1" -> {
                        viewModel.loadHideList(1)
                    }

                    "2" -> {
                        viewModel.loadHideList(2)
                    }
                    else -> {

                    }
                }
            })



    }

}
