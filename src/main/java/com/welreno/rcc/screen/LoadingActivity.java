/*
 * Shows a splash screen whose progress bar is driven only by elapsed time, then opens
 * ZebraActivity. On first creation it records the start time and queues an Update job on the
 * NetManager. When recreated from saved state it keeps the saved start time, so the job is not
 * queued again and progress continues from where it was. A background thread checks the elapsed
 * time every 10 ms, posts each value to the progress bar through handler, and launches the next
 * screen once the value reaches 100.
 */
package com.welreno.rcc.screen;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.welreno.rcc.R;
import com.welreno.rcc.ZebraActivity;
import com.welreno.rcc.ZebraApplication;
import com.welreno.rcc.net.JobActivity;
import com.welreno.rcc.net.NetManager;
import com.welreno.rcc.net.job.Update;

public class LoadingActivity extends JobActivity {

	/**
	 * Bundle key under which startTime is kept across recreation.
	 */
	public static final String BNDL_LOADING = LoadingActivity.class.getName()
			+ "Loading";
	private ProgressBar progress;
	private int status = 0;
	/**
	 * Start time in milliseconds; -1 means loading has not started yet.
	 */
	private long startTime = -1;
	private View splash = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		splash = findViewById(R.id.splash);
		progress = (ProgressBar) findViewById(R.id.progress);
		progress.setBackgroundColor(0);

		if (savedInstanceState != null) {
			startTime = savedInstanceState.getLong(BNDL_LOADING, -1);
		}
		// Also covers a bundle without the key, since getLong then falls back to -1.
		if (startTime < 0) {
			startTime = System.currentTimeMillis();

			NetManager netManager = ((ZebraApplication) getApplication()).getNetManager();
			netManager.put(new Update(this,true));
		} else {
			// For a restored instance the status is computed at once, so the loop below may end
			// right away if the time is already up.
			status = doWork();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (status < 100) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					status = doWork();
					handler.post(new Runnable() {
						@Override
						public void run() {
							progress.setProgress(status);
						}
					});
				}
				// The launch is skipped if the activity is already being closed.
				if (!isFinishing()) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(LoadingActivity.this,
									ZebraActivity.class);
							startActivity(intent);
							finish();
						}
					});
				}
			}
		}).start();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(BNDL_LOADING, startTime);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed, so the back key cannot leave the splash screen.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Picks the splash drawable for the current orientation each time the screen comes back.
		onConfigurationChanged(getResources().getConfiguration());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		int splashId;
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			splashId = R.drawable.splash_land;
		} else {
			splashId = R.drawable.splash;
		}
		splash.setBackgroundResource(splashId);
		splash.invalidate();
	}

	private int doWork() {
		// Elapsed milliseconds divided by 15, so 100 is reached after 1500 ms; for example, 750 ms
		// gives 50.
		return ((int) (System.currentTimeMillis() - startTime)) / 15;
	}
}
