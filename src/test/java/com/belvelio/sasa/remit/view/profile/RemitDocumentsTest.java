/*
 * Takes a South African sender from the remit home through Profile and Upload documents to the ID
 * screen. There it picks the ID type, supplies a photo, confirms, and then checks the upload
 * recorded on the Remits account. Robolectric does not run the album or crop screens by itself, so
 * the test captures each started intent and returns a result for it. The album result is a PNG
 * path given as Matisse's selection, and the crop result is UCropActivity's own result after the
 * test runs that activity.
 */
package com.belvelio.sasa.remit.view.profile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.dialog.BaseWindowDialog;
import com.belvelio.sasa.remit.R;
import com.belvelio.sasa.remit.view.MainRemitActivity;
import com.belvelio.sasa.remit.view.RemitEntry;
import com.yalantis.ucrop.UCropActivity;
import com.zhihu.matisse.Matisse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import standin.server.Remits;

/** Remit profile → Upload documents → ID document: a photo of the South African ID picked from the album, cropped and uploaded to the app gateway. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemitDocumentsTest {

    @Test
    public void idPhotoIsUploaded() throws Exception {
        AppTestSupport.useStandIns();
        UserInfo user = AppTestSupport.signUpAndLogIn("Thabo", "ZA", "27");
        String mobile = "7" + user.getMobile().substring(user.getMobile().length() - 8);
        Remits.RemitAccount account = Remits.open("27", mobile, "Secret#2024", "Thabo");
        MainRemitActivity home = RemitEntry.logIn(mobile, "Secret#2024");
        AppTestSupport.clickText(home.getWindow().getDecorView(), "Profile");
        ProfileActivity profile = AppTestSupport.openNext(home);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(profile).contains("Upload documents"));
        AppTestSupport.clickText(profile.getWindow().getDecorView(), "Upload documents");
        YourDocumentsActivity documents = AppTestSupport.openNext(profile);
        AppTestSupport.tap(documents, R.id.item_id);
        IDInformationActivity id = AppTestSupport.openNext(documents);

        // The ID type list may be empty at first; each poll opens the picker and, when South
        // African ID is missing, dismisses the static BaseWindowDialog.dialog so that the next tap
        // opens a fresh one.
        AppTestSupport.waitFor(() -> {
            AppTestSupport.tap(id, R.id.tv_choose_nationality);
            boolean shown = AppTestSupport.latestDialogTexts().contains("South African ID");
            if (!shown) {
                BaseWindowDialog.dialog.dismiss();
            }
            return shown;
        });
        AppTestSupport.clickText(BaseWindowDialog.dialog.getWindow().getDecorView(), "South African ID");
        // the number field shows the ID number on record
        assertEquals("8001015009087", ((android.widget.TextView) id.findViewById(R.id.tv_enter_middle_name)).getText().toString());

        // the photo: Album in the picker sheet, the album answers with a picture, then the crop screen runs
        File picture = new File(id.getCacheDir(), "id.png");
        // NATIVE graphics mode lets this 640×480 blue bitmap be compressed into a real PNG that
        // the crop screen can read.
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppTestSupport.tap(id, R.id.iDImgBg);
        Dialog sheet = ShadowDialog.getLatestDialog();
        AppTestSupport.clickText(sheet.getWindow().getDecorView(), "Album");
        // The Album tap starts the album picker; its intent is taken so that a result can be
        // returned to the ID screen.
        Intent album = Shadows.shadowOf(id).getNextStartedActivity();
        // The result carries the picture's path in Matisse's selection list, after which the ID
        // screen starts the crop screen.
        Shadows.shadowOf(id).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                Matisse.EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(Collections.singletonList(picture.getPath()))));
        Intent cropping = Shadows.shadowOf(id).getNextStartedActivity();
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropping).setup().get();
        // UCropActivity runs on the PNG and finishes itself once cropping is done; its result code
        // and intent are then handed back to the ID screen.
        AppTestSupport.waitFor(crop::isFinishing);
        Shadows.shadowOf(id).receiveResult(cropping, Shadows.shadowOf(crop).getResultCode(), Shadows.shadowOf(crop).getResultIntent());

        AppTestSupport.tap(id, R.id.tv_confirm);
        AppTestSupport.waitFor(id::isFinishing);
        // Confirm must send exactly one document, with file type "1" and the ID number shown
        // earlier.
        assertEquals(1, account.documents.size());
        Map<String, Object> sent = account.documents.get(0);
        assertEquals("1", sent.get("fileType"));
        assertEquals("8001015009087", sent.get("idNumber"));
    }
}
