/*
 * Holds a list of icons, each a URL with int width and height; all values are read-only here and
 * the list is null unless set reflectively.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;
import java.util.List;

public class UrlIconResp implements Serializable {

    private List<IconsBean> icons;

    public List<IconsBean> getIcons() {
        return icons;
    }


    public static class IconsBean implements Serializable {

        private String url;
        private int width;
        private int height;

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
