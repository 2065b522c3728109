/*
 * Feeds the QR scanner a PNG of a code drawn by the app's own QrCodeUtil, handed over through the
 * BaseCaptureActivity picture extra, and checks where each kind of code leads. Three tests go
 * through Home's scan entry and its camera permission request. The other five open the scanner
 * directly after logging in and shape the backend first, and each of those ends with the scanner
 * finishing and a toast. Native graphics mode is set so that the code is drawn and read back with
 * real pixels.
 */
package com.valmero.bitmore.activities.zbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.google.zxing.client.android.BaseCaptureActivity;
import com.valmero.bitmore.activities.ParkingBitListActivity;
import com.valmero.bitmore.activities.PickUpOutActivity;
import com.valmero.bitmore.activities.RobotScreenTest;
import com.valmero.bitmore.activities.main.MainActivity;
import com.valmero.bitmore.model.ParkingLot;
import com.valmero.bitmore.utils.QrCodeUtil;
import com.wmore.app.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The scanner's camera sees a picture of a QR code made by the app's own QrCodeUtil. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeChatCaptureActivityTest extends RobotScreenTest {
    /**
     * A fresh folder per test holds the pictures, and the rule removes it once the test ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    private String picture(String code) throws Exception {
        // Draws the code at 300 by 300 pixels.
        Bitmap qr = QrCodeUtil.createQrCode(code, new ImageView(app), 300, 300);
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG at quality 100 is lossless, so the scanner reads back exactly the text that was
            // drawn.
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The scanner receives a file path rather than a bitmap, so the file has to exist until
        // the scanner reads it; the folder rule keeps it until the test ends.
        return file.getPath();
    }

    /** Taps Home's scan entry, which asks for the camera; the system answers as the user chose. */
    private MainActivity tapScanOnHome(boolean allowCamera) throws Exception {
        logIn();
        MainActivity home = open(new Intent(app, MainActivity.class));
        // The phone permission asked for at start is answered first.
        grantLastRequest(home);
        home.findViewById(R.id.scan_ll).performClick();
        // The wait checks the first permission of the latest request, so the answer below goes to
        // the camera request and not to the earlier phone request.
        waitFor("the camera request", () -> Manifest.permission.CAMERA.equals(
                shadowOf(home).getLastRequestedPermission().requestedPermissions[0]));
        answerLastRequest(home, allowCamera);
        return home;
    }

    /** Home's scan entry opens the scanner once the camera is allowed; its camera then sees the code. */
    private WeChatCaptureActivity scanFromHome(String code) throws Exception {
        MainActivity home = tapScanOnHome(true);
        // A one-slot array lets the lambda hand the found intent out, because a lambda can only
        // capture effectively final locals.
        Intent[] scanner = new Intent[1];
        waitFor("scanner", () -> (scanner[0] = started(home, WeChatCaptureActivity.class)) != null);
        // The scanner is opened from the intent Home started, with the picture added, so whatever
        // extras Home put there stay in place.
        return open(scanner[0].putExtra(BaseCaptureActivity.EXTRA_PICTURE, picture(code)));
    }

    @Test
    public void lotCodeOpensTheLotsSpotList() throws Exception {
        // A lot code carries the lot id in its query. Id 2 must reach the spot list as the
        // serialized lot, and the scanner finishes after handing it over.
        WeChatCaptureActivity scanner = scanFromHome("https://parking.example/app/parking?id=2");
        Intent[] list = new Intent[1];
        waitFor("spot list", () -> (list[0] = started(scanner, ParkingBitListActivity.class)) != null);
        assertEquals(2, ((ParkingLot) list[0].getSerializableExtra("parkingLotBean")).getId());
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void robotCodeOpensTheRobotScreenForTheNewOrder() throws Exception {
        // A robot code names the robot by its serial. The backend must show that the new order is
        // on robot 101, and the robot screen must receive type 1 and that order's id.
        WeChatCaptureActivity scanner = scanFromHome("https://robot.example/code?sn=RB0101");
        Intent[] robot = new Intent[1];
        waitFor("robot screen", () -> (robot[0] = started(scanner, PickUpOutActivity.class)) != null);
        assertEquals(1, robot[0].getIntExtra("type", 0));
        int orderId = robot[0].getIntExtra("order_id", 0);
        assertEquals(101, backend.order(orderId).get("automat_id").getAsInt());
    }

    @Test
    public void deniedCameraOpensNoScannerAndSaysWhy() throws Exception {
        MainActivity home = tapScanOnHome(false);
        String appName = app.getString(R.string.app_name);
        // The denial text embeds the app's name twice, so it is built from the string resource
        // rather than written out.
        waitForDialog(appName + "不能获取相机权限，不能正常运行，请设置权限后使用。设置路径：系统设置->" + appName);
        // After the denial, no scanner intent may have been started from Home.
        assertNull(started(home, WeChatCaptureActivity.class));
    }

    @Test
    public void annualFeeCodeWithoutANumberClosesTheScanner() throws Exception {
        logIn();
        WeChatCaptureActivity scanner = open(new Intent(app, WeChatCaptureActivity.class)
                .putExtra(BaseCaptureActivity.EXTRA_PICTURE, picture("https://parking.example/app/parking?type=annualFee&id=abc")));
        waitFor("scanner closed", scanner::isFinishing);
        assertEquals("识别失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orderThatEndsAsTheCodeGoesInClosesTheScannerWithTheServersMessage() throws Exception {
        logIn();
        // The user's car is on its way out at B01 and Home has seen it; the move ends meanwhile.
        backend.addOrder(PHONE, 201, 6, 1);
        post("app/orders/current", null);
        WeChatCaptureActivity scanner = open(new Intent(app, WeChatCaptureActivity.class)
                .putExtra(BaseCaptureActivity.EXTRA_PICTURE, picture("https://robot.example/code?sn=ZR0201")));
        waitFor("scanner closed", scanner::isFinishing);
        // The toast carries the server's own message for an order that is no longer in progress,
        // not the generic recognition failure.
        assertEquals("暂无进行中的订单", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void robotCodeWithNoCurrentOrderOnFileClosesTheScannerWithAMessage() throws Exception {
        logIn();
        // An empty answer for the current order ends in the generic failure toast instead of a
        // robot screen.
        backend.answerEmpty("app/orders/current");
        WeChatCaptureActivity scanner = open(new Intent(app, WeChatCaptureActivity.class)
                .putExtra(BaseCaptureActivity.EXTRA_PICTURE, picture("https://robot.example/code?sn=RB0101")));
        waitFor("scanner closed", scanner::isFinishing);
        assertEquals("识别失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lotCodeWithNoLotOnFileClosesTheScannerWithAMessage() throws Exception {
        logIn();
        // An empty answer for the lot details also ends in the generic failure toast instead of
        // the spot list.
        backend.answerEmpty("app/home/parkingdetails");
        WeChatCaptureActivity scanner = open(new Intent(app, WeChatCaptureActivity.class)
                .putExtra(BaseCaptureActivity.EXTRA_PICTURE, picture("https://parking.example/app/parking?id=2")));
        waitFor("scanner closed", scanner::isFinishing);
        assertEquals("识别失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void busyRobotMakesTheUserWait() throws Exception {
        logIn();
        // Another user's car is being moved at the same lot.
        backend.addOrder("13900000001", 102, 1, 0);
        WeChatCaptureActivity scanner = open(new Intent(app, WeChatCaptureActivity.class)
                .putExtra(BaseCaptureActivity.EXTRA_PICTURE, picture("https://robot.example/code?sn=RB0101")));
        waitFor("scanner closed", scanner::isFinishing);
        // Because another user's order is moving at the same lot, the scan is turned away with a
        // message asking the user to wait.
        assertEquals("有机器人正在使用，请稍等！", ShadowToast.getTextOfLatestToast());
    }
}
