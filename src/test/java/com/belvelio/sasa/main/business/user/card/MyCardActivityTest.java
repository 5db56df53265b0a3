/*
 * Tests contact cards. For the logged-in user, MyCardActivity draws a QR bitmap that must decode
 * to SaSaCallUtil.buildUserCardUrl of the Store's card qrCode. Editing through MyCardEditActivity
 * saves the last name and job title to the Store and back onto the card. For another user,
 * RouteNavigator opens MyCardShowActivity by id, which shows the nickname and the mobile with 263
 * in front. Its confirm button inserts a contact through the ContentResolver, whose inserts
 * Robolectric records for the test to inspect.
 */
package com.belvelio.sasa.main.business.user.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.util.SaSaCallUtil;
import com.belvelio.sasa.common.view.ItemLayout4Edit;
import com.belvelio.sasa.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import standin.server.Store;

/** Contact cards: my own (shown with its QR code, edited) and someone else's (shown, added to the phone's contacts). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCardActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void myCardIsShownAndEdited() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Tinashe");
        MyCardActivity card = Robolectric.buildActivity(MyCardActivity.class).setup().get();
        ImageView qr = card.findViewById(R.id.codeIv);
        // The QR is drawn asynchronously; until it is, the drawable is not a BitmapDrawable and
        // the cast below would fail.
        AppTestSupport.waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
        assertEquals(SaSaCallUtil.buildUserCardUrl(Store.account(me.getUserId()).card.qrCode),
                AppTestSupport.decodeQr(((BitmapDrawable) qr.getDrawable()).getBitmap()));

        AppTestSupport.tap(card.findViewById(R.id.userEditTv));
        MyCardEditActivity edit = AppTestSupport.openNext(card);
        // Waiting for the first name shows that the edit form has been filled from the server
        // before anything is typed into it.
        AppTestSupport.waitFor(() -> "Tinashe".equals(((ItemLayout4Edit) edit.findViewById(R.id.firstNameILE)).getText()));
        AppTestSupport.type(((ItemLayout4Edit) edit.findViewById(R.id.lastNameILE)).editText, "Moyo");
        AppTestSupport.type(((ItemLayout4Edit) edit.findViewById(R.id.jobTitleILE)).editText, "Pharmacist");
        // Save is the right-hand text of titleBar2, not a view with its own id.
        AppTestSupport.tap(edit.titleBar2.rightText);
        AppTestSupport.waitFor(edit::isFinishing);
        assertEquals("Moyo", Store.account(me.getUserId()).card.lastName);
        // The card shows the first and last names joined by a space.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(card).contains("Tinashe Moyo"));
        assertTrue(AppTestSupport.visibleTexts(card).contains("Pharmacist"));

    }

    @Test
    public void someoneElsesCardIsShownAndAddedToPhoneContacts() throws Exception {
        // After two sign-ups in a row the second user is the one logged in, so the first is the
        // other user whose card is viewed.
        UserInfo other = AppTestSupport.signUpAndLogIn("Nyasha");
        AppTestSupport.signUpAndLogIn("Tapiwa");
        Application app = RuntimeEnvironment.getApplication();

        // The navigator only starts an activity. The test collects that intent with waitForStart
        // and builds the screen from it.
        RouteNavigator.toContactCardShowById(other.getUserId());
        MyCardShowActivity show = Robolectric.buildActivity(MyCardShowActivity.class,
                AppTestSupport.waitForStart(MyCardShowActivity.class)).setup().get();
        // The number is shown with 263 in front and no plus sign, so for example 771234567 appears
        // as 263771234567.
        String mobile = "263" + other.getMobile();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(show).contains(mobile));
        assertTrue(AppTestSupport.visibleTexts(show).contains("Nyasha"));

        // The contact permissions are granted just before the tap, and the contact is then written
        // through the content resolver.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS);
        AppTestSupport.tap(show.findViewById(R.id.confirmTv));
        ShadowContentResolver contacts = Shadows.shadowOf(app.getContentResolver());
        // A contact is written as several insert rows; here data1 holds the phone number on the
        // phone row.
        AppTestSupport.waitFor(() -> contacts.getInsertStatements().stream()
                .anyMatch(s -> mobile.equals(s.getContentValues().getAsString("data1"))));
        // The row with the name mimetype holds the given name in data2.
        ContentValues name = contacts.getInsertStatements().stream()
                .filter(s -> "vnd.android.cursor.item/name".equals(s.getContentValues().getAsString("mimetype")))
                .findFirst().get().getContentValues();
        assertEquals("Nyasha", name.getAsString("data2"));
    }
}
