/*
 * Exercises StanishteWallpaperService under Robolectric. Creating it scales the bitmaps and
 * destroying it recycles them; the engine animates every 60 ms; the first online engine shows an
 * interstitial; the sampling helpers are checked too. The engine tests rely on WallpaperStart.
 * nameNetworks must run before onCreateEngine so the online check sees typed networks. giveSurface
 * must run before the surface callbacks so lockCanvas returns the recorded canvas. takeDrawn and
 * waitFrame read one frame at a time. The scaled bitmaps are static, so each test reads what the
 * last created service left there.
 */
package com.prirorel.main;

import static com.prirorel.main.WallpaperStart.giveSurface;
import static com.prirorel.main.WallpaperStart.nameNetworks;
import static com.prirorel.main.WallpaperStart.takeDrawn;
import static com.prirorel.main.WallpaperStart.waitFrame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import com.google.android.gms.ads.AdActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class StanishteWallpaperServiceTest {

    @Test
    public void onCreateScalesImagesToTheLongerSideInBothOrientationsAndOnDestroyRecyclesThem() {
        for (String orientation : new String[] {"port", "land"}) {
            // 320x480 dp at Robolectric's default density. The screen's longer side is 480 in both
            // orientations.
            RuntimeEnvironment.setQualifiers("w320dp-h480dp-" + orientation);
            ServiceController<StanishteWallpaperService> controller =
                    Robolectric.buildService(StanishteWallpaperService.class).create();
            for (Bitmap scaled : new Bitmap[] {StanishteWallpaperService.scale_ovana_pozadina,
                    StanishteWallpaperService.scale_ovana_ray, StanishteWallpaperService.scale_ovana_objekat}) {
                // The default images are square, so scaling to the longer side gives 480x480
                // whether the screen is portrait or landscape.
                assertEquals(orientation, 480, scaled.getWidth());
                assertEquals(orientation, 480, scaled.getHeight());
            }
            controller.destroy();
            // The static bitmaps outlive the service, so destroy must release them.
            assertTrue(StanishteWallpaperService.scale_ovana_pozadina.isRecycled());
            assertTrue(StanishteWallpaperService.scale_ovana_ray.isRecycled());
            assertTrue(StanishteWallpaperService.scale_ovana_objekat.isRecycled());
        }
    }

    @Test
    public void onCreateKeepsTheAspectOfImagesShorterThanTheScreenOnTheLongerSide() {
        for (String orientation : new String[] {"port", "land"}) {
            RuntimeEnvironment.setQualifiers("w320dp-h480dp-" + orientation);
            boolean port = orientation.equals("port");
            for (int raw : new int[] {R.raw.pozadina, R.raw.ray, R.raw.dzamija}) {
                // Makes each raw image decode at this size. In portrait, 96x64 is scaled by 480/64
                // = 7.5 to 720x480. In landscape, 64x96 becomes 480x720.
                ShadowBitmapFactory.provideWidthAndHeightHints(raw, port ? 96 : 64, port ? 64 : 96);
            }
            Robolectric.buildService(StanishteWallpaperService.class).create();
            for (Bitmap scaled : new Bitmap[] {StanishteWallpaperService.scale_ovana_pozadina,
                    StanishteWallpaperService.scale_ovana_ray, StanishteWallpaperService.scale_ovana_objekat}) {
                assertEquals(orientation, port ? 720 : 480, scaled.getWidth());
                assertEquals(orientation, port ? 480 : 720, scaled.getHeight());
            }
        }
    }

    /** One frame: the ray's alpha, or -1 when it is hidden, the object's lift, and when it came. */
    private static class Frame {
        /**
         * Stays -1 when the frame drew no ray.
         */
        int rayAlpha = -1;
        int lift;
        /**
         * Taken when the Frame is built, right after that frame's drawing is read.
         */
        long nanos = System.nanoTime();
    }

    @Test
    public void engineAnimatesCentredOnTheSurfaceEvery60msUntilHiddenOrDestroyed() throws Exception {
        StanishteWallpaperService service = Robolectric.setupService(StanishteWallpaperService.class);
        // Must come before onCreateEngine, which checks whether the device is online.
        nameNetworks(service);
        WallpaperService.Engine engine = service.onCreateEngine();
        Canvas canvas = giveSurface(engine);
        // 470x470 images on a 300x600 surface: centred at (150 - 235, 300 - 235)
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 300, 600);
        engine.onVisibilityChanged(true);

        List<Frame> frames = new ArrayList<>();
        boolean hidden = false;
        int shownAgain = 0;
        // Runs until the ray has come back for three frames after hiding, enough to check that it
        // restarts at 0, 10 and 20.
        while (shownAgain < 3) {
            List<String> drawn = takeDrawn(canvas);
            Frame frame = new Frame();
            // The background comes first in every frame at the same spot. One line per wait means
            // one frame per 60 ms.
            assertEquals("one frame a 60 ms", "pozadina 470x470 at (-85,65)", drawn.get(0));
            String object = drawn.get(drawn.size() - 1);
            assertTrue(object, object.startsWith("dzamija 470x470 at (-85,"));
            // Lift is 65 minus the object's drawn y, so a higher object gives a larger lift. For
            // example, "(-85,60)" gives 5.
            frame.lift = 65 - Integer.parseInt(object.substring(object.indexOf(',') + 1, object.length() - 1));
            // Three lines mean the ray was drawn between the background and the object; two mean
            // it is hidden.
            if (drawn.size() == 3) {
                assertEquals("ray 470x470 at (-85,65)", drawn.get(1));
                // The paint's alpha after the frame is the one the ray was drawn with.
                frame.rayAlpha = service.p.getAlpha();
            } else {
                assertEquals(2, drawn.size());
            }
            if (frame.rayAlpha < 0) {
                hidden = true;
            } else if (hidden) {
                shownAgain++;
            }
            frames.add(frame);
            waitFrame();
        }

        // the ray: 50 up to 250, down to 10, hidden for doTimerTaskZ1(4), then again from 0
        int i = 0;
        // Twenty-one frames rising by 10, then 24 falling, so the ray is last shown at frame 44.
        for (int alpha = 50; alpha <= 250; alpha += 10) assertEquals(alpha, frames.get(i++).rayAlpha);
        for (int alpha = 240; alpha >= 10; alpha -= 10) assertEquals(alpha, frames.get(i++).rayAlpha);
        int lastShown = i - 1; // the frame that starts doTimerTaskZ1(4)
        while (frames.get(i).rayAlpha < 0) i++;
        // From the last shown frame to the first frame showing the ray again.
        long hiddenMs = (frames.get(i).nanos - frames.get(lastShown).nanos) / 1000000;
        // A gap of about four seconds, with room for timer and sleep jitter.
        assertTrue("hidden " + hiddenMs + " ms", hiddenMs >= 3900 && hiddenMs < 6000);
        // After hiding, the ray restarts from 0, not from 50.
        assertEquals(0, frames.get(i).rayAlpha);
        assertEquals(10, frames.get(i + 1).rayAlpha);
        assertEquals(20, frames.get(i + 2).rayAlpha);

        // the object: up to 10, a pause, down to -10, a pause, and up again
        i = 0;
        // Eleven frames: lift 0 up to 10 in steps of 1.
        for (int lift = 0; lift <= 10; lift++) assertEquals(lift, frames.get(i++).lift);
        // Starts from the last frame at 10 and returns the first frame after the pause.
        i = assertPause(frames, i - 1);
        for (int lift = 9; lift >= -10; lift--) assertEquals(lift, frames.get(i++).lift);
        i = assertPause(frames, i - 1);
        // After the pause at -10, the object turns and starts rising again.
        assertEquals(-9, frames.get(i).lift);

        // the engine follows the settings
        service.getSharedPreferences(StanishteWallpaperService.SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean("stars", false).commit();
        // The service's preference listener must have run by the time commit returns; the other
        // setting is left as it was.
        assertFalse(service.zvezdeCekirane);
        assertTrue(service.oblaciCekirani);

        engine.onVisibilityChanged(false);
        waitFrame();
        // Drops whatever a frame already under way drew while the engine was being hidden.
        takeDrawn(canvas);
        waitFrame();
        assertEquals(List.of(), takeDrawn(canvas));
        engine.onVisibilityChanged(true);
        waitFrame();
        // Counts background lines, not all lines, since the ray may be hidden in either frame.
        assertEquals("visible again", 2, takeDrawn(canvas).stream().filter(line -> line.startsWith("pozadina")).count());
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        waitFrame();
        // No frames once the surface is gone.
        assertEquals(List.of(), takeDrawn(canvas));
        engine.onDestroy(); // ends the Flurry session
    }

    /** The object stays at frames.get(from).lift for about 300 ms; returns the first frame after. */
    private static int assertPause(List<Frame> frames, int from) {
        // from is the first frame at the held lift; i moves to the last frame that still has it.
        int i = from;
        while (frames.get(i + 1).lift == frames.get(from).lift) i++;
        // Measured from the first frame at the lift to the first frame with a new one.
        long pauseMs = (frames.get(i + 1).nanos - frames.get(from).nanos) / 1000000;
        assertTrue("pause " + pauseMs + " ms", pauseMs >= 250 && pauseMs < 1000);
        // The first frame after the pause, so the caller continues from there.
        return i + 1;
    }

    @Test
    public void onlineTheFirstEngineShowsTheInterstitialOnce() {
        StanishteWallpaperService service = Robolectric.setupService(StanishteWallpaperService.class);
        nameNetworks(service);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(service);

        service.onCreateEngine();
        // The flag is saved as soon as the engine is created, before the ad has loaded.
        assertTrue(sp.getBoolean("KEY_INTERSTITIAL_ACTIVITY_STARTED", false));
        // Lets the ad load answer, which opens AdActivity.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so the later null check sees only
        // new starts.
        Intent started = shadowOf(service.getApplication()).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());

        service.onCreateEngine();
        shadowOf(Looper.getMainLooper()).idle();
        // The flag is already set, so a second engine starts no ad.
        assertNull(shadowOf(service.getApplication()).getNextStartedActivity());
    }

    /** Only a connected and available WIFI or MOBILE network counts as online. */
    @Test
    public void offlineNothingIsAskedAndTheNextEngineOnlineAsks() {
        StanishteWallpaperService service = Robolectric.setupService(StanishteWallpaperService.class);
        ConnectivityManager cm = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Bluetooth network, which must not count as online.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_BLUETOOTH, 0, true, NetworkInfo.State.CONNECTED));
        // Called after adding Bluetooth, so that network is named too.
        nameNetworks(service);
        // With mobile unavailable and WiFi not connected, no network counts.
        shadowOf(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)).setAvailableStatus(false);

        service.onCreateEngine();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.isOnline());
        // The flag stays unset offline, so a later online engine can still ask.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(service).getBoolean("KEY_INTERSTITIAL_ACTIVITY_STARTED", false));
        assertNull(shadowOf(service.getApplication()).getNextStartedActivity());

        // Connecting WiFi is enough for the next engine to show the ad.
        shadowOf(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setConnectionStatus(NetworkInfo.State.CONNECTED);
        service.onCreateEngine();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AdActivity.class.getName(),
                shadowOf(service.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bitmapHelpersSampleByTheSmallerSide() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 400;
        options.outHeight = 300;
        // Requested size equals the image, so no sampling.
        assertEquals("fits", 1, StanishteWallpaperService.calculateInSampleSize(options, 400, 300));
        options.outWidth = 2000;
        options.outHeight = 1000;
        // Width ratio 2000/500 = 4 and height ratio 1000/500 = 2. The smaller ratio, 2, is used.
        assertEquals(2, StanishteWallpaperService.calculateInSampleSize(options, 500, 500));
        options.outWidth = 1000;
        options.outHeight = 3000;
        // 1000/300 is about 3.33 and 3000/500 is 6. The smaller gives 3, which is not a power of
        // two.
        assertEquals(3, StanishteWallpaperService.calculateInSampleSize(options, 300, 500));

        Bitmap sampled = StanishteWallpaperService.decodeSampledBitmapFromResource(
                RuntimeEnvironment.getApplication().getResources(), R.raw.pozadina, 16, 16);
        // The decoded bitmap must come out at exactly the requested 16x16.
        assertEquals(16, sampled.getWidth());
        assertEquals(16, sampled.getHeight());
    }
}
