/*
 * Shows a full-screen splash image for three seconds, then closes and opens MainActivity. onCreate
 * also records the screen size and scale factors in Global, and onPause is where MainActivity is
 * started.
 */
package com.MelbeTix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

public class Splash extends Activity implements OnTouchListener {
	private RelativeLayout logoLayout;
	private ImageView SplashView;
	private String strRunPath;
	TimerTask splashTimer = null;
	Timer timer = new Timer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);

		DisplayMetrics disMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(disMetrics);
        
        Global.ScreenWidth = disMetrics.widthPixels;
        Global.ScreenHeight = disMetrics.heightPixels;

        // Scale factors are relative to a 1024 x 712 layout, so a 2048 px wide screen gives fWRate
        // 2.0.
        Global.fWRate = Global.ScreenWidth/1024.0F;
        Global.fHRate = Global.ScreenHeight/712.0F;

		logoLayout = (RelativeLayout) findViewById(R.id.LogoLayout);
		SplashView = (ImageView) findViewById(R.id.SplashView);
		SplashView.setBackgroundResource(R.drawable.splash);
		splashTimer = new TimerTask() {
			public void run() {
				Splash.this.finish();
				timer.cancel();
			}
		};
		// The task runs on the Timer thread and finishes the splash after 3000 ms; it then ends
		// the Timer's thread.
		timer.schedule(splashTimer, 3000);
	}

	/**
	 * MainActivity is started on any pause, so leaving the splash early launches it as well as the
	 * timed finish.
	 */
	protected void onPause() {
		startActivity(new Intent(this, MainActivity.class));
		super.onPause();
	}

	protected void onResume() {
		super.onResume();

	}

	/**
	 * Consumes nothing, since it returns false for every event.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch (v.getId()) {

			}
		}
		return false;
	}
}
