/*
 * Maps a pay status index to a localized label. The labels are resolved once, when the class
 * initializes, so they keep the language active at that moment.
 */
package com.belvelio.sasa.common.chat;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.util.StringUtils2;

public class PayStatusLabels {
    public final static String[] labels = {
            StringUtils2.getString(R.string.wallet_tip_pay_processing),
            StringUtils2.getString(R.string.wallet_tip_pay_successful),
            StringUtils2.getString(R.string.wallet_tip_pay_failed),
    };

    /**
     * Only 0, 1 and 2 are valid. Any other index throws ArrayIndexOutOfBoundsException.
     */
    public static String getLabel(int type) {
        return labels[type];
    }
}
