/*
 * Stand-in for the ranking server, a game's server that is not rebuilt here. It does the real work
 * of the one call that hso3 makes, rank7_send.php: it records each posted score per ap and
 * answers "<rank>\t<date>", rank being 1 + the scores of that ap above it so far, the date today's.
 *
 *   java stubs/RankingServer.java PORT
 *
 * The app keeps its URLs; -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT points them here.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class RankingServer {
	static Map<String,List<Integer>> s_map = new HashMap<String,List<Integer>>();
	
	public static void main(String a_sa[]) throws IOException {
		HttpServer hs = HttpServer.create(new InetSocketAddress("127.0.0.1",Integer.parseInt(a_sa[0])),0);
		hs.createContext("/",RankingServer::handle);
		hs.start();
		System.out.println("ranking stand-in on 127.0.0.1:" + a_sa[0]);
	}
	
	static void handle(HttpExchange a_he) throws IOException {
		Map<String,String> p = new HashMap<String,String>();
		for ( String s : new String(a_he.getRequestBody().readAllBytes(),StandardCharsets.UTF_8).split("&") ) {
			int i = s.indexOf('=');
			if ( i > 0 ) p.put(s.substring(0,i),URLDecoder.decode(s.substring(i + 1),StandardCharsets.UTF_8));
		}
		String s = "not found";
		int iCode = 404;
		if ( a_he.getRequestURI().getPath().endsWith("/rank7_send.php") && p.containsKey("ap") && p.containsKey("sc") ) {
			int sc = Integer.parseInt(p.get("sc"));
			List<Integer> l = s_map.computeIfAbsent(p.get("ap"),k -> new ArrayList<Integer>());
			int iRank = 1;
			for ( int i : l ) if ( i > sc ) iRank++;
			l.add(sc);
			System.out.println("recorded " + p + " rank " + iRank);
			s = iRank + "\t" + LocalDate.now();
			iCode = 200;
		}
		byte ba[] = s.getBytes(StandardCharsets.UTF_8);
		a_he.sendResponseHeaders(iCode,ba.length);
		OutputStream os = a_he.getResponseBody();
		os.write(ba);
		os.close();
	}
}
