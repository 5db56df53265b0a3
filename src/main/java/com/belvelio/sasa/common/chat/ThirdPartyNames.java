/*
 * Turns a third-party type code into a localized name. Code 1 maps to the Google string and code 2
 * maps to the Facebook string. Any other code gives an empty string, never null.
 */
package com.belvelio.sasa.common.chat;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.util.StringUtils2;

public class ThirdPartyNames {
    public static String getThirdPartyName(int thirdPartyType) {
        String result = "";
        switch (thirdPartyType) {
            case 1:
                result = StringUtils2.getString(R.string.common_txt_third_name_google);
                break;
            case 2:
                result = StringUtils2.getString(R.string.common_txt_third_name_facebook);
                break;
            default:
                break;
        }
        return result;
    }
}
