package com.belvelio.sasa.chat.bean;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.common.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of the global search result. Types: 1 friends, 2 phone contacts, 3 search by id
 * on the server, 4 groups, 5 chat records (each list item is the message list of one chat).
 */
public class GlobalSearchData {

    private int type;
    private String searchKey;
    private List list = new ArrayList();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public List getList() {
        return list;
    }

    public void setList(List list) {
        this.list = list;
    }

    /** Section title by type. */
    public String getTitle() {
        switch (type) {
            case 1:
                return StringUtils2.getString(R.string.chat_txt_contacts);
            case 2:
                return StringUtils2.getString(R.string.chat_txt_mobile_contact);
            case 4:
                return StringUtils2.getString(R.string.chat_txt_groups);
            case 5:
                return StringUtils2.getString(R.string.chat_txt_search_chat_records);
            default:
                return "";
        }
    }

    /** Text of the "more" link shown when the section has more than three rows. */
    public String getMoreTips() {
        switch (type) {
            case 1:
                return StringUtils2.getString(R.string.chat_txt_search_more_contacts);
            case 2:
                return StringUtils2.getString(R.string.chat_txt_search_more_mobile_contacts);
            case 4:
                return StringUtils2.getString(R.string.chat_txt_search_more_groups);
            case 5:
                return StringUtils2.getString(R.string.chat_txt_search_more_chat_records);
            default:
                return "";
        }
    }
}
