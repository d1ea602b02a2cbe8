/*
 * Keeps a static list of widgets, draws the ones marked as shown, and routes touches and the
 * centre key to their listeners. Positions are in cells counted from the screen centre, so
 * TextScreen.s_fCell and s_wm_size must be set before any drawing or hit test. A touch down
 * presses every shown widget that has a listener and lies under the touch. The touch up then
 * releases each pressed widget wherever the finger is, and each one decides what that means.
 */
package jp.calberia.free.nstu;

import java.util.ArrayList;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.KeyEvent;

import jp.calberia.free.tuar.GLSurfaceViewEx;
import jp.calberia.free.tuar.TextScreen;

public class TUWnd extends TUBase {
	public static GLSurfaceViewEx s_di;
	static ArrayList<TUWnd> s_al = new ArrayList<TUWnd>();
	/**
	 * Screen size in pixels from s_wm_size; until it is called both are zero, which puts every
	 * widget's centre at the top-left corner.
	 */
	static int s_iH;
	static int s_iW;
	static Paint s_p = new Paint(Paint.ANTI_ALIAS_FLAG);
	// 文字色 0:白 1:黄 2:赤 3:水色
	static final int COLOR[] = { 0xFFFFFFFF, 0xFFFFFF40, 0xFFFF6060, 0xFF60FFFF };
	
	/**
	 * Only widgets with this set are drawn or take touches and the centre key.
	 */
	public boolean m_bPut;
	String m_s;
	int m_iY;
	int m_iX;
	int m_iColor;
	int m_iSize;
	TUBtnListener m_l;
	boolean m_bDown;
	
	TUWnd(String a_s, int a_iY, int a_iX, int a_iColor, int a_iSize) {
		m_s = a_s;
		m_iY = a_iY;
		m_iX = a_iX;
		m_iColor = a_iColor;
		m_iSize = a_iSize;
	}
	
	public void setListener(TUBtnListener a_l) {
		m_l = a_l;
	}
	
	// x, y: 中心位置 (画面中央からのセル数)  size: 文字の高さ (セル数)
	RectF getRect() {
		float c = TextScreen.s_fCell;
		s_p.setTextSize(m_iSize*c);
		// The half width is half the text width plus one cell of margin, and the half height is
		// half the text size. With size 2 and a 5-pixel cell the box is 10 pixels tall.
		float w = s_p.measureText(m_s)/2 + c, h = m_iSize*c/2;
		// With a 320-pixel-wide screen, m_iX of 3 and a 5-pixel cell, the centre x is 160 + 15 =
		// 175.
		float x = s_iW/2 + m_iX*c, y = s_iH/2 + m_iY*c;
		return new RectF(x - w,y - h,x + w,y + h);
	}
	
	void put(Canvas a_c) {
		RectF r = getRect();
		// 押下中は赤、選択できるものは青、他は半透明の黒
		s_p.setColor(m_bDown ? 0xFFB00000 : (m_l != null) ? 0xFF2848A0 : 0xA0000000);
		a_c.drawRect(r,s_p);
		s_p.setColor(COLOR[m_iColor]);
		s_p.setTextAlign(Paint.Align.CENTER);
		// Ascent is negative, so subtracting the mean of ascent and descent moves the glyphs to
		// sit centred on the box's middle.
		a_c.drawText(m_s,r.centerX(),r.centerY() - (s_p.ascent() + s_p.descent())/2,s_p);
	}
	
	// テキスト: 押して離すと選択
	boolean down() { return true; }
	/**
	 * m_l is not null here, because only widgets that had a listener when pressed reach up().
	 */
	boolean up() { return getRect().contains(s_fMouseX,s_fMouseY) && m_l.selectExpired(this); }
	
	public static void add(TUWnd a_tuw) {
		s_al.add(a_tuw);
	}
	
	public static void add(TUText a_tuta[]) {
		for ( TUText t : a_tuta ) s_al.add(t);
	}
	
	public static void s_setPut(TUText a_tuta[],boolean a_bPut) {
		for ( TUText t : a_tuta ) t.m_bPut = a_bPut;
	}
	
	public static void s_wm_size(int a_iH,int a_iW) {
		s_iH = a_iH;
		s_iW = a_iW;
	}
	
	public static void putAll() {
		// This draws on s_di.m_c, the Canvas set by the paint in progress, so it must be called
		// from wm_paint.
		for ( TUWnd w : s_al ) if ( w.m_bPut ) w.put(s_di.m_c);
	}
	
	/** 表示中で選択できるものがマウス位置にあれば押す。受け取ればtrue */
	public static boolean onTouchDown() {
		boolean b = false;
		for ( TUWnd w : s_al ) {
			if ( w.m_bPut && (w.m_l != null) && w.getRect().contains(s_fMouseX,s_fMouseY) ) {
				w.m_bDown = true;
				// Every matching widget is pressed, not only the topmost, so overlapping widgets
				// all receive the press.
				b |= w.down();
			}
		}
		return b;
	}
	
	public static boolean onTouchUp() {
		boolean b = false;
		for ( TUWnd w : s_al ) {
			// Each pressed widget is released even if the finger has moved off it, so a button
			// always gets onButtonUp.
			if ( w.m_bDown ) {
				w.m_bDown = false;
				b |= w.up();
			}
		}
		return b;
	}
	
	// 決定キーは表示中の選択できるテキストを選ぶ
	public static void onKeyDown(int a_iKey) {
		if ( a_iKey != KeyEvent.KEYCODE_DPAD_CENTER ) return;
		for ( TUWnd w : s_al ) {
			// The scan stops at the first shown text with a listener that accepts; buttons are
			// skipped.
			if ( w.m_bPut && (w.m_l != null) && (w instanceof TUText) && w.m_l.selectExpired(w) ) return;
		}
	}
}
