/*
 * Marks a multi-type list item that can act as a named section header.
 */
package com.belvelio.sasa.watch.business.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public interface HeaderItemEntity extends MultiItemEntity {
    boolean isHeader();
    String getHeaderName();
}
