package com.belvelio.sasa.common.view;

/**
 * Row click of MyListLayout: the id given to the ItemData and the row position.
 */
public interface ItemClickListener {
    void onItemClick(int id, int position);
}
