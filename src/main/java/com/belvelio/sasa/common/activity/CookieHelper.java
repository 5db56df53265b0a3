package com.belvelio.sasa.common.activity;

/**
 * The web page cookies (see WebCookies), as the web interfaces call them.
 */
public class CookieHelper extends WebCookies {
}
