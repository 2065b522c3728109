/*
 * Shows a toast unless the last shown toast was no more than duration milliseconds ago; on such a
 * repeat it calls the subclass hook onRepeatTap instead. show and showResource share lastTime.
 */
package com.valmero.bitmore.utils.toast;

import android.content.Context;
import android.widget.Toast;

public abstract class ThrottledToast {

    protected Context context;
    private long   lastTime;

    public ThrottledToast(Context context) {
        this.context = context;
        // -1 makes the first gap huge, so the first call always shows.
        lastTime = -1;
    }

    public void show(int duration, String msg) {
        if (!isRepeat(duration)) {
            makeToast(duration, msg);
        }
    }

    private boolean isRepeat(int duration) {
        long currTime = System.currentTimeMillis();
        // A repeat leaves lastTime unchanged. With duration 2000 and a toast at t=0, a tap at 1500
        // is a repeat, but one at 2500 shows again.
        if (currTime - lastTime <= duration) {
            onRepeatTap();
            return true;
        }
        lastTime = currTime;
        return false;
    }

    public void showResource(int duration, int resource) {
        long currTime = System.currentTimeMillis();
        if (currTime - lastTime <= duration) {
            onRepeatTap();
        } else {
            lastTime = currTime;
            makeToastResource(duration, resource);
        }
    }

    protected abstract void onRepeatTap();

    private void makeToast(int duration, String msg) {
        if (msg == null)
            return;
        Toast.makeText(context, msg, duration).show();

    }

    private void makeToastResource(int duration, int resource) {
        Toast.makeText(context, resource, duration).show();
    }
}
