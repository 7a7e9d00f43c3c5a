/*
 * Builds a file name from the integer extra "Movie" as four digits plus ".VID" under the Video
 * folder of MainActivity's run path, plays it in a VideoView with a MediaController, and finishes
 * when playback completes or Back is pressed. onCreate fills angle_table from the ro.sf.hwrotation
 * property, mapping each display rotation 0..3 to the value written to /sys/class/ppmgr/angle.
 * onResume and onConfigurationChanged write the mapped value, and onDestroy writes 0. The soft
 * keyboard is hidden on touch and, along with MainActivity's, on destroy.
 */
package com.MelbeTix;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemProperties;
import android.os.storage.StorageManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Plays a numbered video file from the Video folder of the run path and
 * keeps the video rotation in step with the display rotation.
 */
public class VideoPlayer extends Activity implements
		MediaPlayer.OnCompletionListener{
	private String path = "";
	private Bundle extras;
	private WindowManager mWindowManager;
	private MediaController controller = null;
	private VideoView mVideoView;
	
	/**
	 * Called through the listener set in onCreate; stops playback if it still runs, then closes
	 * the activity.
	 */
	public void onCompletion(MediaPlayer mp) {
		Log.d("ENCY", "onCompletion called");
		if (mVideoView.isPlaying()) {
			mVideoView.stopPlayback();
		}
		finish();
	}
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.videoview);

        mVideoView = (VideoView) findViewById(R.id.surface_view);
        
		// Lets the sensor choose either landscape direction, never portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		
		mWindowManager = getWindowManager();
		// Must run before onResume, which indexes angle_table through mWindowManager.
		setAngleTable();
		
		extras = getIntent().getExtras();
		String videofile;
		// getExtras returns null when the Intent carries none, so the launching Intent must supply
		// extras; a missing "Movie" key gives 0 and the name "0000.VID", while 7 gives "0007.VID".
		int playnum = extras.getInt("Movie"); 
		videofile = String.format("%04d.VID", playnum);
		path = MainActivity.m_mainActivity.strRunPath +"/Video/"+videofile;
		
			if (path == "") {
				// Tell the user to provide a media file URL.
				Toast
						.makeText(
								VideoPlayer.this,
								"Please edit VideoViewDemo Activity, "
										+ "and set path"
										+ " variable to your media file URL/path",
								Toast.LENGTH_LONG).show();

				finish();
				return;
			}
			
			// Path, controller and completion listener are set before start so the first playback
			// already reports completion.
			mVideoView.setVideoPath(path);
			mVideoView.setMediaController(new MediaController(this));
			
			mVideoView.setOnCompletionListener(this);
			
			mVideoView.requestFocus();
			
			mVideoView.start();

	}

	/**
	 * Index is the display rotation 0..3; for hwrotation 90, 180 or 270 the value is (index +
	 * hwrotation/90) mod 4, otherwise the index itself.
	 */
	private int[] angle_table = new int[] {0, 1, 2, 3};
	
	public void setAngleTable()
	{
		String strhwrotation = SystemProperties.get("ro.sf.hwrotation");
		// Any value other than "90", "180" or "270", null included, keeps the identity mapping.
		if (strhwrotation == null) {
			angle_table[0] = 0;
	    	angle_table[1] = 1;
	    	angle_table[2] = 2;
	    	angle_table[3] = 3;
			Log.e("ENCY", "setAngleTable, Can not get hw rotation!");		
		} else {
			if (strhwrotation.equals("90")) {
				angle_table[0] = 1;
		    	angle_table[1] = 2;
		    	angle_table[2] = 3;
		    	angle_table[3] = 0;
			} else if (strhwrotation.equals("180")) {
				angle_table[0] = 2;
		    	angle_table[1] = 3;
		    	angle_table[2] = 0;
		    	angle_table[3] = 1;
			} else if (strhwrotation.equals("270")) {
				angle_table[0] = 3;
		    	angle_table[1] = 0;
		    	angle_table[2] = 1;
		    	angle_table[3] = 2;
			} else {
				angle_table[0] = 0;
		    	angle_table[1] = 1;
		    	angle_table[2] = 2;
		    	angle_table[3] = 3;
			}			
		}	
	}
	
	protected void onStart() {
		super.onStart();
	}
	
	protected void onPause() {
		super.onPause();
	}

    protected void onResume() {
			super.onResume();
			int Rotation = mWindowManager.getDefaultDisplay().getRotation();
			// getRotation yields 0..3; the check keeps the table index in range.
			if( (Rotation >= 0) && (Rotation <= 3) ) {
				setVideoRotateAngle(angle_table[Rotation]);
			}
			StorageManager mStorageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
			
    }
    
	protected void onStop() {
  			super.onStop();
  	}

    protected void onDestroy() {
    		hideSoftKey();
    		MainActivity.m_mainActivity.hideSoftKey();
    		// Resets the angle to 0 so playback started elsewhere is not left rotated.
    		setVideoRotateAngle(0);
    		super.onDestroy();
    }
      
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false for Menu skips the superclass handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		}
		// Back stops and finishes, and the key still goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mVideoView.isPlaying()) {
				mVideoView.stopPlayback();
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void hideSoftKey()
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mVideoView.getWindowToken(), 0 );
	}		
	
	public boolean onTouchEvent(MotionEvent event) {
		hideSoftKey();
	  return super.onTouchEvent(event);
	}
	private static String video_rotate_path = "/sys/class/ppmgr/angle";
	/**
	 * Reads the first line of the sysfs file, expects the 17-char prefix "current angel is " and
	 * parses the single char after it; it writes angle only when it differs, e.g. "current angel
	 * is 1" with angle 3 writes "3" and returns true. It returns false when the file is absent,
	 * the prefix is missing, the angle already matches or writing fails.
	 */
	public static boolean setVideoRotateAngle(int angle) {
		File videoRotateFile = new File(video_rotate_path);
		if (!videoRotateFile.exists())
			return false;

		String newline = null;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(
					video_rotate_path), 32);		
			try {
				String str = reader.readLine();
				if (str.startsWith("current angel is ")) {
					String resultstr = str.substring(17, 18);
					if ((resultstr != null)
							&& (angle != Integer.parseInt(resultstr))) {
						newline = Integer.toString(angle);
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
		}
		if (newline != null) {
			try {
				BufferedWriter writer = new BufferedWriter(new FileWriter(
						video_rotate_path), 32);
				try {
					writer.write(newline);
				} finally {
					writer.close();
				}
				return true;
			} catch (IOException e) {
				return false;
			}
		}
		return false;
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
      	// Any exception during rotation handling is swallowed, so a configuration change never
      	// ends the activity.
      	try{
	      	super.onConfigurationChanged(newConfig);
			int Rotation = mWindowManager.getDefaultDisplay().getRotation();
			if( (Rotation >= 0) && (Rotation <= 3) ) {
				setVideoRotateAngle(angle_table[Rotation]);
			    if(getResources().getConfiguration().orientation ==
			    	Configuration.ORIENTATION_LANDSCAPE) {
			    } else if(getResources().getConfiguration().orientation ==
			    	Configuration.ORIENTATION_PORTRAIT){			    
			    }				
			}
      	}catch(Exception e){
      	}
    } 
}
