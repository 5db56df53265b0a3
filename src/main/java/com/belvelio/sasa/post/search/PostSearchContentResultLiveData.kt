package com.belvelio.sasa.post.search

import com.belvelio.sasa.post.business.bean.SearchHideMomentsInfo

/**
 * One user-search response for the hide-moments search screen: whether it succeeded, whether it
 * adds to the list, and the users found.
 */
class PostSearchContentResultLiveData {
    var isRequestSuccess = false
    var isAppend = false
    var hasMoreData = false
    var data: List<SearchHideMomentsInfo> = emptyList()
}
