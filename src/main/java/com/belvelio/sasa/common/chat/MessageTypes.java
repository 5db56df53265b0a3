/*
 * Classifies numeric message types. getMessageTypeText maps a type to a localized summary string,
 * and the boolean helpers test membership in fixed sets for display, real-time call and forwarding
 * checks. Each method is a stateless lookup on the int, and all of them are static.
 */
package com.belvelio.sasa.common.chat;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.util.StringUtils2;

public class MessageTypes {
    /**
     * Returns the display text for a message type, or an empty string for unknown types.
     */
    public static String getMessageTypeText(int msgType) {
        // Stays empty for any type not listed in the switch, including type 1, so callers get an
        // empty string rather than null.
        String result = "";
        switch (msgType) {
            case 2:
                result = StringUtils2.getString(R.string.common_txt_msg_type_image);
                break;
            case 3:
                result = StringUtils2.getString(R.string.common_txt_msg_type_audio);
                break;
            case 4:
                result = StringUtils2.getString(R.string.common_txt_msg_type_video);
                break;
            case 5:
                result = StringUtils2.getString(R.string.common_txt_msg_type_file);
                break;
            case 6:
                result = StringUtils2.getString(R.string.common_txt_msg_type_location);
                break;
            case 7:
                result = StringUtils2.getString(R.string.common_txt_msg_type_transfer);
                break;
            case 8:
                result = StringUtils2.getString(R.string.common_txt_msg_type_profile_card);
                break;
            case 9:
                result = StringUtils2.getString(R.string.common_txt_msg_type_contact_card);
                break;
            case 10:
                result = StringUtils2.getString(R.string.common_txt_msg_type_other);
                break;
            case 11:
                result = StringUtils2.getString(R.string.common_txt_msg_type_call_audio);
                break;
            case 12:
                result = StringUtils2.getString(R.string.common_txt_msg_type_call_video);
                break;
            case 15:
                result = StringUtils2.getString(R.string.common_txt_msg_type_html);
                break;
            case 16:
                result = StringUtils2.getString(R.string.common_txt_msg_type_moments);
                break;
            case 17:
                result = StringUtils2.getString(R.string.common_txt_msg_type_gift);
                break;
            // Types 19, 143 and 305 all map to the same gift card string.
            case 19:
                result = StringUtils2.getString(R.string.common_txt_msg_type_gift_card);
                break;
            case 21:
                result = StringUtils2.getString(R.string.common_txt_msg_type_work_order);
                break;
            case 30:
                result = StringUtils2.getString(R.string.common_txt_msg_type_gif_emoticon);
                break;
            case 143:
                result = StringUtils2.getString(R.string.common_txt_msg_type_gift_card);
                break;
            // 190 is also the one type that isRtcType accepts but isRtcSubtype does not.
            case 190:
                result = StringUtils2.getString(R.string.fendano_video_call);
                break;
            // Types 200 to 212 and 300 to 305 use wallet and pay strings, with no case for 302.
            case 200:
                result = StringUtils2.getString(R.string.common_txt_msg_type_wallet_balance);
                break;
            case 201:
                result = StringUtils2.getString(R.string.common_txt_msg_type_wallet_bill);
                break;
            case 202:
                result = StringUtils2.getString(R.string.common_txt_msg_type_wallet_invite);
                break;
            case 203:
                result = StringUtils2.getString(R.string.common_txt_msg_type_wallet_invite_success);
                break;
            case 204:
                result = StringUtils2.getString(R.string.common_txt_msg_type_wallet_transfer);
                break;
            case 205:
                result = StringUtils2.getString(R.string.common_txt_msg_type_wallet_kashagi_loan);
                break;
            case 206:
                result = StringUtils2.getString(R.string.common_txt_msg_type_wallet_kashagi_repay);

                break;
            case 207:
                result = StringUtils2.getString(R.string.common_txt_msg_type_cash_out);
                break;
            case 208:
                result = StringUtils2.getString(R.string.common_txt_msg_type_pay_church);
                break;
            case 209:
                result = StringUtils2.getString(R.string.common_txt_msg_type_pay_school);
                break;
            case 210:
                result = StringUtils2.getString(R.string.common_txt_msg_type_airtime_credit);
                break;
            case 211:
                result = StringUtils2.getString(R.string.common_txt_msg_type_init_pin);
                break;
            case 212:
                result = StringUtils2.getString(R.string.common_txt_msg_type_airtime_bundles);
                break;
            case 300:
                result = StringUtils2.getString(R.string.common_txt_msg_type_pay_balance_unload);
                break;
            case 301:
                result = StringUtils2.getString(R.string.common_txt_msg_type_pay_balance_load);
                break;
            case 303:
                result = StringUtils2.getString(R.string.common_txt_msg_type_pay_transfer);
                break;
            case 304:
                result = StringUtils2.getString(R.string.common_txt_msg_type_pay_kyc);
                break;
            case 305:
                result = StringUtils2.getString(R.string.common_txt_msg_type_gift_card);
                break;
            default:
                break;
        }
        return result;
    }

    public static boolean isDisplayable(int type) {
        // True for any type below 100 except 7, 8, 9 and 16, and negative types pass too. For
        // example, 5 gives true, 16 gives false and 150 gives false.
        if (type != 8 && type != 9 && type != 7 && type != 16 && type < 100) {
            return true;
        }
        return false;
    }

    public static boolean isRtcType(int type) {
        // Covers 190 to 199 except 195. The order of the cases has no effect.
        switch (type) {
            case 190:
            case 192:
            case 191:
            case 193:
            case 194:
            case 196:
            case 197:
            case 198:
            case 199:
                return true;
        }
        return false;
    }

    public static boolean isRtcSubtype(int type) {
        // Uses the same set as isRtcType but without 190. So 190 is an RTC type but not a subtype,
        // and 195 is neither.
        switch (type) {
            case 192:
            case 191:
            case 193:
            case 194:
            case 196:
            case 197:
            case 198:
            case 199:
                return true;
        }
        return false;
    }

    /**
     * Whether a message can be forwarded: text, image, voice, video, file, location, cards,
     * moments and stickers. Transfers, calls and payment messages cannot.
     */
    public static boolean isForwardable(int type) {
        // Type 7, every value from 10 to 15 and everything from 100 up fall to default. 30 is the
        // only forwardable type above 16.
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 16:
            case 30:
                return true;
            default:
                return false;
        }
    }
}
