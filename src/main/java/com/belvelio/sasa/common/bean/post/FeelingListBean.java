/*
 * Represents one selectable feeling entry: Gson's SerializedName annotations bind the JSON keys
 * id, desc, unicode and descode to the four feeling fields, while selected has no annotation and
 * keeps its own name. The selected flag defaults to false and changes only through setSelected.
 */
package com.belvelio.sasa.common.bean.post;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FeelingListBean implements Serializable {
    @SerializedName("id")
    private String feelingId;
    @SerializedName("desc")
    private String feelingName;
    @SerializedName("unicode")
    private String feelingValue;
    @SerializedName("descode")
    private int feelingCode;
    private boolean selected;

    /**
     * Parameter order is id, name, code, value, which differs from the field order, so the int
     * argument comes third and the unicode string last.
     */
    public FeelingListBean(String feelingId, String feelingName, int feelingCode, String feelingValue) {
        this.feelingId = feelingId;
        this.feelingName = feelingName;
        this.feelingValue = feelingValue;
        this.feelingCode = feelingCode;
    }

    public String getFeelingId() {
        return feelingId;
    }

    public void setFeelingId(String feelingId) {
        this.feelingId = feelingId;
    }

    public String getFeelingName() {
        return feelingName;
    }

    public void setFeelingName(String feelingName) {
        this.feelingName = feelingName;
    }

    public int getFeelingCode() {
        return feelingCode;
    }

    public void setFeelingCode(int feelingCode) {
        this.feelingCode = feelingCode;
    }

    public String getFeelingValue() {
        return feelingValue;
    }

    public void setFeelingValue(String feelingValue) {
        this.feelingValue = feelingValue;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
