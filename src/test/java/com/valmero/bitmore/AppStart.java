package com.valmero.bitmore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start on its host: Robolectric creates the application (MyApp), the backend stand-in runs at the
 * app's setting, and the manifest's launcher activity starts; screens that hand on by themselves (the splash's
 * countdown) are followed to the first screen that waits for the user. Its title and texts (and those of a dialog
 * over it) are printed, and the screen is saved as {@code target/start-screen.png}.
 *
 * <p>Run: {@code mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTest {

    /** How long a screen may take to hand on by itself (the splash counts down one second). */
    private static final long HAND_ON_MILLIS = 3000;

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen;
        do {
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            intent = shownDialog() == null ? nextScreen(screen) : null;
        } while (intent != null);

        Dialog dialog = shownDialog();
        System.out.println("Screen: " + screen.getClass().getName() + ", title: " + screen.getTitle());
        for (String text : texts(screen.getWindow().getDecorView(), new ArrayList<String>())) {
            System.out.println("  " + text);
        }
        if (dialog != null) {
            System.out.println("Dialog over it:");
            for (String text : texts(dialog.getWindow().getDecorView(), new ArrayList<String>())) {
                System.out.println("  " + text);
            }
        }
        File png = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            picture(screen, dialog).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /** The dialog showing now, or null. */
    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The screen the activity starts by itself within a short while, or null when it waits for the user. */
    private static Intent nextScreen(Activity screen) {
        long end = System.currentTimeMillis() + HAND_ON_MILLIS;
        Intent next;
        while ((next = shadowOf(screen).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return next;
    }

    /** The texts the user sees in the view tree (an empty field shows its hint). */
    private static List<String> texts(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return into;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.length() > 0) {
                into.add(text.getText().toString());
            } else if (text instanceof EditText && text.getHint() != null) {
                into.add("[" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /** The screen as drawn, with the dialog's window (dimming what is behind it) centred over it. */
    private static Bitmap picture(Activity screen, Dialog dialog) {
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog != null) {
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            if ((attributes.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb(Math.round(attributes.dimAmount * 255), 0, 0, 0));
            }
            View window = dialog.getWindow().getDecorView();
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        return bitmap;
    }
}
