package jp.calberia.free.tudj;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class TUModel {
	// 面: [色 RGB, x, y, z, x, y, z, ...] (モデル単位)
	ArrayList<float[]> m_al = new ArrayList<float[]>();
	
	TUModel() {
	}
	
	/** "resource:///NAME": 1行1面 RRGGBB x y z x y z ... */
	public TUModel(String a_sName) throws IOException {
		InputStream is = TUModel.class.getResourceAsStream("/" + a_sName.substring("resource:///".length()));
		if ( is == null ) throw new FileNotFoundException(a_sName);
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		for ( String s ; (s = br.readLine()) != null ; ) {
			String sa[] = s.trim().split("\\s+");
			float f[] = new float[sa.length];
			f[0] = Integer.parseInt(sa[0],16);
			for ( int i=1 ; i<sa.length ; i++ ) f[i] = Float.parseFloat(sa[i]);
			m_al.add(f);
		}
		br.close();
	}
	
	public TUModel copy() {
		TUModel m = new TUModel();
		m.m_al.addAll(m_al);
		return m;
	}
	
	/** a_m の面を (a_fX, a_fY, a_fZ) ずらして加える。低い面から描くよう z 順に並べる */
	public void add(TUModel a_m,float a_fX,float a_fY,float a_fZ) {
		for ( float f[] : a_m.m_al ) {
			float g[] = f.clone();
			for ( int i=1 ; i<g.length ; i+=3 ) {
				g[i] += a_fX;
				g[i+1] += a_fY;
				g[i+2] += a_fZ;
			}
			m_al.add(g);
		}
		m_al.sort((a,b) -> Float.compare(a[3],b[3]));
	}
}
