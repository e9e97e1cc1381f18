/*
 * Runs an animated live wallpaper built from three raw images: a background, a light ray and an
 * object. The service's onCreate scales all three to the display, and onDestroy recycles them.
 * Each WallpaperEngine draws frames from these shared bitmaps and from animation state kept in the
 * service's fields. The engine first draws the centred background. It then fades the ray in and
 * out with a hidden pause between fades, and draws the object bobbing ten pixels up and down with
 * a short pause at each end. Two Timer-driven counters time the pauses. Their callbacks post
 * through Handlers, and drawFrame polls the fields they change. Frames repeat every 60 ms while
 * the wallpaper is visible.
 */
package com.prirorel.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.NinePatchDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import com.prirorel.helper.interstitial.InterstitialHelper;
import com.flurry.android.FlurryAgent;

import java.util.Timer;
import java.util.TimerTask;

public class StanishteWallpaperService extends WallpaperService{
	
	public static final String SHARED_PREFS_NAME = "livewallpapersettings";
	private boolean postavioWallpaper=false;
	/**
	 * These static bitmaps are filled once in onCreate and shared by every engine. After onDestroy
	 * recycles them they cannot be drawn again.
	 */
	static Bitmap scale_ovana_pozadina=null;
	static Bitmap scale_ovana_objekat=null;
	static Bitmap scale_ovana_ray=null;	
	private int widthS;
	private int hightS;
	/**
	 * The one canvas reference is shared by onSurfaceChanged and drawFrame. It is null whenever no
	 * canvas is locked.
	 */
	private Canvas c;
	private NinePatchDrawable nebo;
	boolean oblaciCekirani=true;
	boolean zvezdeCekirane=true;
	boolean timerCanceled=true;
	BitmapFactory.Options options;
	/**
	 * pauzaZ1 is true while the ray is hidden between a fade-out and the next fade-in. It also
	 * makes sure doTimerTaskZ1 is started only once per pause.
	 */
	private boolean pauzaZ1=false;
	private boolean pauzaZ2=false;
	/**
	 * rayAlpha is the ray's current alpha, from 0 to 250. drawFrame applies it through p.
	 */
	private int rayAlpha=50;
	private int objectOffset=0;
	/**
	 * naGore holds the bobbing direction, with true meaning upward. pauza is true until the
	 * end-of-travel pause has been started, which keeps doTimerTask from starting again on every
	 * frame.
	 */
	private boolean naGore=true;
	private boolean pauza=true;
	Paint p=new Paint();

	
	/**
	 * Scans every network and returns true if any Wi-Fi or mobile network is both connected and
	 * available. It returns false when the connectivity service is missing.
	 */
	public boolean isOnline()
	{
		boolean online = false;
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm != null)
		{
			NetworkInfo[] netInfo = cm.getAllNetworkInfo();
			for(NetworkInfo ni:netInfo)
			{
				if((ni.getTypeName().equalsIgnoreCase("WIFI") || ni.getTypeName().equalsIgnoreCase("MOBILE"))
						&& ni.isConnected() && ni.isAvailable())
				{
					online = true;
				}
			}
		}
		return online;
	}
	
	//---------- Timer task for the pause of the object at the top and bottom of its movement
	
	final Handler handler = new Handler();
	TimerTask mTimerTask;
	Timer t=null;
	int nCounter = 0;
	
	/**
	 * Ticks every 150 ms, starting immediately, and decrements nCounter on each tick. On the first
	 * tick that finds the counter at zero, it cancels itself and sets t to null. With a count of 2
	 * that happens on the third tick, about 300 ms after the start. drawFrame treats t == null
	 * together with nCounter == 0 as the end of the pause.
	 */
	public void doTimerTask(int count)
	{
		nCounter = count;
		t = new Timer();
		mTimerTask = new TimerTask() {
			public void run() {
				// The counter changes are posted through handler, so they run on that Handler's
				// thread rather than on the Timer thread.
				handler.post(new Runnable() {
					public void run()
					{
						Log.d("TIMER", "TimerTask run");
						if(nCounter>0){
							nCounter--;							
						}
						else{		
							Log.i("timer","zaustavljen timer?");
						 	if( mTimerTask != null)
		                        mTimerTask.cancel();
							if(t != null){
								t.cancel();
								t=null;
							}																
						}					    
					}
				});
			}
		};
		t.scheduleAtFixedRate(mTimerTask, 0, 150);
	}
	
	//---------- Timer Task za nestanuvanje na Rey
	final Handler	handlerZ1 = new Handler();
	TimerTask 		mTimerTaskZ1;
	Timer 			tZ1=null;
	int				nCounterZ1 = 0;
	boolean			pojacavanjeIntenziteta=true;
	
	/**
	 * Works like doTimerTask but ticks every second. With a count of 4, the fifth tick (about 4 s
	 * in) stops the timer. It also sets pojacavanjeIntenziteta back to true, which makes drawFrame
	 * begin the next fade-in.
	 */
	public void doTimerTaskZ1(int count)
	{
		nCounterZ1 = count;
		tZ1 = new Timer();
		mTimerTaskZ1 = new TimerTask() {
			public void run() {
				handlerZ1.post(new Runnable() {
					public void run()
					{
						Log.d("TIMER", "TimerTask run");
						if(nCounterZ1>0){
							nCounterZ1--;							
						}
						else{		
							Log.i("timer","zaustavljen timer?");
						 	if( mTimerTaskZ1 != null)
						 		mTimerTaskZ1.cancel();
							if(tZ1 != null){
								tZ1.cancel();
								tZ1=null;
								pojacavanjeIntenziteta=true;	
							}																
						}					    
					}
				});
			}
		};
		tZ1.scheduleAtFixedRate(mTimerTaskZ1, 0, 1000);
	}
	
	//--------------------------------------------------------------------------------

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(scale_ovana_pozadina!=null){
			scale_ovana_pozadina.recycle();
			Log.i("initialisation","scale_ovana_pozadina!=null");
		}
		if(scale_ovana_objekat!=null){
			scale_ovana_objekat.recycle();
			Log.i("initialisation","scale_ovana_objekat!=null");
		}
		if(scale_ovana_ray!=null){
			scale_ovana_ray.recycle();
			Log.i("initialisation","scale_ovana_ray!=null");
		}
		
		// Only asks the VM to collect garbage after the bitmaps are released; a collection is not
		// guaranteed.
		System.gc();
	}
	
	/**
	 * Reads the size from options left by a bounds-only decode. When either side is larger than
	 * requested, it returns the rounded ratio of the image's shorter side to the matching
	 * requested side. For example, a 2000x1000 image with a 500x500 request gives round(1000/500)
	 * = 2.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {
	        if (width > height) {
	            inSampleSize = Math.round((float)height / (float)reqHeight);
	        } else {
	            inSampleSize = Math.round((float)width / (float)reqWidth);
	        }
	    }
	    return inSampleSize;
	}

	/**
	 * Decodes in two passes. The first pass reads only the dimensions, and the second decodes
	 * pixels at the sample size those dimensions produce.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {

	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(res, resId, options);

	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

	    options.inJustDecodeBounds = false;
	    return BitmapFactory.decodeResource(res, resId, options);
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.i("initialisation","onCreate");
		DisplayMetrics dm= getBaseContext().getResources().getDisplayMetrics();
		widthS=dm.widthPixels;
		hightS=dm.heightPixels;
			
		options =new BitmapFactory.Options();
		options.inPurgeable = true;

		Bitmap pozadina  = BitmapFactory.decodeResource(getBaseContext().getResources(), R.raw.pozadina,options);
		float faktor;
		float faktor1;
		// The aspect ratio is a float quotient. A 1440x720 image gives 2, so on a 1280x720
		// screen it is scaled to 1280x640; the other side is rounded to whole pixels.
		if(widthS>hightS){
			faktor=(float)pozadina.getWidth()/pozadina.getHeight();
			scale_ovana_pozadina=Bitmap.createScaledBitmap(pozadina, widthS, Math.round(widthS/faktor), false);
			pozadina.recycle();
		}
		else{
			faktor1=(float)pozadina.getHeight()/pozadina.getWidth();
			scale_ovana_pozadina=Bitmap.createScaledBitmap(pozadina, Math.round(hightS/faktor1), hightS, false);
			pozadina.recycle();
		}	

		// The ray and the object are scaled by the same rule as the background. Image files of
		// matching proportions therefore end up the same size and line up when all three are
		// centred.
		Bitmap ray= BitmapFactory.decodeResource(getBaseContext().getResources(), R.raw.ray,options);
		if(widthS>hightS){
			faktor=(float)ray.getWidth()/ray.getHeight();
			scale_ovana_ray=Bitmap.createScaledBitmap(ray, widthS, Math.round(widthS/faktor), false);
			ray.recycle();
		}
		else{
			faktor1=(float)ray.getHeight()/ray.getWidth();
			scale_ovana_ray=Bitmap.createScaledBitmap(ray, Math.round(hightS/faktor1), hightS, false);
			ray.recycle();
		}	
	
		Bitmap mosk= BitmapFactory.decodeResource(getBaseContext().getResources(), R.raw.dzamija,options);
		if(widthS>hightS){
			faktor=(float)mosk.getWidth()/mosk.getHeight();
			scale_ovana_objekat=Bitmap.createScaledBitmap(mosk, widthS, Math.round(widthS/faktor), false);
			mosk.recycle();
		}
		else{
			faktor1=(float)mosk.getHeight()/mosk.getWidth();
			scale_ovana_objekat=Bitmap.createScaledBitmap(mosk, Math.round(hightS/faktor1), hightS, false);
			mosk.recycle();
		}
			
	}
	
	@Override
	public Engine onCreateEngine() {
		
		// The interstitial is requested at most once. The preference flag is set before the call
		// and nothing shown here clears it, so later engines skip the request even if it fails.
		if(isOnline()){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			boolean interstitilActivityStarted = sp.getBoolean("KEY_INTERSTITIAL_ACTIVITY_STARTED", false);
			if(!interstitilActivityStarted){
				sp.edit().putBoolean("KEY_INTERSTITIAL_ACTIVITY_STARTED", true).apply();
				InterstitialHelper.ZoviReklame(this, "INTERSTITIAL_ON_ENGINE_START");
			}
		}
		
		// Refreshes the screen size used for centring. The bitmaps themselves stay at the size
		// chosen in onCreate.
		DisplayMetrics dm= getBaseContext().getResources().getDisplayMetrics();
		widthS=dm.widthPixels;
		hightS=dm.heightPixels;
		
		Log.i("initialisation","onCreateEngine");
		return new WallpaperEngine();
	}
	
	class WallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
		private boolean mVisible;
		private final Handler mHandler = new Handler();
		private final Runnable mDrawPattern = new Runnable() {
			@Override
			public void run() {
				drawFrame();
			}	
		}; 
		private SharedPreferences mPreferences;
		
		WallpaperEngine() {
			super();
			mPreferences =
				StanishteWallpaperService.this.getSharedPreferences( SHARED_PREFS_NAME, MODE_PRIVATE);
				mPreferences.registerOnSharedPreferenceChangeListener(this);
				// Calling the listener with a null key loads the initial "stars" and "clouds"
				// values before any change arrives.
				onSharedPreferenceChanged(mPreferences, null);	
				Log.i("initialisation","WallpaperEngine");
		}

		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			zvezdeCekirane = prefs.getBoolean("stars", true);
			oblaciCekirani = prefs.getBoolean("clouds", true);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
		}

		
		@Override
		public void onDestroy() {
			super.onDestroy();
			FlurryAgent.onEndSession(getBaseContext());
		}
		
		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			// Becoming visible starts the draw loop, because drawFrame schedules itself. Removing
			// the pending callback stops that loop while the wallpaper is hidden.
			if (visible) {
				drawFrame();
			} else {
				mHandler.removeCallbacks(mDrawPattern);
			}
		}
		
		
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// The surface's new size replaces widthS and hightS, so the following frames are
			// centred on it. The canvas is locked and posted straight back without drawing.
			c= holder.lockCanvas();
			widthS=width;
			hightS=height;
			holder.unlockCanvasAndPost(c);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing mVisible keeps drawFrame from scheduling more frames onto a surface that no
			// longer exists.
			mVisible = false;
			mHandler.removeCallbacks(mDrawPattern);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, 
				int xPixelOffset, int yPixelOffset) {
			// Scrolling only triggers a redraw. The frame itself ignores the offsets.
			drawFrame();
		}
		
		public void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();	
			holder.setFormat(PixelFormat.RGBA_8888);
			c=null;
			try {
				c= holder.lockCanvas();
				if (c != null){

					// Each bitmap is centred using integer halves of the screen and bitmap sizes.
					// A bitmap larger than the screen hangs off both edges equally.
					c.drawBitmap(scale_ovana_pozadina, widthS/2-scale_ovana_pozadina.getWidth()/2, hightS/2-scale_ovana_pozadina.getHeight()/2, null);
					
					// fade the ray in, then out, then pause before the next fade-in
					if(rayAlpha<=250 && pojacavanjeIntenziteta==true){
						pauzaZ1=false;
						p.setAlpha(rayAlpha);
						c.drawBitmap(scale_ovana_ray, widthS/2-scale_ovana_ray.getWidth()/2, hightS/2-scale_ovana_ray.getHeight()/2, p);
						rayAlpha=rayAlpha+10;
						// rayAlpha moves only in steps of 10 from 50, so it lands exactly on 250 and
						// later on 0. Any other start or step would miss these equality checks,
						// and the fade would never turn.
						if(rayAlpha==250){
							pojacavanjeIntenziteta=false;
						}
					}
					else{
	
						// While the pause runs, pauzaZ1 is true, so the ray is not drawn and
						// rayAlpha stays at 0.
						if(pauzaZ1==false){
							p.setAlpha(rayAlpha);
							c.drawBitmap(scale_ovana_ray, widthS/2-scale_ovana_ray.getWidth()/2, hightS/2-scale_ovana_ray.getHeight()/2, p);
							rayAlpha=rayAlpha-10;
						}
						
						// After the last fade-out frame (alpha 10) rayAlpha is 0. The ray stays hidden
						// while doTimerTaskZ1(4) runs, then fading in restarts from alpha 0.
						if(rayAlpha==0){
							if(pauzaZ1==false){
								doTimerTaskZ1(4);
								pauzaZ1=true;
							}
						}
					}
					
					
					c.drawBitmap(scale_ovana_objekat, widthS/2-scale_ovana_objekat.getWidth()/2, hightS/2-scale_ovana_objekat.getHeight()/2-objectOffset, null);
					
					// move the object up and down, pausing at each end
					if(objectOffset<10 && naGore){
						// objectOffset stays within -10..10 and is subtracted from y, so positive
						// values lift the object.
						objectOffset=objectOffset+1;	
							
					}
					// At the top, the first frame starts a two-tick pause. The frames after it
					// check for the finished timer and then reverse direction. Setting pauza back
					// to true prepares the pause at the bottom.
					if(objectOffset==10){
						if(t==null && pauza==true){
							doTimerTask(2);
							pauza=false;
						}
	
						if(nCounter==0 && t == null){
							naGore=false;
							pauza=true;
						}				
					}
					
					if(objectOffset>-10 && naGore==false){
						objectOffset=objectOffset-1;			
					}
					if(objectOffset==-10){	
						if(t==null && pauza==true){
							doTimerTask(2);
							pauza=false;
						}
	
						if(nCounter==0 && t == null){
							naGore=true;
							pauza=true;
						}				
					}
					
				}
			} finally {
				if (c != null) {
					try {	
						// Any exception from posting the canvas is swallowed, so one failed post
						// does not stop the loop from being rescheduled.
						holder.unlockCanvasAndPost(c);
					} catch (Exception e) {}

				}
			}
			// Removing any pending frame before posting keeps at most one frame queued. Extra
			// calls from onOffsetsChanged or onVisibilityChanged therefore do not start parallel
			// loops that would speed up the animation.
			mHandler.removeCallbacks(mDrawPattern);
			if (mVisible) {
				mHandler.postDelayed(mDrawPattern, 60);
			}
		}
	}
}
