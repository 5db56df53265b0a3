/*
 * Holds the settings for a web page screen in one serializable object: the URL to load, title bar
 * text, colors, icons and gravity, a menu icon and click type, and several on/off feature and
 * cookie flags. Each setter stores its argument unchanged and returns the same instance, so
 * settings are applied as one chain and read back later through the matching getters. Fields start
 * with the defaults declared here, so a caller sets only what differs.
 */
package com.belvelio.sasa.common.activity;

import android.view.Gravity;

import com.belvelio.sasa.common.R;

import java.io.Serializable;

public class WebParamsBuilder implements Serializable {


    /**
     * Only used as the starting value of type; setType accepts any int without checking it against
     * this constant.
     */
    private final int TYPE_NO_MENU = 1;

    private String loadUrl;
    private int type = TYPE_NO_MENU;
    private boolean fromFloatBall;

    private String title;
    /**
     * Because the class is Serializable, whatever object is stored here must also be serializable,
     * or serializing the whole instance throws NotSerializableException.
     */
    private Object generalField;

    private boolean statusBar = false;
    /**
     * The color and icon defaults are Android resource ids, not raw color values, so a caller
     * replacing one should pass the same kind of id.
     */
    private int titleNameColor = R.color.text_color_gray_dark;
    private int titleBackgroundColor = R.color.color_white;
    private int rightTitleColor = R.color.text_color_gray_dark;
    /**
     * Two gravity flags combined with bitwise OR; setTitleGravity replaces the whole value rather
     * than adding to it.
     */
    private int titleGravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
    private String rightTitle;
    private int titleLeftIcon = R.drawable.com_icon_webview_close;
    /**
     * Starts at 0 because no default is given, and nothing in this class defines which values are
     * meaningful.
     */
    private int menuTypeOnclick;

    private int menuIcon = R.drawable.com_icon_webview_refer;

    /**
     * All cookie and feature flags default to false and are independent, so any combination of
     * them, including several cookie options at once, can be set.
     */
    private boolean supportPhoneCookie;
    private boolean supportUidAndTokenCookie;
    private boolean supportUidAndRSATokenCookie;

    private boolean supportOpenAuthLogin;

    private boolean supportSubscription;
    private boolean supportDownload;

    /**
     * Same as calling the constructor: each call returns a new, separate instance, so settings
     * never carry over between callers.
     */
    public static WebParamsBuilder getInstance() {
        return new WebParamsBuilder();
    }

    public WebParamsBuilder() {
    }


    public String getTitle() {
        return title;
    }

    /**
     * For example, getInstance().setTitle("Help").setLoadUrl(url) leaves every other field at its
     * default.
     */
    public WebParamsBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public int getTitleNameColor() {
        return titleNameColor;
    }

    public WebParamsBuilder setTitleNameColor(int titleNameColor) {
        this.titleNameColor = titleNameColor;
        return this;
    }

    public int getTitleGravity() {
        return titleGravity;
    }

    public WebParamsBuilder setTitleGravity(int titleGravity) {
        this.titleGravity = titleGravity;
        return this;
    }

    public String getRightTitle() {
        return rightTitle;
    }

    public WebParamsBuilder setRightTitle(String rightTitle) {
        this.rightTitle = rightTitle;
        return this;
    }

    public int getTitleLeftIcon() {
        return titleLeftIcon;
    }

    public WebParamsBuilder setTitleLeftIcon(int titleLeftIcon) {
        this.titleLeftIcon = titleLeftIcon;
        return this;
    }

    public int getTitleBackgroundColor() {
        return titleBackgroundColor;
    }

    public WebParamsBuilder setTitleBackgroundColor(int titleBackgroundColor) {
        this.titleBackgroundColor = titleBackgroundColor;
        return this;
    }

    public int getRightTitleColor() {
        return rightTitleColor;
    }

    public WebParamsBuilder setRightTitleColor(int rightTitleColor) {
        this.rightTitleColor = rightTitleColor;
        return this;
    }


    public Object getGeneralField() {
        return generalField;
    }

    public WebParamsBuilder setGeneralField(Object generalField) {
        this.generalField = generalField;
        return this;
    }

    public int getMenuTypeOnclick() {
        return menuTypeOnclick;
    }

    public WebParamsBuilder setMenuTypeOnclick(int menuTypeOnclick) {
        this.menuTypeOnclick = menuTypeOnclick;
        return this;
    }

    public int getMenuIcon() {
        return menuIcon;
    }

    public WebParamsBuilder setMenuIcon(int menuIcon) {
        this.menuIcon = menuIcon;
        return this;
    }

    /**
     * Named with get rather than is, unlike the other boolean getters.
     */
    public boolean getStatusBar() {
        return statusBar;
    }

    public WebParamsBuilder setStatusBar(boolean statusBar) {
        this.statusBar = statusBar;
        return this;
    }

    public String getLoadUrl() {
        return loadUrl;
    }

    /**
     * Stored as given; loadUrl stays null until this is called.
     */
    public WebParamsBuilder setLoadUrl(String loadUrl) {
        this.loadUrl = loadUrl;
        return this;
    }


    public int getType() {
        return type;
    }

    /**
     * Overwrites the TYPE_NO_MENU default with any int, unchecked.
     */
    public WebParamsBuilder setType(int type) {
        this.type = type;
        return this;
    }

    public boolean isFromFloatBall() {
        return fromFloatBall;
    }

    public WebParamsBuilder setFromFloatBall(boolean fromFloatBall) {
        this.fromFloatBall = fromFloatBall;
        return this;
    }

    public boolean isSupportPhoneCookie() {
        return supportPhoneCookie;
    }

    public WebParamsBuilder setSupportPhoneCookie(boolean supportPhoneCookie) {
        this.supportPhoneCookie = supportPhoneCookie;
        return this;
    }

    public boolean isSupportUidAndTokenCookie() {
        return supportUidAndTokenCookie;
    }

    public WebParamsBuilder setSupportUidAndTokenCookie(boolean supportUidAndTokenCookie) {
        this.supportUidAndTokenCookie = supportUidAndTokenCookie;
        return this;
    }

    public boolean isSupportUidAndRSATokenCookie() {
        return supportUidAndRSATokenCookie;
    }

    public WebParamsBuilder setSupportUidAndRSATokenCookie(boolean supportUidAndRSATokenCookie) {
        this.supportUidAndRSATokenCookie = supportUidAndRSATokenCookie;
        return this;
    }

    public boolean isSupportOpenAuthLogin() {
        return supportOpenAuthLogin;
    }

    public WebParamsBuilder setSupportOpenAuthLogin(boolean supportOpenAuthLogin) {
        this.supportOpenAuthLogin = supportOpenAuthLogin;
        return this;
    }

    public boolean isSupportSubscription() {
        return supportSubscription;
    }

    public WebParamsBuilder setSupportSubscription(boolean supportSubscription) {
        this.supportSubscription = supportSubscription;
        return this;
    }

    /**
     * Declared before its getter, unlike the other pairs, but it behaves like every other flag
     * setter.
     */
    public WebParamsBuilder setSupportDownload(boolean supportDownload) {
        this.supportDownload = supportDownload;
        return this;
    }

    public boolean isSupportDownload() {
        return supportDownload;
    }



}
