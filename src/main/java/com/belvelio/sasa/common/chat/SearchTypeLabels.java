/*
 * Holds six localized search type labels in a fixed order, indexed 0 to 5. The strings are fetched
 * once, when the class initializes, so a later language change does not update them.
 */
package com.belvelio.sasa.common.chat;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.util.StringUtils2;

public class SearchTypeLabels {
    public final static String[] labels = {
            StringUtils2.getString(R.string.common_txt_search_type_more),
            StringUtils2.getString(R.string.common_txt_search_type_contact),
            StringUtils2.getString(R.string.common_txt_search_type_mobile_contact),
            StringUtils2.getString(R.string.common_txt_search_type_search_friend),
            StringUtils2.getString(R.string.common_txt_search_type_group_contact),
            StringUtils2.getString(R.string.common_txt_search_type_chat_history)
    };
}
