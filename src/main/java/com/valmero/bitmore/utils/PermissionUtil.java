package com.valmero.bitmore.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.wmore.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: check, request what is missing, and the dialog after a denial.
 */
public class PermissionUtil {

    /**
     * Requests through the Activity the permissions not yet granted; the answer arrives in the
     * Activity's onRequestPermissionsResult with the request code.
     *
     * @return true when all are granted already
     */
    public static boolean checkPermissions(Activity activity, List<String> permissions, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }

    /**
     * Requests one permission when it is not granted: through the Fragment when one is given (its
     * onRequestPermissionsResult gets the answer), otherwise through the Activity.
     *
     * @return true when it is granted already
     */
    public static boolean checkPermission(Activity activity, Fragment fragment, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (fragment != null) {
            fragment.requestPermissions(new String[]{permission}, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
        return false;
    }

    /**
     * Tells the user that the app cannot work without the named permission and offers the app's
     * settings page.
     */
    public static void showPermissionDenied(final Activity activity, String permissionName) {
        String appName = activity.getString(R.string.app_name);
        new AlertDialog.Builder(activity, R.style.MessageDialogTheme)
                .setTitle(R.string.dialog_permission_title)
                .setMessage(appName + "不能获取" + permissionName + "权限，不能正常运行，请设置权限后使用。设置路径：系统设置->"
                        + appName)
                .setCancelable(false)
                .setNegativeButton(R.string.dialog_permission_negative, null)
                .setPositiveButton(R.string.dialog_permission_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .show();
    }
}
