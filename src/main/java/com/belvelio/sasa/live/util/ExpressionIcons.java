/*
 * Maps expression ids 1 to 7 to their drawable resources through a static table that is filled
 * once when the class loads.
 */
package com.belvelio.sasa.live.util;

import android.util.SparseIntArray;

import com.belvelio.sasa.live.R;

public class ExpressionIcons {

    private static SparseIntArray icons = new SparseIntArray();

    static {
        icons.put(1, R.drawable.icon_live_audience_expression01);
        icons.put(2, R.drawable.icon_live_audience_expression02);
        icons.put(3, R.drawable.icon_live_audience_expression03);
        icons.put(4, R.drawable.icon_live_audience_expression04);
        icons.put(5, R.drawable.icon_live_audience_expression05);
        icons.put(6, R.drawable.icon_live_audience_expression06);
        icons.put(7, R.drawable.icon_live_audience_expression07);
    }

    public static int getExpressionRes(int expressionId) {
        // Ids outside 1 to 7 fall back to the first icon, so 0 and 9 both return expression01's
        // resource and never SparseIntArray's missing-key 0.
        if (expressionId > 7 || expressionId < 1) {
            expressionId = 1;
        }
        return icons.get(expressionId);
    }

}
