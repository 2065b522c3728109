package com.valmero.bitmore.utils.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.c.alert.AlertDialogBuilder;

/**
 * The loading box shown while a screen waits for the server: a spinner with an optional message.
 */
public class LoadingDialog {

    private final Context context;
    private final AlertDialogBuilder builder;
    private Dialog dialog;

    public LoadingDialog(Context context) {
        this.context = context;
        builder = new AlertDialogBuilder(context)
                .setStyle(AlertDialogBuilder.Style.PROGRESS)
                .hideLoadingText()
                .customize(new AlertDialogBuilder.CustomViewInitializer() {
                    @Override
                    public void initialize(View customView, Dialog progressDialog) {
                        dialog = progressDialog;
                    }
                });
    }

    /**
     * Sets the text under the spinner; it stays for later showings.
     */
    public void setMessage(String message) {
        builder.setLoadingText(message);
    }

    public void showLoading() {
        if (dialog.isShowing() || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        builder.show();
    }

    public void hideLoading() {
        if (dialog.isShowing()) {
            builder.dismiss();
        }
    }
}
