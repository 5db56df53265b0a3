/*
 * A plain holder of one row's settings. One constructor takes an icon resource and one an icon
 * URL; each leaves the other icon field unset. Several pairs of accessors read or write the same
 * field under two names. The arrow and the clickable flag both default to true.
 */
package com.belvelio.sasa.common.view;

/**
 * One row of MyListLayout. The no-argument form is a blank spacer row.
 */
public class ItemData {
    private int id;
    private String label;
    private CharSequence value;
    /**
     * 0 when the URL constructor or the spacer constructor is used.
     */
    private int iconResId;
    /**
     * Null when the resource constructor or the spacer constructor is used.
     */
    private String iconUrl;
    /**
     * Starts at 0, and only setPadding writes it.
     */
    private float iconSize;
    private boolean showArrow = true;
    private boolean clickable = true;
    /**
     * Set only by the no-argument constructor and never changed. Spacer rows keep id 0 and a null
     * label.
     */
    private boolean emptyItem;
    /**
     * Only stored and returned; nothing here starts it.
     */
    private Class<?> targetClass;

    /** Spacer row. */
    public ItemData() {
        this.emptyItem = true;
    }

    public ItemData(int id, String label, int iconResId, Class<?> targetClass) {
        this.id = id;
        this.label = label;
        this.iconResId = iconResId;
        this.targetClass = targetClass;
    }

    public ItemData(int id, String label, String iconUrl, Class<?> targetClass) {
        this.id = id;
        this.label = label;
        this.iconUrl = iconUrl;
        this.targetClass = targetClass;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public CharSequence getValue() {
        return value;
    }

    public void setValue(CharSequence value) {
        this.value = value;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getIconRes() {
        return iconResId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return iconUrl;
    }

    /** Icon box size in pixels; 0 keeps the layout's size. */
    public float getIconSize() {
        return iconSize;
    }

    /**
     * Writes iconSize, the value getIconSize returns.
     */
    public void setPadding(float iconSize) {
        this.iconSize = iconSize;
    }

    public boolean isShowArrow() {
        return showArrow;
    }

    public boolean getArrowVisibility() {
        return showArrow;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

    public void setArrowVisible(boolean showArrow) {
        this.showArrow = showArrow;
    }

    /** Kept with the row; MyListLayout binds every non-spacer row as clickable. */
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isEmptyItem() {
        return emptyItem;
    }

    public Class<?> getTargetClass() {
        return targetClass;
    }
}
