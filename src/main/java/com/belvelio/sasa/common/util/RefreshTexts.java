package com.belvelio.sasa.common.util;

import com.belvelio.sasa.common.R;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

/**
 * 全局刷新组件文案设置
 */
public class RefreshTexts {

    /**
     * Copies the localized strings into static fields, so they affect every header and footer
     * created afterwards. The strings are read once, so call this again after a locale change.
     */
    public static void applyRefreshTexts() {
        // 设置全局文案
        ClassicsHeader.a = StringUtils2.getString(R.string.refresh_header_pulldown);
        ClassicsHeader.d = StringUtils2.getString(R.string.refresh_header_release);
        ClassicsHeader.c_3 = StringUtils2.getString(R.string.refresh_footer_loading);
        ClassicsHeader.b = StringUtils2.getString(R.string.refresh_footer_refreshing);
        ClassicsHeader.e = StringUtils2.getString(R.string.refresh_header_finish);
        ClassicsHeader.f = StringUtils2.getString(R.string.refresh_header_failed);
        ClassicsHeader.g = StringUtils2.getString(R.string.refresh_header_refresh_time);

        ClassicsFooter.a = StringUtils2.getString(R.string.refresh_footer_pullup);
        ClassicsFooter.b = StringUtils2.getString(R.string.refresh_footer_release);
        ClassicsFooter.c_3 = StringUtils2.getString(R.string.refresh_footer_loading);
        ClassicsFooter.d = StringUtils2.getString(R.string.refresh_footer_refreshing);
        ClassicsFooter.e = StringUtils2.getString(R.string.refresh_footer_finish);
        ClassicsFooter.f = StringUtils2.getString(R.string.refresh_footer_failed);

    }

}
