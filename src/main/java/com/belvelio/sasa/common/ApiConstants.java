package com.belvelio.sasa.common;

/**
 * Service addresses read when this class is first used, after the application set AppConfig.
 */
public class ApiConstants {

    /** Icon lookup service; the page URL is appended. */
    public static final String URL_ICON = AppConfig.allIconsUrl;
}
