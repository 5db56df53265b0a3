/*
 * One page of saved billers, together with a count.
 */
package com.belvelio.sasa.wallet.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of saved billers.
 */
public class WalletCollectionList implements Serializable {

    private List<WalletCollectionModel> list;
    /**
     * This is held separately from list, and nothing here ties it to list.size().
     */
    private int numberOfElement;

    public List<WalletCollectionModel> getList() {
        return list;
    }

    public int getNumberOfElement() {
        return numberOfElement;
    }
}
