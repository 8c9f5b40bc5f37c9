package cn.garrazo.parkingsearch.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.garrazo.parkingsearch.R;

public class FirstScreenActivity extends Activity {
	private long m_dwSplashTime = 1000;	// 第一界面显示时间
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_screen);
        // Waits in 100 ms steps until m_dwSplashTime is reached: 1000 ms is 10 steps. The next
        // screen is then chosen off the UI thread, unless the user has left the splash.
        Thread splashTimer = new Thread() {
        	public void run() {
        		try {
        			long ms = 0;
        			// 显示
        			while (ms < m_dwSplashTime) {
        				sleep(100);
        				ms += 100;
        			}
        			if (isFinishing()) return;
        			SharedPreferences pPreferences = getSharedPreferences("showGuidePage", MODE_PRIVATE);
        			// Defaults to true, so the guide is shown on first launch only. The flag is
        			// written false before the guide starts.
        			boolean showGuidePage = pPreferences.getBoolean("showGuidePage", true);
        			Intent intent;
        			if (showGuidePage) {
        				pPreferences.edit().putBoolean("showGuidePage", false).commit();
        				intent = new Intent(FirstScreenActivity.this, GuidePageActivity.class);
        			} else {
        				intent = new Intent(FirstScreenActivity.this, MainActivity.class);
        			}
        			startActivity(intent);
        		} catch (Exception e) {
        		} finally {
    				// In finally, so the splash closes even if the wait is interrupted or the
    				// start fails.
    				finish();
        		}
        	}
        };
        splashTimer.start();
	}
}
