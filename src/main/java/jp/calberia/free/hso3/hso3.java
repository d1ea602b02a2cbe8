/*
 * Hosts the game as an activity: it creates the drawing view, starts a 50 ms timer that advances
 * Core and then repaints, and passes keys to Core. Menu pauses or resumes play, and outside play
 * it sends the scores over HTTP and quits. Star starts a benchmark from the title, and back
 * returns to the title or quits.
 */
package jp.calberia.free.hso3;

import android.view.KeyEvent;

import jp.calberia.free.nstu.TULib;
import jp.calberia.free.nstu.TUWnd;
import jp.calberia.free.tuar.ActivityEx;
import jp.calberia.free.tuar.GLSurfaceViewEx;
import jp.calberia.free.tudj.DJLibNet;

public class hso3 extends ActivityEx {
	MainCanvas m_mc;
	
	@Override
	public void wm_create() {
		//メインビューの生成と設定
		m_mc = new MainCanvas(this);
		setContentView(m_mc);
		
		//タイマーの開始
		TULib.RND_type = (int)(System.currentTimeMillis() & 0x7FFF) + 1;
		setTimer(50);
	}
	
	@Override
	public void wm_timer(int af) {
		Core.wm_timer(af);
		m_mc.call_wm_paint();
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent msg) {
		
		TUWnd.onKeyDown(keyCode);
		
		//メニューキー
		if ( keyCode == KeyEvent.KEYCODE_MENU ) {
			if ( Core.s_iState == 4 ) {
				if ( Core.s_bPause ) {
					Core.s_bPause = false;
					GLSurfaceViewEx.setSoftLabel(0,"中断");
				}
				else {
					Core.s_bPause = true;
					GLSurfaceViewEx.setSoftLabel(0,"再開");
				}
			}
			else {
				// Outside play, the menu key submits the score beside the UI thread and then quits.
				new Thread() {
					public void run() {
						rank();
						runOnUiThread(new Runnable() { public void run() { quit(); } });
					}
				}.start();
			}
			return false;
		}
		
		if ( keyCode == KeyEvent.KEYCODE_STAR ) {
			if ( Core.s_iState == 2 ) {
				// ベンチマーク
				Core.start(m_mc.getWidth());
				return true;
			}
		}
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			// From play or game over, back returns to the title instead of quitting.
			if ( Core.s_iState > 2 ) {
				Core.title();
				return false;
			}
			quit();
			return false;
		}
		
		Core.keyDown(keyCode);
		return super.onKeyDown(keyCode,msg);
	}
	
	@Override
	public boolean onKeyUp(int keyCode,KeyEvent msg) {
		Core.keyUp(keyCode);
		return super.onKeyUp(keyCode,msg);
	}
	
	
	public void rank() {
		// With no unsent high score, only the entry page is opened.
		if ( Core.m_iHiScore == 0 ) {
			launch("http://ranking.example/personal/rank7_put.php?ap=hso3");
			return;
		}
		
		final String PARAM_RANK = "ap";
		final String PARAM_SCORE = "sc";
		final String PARAM_BENCH = "bs";
		final String PARAM_BAREA = "ba";
		final String PARAM_MACHI = "mc";
		final String PUT_URL = "http://ranking.example/personal/rank7_send.php";
		
		String prm = PARAM_RANK+"=";
		prm += "hso3" + "&" + PARAM_SCORE + "=" + Core.m_iHiScore + "&" + PARAM_BENCH + "=" + Core.m_iBenchScore + "&" + PARAM_BAREA + "=" + Core.m_iBenchArea;
		
		//本体情報を設定 手動で設定する
		prm += "&" + PARAM_MACHI + "=" + "sp";
		
		//送信
		byte sba[] = DJLibNet.httpPost(PUT_URL,prm);
		//受信データ処理(urlとGETするパラメータに分解)
		if ( sba == null ) return;
		// Once the post gets a reply, the high score is cleared and saved so it is not sent twice.
		Core.m_iHiScore = 0;
		Core.saveGame();
		String s = new String(sba);
		// The reply is split at its first tab, and the parts before and after it become the two
		// query values of the page that is opened.
		int i = s.indexOf("\t",0);
		if ( i < 0 ) return;
		
		final String RANKING_URL = "http://ranking.example/personal/rank7_entry.php";
		final String PARAM_DATE = "dt";
		final String PARAM_RANK_INDEX = "ra";
		
		String url = RANKING_URL;
		url += "?" + PARAM_RANK + "=" + "hso3";
		url += "&" + PARAM_RANK_INDEX + "=" + s.substring(0,i);
		url += "&" + PARAM_DATE + "=" + s.substring(i+1);
		
		launch(url);
	}
}
