/*
 * Overwrites the label strings of the SmartRefreshLayout ClassicsHeader and ClassicsFooter with
 * localized string resources. The labels are static fields, so a single call changes the text for
 * every classic header and footer that reads them afterwards.
 */
package com.belvelio.sasa.common.util;

import com.belvelio.sasa.common.R;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

/**
 * 全局刷新组件文案设置
 */
public class RefreshTexts {

    public static void applyRefreshTexts() {
        // 设置全局文案
        ClassicsHeader.REFRESH_HEADER_PULLING = StringUtils2.getString(R.string.refresh_header_pulldown);
        ClassicsHeader.REFRESH_HEADER_RELEASE = StringUtils2.getString(R.string.refresh_header_release);
        // The header's loading and refreshing labels reuse the footer's loading and refreshing
        // resources.
        ClassicsHeader.REFRESH_HEADER_LOADING = StringUtils2.getString(R.string.refresh_footer_loading);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = StringUtils2.getString(R.string.refresh_footer_refreshing);
        ClassicsHeader.REFRESH_HEADER_FINISH = StringUtils2.getString(R.string.refresh_header_finish);
        ClassicsHeader.REFRESH_HEADER_FAILED = StringUtils2.getString(R.string.refresh_header_failed);
        ClassicsHeader.REFRESH_HEADER_UPDATE = StringUtils2.getString(R.string.refresh_header_refresh_time);

        // The footer has no update-time label, so six fields are set here against seven for the
        // header.
        ClassicsFooter.REFRESH_FOOTER_PULLING = StringUtils2.getString(R.string.refresh_footer_pullup);
        ClassicsFooter.REFRESH_FOOTER_RELEASE = StringUtils2.getString(R.string.refresh_footer_release);
        ClassicsFooter.REFRESH_FOOTER_LOADING = StringUtils2.getString(R.string.refresh_footer_loading);
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = StringUtils2.getString(R.string.refresh_footer_refreshing);
        ClassicsFooter.REFRESH_FOOTER_FINISH = StringUtils2.getString(R.string.refresh_footer_finish);
        ClassicsFooter.REFRESH_FOOTER_FAILED = StringUtils2.getString(R.string.refresh_footer_failed);

    }

}
