/*
 * Stand-in for the zxing Android scanner library's base screen
 * (com.google.zxing.client.android.BaseCaptureActivity), which no registry here serves. A plain
 * stand-in: instead of camera frames, its camera "sees" one picture file, named by the Intent extra
 * EXTRA_PICTURE or else by the system property PICTURE_PROPERTY. The picture is decoded with zxing
 * core and the result handed to the screen's dealDecode.
 */
package com.google.zxing.client.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * A scanner screen: scans while shown and hands each code found to {@link #dealDecode}. After a
 * code, scanning pauses until {@link #reScan()}.
 */
public abstract class BaseCaptureActivity extends AppCompatActivity {

    /** Intent extra: path of the picture the camera sees. */
    public static final String EXTRA_PICTURE = "com.google.zxing.client.android.PICTURE";
    /** System property naming that picture when the Intent has no such extra. */
    public static final String PICTURE_PROPERTY = "zxing.scanner.picture";

    /** How long the camera looks again when it saw no code. */
    private static final long RETRY_DELAY_MS = 1000;

    protected CameraManager cameraManager;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean scanning;

    private final Runnable decodeRunnable = new Runnable() {
        @Override
        public void run() {
            decodePicture();
        }
    };

    /** The view the camera preview is shown in. */
    public abstract SurfaceView getSurfaceView();

    /**
     * A code was found.
     *
     * @param rawResult   the decoded code
     * @param barcode     the picture it was found in
     * @param scaleFactor size of that picture relative to the camera frame
     */
    public abstract void dealDecode(Result rawResult, Bitmap barcode, float scaleFactor);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraManager = new CameraManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraManager.open(getSurfaceView());
        reScan();
    }

    @Override
    protected void onPause() {
        scanning = false;
        handler.removeCallbacks(decodeRunnable);
        cameraManager.close(getSurfaceView());
        super.onPause();
    }

    /** Starts looking for a code again. */
    public void reScan() {
        scanning = true;
        handler.removeCallbacks(decodeRunnable);
        handler.post(decodeRunnable);
    }

    /** Confirms a scan with a short beep and/or a vibration. */
    public void playBeepSoundAndVibrate(boolean playBeep, boolean vibrate) {
        if (playBeep) {
            try {
                final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
                tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tone.release();
                    }
                }, 300);
            } catch (RuntimeException e) {
                // No audio output; the scan stands without the beep.
            }
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(200);
            }
        }
    }

    private String picturePath() {
        String path = getIntent() == null ? null : getIntent().getStringExtra(EXTRA_PICTURE);
        return path != null && path.length() > 0 ? path : System.getProperty(PICTURE_PROPERTY);
    }

    private void decodePicture() {
        // A finishing screen's camera has stopped: it takes no more pictures.
        if (!scanning || isFinishing()) {
            return;
        }
        String path = picturePath();
        Bitmap picture = path == null ? null : BitmapFactory.decodeFile(path);
        Result result = picture == null ? null : decode(picture);
        if (result == null) {
            handler.postDelayed(decodeRunnable, RETRY_DELAY_MS);
            return;
        }
        scanning = false;
        dealDecode(result, picture, 1f);
    }

    private static Result decode(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))),
                    hints);
        } catch (ReaderException e) {
            return null;
        }
    }
}
