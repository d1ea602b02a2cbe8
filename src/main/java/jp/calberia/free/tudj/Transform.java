package jp.calberia.free.tudj;

public class Transform {
	// 3x4 行列 (回転と平行移動)
	public float m_fa[] = { 1,0,0,0, 0,1,0,0, 0,0,1,0 };
	
	/** 軸 (a_fAX, a_fAY, a_fAZ) 回りに a_fDeg 度回転してから (a_fX, a_fY, a_fZ) 移動 */
	public void set(float a_fX,float a_fY,float a_fZ,float a_fAX,float a_fAY,float a_fAZ,float a_fDeg) {
		float l = (float)Math.sqrt(a_fAX*a_fAX + a_fAY*a_fAY + a_fAZ*a_fAZ);
		float x = a_fAX/l, y = a_fAY/l, z = a_fAZ/l;
		float c = (float)Math.cos(Math.toRadians(a_fDeg)), s = (float)Math.sin(Math.toRadians(a_fDeg)), t = 1 - c;
		m_fa = new float[] {
			t*x*x + c,   t*x*y - s*z, t*x*z + s*y, a_fX,
			t*x*y + s*z, t*y*y + c,   t*y*z - s*x, a_fY,
			t*x*z - s*y, t*y*z + s*x, t*z*z + c,   a_fZ };
	}
}
