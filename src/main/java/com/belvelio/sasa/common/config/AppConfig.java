package com.belvelio.sasa.common.config;

/**
 * Wallet and pay state shared across screens. Each field is written by the screen that fetched
 * it from the server and read by the screens that follow.
 */
public class AppConfig {

    /** Pay account status: -1 none, 1 linked, 2 pending. */
    public static int status = -1;

    /** Wallet status as last fetched; 0 means no wallet yet. */
    public static int walletStatus = 0;

    public static int payStatus = 0;

    /** Link type of the bank-type screen; 2 is the re-link flow. */
    public static int type = 0;

    /** 2 right after a card was linked, 1 once the done screen showed it. */
    public static int bindCardStatus = 0;

    /** 1 when pay activation is required for other areas. */
    public static int payActive = 0;

    public static int bankMode = 0;

    /** 1 when linking asks for the phone number. */
    public static int linkPhoneMode = 0;

    /** 0 until the pay password is set. */
    public static int payPasswordStatus = 0;

    /** 2 when the security phone still has to be set. */
    public static int linkSecurityStatus = 0;

    public static int mode = 0;

    public static int otpLimitV1 = 0;

    public static int otpLimitV2 = 0;

    public static int securePhoneStateV1 = 0;

    public static int securePhoneStateV2 = 0;

    /** 0 when the user is not registered for the wallet. */
    public static int isRegistered = 0;

    /** 1 once the wallet password was entered. */
    public static int passwordStatus = 0;
}
