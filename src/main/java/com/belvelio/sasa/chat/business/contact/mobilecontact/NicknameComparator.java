/*
 * Orders Friend rows by first-spelling group. The R.string.u_2605 marker group comes first, #
 * comes last, and other groups follow the string order of the spelling. Within the marker group
 * rows sort by nickname; in any other group they sort by contact name. getInstance lazily creates
 * one shared instance.
 */
package com.belvelio.sasa.chat.business.contact.mobilecontact;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.util.StringUtils2;

import java.util.Comparator;

public class NicknameComparator implements Comparator {
    public static NicknameComparator instance;

    @Override
    public int compare(Object o1, Object o2) {
        return compareFriends((Friend) o1, (Friend) o2);
    }


    public static NicknameComparator getInstance()
    {
        if(instance == null)
        {
            instance = new NicknameComparator();
        }
        return instance;
    }

    public int compareFriends(Friend o1, Friend o2)
    {
        String originalSpelling = StringUtils2.getString(R.string.u_2605);

        if(o1.getFirstSpelling().equals(o2.getFirstSpelling())) {
            if (o1.getFirstSpelling().equals(originalSpelling)) {
                return o1.getNickname().compareTo(o2.getNickname());
            } else {
                return o1.getContactName().compareTo(o2.getContactName());
            }
        }

        // Example: B against # returns -1 here, and # against the marker returns 1 in the next
        // check.
        if(o1.getFirstSpelling().equals(originalSpelling) || o2.getFirstSpelling().equals("#"))
            return -1;

        if(o1.getFirstSpelling().equals("#") || o2.getFirstSpelling().equals(originalSpelling))
            return 1;

        return o1.getFirstSpelling().compareTo(o2.getFirstSpelling());
    }
}
