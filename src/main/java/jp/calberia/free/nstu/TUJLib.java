/*
 * Opens the activity's numbered private files as data streams, so a pad number picks the file
 * named with that number. It needs ActivityEx.s_ae, which is set in onCreate.
 */
package jp.calberia.free.nstu;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import android.content.Context;

import jp.calberia.free.tuar.ActivityEx;

public class TUJLib {
	// スクラッチパッドはアプリ専用ファイル
	public static DataInputStream openDataInputStreamScratchPad(int a_iPad) throws IOException {
		// openFileInput throws FileNotFoundException, an IOException, when this pad has never been
		// written.
		return new DataInputStream(ActivityEx.s_ae.openFileInput("scratchpad" + a_iPad));
	}
	
	public static DataOutputStream openDataOutputStreamScratchPad(int a_iPad) throws IOException {
		// MODE_PRIVATE without append replaces the file's content, so each save must write the
		// whole record.
		return new DataOutputStream(ActivityEx.s_ae.openFileOutput("scratchpad" + a_iPad, Context.MODE_PRIVATE));
	}
}
