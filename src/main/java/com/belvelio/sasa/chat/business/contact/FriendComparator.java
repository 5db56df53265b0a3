/*
 * Orders Friend records for the contact lists by first spelling. The u_2605 string goes before
 * every other spelling and "#" goes after every other spelling. Within equal spellings, friends
 * are ordered by remark or nickname. getInstance returns one shared instance, created on its first
 * call.
 */
package com.belvelio.sasa.chat.business.contact;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.util.StringUtils2;

import java.util.Comparator;

public class FriendComparator implements Comparator {

    public static FriendComparator instance;

    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments are cast, so comparing anything other than Friend objects throws
        // ClassCastException.
        Friend friend1 = (Friend) o1;
        Friend friend2 = (Friend) o2;
        return compareFriends(friend1, friend2);
    }

    public static FriendComparator getInstance() {
        if (instance == null) {
            instance = new FriendComparator();
        }
        return instance;
    }

    public int compareFriends(Friend friend1, Friend friend2) {
        String show = StringUtils2.getString(R.string.u_2605);

        if (friend1.getFirstSpelling().equals(friend2.getFirstSpelling())) {
            return friend1.getRemarkOrNickName().compareTo(friend2.getRemarkOrNickName());
        }

        // The -1 test runs first, so u_2605 against "#" puts u_2605 first. For example, "#"
        // against "b" fails this test and returns 1 below, which puts "#" last.
        if (friend1.getFirstSpelling().equals(show) || friend2.getFirstSpelling().equals("#")) {
            return -1; // A前 B后
        } else if (friend1.getFirstSpelling().equals("#") || friend2.getFirstSpelling().equals(show)) {
            return 1;
        } else {
            return friend1.getFirstSpelling().compareTo(friend2.getFirstSpelling());
        }
    }

}
