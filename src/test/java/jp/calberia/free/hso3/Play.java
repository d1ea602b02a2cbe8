package jp.calberia.free.hso3;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.calberia.free.nstu.TUWnd;
import jp.calberia.free.tuar.ActivityEx;

/**
 * Stands for the display and the player's hands: runs hso3 in Robolectric, steps its looper in
 * 1/60-s frames, draws its window after each, and plays the steps of -Dplay (README).
 * mvn test -Dtest=Play -Dplay="1 DPAD_UP 2 +DPAD_LEFT 0.5 -DPAD_LEFT"
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	ActivityController<hso3> m_ac;
	hso3 m_a;
	Bitmap m_bm;
	long m_lFrame;
	int m_iStep;
	String m_sUrl;
	
	@Test
	public void play() throws Exception {
		launch();
		for ( String s : System.getProperty("play","1 DPAD_UP 2 +DPAD_LEFT 0.4 -DPAD_LEFT +DPAD_RIGHT 0.8 -DPAD_RIGHT 90").split("\\s+") ) {
			step(s);
			System.out.println(line(s));
			if ( s.matches("[0-9.]+") ) shot();
		}
	}
	
	/** A new process: Core's numbers and the widget list start empty, then hso3 is launched. */
	void fresh() throws Exception {
		for ( Field f : Core.class.getFields() ) {
			if ( Modifier.isStatic(f.getModifiers()) && f.getType().isPrimitive() ) f.set(null,f.getType() == boolean.class ? (Object)false : (Object)(byte)0);
		}
		Field f = TUWnd.class.getDeclaredField("s_al");
		f.setAccessible(true);
		((List<?>)f.get(null)).clear();
		ActivityEx.setBenchMark(false);
		launch();
	}
	
	void launch() {
		m_ac = Robolectric.buildActivity(hso3.class).setup();
		m_a = m_ac.get();
	}
	
	/** Runs one step of the list: seconds, a key, X,Y touch, or launch. */
	void step(String a_s) {
		m_iStep++;
		char c = a_s.charAt(0);
		String s = (c == '+' || c == '-') ? a_s.substring(1) : a_s;
		if ( a_s.equals("launch") ) {
			m_a.finish();
			m_ac.pause().stop().destroy();
			launch();
		}
		else if ( s.contains(",") ) {
			String sa[] = s.split(",");
			if ( c != '-' ) touch(MotionEvent.ACTION_DOWN,sa);
			if ( c != '+' ) touch(MotionEvent.ACTION_UP,sa);
		}
		else if ( Character.isDigit(c) ) {
			for ( long n = m_lFrame + Math.round(Double.parseDouble(a_s)*60) ; m_lFrame < n ; ) frame();
		}
		else {
			int k = KeyEvent.keyCodeFromString("KEYCODE_" + s);
			if ( c != '-' ) m_a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,k));
			if ( c != '+' ) m_a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,k));
			// MENU on the title posts beside the UI thread: wait (at most 5 s) for it to hand back and quit
			for ( int i=0 ; (c != '+') && (k == KeyEvent.KEYCODE_MENU) && (Core.s_iState != 4) && (i < 500) && !m_a.isFinishing() ; i++ ) {
				LockSupport.parkNanos(10000000);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		Intent i = shadowOf(m_a).getNextStartedActivity();
		m_sUrl = (i == null) ? "" : i.getDataString();
	}
	
	/** 1/60 s passes on the looper, then the window is drawn as a display refreshes. */
	void frame() {
		m_lFrame++;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(m_lFrame*1000/60 - (m_lFrame - 1)*1000/60));
		if ( m_bm == null ) m_bm = Bitmap.createBitmap(m_a.getWindow().getDecorView().getWidth(),m_a.getWindow().getDecorView().getHeight(),Bitmap.Config.ARGB_8888);
		m_a.getWindow().getDecorView().draw(new Canvas(m_bm));
	}
	
	void touch(int a_iAction,String a_sa[]) {
		long t = SystemClock.uptimeMillis();
		m_a.m_mc.dispatchTouchEvent(MotionEvent.obtain(t,t,a_iAction,Float.parseFloat(a_sa[0]),Float.parseFloat(a_sa[1]),0));
	}
	
	String line(String a_s) {
		return a_s + "\tstate " + Core.s_iState + "\tscore " + (int)Core.s_fScore + "\thi " + Core.m_iHiScore + "\tspeed " + (int)Core.s_fSpeed
			+ "\ttime " + Core.s_iTime/60 + "\tbench " + Core.m_iBenchScore + "\tpause " + Core.s_bPause + "\tfinishing " + m_a.isFinishing() + "\t" + m_sUrl;
	}
	
	void shot() throws Exception {
		new File("target/play").mkdirs();
		FileOutputStream fos = new FileOutputStream(String.format("target/play/%02d.png",m_iStep));
		m_bm.compress(Bitmap.CompressFormat.PNG,100,fos);
		fos.close();
	}
}
