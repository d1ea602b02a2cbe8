/*
 * Posts a form body over HTTP and reads the whole reply into memory. Any I/O failure or any status
 * other than 200 gives null, so callers only need to check for null.
 */
package jp.calberia.free.tudj;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DJLibNet {
	/** a_sParam をフォームとしてPOSTし、応答を返す。失敗時はnull */
	public static byte[] httpPost(String a_sUrl,String a_sParam) {
		try {
			HttpURLConnection hc = (HttpURLConnection)new URL(a_sUrl).openConnection();
			hc.setDoOutput(true);
			hc.setRequestMethod("POST");
			hc.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			OutputStream os = hc.getOutputStream();
			os.write(a_sParam.getBytes("UTF-8"));
			// Closing the output sends the body, and getResponseCode then blocks the calling
			// thread until the reply comes.
			os.close();
			if ( hc.getResponseCode() != HttpURLConnection.HTTP_OK ) return null;
			InputStream is = hc.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte ba[] = new byte[1024];
			for ( int n ; (n = is.read(ba)) > 0 ; ) bos.write(ba,0,n);
			is.close();
			return bos.toByteArray();
		}
		catch( IOException e ) {
			return null;
		}
	}
}
