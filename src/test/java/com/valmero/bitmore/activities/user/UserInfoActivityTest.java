/*
 * Tests the profile screen against the test backend by changing the screen and then reading the
 * stored account. Each test logs in, builds the screen and waits until the phone field shows the
 * account's phone before touching anything. It then edits fields, picks a picture or cancels the
 * account. The save, no-picture and empty-address tests check what the backend kept. The cancel
 * test checks that the screen sends the user back to login with no token left.
 */
package com.valmero.bitmore.activities.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.valmero.bitmore.activities.user.mine.MineTest;
import com.valmero.bitmore.utils.UserStore;
import com.wmore.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class UserInfoActivityTest extends MineTest {

    /**
     * The screen is built only after logIn. Waiting for the phone field means the later checks on
     * nickname, address and version read loaded values, not what showed before the load.
     */
    private UserInfoActivity open() {
        logIn();
        final UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitFor("the profile", () -> PHONE.equals(text(profile, R.id.phone_tv)));
        return profile;
    }

    /**
     * The wait passes once any toast has been shown. A toast earlier in the same test would let it
     * pass before the save answer arrives.
     */
    private static void save(Activity profile) {
        clickText(profile, "保存");
        waitFor("the saved profile", () -> ShadowToast.shownToastCount() > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void picksPictureUploadsItAndSavesItWithTheProfile() throws Exception {
        UserInfoActivity profile = open();
        assertEquals("车主小王", text(profile, R.id.nickname_et));
        assertEquals("上海市黄浦区南京东路100号", text(profile, R.id.address_et));
        assertEquals("2.0.4", text(profile, R.id.version_tv));
        // Granting the camera and storage permissions first lets the head-image click reach the
        // GET_CONTENT picker asserted next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profile.findViewById(R.id.head_iv).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // Writes a 64x48 solid-colour PNG to the cache directory. Its file Uri is handed back as
        // the picker's result, the way a gallery answer carries data.
        File picture = new File(profile.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3388cc);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        ((EditText) profile.findViewById(R.id.nickname_et)).setText("小李");
        save(profile);
        JsonObject account = account();
        assertEquals("小李", account.get("username").getAsString());
        String portrait = account.get("portrait").getAsString();
        // The stored portrait is a URL under /uploads/. Its first two bytes, 0xff 0xd8, are the
        // JPEG start-of-image marker, so the picked PNG was stored as JPEG.
        assertTrue(portrait, portrait.contains("/uploads/"));
        try (InputStream in = new URL(portrait).openStream()) {
            assertEquals(0xff, in.read());
            assertEquals(0xd8, in.read());
        }
    }

    @Test
    public void withoutNewPictureOnlyTheProfileIsUpdated() {
        UserInfoActivity profile = open();
        ((EditText) profile.findViewById(R.id.address_et)).setText("上海市静安区南京西路88号");
        save(profile);
        JsonObject account = account();
        assertEquals("上海市静安区南京西路88号", account.get("address").getAsString());
        // With no picture picked, the portrait stays an empty string while the address change is
        // stored.
        assertEquals("", account.get("portrait").getAsString());
    }

    @Test
    public void emptyAddressIsRefused() {
        UserInfoActivity profile = open();
        ((EditText) profile.findViewById(R.id.address_et)).setText("");
        // Clicks save directly rather than through save(), so the refusal toast is read at once.
        // The account's unchanged address shows nothing was stored.
        clickText(profile, "保存");
        assertEquals("请输入收货地址", toast());
        assertEquals("上海市黄浦区南京东路100号", account().get("address").getAsString());
    }

    @Test
    public void cancellingTheAccountLogsOutLocally() {
        UserInfoActivity profile = open();
        clickText(profile, "注销账户");
        // The cancel intent builds the confirmation screen. Its btn2 opens a dialog whose positive
        // button logs out. The login intent must carry exactly NEW_TASK and CLEAR_TASK and no
        // other flags, and the stored token ends up null.
        Intent cancel = shadowOf(profile).getNextStartedActivity();
        CancelActivity confirm = Robolectric.buildActivity(CancelActivity.class, cancel).setup().get();
        confirm.findViewById(R.id.btn2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        Intent login = shadowOf(confirm).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertNull(UserStore.getUserInfo().getToken());
    }
}
