package com.belvelio.sasa.common.db.dao;

import com.belvelio.sasa.common.bean.WalletBindCard;

/**
 * The bound cards the pay screens choose from; reads WalletBindCardDao's table.
 */
public class WalletBindCardManager {

    private static class Holder {
        private static final WalletBindCardManager INSTANCE = new WalletBindCardManager();
    }

    public static WalletBindCardManager getInstance() {
        return Holder.INSTANCE;
    }

    /** The pinned card, else the selected one, else the first by mobile; null with no cards. */
    public WalletBindCard getSelectedCard() {
        return WalletBindCardDao.getInstance().getPrimaryCard();
    }

    /** The account (currency) of the bound card that is selected, or its default one. */
    public WalletBindCard getAccountByBindId(String bindId) {
        return WalletBindCardDao.getInstance().findSelectedCard(bindId);
    }
}
