/*
 * A group name plus its option list; each ChildrenBean option carries a display name, the request
 * key and value it stands for, and a default flag. An option's paramKey and paramValue match the
 * two fields of WatchSearchSaveBean, which holds one selected filter for the request.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A search filter group with its options.
 */
public class WatchDialogSearchFilterBean implements Serializable {
    private String name;
    /**
     * Stored by reference and null until set; nothing here limits how many options are marked as
     * default.
     */
    private List<ChildrenBean> children;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ChildrenBean> getChildren() {
        return children;
    }

    public void setChildren(List<ChildrenBean> children) {
        this.children = children;
    }

    /** One filter option; isDefault marks it selected. */
    public static class ChildrenBean implements Serializable {
        private String name;
        private String paramKey;
        private String paramValue;
        /**
         * Because the field is named isDefault, the accessors become isIsDefault and setIsDefault,
         * and JavaBeans property mapping sees the property as isDefault.
         */
        private boolean isDefault;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getParamKey() {
            return paramKey;
        }

        public void setParamKey(String paramKey) {
            this.paramKey = paramKey;
        }

        public String getParamValue() {
            return paramValue;
        }

        public void setParamValue(String paramValue) {
            this.paramValue = paramValue;
        }

        public boolean isIsDefault() {
            return isDefault;
        }

        public void setIsDefault(boolean isDefault) {
            this.isDefault = isDefault;
        }

    }
}
