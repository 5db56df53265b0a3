/*
 * Screen that only inflates the search-user list layout when it is created; it sets up no adapter,
 * data or listeners of its own.
 */
package com.belvelio.sasa.chat.business.contact.searchfriend;

import android.os.Bundle;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.common.base.BaseActivity;

public class SearchUserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user_list);
    }
}
