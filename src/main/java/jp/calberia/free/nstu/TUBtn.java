/*
 * A widget that passes both press and release straight to its listener, whereas text selects only
 * on a release inside its box.
 */
package jp.calberia.free.nstu;

public class TUBtn extends TUWnd {
	public TUBtn(String a_s, int a_iY, int a_iX, int a_iColor, int a_iSize) {
		super(a_s,a_iY,a_iX,a_iColor,a_iSize);
	}
	
	@Override
	boolean down() { return m_l.onButtonDown(this); }
	@Override
	boolean up() { return m_l.onButtonUp(this); }
}
