/*
 * Tests the in-app update on the main screen. openWithUpdate points external storage at
 * ApkUpdater's download path, installs a download provider package, signs the app, then has the
 * backend offer build 67 and waits for the update dialog. The forced test follows the update
 * through the storage permission, the queued download, a file written where the request says, the
 * completion broadcast and the installer intent. The other test declines the update and checks
 * that nothing was queued.
 */
package com.valmero.bitmore.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.View;

import com.valmero.bitmore.AppTest;
import com.valmero.bitmore.activities.main.MainActivity;
import com.valmero.bitmore.utils.json.PrefsHelper;
import com.wmore.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

public class ApkUpdaterTest extends AppTest {

    /**
     * Given to both the installed app and the downloaded archive, so their signatures match.
     */
    private static final Signature SIGNATURE = new Signature("30820122300d");

    @Test
    public void forcedUpdateIsDownloadedAndHandedToTheInstaller() throws Exception {
        MainActivity main = openWithUpdate();
        Dialog update = updateDialog();
        // A forced update offers no cancel button.
        assertEquals(View.GONE, update.findViewById(R.id.btn_neg).getVisibility());
        update.onBackPressed();
        assertTrue("a forced update can't be dismissed", update.isShowing());

        update.findViewById(R.id.btn_pos).performClick();
        // Confirming asks for storage permission before anything is downloaded.
        String[] storage = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(storage).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        grantLastRequest(main);

        Application app = RuntimeEnvironment.getApplication();
        // The id of the queued download is kept in prefs under download_id; -1 means none was
        // queued.
        long id = PrefsHelper.getInstance().getLong("download_id", -1);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        ShadowDownloadManager.ShadowRequest queued = shadowOf(request);
        String url = queued.getUri().toString();
        // The file comes from api_base_url plus static/app.apk, which the backend serves as a
        // small zip.
        assertEquals(app.getString(R.string.api_base_url) + "static/app.apk", url);

        // The system's download service fetches the file; the package parser reads it as this app's next version.
        byte[] apk = fetch(url);
        // Written to the request's destination, as the download service would write it.
        File file = new File(queued.getDestination().getPath());
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(apk);
        }
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        // The same versionCode as the build the backend offers, with the app's own package name
        // and signature, so the updater goes on to install.
        archive.versionCode = 67;
        archive.signatures = new Signature[]{SIGNATURE};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getPath(), archive);
        // Android hands the broadcast to a receiver with the context that registered it.
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(done)) {
            receiver.onReceive(main, done);
        }

        Intent install = null;
        // Keeps the last ACTION_VIEW intent among those started and skips the rest.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            install = Intent.ACTION_VIEW.equals(next.getAction()) ? next : install;
        }
        assertNotNull("the installer is asked", install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer's uri must open through the content resolver to exactly the downloaded
        // bytes.
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(apk, read(in));
        }
        // The screen closes once the installer is asked.
        assertTrue(main.isFinishing());
    }

    @Test
    public void declinedUpdateIsNotDownloadedWhenLocationIsAllowed() throws Exception {
        MainActivity main = openWithUpdate(false);
        // Grants the permission the screen asked for on opening, before the dialog is handled.
        grantLastRequest(main);
        updateDialog().findViewById(R.id.btn_neg).performClick();

        // Clicking auto_ll asks for fine location.
        main.findViewById(R.id.auto_ll).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        grantLastRequest(main);
        // Nothing was queued, so prefs still hold the default -1.
        assertEquals(-1, PrefsHelper.getInstance().getLong("download_id", -1));
    }

    /** The main screen of a device with a download manager, once it shows the update the backend offers. */
    private MainActivity openWithUpdate() {
        return openWithUpdate(true);
    }

    private MainActivity openWithUpdate(boolean forced) {
        // A device's public directories lie on its external storage. ApkUpdater fixes its file's path
        // when its class loads (maybe in an earlier test of this JVM): the storage is where that path lies.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Four parents up from apkPath is taken as the storage root.
        Path storage = Paths.get((String) ReflectionHelpers.getStaticField(ApkUpdater.class, "apkPath"))
                .getParent().getParent().getParent().getParent();
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo downloads = new PackageInfo();
        // A package of this name makes a download manager present on the device.
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(app.getPackageManager()).installPackage(downloads);
        // The installed app's own signature, which the archive in the forced test matches.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{SIGNATURE};
        // app/common/version answers with these build_in and force_update values.
        backend.setBuildIn(67);
        backend.setForceUpdate(forced);
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog appears only after the version check has answered.
        waitFor("the update dialog", () -> updateDialog() != null);
        // Drops at most one activity started while opening.
        shadowOf(main).getNextStartedActivity();
        return main;
    }

    private static Dialog updateDialog() {
        // Found by the update notes the backend sends.
        return dialogSaying("修复已知问题，提升停车体验。");
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return read(in);
        }
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies in 4096-byte chunks until read returns no more bytes.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
