package com.belvelio.sasa.common.util;

/**
 * Content of the receive-money QR code.
 */
public class TransferUtil {

    /** A version 2.0 transfer call for the receiver's open id carrying the amount. */
    public static String buildTransferUrlV2(String openId, String money) {
        return SaSaCallUtil.buildTransferUrlV2(openId, money);
    }
}
