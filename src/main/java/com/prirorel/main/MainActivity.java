/*
 * Shows a long toast asking the user to pick this app's wallpaper, then opens the system live
 * wallpaper chooser and closes itself.
 */
package com.prirorel.main;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class MainActivity extends Activity{
	

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

		GoToLiveWallpapers();
    }
    private void GoToLiveWallpapers() {
		
		Toast toast = Toast.makeText(this, "Choose " + getString(R.string.app_name) + " from the list to start the Live Wallpaper."	, Toast.LENGTH_LONG);
		toast.show();
		
		Intent intent = new Intent();
		intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		
		startActivity(intent);
		// Finishing right after launching the chooser means that leaving the chooser does not lead
		// back to this empty screen.
		finish();
	}
}
