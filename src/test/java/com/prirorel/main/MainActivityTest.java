/*
 * Launching MainActivity must show a toast naming the app, start the system live-wallpaper chooser
 * and finish, all during setup.
 */
package com.prirorel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsToastOpensChooserAndFinishes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Choose " + activity.getString(R.string.app_name) + " from the list to start the Live Wallpaper.",
                ShadowToast.getTextOfLatestToast());
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER,
                shadowOf(activity).getNextStartedActivity().getAction());
        // isFinishing shows finish() was called during setup, so the activity does not stay open.
        assertTrue(activity.isFinishing());
    }
}
