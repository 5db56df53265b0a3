/*
 * Backs the hide-settings search screen with three request methods that share one model and one
 * page counter. fetchFollowers loads a page of the following or followers list into
 * hideMomentsLiveData. searchUsers loads a page of keyword results, wrapped in a
 * PostSearchContentResultLiveData, into searchResultLiveData. submitHideSettings sends the
 * selected user ids and reports success through LiveBus. fetchFollowers and submitHideSettings
 * switch loadingLiveData around their requests and report failures through errorLiveData;
 * searchUsers reports failure only through the result's isRequestSuccess flag.
 */
package com.belvelio.sasa.post.search

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.http.BaseResp
import com.belvelio.sasa.common.http.HttpRequest
import com.belvelio.sasa.common.mvvm.base.AbsViewModel
import com.belvelio.sasa.common.mvvm.event.LiveBus
import com.belvelio.sasa.common.user.PostSp
import com.belvelio.sasa.post.base.BasePostDefault
import com.belvelio.sasa.post.business.bean.SearchHideMomentsInfoBean

class PostSearchListViewModel(application: Application) :
        AbsViewModel<BasePostDefault>(application) {

    /**
     * Shared by fetchFollowers and searchUsers. A call of either without loadMore resets it to 0;
     * a load-more call adds one before the request.
     */
    private var pageIndex = 0
    val hideMomentsLiveData: MutableLiveData<SearchHideMomentsInfoBean> = MutableLiveData()
    val searchResultLiveData = MutableLiveData<PostSearchContentResultLiveData>()

    fun submitHideSettings(type: Int, selectedUserIds: ArrayList<String>, resultType: Int) {
        //type 隐藏类型： 0-不给谁隐藏我朋友圈  1-不看谁朋友圈  2-不允许谁评论
        val api:String = when (type) {
            0 -> "/moment/v1.0/hidemymoments/add"
            1 -> "/moment/v1.0/hidetheirmoments/add"
            2 -> "/moment/v1.0/comment/notallowcomment/addById"
            else -> ""
        }

        // Sends the current user type and the whole id list as targetuserids.
        val params = HttpRequest.create(api)
                .addParam("userType", PostSp.getInstance().userType)
                .addParam("targetuserids", selectedUserIds)

        loadingLiveData.postValue(true)
        model.execute(params, object : Observer<BaseResp> {
            override fun onChanged(response: BaseResp) {
                loadingLiveData.postValue(false)

                if (response.isOk) {
                    // resultType 0 triggers the search screen's observer and 1 posts a separate
                    // event. Any other value posts no event, but the message is still shown.
                    if (resultType == 0) {
                        LiveBus.getInstance().post("post_comment_hide_their_moments", "post_comment_hide_their_moments")
                    } else if (resultType == 1) {
                           LiveBus.getInstance().post("post_hide_moments_search_result", "post_hide_moments_search_result")
                    }
                    warningLiveData.postValue(response.msg)
                } else {
                    errorLiveData.postValue(response.msg)
                }
            }
        })
    }

    fun fetchFollowers(type: Int, select: Int, loadMore: Boolean) {
        var httpApi: String? = ""

        // Example: after page 0, two load-more calls request pages 1 and 2, and any call with
        // loadMore false starts over at 0.
        pageIndex = if (loadMore) ++pageIndex else 0
        when (type) {
            0 -> httpApi = "/moment/v1.0/Followeringlists"
            1 -> httpApi = "/moment/v1.0/Followerslists"
        }
        val params = HttpRequest.create(httpApi)
                .addParam("userType", PostSp.getInstance().userType)
                .addParam("page", pageIndex)
                .addParam("pageSize", 20)
        // Only the followers list (type 1) is sent the select value.
        if (type == 1) {
            params.addParam("select", select)
        }

        loadingLiveData.postValue(true)
        model.execute(params, object : Observer<BaseResp> {
            override fun onChanged(response: BaseResp) {
                loadingLiveData.postValue(false)

                if (response.isOk) {
                    // Decodes the body as one SearchHideMomentsInfoBean; the screen decides
                    // whether it replaces or extends the rows.
                    hideMomentsLiveData.postValue(response.getData(SearchHideMomentsInfoBean::class.java))
                } else {
                    errorLiveData.postValue(response.msg)
                }
            }
        })
    }

    fun searchUsers(searchText: String, searchType: Int, loadMore: Boolean) {
        pageIndex = if (loadMore) ++pageIndex else 0
        // Captured so the failure branch can tell whether a newer request has changed pageIndex
        // since this one was sent.
        val requestedPage = pageIndex
        val params = HttpRequest.create("/moment/hidemymoments/searchUser")
                .addParam("searchText", searchText)
                .addParam("searchType", searchType)
                .addParam("userType", PostSp.getInstance().userType)
                .addParam("page", pageIndex)
                .addParam("pageSize", 20)

        model.execute(params, object : Observer<BaseResp> {
            override fun onChanged(response: BaseResp) {
                val liveData = PostSearchContentResultLiveData()
                if (response.isOk) {
                    liveData.isRequestSuccess = true
                    val dataBean: SearchHideMomentsInfoBean? = response.getData(SearchHideMomentsInfoBean::class.java)
                    // If the body has no data bean, only isRequestSuccess is set, and the other
                    // fields keep the result class's own values.
                    dataBean?.let {
                        liveData.isAppend = loadMore
                        liveData.hasMoreData = it.hasNextPage
                        liveData.data = it.list
                    }
                } else {
                    liveData.isRequestSuccess = false
                    // Rolls back a failed load-more so the next one asks for the same page: if
                    // page 2 fails, pageIndex returns to 1. If another call changed pageIndex in
                    // the meantime, it is left alone.
                    if (loadMore && pageIndex == requestedPage) {
                        pageIndex--
                    }
                }
                // Posted on success and on failure, so the screen can always end its load-more
                // footer.
                searchResultLiveData.postValue(liveData)
            }
        })
    }

}
