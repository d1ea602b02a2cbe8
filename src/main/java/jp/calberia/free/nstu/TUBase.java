/*
 * Holds the last touch position and the repaint flag as static state that widgets and the view
 * share.
 */
package jp.calberia.free.nstu;

public class TUBase {
	// 描画要求から描画までtrue
	public static boolean s_bRepaint;
	protected static float s_fMouseX;
	protected static float s_fMouseY;
	
	public static void setMouseXY(float a_fX, float a_fY) {
		s_fMouseX = a_fX;
		s_fMouseY = a_fY;
	}
}
