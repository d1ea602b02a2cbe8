/*
 * setParallelView and lookAt set up a camera looking straight down. render then passes each face's
 * vertices through an optional Transform, projects them onto the view's Canvas and fills the face
 * in its colour. Only the view width and the x and y of the centre and up vector are kept, so eye
 * position, height and z matter only through the Transform. Faces are drawn in list order, so
 * later ones cover earlier ones.
 */
package jp.calberia.free.tudj;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import jp.calberia.free.nstu.TUWnd;
import jp.calberia.free.tuar.GLSurfaceViewEx;

/**
 * Stand-in for the GL renderer: draws each model face as a filled polygon on the Canvas of the
 * paint in progress (TUWnd.s_di), in a parallel projection seen straight down.
 */
public class TU3DLib {
	// モデル単位からワールド単位への倍率
	public static int s_ma;
	static float s_fVW;
	static float s_fCX;
	static float s_fCY;
	static float s_fUX;
	static float s_fUY;
	static Transform s_tra = new Transform();
	static Path s_p = new Path();
	static Paint s_pt = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/** ビューポートに映るワールドの幅と高さ */
	public static void setParallelView(float a_fW,float a_fH) {
		s_fVW = a_fW;
	}
	
	/** 真下を見る: 注視点が画面中央、上方向が画面の上 */
	public static void lookAt(float a_fEX,float a_fEY,float a_fEZ,float a_fCX,float a_fCY,float a_fCZ,float a_fUX,float a_fUY,float a_fUZ) {
		s_fCX = a_fCX;
		s_fCY = a_fCY;
		s_fUX = a_fUX;
		s_fUY = a_fUY;
	}
	
	public static void render(TUModel a_m,Transform a_tra) {
		GLSurfaceViewEx v = TUWnd.s_di;
		Canvas c = v.m_c;
		// k turns world units into pixels; a 640-unit view width on a 320-pixel viewport gives
		// 0.5.
		float k = v.m_iVWidth/s_fVW, cx = v.getWidth()/2.0f, cy = v.getHeight()/2.0f;
		for ( float f[] : a_m.m_al ) {
			// rewind clears the path but keeps its storage, so one Path serves every face.
			s_p.rewind();
			for ( int i=1 ; i<f.length ; i+=3 ) {
				float x = f[i]*s_ma, y = f[i+1]*s_ma, z = f[i+2]*s_ma;
				if ( a_tra != null ) {
					float m[] = a_tra.m_fa;
					// Only the first two matrix rows are used, since the projection drops z; tx
					// holds the new x because the y row still needs the old x.
					float tx = m[0]*x + m[1]*y + m[2]*z + m[3];
					y = m[4]*x + m[5]*y + m[6]*z + m[7];
					x = tx;
				}
				x -= s_fCX;
				y -= s_fCY;
				// This rotates the up vector onto screen up, and the minus is needed because
				// screen y grows downwards. With up (0,1), k 1, x 10 and y 20, the point lands at
				// (cx+10, cy-20).
				float sx = cx + (x*s_fUY - y*s_fUX)*k, sy = cy - (x*s_fUX + y*s_fUY)*k;
				if ( i == 1 ) s_p.moveTo(sx,sy);
				else s_p.lineTo(sx,sy);
			}
			// A float holds integers up to 2^24 exactly, so any 24-bit colour survives the cast,
			// and the top byte makes it opaque.
			s_pt.setColor(0xFF000000 | (int)f[0]);
			c.drawPath(s_p,s_pt);
		}
	}
	
	public static void renderTranslate(TUModel a_m,float a_fX,float a_fY,float a_fZ) {
		// A 0-degree turn about (0,0,1) is the identity, which leaves only the translation.
		renderTranslateRotate(a_m,a_fX,a_fY,a_fZ,0,0,1,0);
	}
	
	public static void renderTranslateRotate(TUModel a_m,float a_fX,float a_fY,float a_fZ,float a_fAX,float a_fAY,float a_fAZ,float a_fDeg) {
		// s_tra is one shared matrix, so renders must not overlap.
		s_tra.set(a_fX,a_fY,a_fZ,a_fAX,a_fAY,a_fAZ,a_fDeg);
		render(a_m,s_tra);
	}
}
