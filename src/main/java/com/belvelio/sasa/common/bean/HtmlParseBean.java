/*
 * Holds what was read from one web page for a link: its url, an icon, a title, a subtitle and a
 * parse time. toString prints all five fields. subTitle has no getter or setter here, so this
 * class only reads it in toString.
 */
package com.belvelio.sasa.common.bean;

public class HtmlParseBean {

    private String url;
    private String icon;
    private String title;
    private String subTitle;
    /**
     * Stored as a plain long with no unit enforced here; it stays 0 until setParseTime is called.
     */
    private long parseTime; // 解析时间

    public HtmlParseBean() {
    }

    /**
     * Only url is set; icon, title and subTitle stay null and parseTime stays 0.
     */
    public HtmlParseBean(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getParseTime() {
        return parseTime;
    }

    public void setParseTime(long parseTime) {
        this.parseTime = parseTime;
    }

    @Override
    public String toString() {
        // String concatenation turns null fields into the text null, so an unparsed bean prints
        // icon='null' and so on.
        return "HtmlParseBean{" +
                "url='" + url + '\'' +
                ", icon='" + icon + '\'' +
                ", title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", parseTime=" + parseTime +
                '}';
    }
}
