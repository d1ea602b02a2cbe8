/*
 * A text widget built from a tab-separated layout resource, one widget per line. It also has a
 * setter that writes a number padded with zeros.
 */
package jp.calberia.free.nstu;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class TUText extends TUWnd {
	TUText(String a_s, int a_iY, int a_iX, int a_iColor, int a_iSize) {
		super(a_s,a_iY,a_iX,a_iColor,a_iSize);
	}
	
	/** レイアウト: 1行1個 y, x, 色, 大きさ, 文字列 (タブ区切り) */
	public static TUText[] create(String a_sName) throws IOException {
		InputStream is = TUText.class.getResourceAsStream("/" + a_sName);
		// getResourceAsStream returns null for a missing resource, so this turns that into an
		// IOException the caller must handle.
		if ( is == null ) throw new FileNotFoundException(a_sName);
		BufferedReader br = new BufferedReader(new InputStreamReader(is,"UTF-8"));
		ArrayList<TUText> al = new ArrayList<TUText>();
		for ( String s ; (s = br.readLine()) != null ; ) {
			String sa[] = s.split("\t");
			// A line with fewer than five fields throws ArrayIndexOutOfBoundsException, and a
			// non-numeric field throws NumberFormatException, which ends the whole load.
			al.add(new TUText(sa[4],Integer.parseInt(sa[0]),Integer.parseInt(sa[1]),Integer.parseInt(sa[2]),Integer.parseInt(sa[3])));
		}
		br.close();
		return al.toArray(new TUText[0]);
	}
	
	public void setIntToStringZ(int a_i,int a_iDigits) {
		// Pads with zeros to a_iDigits, so 7 with 3 digits gives "007", and a longer number is
		// kept whole rather than cut.
		m_s = String.format("%0" + a_iDigits + "d",a_i);
	}
}
