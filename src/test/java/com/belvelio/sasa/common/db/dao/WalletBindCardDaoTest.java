/*
 * Checks WalletBindCardDao against the LitePal table. Saving a card whose openPaymentId is already
 * stored updates that row rather than adding a second one, and changes its money but not its
 * mobile. With no card selected, the lookup by bind id returns the card with the highest
 * openPaymentId.
 */
package com.belvelio.sasa.common.db.dao;

import static org.junit.Assert.assertEquals;

import com.belvelio.sasa.common.bean.WalletBindCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalletBindCardDaoTest {

    /**
     * Every card shares bind id "bind-1", so the count below covers all saved rows.
     */
    private static WalletBindCard card(String openPaymentId, String money) {
        WalletBindCard card = new WalletBindCard();
        card.setBingId("bind-1");
        card.setOpenPaymentId(openPaymentId);
        card.setMobile("263771000001");
        card.setMoney(money);
        return card;
    }

    @Test
    public void saveOrUpdateKeepsOneRowPerCardAndUpdatesOnlyTheBalance() {
        WalletBindCardDao dao = WalletBindCardDao.getInstance();
        dao.saveOrUpdate(card("7", "10.00"));
        WalletBindCard changed = card("7", "25.50");
        changed.setMobile("263779999999");
        // Same openPaymentId "7" with new money and mobile: only money is expected to change.
        dao.saveOrUpdate(changed);
        // A second payment id, which makes two rows and gives "9" as the highest.
        dao.saveOrUpdate(card("9", "1.00"));

        assertEquals(2, LitePal.where("bingId=?", "bind-1").count(WalletBindCard.class));
        WalletBindCard stored = LitePal.where("openPaymentId=?", "7").findFirst(WalletBindCard.class);
        assertEquals("25.50", stored.getMoney());
        assertEquals("263771000001", stored.getMobile());
        // no card selected: the highest openPaymentId comes first
        assertEquals("9", dao.findSelectedCard("bind-1").getOpenPaymentId());
    }
}
