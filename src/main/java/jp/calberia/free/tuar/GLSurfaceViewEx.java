/*
 * A View that clears each draw to the background colour, clips to a centred viewport of ratio
 * m_iVPX:m_iVPY, and lets the subclass's wm_paint draw through m_c. It then draws two soft labels
 * in a black strip along the bottom. Touch down and up go to the subclass in raw view pixels.
 * call_wm_paint raises TUBase.s_bRepaint, and the flag stays up until onDraw finishes.
 */
package jp.calberia.free.tuar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import jp.calberia.free.nstu.TUBase;

/**
 * Stand-in for the GL surface: a plain View that draws each frame with android.graphics.Canvas
 * (TU3DLib for the 3D pass, the widgets after to2D).
 */
public abstract class GLSurfaceViewEx extends View {
	public static String s_sLabel[] = { "", "" };
	// 描画中のCanvas
	public Canvas m_c;
	public int m_iOrtho;
	public int m_iVPX;
	public int m_iVPY;
	public int m_iVWidth;
	public int m_iVHeight;
	int m_iBG = Color.BLACK;
	Paint m_p = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public GLSurfaceViewEx(Context a_c) {
		super(a_c);
	}
	
	public abstract void wm_paint();
	public abstract boolean onTouchDown(float a_fX,float a_fY);
	public abstract boolean onTouchUp(float a_fX,float a_fY);
	
	// 縦横比 VPX:VPY で収まる最大のビューポート (中央)
	@Override
	protected void onSizeChanged(int a_iW,int a_iH,int a_iOW,int a_iOH) {
		// m_iVPX and m_iVPY must be non-zero before the first size change, or this divides by
		// zero. For example, 320 x 470 at a ratio of 2:3 gives min(320, 313) = 313 wide and 469
		// high.
		m_iVWidth = Math.min(a_iW,a_iH*m_iVPX/m_iVPY);
		m_iVHeight = m_iVWidth*m_iVPY/m_iVPX;
	}
	
	public void call_wm_paint() {
		TUBase.s_bRepaint = true;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas a_c) {
		int w = getWidth(), h = getHeight();
		m_c = a_c;
		a_c.drawColor(m_iBG);
		int n = a_c.save();
		// Integer halves centre the clip, so an odd leftover pixel falls on the right or bottom.
		a_c.clipRect((w - m_iVWidth)/2,(h - m_iVHeight)/2,(w + m_iVWidth)/2,(h + m_iVHeight)/2);
		// If wm_paint calls to2D, that restore pops this save early, and restoreToCount then has
		// nothing left to undo.
		wm_paint();
		a_c.restoreToCount(n);
		// ソフトラベル 0:左下 1:右下
		float f = h/24.0f;
		m_p.setColor(Color.BLACK);
		a_c.drawRect(0,h - f*1.4f,w,h,m_p);
		m_p.setColor(Color.WHITE);
		m_p.setTextSize(f);
		m_p.setTextAlign(Paint.Align.LEFT);
		a_c.drawText(s_sLabel[0],f/2,h - f*0.4f,m_p);
		m_p.setTextAlign(Paint.Align.RIGHT);
		a_c.drawText(s_sLabel[1],w - f/2,h - f*0.4f,m_p);
		TUBase.s_bRepaint = false;
	}
	
	public void setBackgroundOfRGB(int a_iRGB) {
		// The given RGB is made fully opaque.
		m_iBG = 0xFF000000 | a_iRGB;
	}
	
	// 各5ビット
	public void setBackgroundOfARGB1555(int a_iA,int a_iR,int a_iG,int a_iB) {
		// Alpha 0 or 1 becomes 0 or 255, and each channel 0 to 31 scales to 0 to 255, so 31 gives
		// 255 and 16 gives 131.
		m_iBG = Color.argb(a_iA*255,a_iR*255/31,a_iG*255/31,a_iB*255/31);
	}
	
	public static void setSoftLabel(int a_i,String a_s) {
		s_sLabel[a_i] = a_s;
	}
	
	// 3D描画の終了 (ビューポートの切り抜きを戻す)
	public void to2D() {
		// This undoes the viewport clip saved in onDraw, so the widgets can then draw over the
		// whole view.
		m_c.restore();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent a_me) {
		if ( a_me.getAction() == MotionEvent.ACTION_DOWN ) return onTouchDown(a_me.getX(),a_me.getY());
		if ( a_me.getAction() == MotionEvent.ACTION_UP ) return onTouchUp(a_me.getX(),a_me.getY());
		// Returning true for other actions keeps the gesture coming, so the later UP still arrives
		// here.
		return true;
	}
}
