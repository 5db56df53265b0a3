package com.belvelio.sasa.main.business.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.chat.business.contact.userprofile.V2UserProfileActivity;
import com.belvelio.sasa.chat.business.group.GroupScanJoinActivity;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.user.LbsPrefs;
import com.belvelio.sasa.common.util.QrCodeUtil;
import com.belvelio.sasa.common.util.SaSaCallUtil;
import com.belvelio.sasa.wallet.business.biller.OtherAmountActivity;
import com.zhihu.matisse.Matisse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;


import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;
import standin.server.Store;

/** Chat → Scan: a picture of someone's add-me code, or of a group's code, picked from the album opens their profile or the group to join; a merchant's pay code, its pay page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyScanActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void userCodeFromTheAlbumOpensTheirProfile() throws Exception {
        UserInfo signedUp;
        File picture;
        do {
            signedUp = AppTestSupport.signUpAndLogIn("Kudzai");
            picture = albumPicture(SaSaCallUtil.buildUserInfoUrl(signedUp.getQrCode()));
        } while (picture == null);
        UserInfo other = signedUp;
        AppTestSupport.signUpAndLogIn("Tatenda");
        // a screenshot of the other user's My code screen: decoded off the main thread, looked up on the server
        // (/user/informationCodeGet), then routed to /contacts/user/profile
        scanFromAlbum(picture);

        Intent next = AppTestSupport.waitForStart(V2UserProfileActivity.class);
        assertEquals(other.getUserId(), next.getStringExtra("uid"));
        V2UserProfileActivity profile = Robolectric.buildActivity(V2UserProfileActivity.class, next).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(profile).contains(other.getNickname()));
    }

    @Test
    public void groupCodeFromTheAlbumOpensTheGroupIJoin() throws Exception {
        AppTestSupport.logOutIm();
        LbsPrefs.getInstance().setLbsList("");
        UserInfo owner = AppTestSupport.signUpAndLogIn("Kudzai");
        UserInfo member = AppTestSupport.signUpAndLogIn("Rufaro");
        UserInfo me = AppTestSupport.signUpAndLogIn("Tatenda");
        AppTestSupport.connectIm();
        String code;
        File picture;
        do {
            code = Store.createGroup("Harare Runners", 0, owner.getUserId(), member.getUserId());
            picture = albumPicture(SaSaCallUtil.buildGroupInfoUrl(code, owner.getUserId()));
        } while (picture == null);
        // a group's code as MyCodeActivity draws it (token, inviter): routed to /contacts/joinGroupByQR
        scanFromAlbum(picture);

        Intent next = AppTestSupport.waitForStart(GroupScanJoinActivity.class);
        GroupScanJoinActivity join = Robolectric.buildActivity(GroupScanJoinActivity.class, next).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(join).containsAll(Arrays.asList("Harare Runners", "2 members")));
        // anyone may join this group: Join makes me a member
        AppTestSupport.tap(join, com.belvelio.sasa.chat.R.id.tv_join);
        AppTestSupport.waitFor(join::isFinishing);
        assertTrue(Store.groupMembers(Store.groupIdOf(code)).contains(me.getUserId()));
        AppTestSupport.logOutIm();
    }

    @Test
    public void aMerchantPayCodeFromTheAlbumOpensTheMerchantPayPage() throws Exception {
        AppTestSupport.signUpAndLogIn("Tendai");
        // a merchant's pay code: tag, two-digit length, value, back to back (04 the merchant's account, 59 its name)
        scanFromAlbum(albumPicture("000201" + "0411" + "12345678901" + "5911Shop Tendai"));

        Intent next = AppTestSupport.waitForStart(OtherAmountActivity.class);
        OtherAmountActivity pay = Robolectric.buildActivity(OtherAmountActivity.class, next).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(pay).containsAll(Arrays.asList("12345678901", "Shop Tendai")));
    }

    /**
     * A picture holding a QR code of this text, or null where zxing can't find the code in it: its finder misses
     * about one random code in twenty, however sharp the picture, so the tests take a code it reads.
     */
    private static File albumPicture(String content) throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
        Bitmap screenshot = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenshot);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(QrCodeUtil.createQrBitmap(content, 600), 100, 100, null);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return QRCodeDecoder.syncDecodeQRCode(picture.getPath()) == null ? null : picture;
    }

    /** Opens the scanner and picks this picture from the album. */
    private static MyScanActivity scanFromAlbum(File picture) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MyScanActivity scan = Robolectric.buildActivity(MyScanActivity.class).setup().get();
        AppTestSupport.tap(scan.titleBar.rightText);
        ShadowActivity.IntentForResult album = Shadows.shadowOf(scan).getNextStartedActivityForResult();
        Shadows.shadowOf(scan).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                Matisse.EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(Collections.singletonList(picture.getPath()))));
        return scan;
    }
}
