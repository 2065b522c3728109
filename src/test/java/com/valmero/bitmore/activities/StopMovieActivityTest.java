/*
 * Opens the stop-car demo screen from the main screen. It checks that the first video view holds
 * the first demo address and plays by itself, while the second view is not started. It then checks
 * that pausing and resuming the screen pauses and restarts the first video. Each player id may
 * wrap its VideoView, so a depth-first search finds the view.
 */
package com.valmero.bitmore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.valmero.bitmore.AppTest;
import com.valmero.bitmore.activities.main.MainActivity;
import com.wmore.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

public class StopMovieActivityTest extends AppTest {

    @Test
    public void firstDemoPlaysByItselfAndFollowsTheScreen() {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.stop_car_ll).performClick();
        ActivityController<StopMovieActivity> controller = Robolectric.buildActivity(StopMovieActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        StopMovieActivity movies = controller.get();

        VideoView firstView = video(movies.findViewById(R.id.video_view1));
        ShadowVideoView first = shadowOf(firstView);
        ShadowVideoView second = shadowOf(video(movies.findViewById(R.id.video_view2)));
        assertEquals("https://api.parking.example/data/upload/img/demo01.mp4",
                String.valueOf((Object) ReflectionHelpers.getField(firstView, "mUri")));
        assertEquals(ShadowVideoView.START, first.getCurrentVideoState());
        assertNotEquals(ShadowVideoView.START, second.getCurrentVideoState());

        // The controller drives the lifecycle, so the screen's own pause and resume handlers run.
        controller.pause();
        assertEquals(ShadowVideoView.PAUSE, first.getCurrentVideoState());
        controller.resume();
        assertEquals(ShadowVideoView.START, first.getCurrentVideoState());
    }

    /**
     * Depth-first: answers the view itself if it is a VideoView, otherwise the first one found
     * among its children in order, otherwise null.
     */
    private static VideoView video(View player) {
        if (player instanceof VideoView) {
            return (VideoView) player;
        }
        if (player instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) player).getChildCount(); i++) {
                VideoView found = video(((ViewGroup) player).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
