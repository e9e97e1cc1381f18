package com.prirorel.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.Surface;

import com.android.internal.view.BaseSurfaceHolder;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The README's start: opens MainActivity as the launcher does, then does what the system's
 * wallpaper picker does once this wallpaper is chosen, and prints what each frame draws. It also
 * holds the host's part that Robolectric lacks, which the tests use. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("Started: " + shadowOf(activity).getNextStartedActivity().getAction());

        ServiceController<StanishteWallpaperService> controller =
                Robolectric.buildService(StanishteWallpaperService.class).create();
        StanishteWallpaperService service = controller.get();
        nameNetworks(service);
        WallpaperService.Engine engine = service.onCreateEngine();
        Canvas canvas = giveSurface(engine);
        DisplayMetrics dm = service.getResources().getDisplayMetrics();
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, dm.widthPixels, dm.heightPixels);
        System.out.println("Surface " + dm.widthPixels + " x " + dm.heightPixels);
        engine.onVisibilityChanged(true);
        for (int frame = 0; frame <= 130; frame++) {
            List<String> drawn = takeDrawn(canvas);
            boolean ray = drawn.stream().anyMatch(line -> line.startsWith("ray"));
            System.out.println("frame " + frame + ": " + String.join("; ", drawn)
                    + (ray ? "; ray alpha " + service.p.getAlpha() : ""));
            waitFrame();
        }
        Intent interstitial = shadowOf(service.getApplication()).getNextStartedActivity();
        System.out.println("Interstitial shown: " + (interstitial == null ? "none" : interstitial.getComponent().getClassName()));

        engine.onVisibilityChanged(false);
        takeDrawn(canvas);
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        engine.onDestroy();
        controller.destroy();
        waitFrame();
        System.out.println("Drawn after hiding and destroying: " + takeDrawn(canvas) + ", background recycled: "
                + StanishteWallpaperService.scale_ovana_pozadina.isRecycled());
    }

    /**
     * The host's part: what the system gives an engine once it is attached to a window. Returns
     * the surface's canvas, the one that lockCanvas hands out.
     */
    static Canvas giveSurface(WallpaperService.Engine engine) {
        ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mDrawingAllowed", true);
        BaseSurfaceHolder holder = (BaseSurfaceHolder) engine.getSurfaceHolder();
        ReflectionHelpers.setField(BaseSurfaceHolder.class, holder, "mRequestedFormat", PixelFormat.RGBA_8888);
        holder.mSurface = new Surface(new SurfaceTexture(0));
        Canvas canvas = holder.mSurface.lockCanvas(null);
        holder.mSurface.unlockCanvasAndPost(canvas);
        return canvas;
    }

    /** A device names its networks; Robolectric's carry no type name. */
    static void nameNetworks(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", ConnectivityManager.getNetworkTypeName(info.getType()));
        }
    }

    /** Lets 60 ms pass, in real time for the service's timers and on the main looper. */
    static void waitFrame() throws InterruptedException {
        Thread.sleep(60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
    }

    /** What was drawn on the canvas since the last call, a line a bitmap, such as "ray 470x470 at (-75,5)". */
    static List<String> takeDrawn(Canvas canvas) {
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        String drawn = shadow.getDescription().replace("Bitmap for resource:com.prirorel.main:raw/", "")
                .replace(" scaled to ", " ").replace(" x ", "x");
        shadow.resetCanvasHistory();
        return drawn.isEmpty() ? List.of() : Arrays.asList(drawn.split("\n"));
    }
}
