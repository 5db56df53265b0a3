package com.belvelio.sasa.common.util;

import android.net.Uri;
import android.text.TextUtils;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.bean.SaSaCall;
import com.belvelio.sasa.common.config.AppConfig;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.router.PaymentNavigator;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * SaSa call util
 */

public class SaSaCallUtil {

    public static boolean isSasaScheme(String data) {
        // Throws on null input; parseSaSaCall's catch turns that into a null result.
        return data.startsWith("sasa://");
    }

    public static SaSaCall parseSaSaCall(String data) {
        try {
            if (isSasaScheme(data)) {
                // The text left after removing the prefix must be valid SaSaCall JSON; malformed
                // JSON makes Gson throw, and null is returned.
                String json = data.replace("sasa://", "");
                return new Gson().fromJson(json, SaSaCall.class);
            }
            return null;
        } catch (Exception ex) {
            return null;
        }
    }

    private static String encodeCall(SaSaCall call) {
        try {
            String json = new Gson().toJson(call);
            return "sasa://" + json;
        } catch (Exception ex) {
            // An empty string, not null, signals a serialization failure.
            return "";
        }
    }

    public static String buildUserInfoUrl(String openid) {
        SaSaCall call = new SaSaCall("userinfo", new SaSaCall.Param(openid));
        return encodeCall(call);
    }

    public static String buildUserCardUrl(String nickname) {
        SaSaCall call = new SaSaCall("usercard", new SaSaCall.Param(nickname));
        return encodeCall(call);
    }

    public static String buildTransferUrl(String openid, String nickname) {
        SaSaCall call = new SaSaCall("transfer", new SaSaCall.Param(openid, nickname));
        return encodeCall(call);
    }

    public static String buildGroupInfoUrl(String groupId, String groupName) {
        // The group id and name fill the first and third Param slots, with an empty second slot.
        SaSaCall call = new SaSaCall("groupinfo", new SaSaCall.Param(groupId, "", groupName));
        return encodeCall(call);
    }

    public static String buildTransferUrlV2(String openid, String nickName) {
        // The version "2.0" call puts the nickname third and the openid fourth, unlike
        // buildTransferUrl's two-field form.
        SaSaCall call = new SaSaCall("transfer", new SaSaCall.Param("", "", nickName, openid), "2.0");
        return encodeCall(call);
    }

    public static String[] parseQrPayload(String qrcode) {
        // Reads repeated fields made of a two-character tag, a two-digit decimal length and that
        // many characters of data. Tag "04" fills slot 0, tag "59" fills slot 1, other tags are
        // skipped, and a repeated tag overwrites. For example, "0403abc5902xy" yields ["abc",
        // "xy"].
        String[] qrInfo = new String[2];
        // 每次循环 qrcode 减少一次，直到最后一条消息
        while (true) {
            try {
                String qtype = qrcode.substring(0, 2);
                String lstr = qrcode.substring(2, 4);
                LogUtils.logFormatted("lstr : " + lstr);
                int l = Integer.parseInt(lstr);
                // A length longer than the remaining text stops parsing. So does any exception,
                // such as a non-digit or negative length or fewer than four characters left.
                if (l > qrcode.length() - 4) {
                    LogUtils.logFormatted("解析出错");
                    break;
                }
                String data = qrcode.substring(4, 4 + l);
                LogUtils.logFormatted("lstr : " + lstr + "data:" + data);
                switch (qtype) {
                    case "04":
                        qrInfo[0] = data;
                        break;
                    case "59":
                        qrInfo[1] = data;
                        break;
                }
                qrcode = qrcode.substring(4 + l, qrcode.length());
                LogUtils.logFormatted("qrcode : " + qrcode);
                if (qrcode.length() <= 0) {
                    break;
                }
            } catch (Exception e) {
                break;
            }
        }

        // Returns null unless both tag 04 and tag 59 held non-empty data.
        if (TextUtils.isEmpty(qrInfo[0]) || TextUtils.isEmpty(qrInfo[1])) {
            return null;
        }

        return qrInfo;
    }

    /**
     * Matches only by prefix against the fixed QR host and path.
     */
    public static boolean isSasaQrUrl(String qr) {
        return qr.startsWith("http://qr.im.example:8768/im");
    }

    public static void handleQrUri(String qr) {
        Uri qrUri = Uri.parse(qr);
        // The A query parameter selects the action and is compared upper-cased, so "c2b" works
        // like "C2B".
        String action = qrUri.getQueryParameter("A");
        if (TextUtils.isEmpty(action)) {
            ToastUtil.showCustomToastRes(R.string.common_version_not_support);
            return;
        }
        switch (action.toUpperCase()) {
            case "C2B":
                // 商户二维码
                RouteNavigator.toMerchantPay(qrUri.getQueryParameter("M"),qrUri.getQueryParameter("T"),qrUri.getQueryParameter("S"));
                break;
            case "LORR":
            case "PAYM":
            case "PAYB":
                // Payment and scan-login codes need walletStatus 1 from the config package's
                // AppConfig; otherwise an event switches the main tab to index 0 and nothing else
                // happens.
                if (AppConfig.walletStatus != 1) {
                    LiveBus.getInstance().post(LiveBusKey.MAIN_TAB_SWITCH, Integer.valueOf(0));
                    break;
                }
                String value = qrUri.getQueryParameter("V");
                String qSign = qrUri.getQueryParameter("S");
                // An empty V value ends handling here without any message.
                if (!TextUtils.isEmpty(value)) {
                    try {
                        String uenValue = URLEncoder.encode(value, "UTF-8");
                        // V is encrypted with the key from com.belvelio.sasa.common.AppConfig, and
                        // the MD5 of that result must equal the S parameter; on a mismatch a "QR
                        // none" toast is shown.
                        String payValue = TokenSignUtil.encryptByKeyF(value, com.belvelio.sasa.common.AppConfig.ENCRYPTION_KEY);
                        String payValueSign = MD5Utils.md5(payValue);
                        if (!TextUtils.isEmpty(payValueSign) && payValueSign.equals(qSign)) {
                            // LORR passes the URL-encoded original V to scan login, while PAYM and
                            // PAYB pass the encrypted value.
                            if ("LORR".equalsIgnoreCase(action)) {
                                RouteNavigator.toPayScanLogin(qrUri.getQueryParameter("T"),
                                        qrUri.getQueryParameter("A"), uenValue, qSign);
                            } else if ("PAYM".equalsIgnoreCase(action)) {
                                PaymentNavigator.toTransferByOpenId(payValue, "", 1);
                            } else if ("PAYB".equalsIgnoreCase(action)) {
                                PaymentNavigator.toBiller(payValue);
                            }
                        } else {
                            ToastUtil.showCustomToastRes(R.string.common_qr_none);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                ToastUtil.showCustomToastRes(R.string.common_version_not_support);
                break;
        }
    }


}
