/*
 * Base activity that stores itself in s_ae for static access, calls wm_create once on creation and
 * runs a repeating timer on the main looper. Each tick passes wm_timer the number of 1/60-second
 * frames since the last tick, so game speed follows elapsed time rather than the tick rate.
 */
package jp.calberia.free.tuar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public abstract class ActivityEx extends Activity implements Runnable {
	public static ActivityEx s_ae;
	static boolean s_bBench;
	Handler m_h = new Handler(Looper.getMainLooper());
	int m_iPeriod;
	long m_lFrame;
	
	public abstract void wm_create();
	public abstract void wm_timer(int af);
	
	@Override
	protected void onCreate(Bundle a_b) {
		super.onCreate(a_b);
		s_ae = this;
		wm_create();
	}
	
	@Override
	protected void onDestroy() {
		m_h.removeCallbacks(this);
		super.onDestroy();
	}
	
	public void setTimer(int a_iMs) {
		m_iPeriod = a_iMs;
		// Counting from now makes the first tick report only the frames that passed since
		// setTimer.
		m_lFrame = SystemClock.uptimeMillis()*60/1000;
		m_h.postDelayed(this,a_iMs);
	}
	
	// タイマー: 前回からの経過フレーム数 (1/60秒) を渡す
	public void run() {
		// An uptime of 1000 ms gives frame 60 and 1050 ms gives frame 63, so wm_timer receives 3.
		long l = SystemClock.uptimeMillis()*60/1000;
		// Posting the next tick before wm_timer keeps the loop going even when wm_timer quits or
		// is slow, so stopping the loop needs removeCallbacks.
		m_h.postDelayed(this,s_bBench ? 1 : m_iPeriod);
		wm_timer((int)(l - m_lFrame));
		m_lFrame = l;
	}
	
	// ベンチマーク中は最短間隔
	public static void setBenchMark(boolean a_b) {
		s_bBench = a_b;
	}
	
	public static void quit() {
		s_ae.m_h.removeCallbacks(s_ae);
		s_ae.finish();
	}
	
	public void launch(String a_sUrl) {
		startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(a_sUrl)));
	}
}
