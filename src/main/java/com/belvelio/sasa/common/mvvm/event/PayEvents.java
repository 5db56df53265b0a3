package com.belvelio.sasa.common.mvvm.event;

/**
 * String keys naming events in the payment flow, each value prefixed with pay_ and different from
 * the other eight fields.
 */
public class PayEvents {
    public static String getToken = "pay_get_token";
    public static String chooseCountry = "pay_choose_country";
    public static String noticeScanCodeProcess = "pay_notice_scan_code_process";
    public static String noticeScanCodeResult = "pay_notice_scan_code_result";
    public static String whiteList = "pay_white_list";
    public static String paySubmitOrder = "pay_pay_submit_order";
    public static String wifiFinderSubmitOrder = "pay_wifi_finder_submit_order";
    public static String wifiFinderNoBalance = "pay_wifi_finder_no_balance";
    public static String launchFromSplash = "pay_launch_from_splash";
}
