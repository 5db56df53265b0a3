package com.belvelio.sasa.common.util;

/**
 * Short toast; shown by ToastUtil.
 */
public class ToastUtils {

    public static void show(String message) {
        ToastUtil.showCustomToastText(message);
    }
}
