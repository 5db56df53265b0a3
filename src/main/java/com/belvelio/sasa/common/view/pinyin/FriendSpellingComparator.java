/*
 * Orders Friend objects by their first-spelling string so the star entry sorts before everything,
 * "#" sorts after everything, and all other spellings sort by plain string order. compare casts
 * both arguments to Friend and delegates to compareFriends; a lazily created shared instance is
 * offered through getInstance.
 */
package com.belvelio.sasa.common.view.pinyin;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.util.StringUtils2;

import java.util.Comparator;

/***********************
 * 好友根据拼音排序的比较器
 *
 *************************/
public class FriendSpellingComparator implements Comparator {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static FriendSpellingComparator instance = null;

    public static FriendSpellingComparator getInstance() {
        if (instance == null) {
            instance = new FriendSpellingComparator();
        }
        return instance;
    }

    @Override
    public int compare(Object o1, Object o2) {
        Friend f1 = (Friend) o1;
        Friend f2 = (Friend) o2;
        return compareFriends(f1,f2);

    }

    //排序逻辑，★在最前，#在最后，其余按拼音排序
    public int compareFriends(Friend firstFriend, Friend secondFriend) {
        String star=StringUtils2.getText(R.string.u_2605);
        // Equal spellings, including two stars or two "#", tie at 0 before the special cases are
        // tested.
        if (firstFriend.getFirstSpelling().equals(secondFriend.getFirstSpelling())) {
            return 0;
        } else if (firstFriend.getFirstSpelling().equals(star) ||secondFriend.getFirstSpelling().equals("#")) {
            return -1;//前面的排在前，返回负数
        } else if (firstFriend.getFirstSpelling().equals("#") || secondFriend.getFirstSpelling().equals(star)) {
            return 1;
        } else {
            // String.compareTo is lexicographic, so "B" vs "D" gives a negative value (-2).
            return firstFriend.getFirstSpelling().compareTo(secondFriend.getFirstSpelling());//返回比较结果
        }

    }
}
