/*
 * Opens the profile edit screen for a freshly signed-up user, changes fields through its views and
 * saves through the text on the right of titleBar2. It then checks both the Store's account record
 * and the user held in UserCookies. The first test edits name, gender and status. The second
 * changes only the name and checks that a date of birth loaded beforehand survives. Each test
 * waits until the name field shows the signed-up name before typing into it.
 */
package com.belvelio.sasa.main.business.user.profile;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.view.ItemLayout4Edit;
import com.belvelio.sasa.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;


import standin.server.Store;

/** Me → Edit profile: name, gender and status saved to the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class V2MyProfileEditActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void editedProfileIsSaved() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Farai");
        V2MyProfileEditActivity edit = Robolectric.buildActivity(V2MyProfileEditActivity.class).setup().get();
        ItemLayout4Edit name = edit.findViewById(R.id.userNameILE);
        // Typing before the name has loaded would add the surname to an empty field.
        AppTestSupport.waitFor(() -> "Farai".equals(name.getText()));

        // the user taps after the name, which puts the cursor at its end, and adds the surname
        android.text.Selection.setSelection(name.editText.getText(), name.editText.length());
        AppTestSupport.type(name.editText, " Moyo");
        AppTestSupport.tap(edit.findViewById(R.id.femaleTv));
        AppTestSupport.type(((EditText) edit.findViewById(R.id.whatUpEt)), "At the market till 5");
        AppTestSupport.tap(edit.titleBar2.rightText);

        // The screen finishes once the save has gone through, which is when the Store is read.
        AppTestSupport.waitFor(edit::isFinishing);
        Store.Account saved = Store.account(me.getUserId());
        assertEquals("Farai Moyo", saved.nickname);
        // Tapping femaleTv is stored as gender 2.
        assertEquals(2, saved.gender);
        // The status typed in whatUpEt is kept in the account's autograph field.
        assertEquals("At the market till 5", saved.autograph);
        // The cached user in UserCookies gets the new name too, not only the server.
        assertEquals("Farai Moyo", UserCookies.getUserInfo().getNickname());
        // The success toast is awaited last, as it may show after the screen has finished.
        AppTestSupport.waitFor(() -> AppTestSupport.lastToastTexts().contains(edit.getString(R.string.common_txt_sus)));
    }

    @Test
    public void theDateOfBirthStaysWhenOnlyTheNameIsChanged() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Farai");
        // The date is set only on the server, so the app gets it only through the fetch below.
        Store.account(me.getUserId()).dateOfBirth = "03-07-1990";
        // the Me page's refresh of the profile, which keeps it for the edit screen
        new MyProfileViewModel(RuntimeEnvironment.getApplication()).fetchInformation();
        // Waits until the fetched date has reached UserCookies, where the edit screen is expected
        // to read it.
        AppTestSupport.waitFor(() -> "03-07-1990".equals(UserCookies.getUserInfo().getDateOfBirth()));
        V2MyProfileEditActivity edit = Robolectric.buildActivity(V2MyProfileEditActivity.class).setup().get();
        ItemLayout4Edit name = edit.findViewById(R.id.userNameILE);
        AppTestSupport.waitFor(() -> "Farai".equals(name.getText()));

        android.text.Selection.setSelection(name.editText.getText(), name.editText.length());
        AppTestSupport.type(name.editText, " Moyo");
        AppTestSupport.tap(edit.titleBar2.rightText);

        AppTestSupport.waitFor(edit::isFinishing);
        // Saving a new name alone must not blank the date, either on the server or in the cached
        // user.
        assertEquals("03-07-1990", Store.account(me.getUserId()).dateOfBirth);
        assertEquals("03-07-1990", UserCookies.getUserInfo().getDateOfBirth());
    }
}
