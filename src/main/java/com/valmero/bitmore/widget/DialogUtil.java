package com.valmero.bitmore.widget;

import android.content.Context;
import android.view.View;

import com.c.alert.AlertDialogBuilder;

/**
 * The app's message dialogs: a question with confirm and cancel, and a notice with one button.
 */
public class DialogUtil {

    /**
     * Two buttons: the confirm button (buttonText, "确定" when null or empty) calls onConfirm, the
     * cancel button calls onCancel.
     */
    public static void showConfirmDialog(Context context, String title, String message, String buttonText,
                                         final DialogCallback callback) {
        new AlertDialogBuilder(context)
                .setStyle(AlertDialogBuilder.Style.NORMAL)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onCancel();
                    }
                })
                .setPositiveButton(buttonText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onConfirm();
                    }
                })
                .show();
    }

    /**
     * One button (buttonText, "确定" when null or empty) that calls onConfirm; the notice cannot be
     * dismissed otherwise.
     */
    public static void showTipDialog(Context context, String title, String message, String buttonText,
                                     final DialogCallback callback) {
        new AlertDialogBuilder(context)
                .setStyle(AlertDialogBuilder.Style.NORMAL)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onConfirm();
                    }
                })
                .show();
    }

    /**
     * What the user chose in a dialog.
     */
    public interface DialogCallback {
        void onConfirm();

        void onCancel();
    }
}
