/*
 * Checks that the invite screen shows a QR code only to a member. Before the upgrade the tip asks
 * for a membership upgrade and the image has no drawable. After an upgrade code is posted straight
 * to the backend, a freshly opened screen shows a QR code. That code decodes to the account's
 * qr_url, and the tip is empty.
 */
package com.valmero.bitmore.activities.user.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.wmore.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics gives the drawn bitmap real pixels, which the ZXing decode below needs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InviteAllyActivityTest extends MineTest {

    /**
     * Does not log in itself, so callers log in first. It waits for the phone and then checks the
     * name.
     */
    private InviteAllyActivity open() {
        final InviteAllyActivity invite = Robolectric.buildActivity(InviteAllyActivity.class).setup().get();
        waitFor("the account", () -> PHONE.equals(text(invite, R.id.phone_tv)));
        assertEquals("车主小王", text(invite, R.id.name_tv));
        return invite;
    }

    @Test
    public void showsTheInviteCodeOfAMemberOnly() throws Exception {
        logIn();
        InviteAllyActivity invite = open();
        assertEquals("请先进行会员升级", text(invite, R.id.tip_tv));
        assertNull(((ImageView) invite.findViewById(R.id.qr_iv)).getDrawable());

        // The upgrade goes to the backend directly. The first screen keeps what it loaded, so a
        // new one is opened to see the member state.
        post("membership/scancodeupgrade", form("password", "VIP-2024-0001"));
        invite = open();
        Bitmap code = ((BitmapDrawable) ((ImageView) invite.findViewById(R.id.qr_iv)).getDrawable()).getBitmap();
        // Copies the ARGB pixels row by row, with the width as stride, into the array
        // RGBLuminanceSource reads. HybridBinarizer then thresholds it for QRCodeReader.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertEquals(account().get("qr_url").getAsString(), text);
        assertEquals("", text(invite, R.id.tip_tv));
    }
}
