/*
 * Tests the membership card screen. open() waits until the scan button is visible and the card
 * grid holds the expected count. The tests buy a chosen card by WeChat, scan an upgrade code
 * image, and cover two failures: cards that fail to load and an empty upgrade order. A paid or
 * scanned upgrade is checked on a new screen instance, after backend.settleLastPayment where a
 * payment is involved.
 */
package com.valmero.bitmore.activities.user.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.client.android.BaseCaptureActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valmero.bitmore.activities.zbar.UpCaptureActivity;
import com.valmero.bitmore.utils.QrCodeUtil;
import com.wmore.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class MemberUpHeiDetailActivityTest extends MineTest {

    /** Opens the screen once the member card and the card items have loaded. */
    private MemberUpHeiDetailActivity open(final int items) {
        // The caller supplies the card count. The first test expects 3 cards before the purchase
        // and 2 once the account holds the gold card.
        final MemberUpHeiDetailActivity member = Robolectric.buildActivity(MemberUpHeiDetailActivity.class).setup().get();
        final RecyclerView grid = member.findViewById(R.id.rv1);
        waitFor("the card", () -> member.findViewById(R.id.scan_btn).getVisibility() == View.VISIBLE
                && grid.getAdapter().getItemCount() == items);
        return member;
    }

    @Test
    public void paysForTheChosenCardAndBecomesMember() {
        logIn();
        MemberUpHeiDetailActivity member = open(3);
        View gold = row(member.findViewById(R.id.rv1), 1);
        // The first card's price, ¥99.00, shows by default. Choosing row 1, the gold card,
        // switches the total to ¥299.00.
        assertEquals("¥99.00", text(member, R.id.money_tv));
        assertEquals("金卡", text(gold, R.id.choose_tv));
        gold.findViewById(R.id.choose_tv).performClick();
        assertEquals("¥299.00", text(member, R.id.money_tv));
        member.findViewById(R.id.btn).performClick();
        assertEquals(View.VISIBLE, member.findViewById(R.id.pay_view).getVisibility());
        member.findViewById(R.id.wx_ll).performClick();
        // Arms the next WeChat payment to answer paid before pay_btn is clicked. deliverWxAnswer
        // then hands that answer back, giving the success toast and finishing the screen.
        WXAPIFactory.payNextPaid();
        member.findViewById(R.id.pay_btn).performClick();
        deliverWxAnswer();
        assertEquals("支付成功", toast());
        assertTrue(member.isFinishing());

        // Membership shows only after the payment is settled, and then on a newly built screen.
        backend.settleLastPayment();
        MemberUpHeiDetailActivity again = open(2);
        assertEquals("金卡会员", text(again, R.id.member_tv));
        // Only the validity label and the century are checked, so the test does not depend on the
        // expiry date.
        assertTrue(text(again, R.id.date_tv).startsWith("有效期：20"));
    }

    @Test
    public void payWithoutCardsSaysSoWhenTheyFailToLoad() {
        logIn();
        // With the backend stopped no cards load. settle() lets the failed load finish. Paying
        // without a chosen card gives the choose-a-card toast, and the pay sheet stays hidden.
        backend.stop();
        MemberUpHeiDetailActivity member = Robolectric.buildActivity(MemberUpHeiDetailActivity.class).setup().get();
        settle();
        member.findViewById(R.id.btn).performClick();
        member.findViewById(R.id.pay_btn).performClick();
        assertEquals("请选择会员卡", toast());
        assertEquals(View.GONE, member.findViewById(R.id.pay_view).getVisibility());
    }

    @Test
    public void nonMemberWhoseUpgradeOrderComesBackEmptyIsToldThePaymentFailed() {
        logIn();
        // Only the member details and the upgrade order come back empty; the three cards still
        // load. The first attempt uses the default pay method and the second picks WeChat. Both
        // report failure and leave the screen open.
        backend.answerEmpty("v_shop/membership/users/details");
        backend.answerEmpty("membership/upgrade");
        MemberUpHeiDetailActivity member = open(3);
        member.findViewById(R.id.btn).performClick();
        member.findViewById(R.id.pay_btn).performClick();
        settle();
        assertEquals("支付失败", toast());
        // Clears the first failure toast so the second check cannot pass on it.
        ShadowToast.reset();
        member.findViewById(R.id.btn).performClick();
        member.findViewById(R.id.wx_ll).performClick();
        member.findViewById(R.id.pay_btn).performClick();
        settle();
        assertEquals("支付失败", toast());
        assertFalse(member.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scannedUpgradeCodeUpgrades() throws Exception {
        logIn();
        MemberUpHeiDetailActivity member = open(3);
        member.findViewById(R.id.scan_btn).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(member).getNextStartedActivityForResult();
        File picture = new File(member.getCacheDir(), "code.png");
        // Draws a 300x300 QR code for the upgrade code and saves it as a PNG. Its path goes into
        // the scan intent as EXTRA_PICTURE, so the capture screen reads it from the file. That
        // screen's result intent is then forwarded to the member screen.
        Bitmap code = QrCodeUtil.createQrCode("VIP-2024-0002", new ImageView(member), 300, 300);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            code.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        scan.intent.putExtra(BaseCaptureActivity.EXTRA_PICTURE, picture.getPath());
        final UpCaptureActivity scanner = Robolectric.buildActivity(UpCaptureActivity.class, scan.intent).setup().get();
        waitFor("the scan", scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        shadowOf(member).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        waitFor("the upgrade", () -> "升级成功".equals(toast()));
        assertTrue(member.isFinishing());
        // A new instance shows the black-card member text and hides both the scan button and
        // pay_ll1.
        final MemberUpHeiDetailActivity top = Robolectric.buildActivity(MemberUpHeiDetailActivity.class).setup().get();
        waitFor("the top card", () -> "黑卡会员".equals(text(top, R.id.member_tv)));
        assertEquals(View.GONE, top.findViewById(R.id.scan_btn).getVisibility());
        assertEquals(View.GONE, top.findViewById(R.id.pay_ll1).getVisibility());
    }
}
