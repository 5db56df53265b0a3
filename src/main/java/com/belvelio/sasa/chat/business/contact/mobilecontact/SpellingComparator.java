/*
 * Orders Friend rows by first-spelling group: the R.string.u_2605 marker group first, # last, and
 * other groups in string order. Rows in the same group sort by contact name. getInstance lazily
 * creates one shared instance.
 */
package com.belvelio.sasa.chat.business.contact.mobilecontact;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.util.StringUtils2;

import java.util.Comparator;

public class SpellingComparator implements Comparator {
    public static SpellingComparator instance;

    @Override
    public int compare(Object o1, Object o2) {
        return compareFriends((Friend) o1, (Friend) o2);
    }


    public static SpellingComparator getInstance()
    {
        if(instance == null)
        {
            instance = new SpellingComparator();
        }
        return instance;
    }

    public int compareFriends(Friend o1, Friend o2)
    {
        String originalSpelling = StringUtils2.getString(R.string.u_2605);
        if(o1.getFirstSpelling().equals(o2.getFirstSpelling()))
            return o1.getContactName().compareTo(o2.getContactName());

        if(o1.getFirstSpelling().equals(originalSpelling) || o2.getFirstSpelling().equals("#"))
            return -1;

        if(o1.getFirstSpelling().equals("#") || o2.getFirstSpelling().equals(originalSpelling))
            return 1;

        // Two letter groups compare as strings, so A against B gives a negative result.
        return o1.getFirstSpelling().compareTo(o2.getFirstSpelling());
    }
}
