/*
 * The callbacks a widget makes: text selection on release, then button press and button release.
 */
package jp.calberia.free.nstu;

public interface TUBtnListener {
	public boolean selectExpired(TUWnd a_tuw);
	public boolean onButtonDown(TUWnd a_tuw);
	public boolean onButtonUp(TUWnd a_tuw);
}
