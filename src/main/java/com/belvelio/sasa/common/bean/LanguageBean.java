/*
 * Describes one language entry: file name, code, display name and an int version number, plus an
 * isSelect marker that is the only field with a setter.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;

public class LanguageBean implements Serializable {

    private String fileName;
    /**
     * An int, not a boolean, so any value can be stored.
     */
    private int isSelect;
    private String languageCode;
    private String languageName;
    private int versionNo;

    public String getFileName() {
        return fileName;
    }

    public int getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(int isSelect) {
        this.isSelect = isSelect;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getLanguageName() {
        return languageName;
    }

    public int getVersionNo() {
        return versionNo;
    }
}
