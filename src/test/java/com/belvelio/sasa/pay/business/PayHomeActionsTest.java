/*
 * Signs up a user with country ZA and dialling code 27, marks the wallet status in Store, and
 * follows two pay-home actions. The Receive test decodes the bitmap shown in the QR view and
 * checks that it is a transfer link to this user's pay open id. The class-level NATIVE graphics
 * mode gives that bitmap real pixels to decode. The Details test seeds two balances in Store,
 * opens the balance list, and checks the formatted amounts and that the exchange action opens
 * PayExchangeActivity.
 */
package com.belvelio.sasa.pay.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.pay.R;
import com.belvelio.sasa.pay.business.balance.BalanceActivity;
import com.belvelio.sasa.pay.business.balance.PayExchangeActivity;
import com.belvelio.sasa.pay.business.receive.PayReceiveActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.math.BigDecimal;
import java.util.List;

import standin.server.Store;

/** The pay home's "Receive" (my QR code) and "Details" (balances per currency). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayHomeActionsTest {

    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        me = AppTestSupport.signUpAndLogIn("Thandi", "ZA", "27");
        // Set in Store before any pay screen opens, so the screens read it when they load.
        Store.account(me.getUserId()).walletStatus = 1;
    }

    @Test
    public void receiveShowsAQrCodeThatPaysMyWallet() throws Exception {
        MainActivity main = AppTestSupport.openPayHome();
        AppTestSupport.tap(main.findViewById(R.id.itl_open_receive_qr_code));
        // The receive screen is built from the intent the tap started, once waitForStart returns
        // it.
        PayReceiveActivity receive = Robolectric.buildActivity(PayReceiveActivity.class,
                AppTestSupport.waitForStart(PayReceiveActivity.class)).setup().get();

        ImageView qr = receive.findViewById(R.id.iv_qr);
        // The QR image is set asynchronously, and the wait ends once a BitmapDrawable is in place.
        AppTestSupport.waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
        String code = AppTestSupport.decodeQr(((BitmapDrawable) qr.getDrawable()).getBitmap());
        // a transfer call (v2.0) to my pay account, which a payer's scanner opens
        assertTrue(code, code.startsWith("sasa://") && code.contains("\"transfer\"")
                && code.contains(Store.openId(me.getUserId(), "pay")));
    }

    @Test
    public void detailsListsTheBalanceOfEachCurrencyAndOffersTheExchange() throws Exception {
        // 1250.5 must come back as 1,250.50 ZAR: two decimals, grouped thousands, currency code
        // after the amount; 40 becomes 40.00 USD.
        Store.account(me.getUserId()).payBalances.put("ZAR", new BigDecimal("1250.5"));
        Store.account(me.getUserId()).payBalances.put("USD", new BigDecimal("40"));
        MainActivity main = AppTestSupport.openPayHome();
        AppTestSupport.tap(main.findViewById(R.id.tv_detail_label));
        BalanceActivity balances = Robolectric.buildActivity(BalanceActivity.class,
                AppTestSupport.waitForStart(BalanceActivity.class)).setup().get();

        // USD appearing shows the list has loaded, and all texts are then read in one snapshot.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(balances).contains("USD"));
        List<String> texts = AppTestSupport.visibleTexts(balances);
        assertTrue(texts.toString(), texts.contains("1,250.50 ZAR") && texts.contains("40.00 USD"));
        // two currencies: the exchange icon opens the exchange
        AppTestSupport.tap(balances.titleBar.rightView2);
        assertEquals(PayExchangeActivity.class.getName(),
                Shadows.shadowOf(balances).getNextStartedActivity().getComponent().getClassName());
    }
}
