package com.valmero.bitmore.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.c.alert.AlertDialogBuilder;
import com.valmero.bitmore.MyApp;

/**
 * The app version text, the phone call to the service line and the service dialog.
 */
public class DialogUtils {

    /**
     * @return the installed versionName, e.g. "2.0.4", or "" when the package cannot be read
     */
    public static String getVersion() {
        try {
            return MyApp.instance.getPackageManager()
                    .getPackageInfo(MyApp.instance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Opens the dialer with the number filled in; the user starts the call.
     */
    public static void callPhone(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Shows the service number with a button that calls it.
     */
    public static void showServiceDialog(final Activity activity, final String phone) {
        new AlertDialogBuilder(activity)
                .setStyle(AlertDialogBuilder.Style.NORMAL)
                .setTitle("客服电话")
                .setMessage(phone)
                .setNegativeButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setPositiveButton("呼叫", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callPhone(activity, phone);
                    }
                })
                .show();
    }
}
