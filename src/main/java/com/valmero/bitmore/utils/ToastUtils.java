/*
 * Builds each toast on the main thread. A call from another thread is posted back to it, the toast
 * still showing is cancelled, and a rounded TextView coloured by type replaces the default toast
 * view.
 */
package com.valmero.bitmore.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import com.valmero.bitmore.MyApp;
import com.wmore.app.R;

/**
 * Short toasts for the whole app; it needs no Context from the caller. A new toast replaces the
 * one still showing.
 */
public class ToastUtils {

    /**
     * Private, so a caller passes TYPE_ERROR or any other int, and every value other than
     * TYPE_ERROR gets this plain style.
     */
    private static final int TYPE_NORMAL = 0;
    /** Error style: the toast is shown on a red background. */
    public static final int TYPE_ERROR = 1;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * The last toast shown, kept so the next call can cancel it; only the main thread reads or
     * writes it.
     */
    private static Toast current;

    public static void show(String msg) {
        show(msg, TYPE_NORMAL);
    }

    /**
     * @param type {@link #TYPE_ERROR}, or the plain style otherwise
     */
    public static void show(final String msg, final int type) {
        // A Toast needs a thread with a Looper, so the call is posted again with the same
        // arguments and runs on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    show(msg, type);
                }
            });
            return;
        }
        Context context = MyApp.instance;
        // A null message is shown as an empty toast rather than failing.
        String text = msg == null ? "" : msg;
        if (current != null) {
            current.cancel();
        }
        current = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // setView drops the view that makeText built, so createView sets the text again on its own
        // view.
        current.setView(createView(context, text, type));
        current.show();
    }

    private static TextView createView(Context context, String msg, int type) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(ScreenUtils.dpToPx(context, 6));
        background.setColor(ContextCompat.getColor(context,
                type == TYPE_ERROR ? R.color.bit_color2 : R.color.shadow_member21));
        TextView view = new TextView(context);
        view.setBackground(background);
        view.setTextColor(ContextCompat.getColor(context, R.color.white));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // dpToPx rounds dp × density; on a screen with density 2, 16dp gives 32px and 10dp gives
        // 20px.
        int horizontal = ScreenUtils.dpToPx(context, 16);
        int vertical = ScreenUtils.dpToPx(context, 10);
        view.setPadding(horizontal, vertical, horizontal, vertical);
        view.setText(msg);
        return view;
    }
}
