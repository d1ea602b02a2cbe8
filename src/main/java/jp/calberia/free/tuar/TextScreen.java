package jp.calberia.free.tuar;

public class TextScreen {
	// 正方形のセルの一辺 (ピクセル)
	public static float s_fCell;
	
	/** a_iCols x a_iRows のセルをビューポートに並べる */
	public static void init(int a_iCols,int a_iRows,int a_iW,int a_iH) {
		s_fCell = Math.min((float)a_iW/a_iCols,(float)a_iH/a_iRows);
	}
}
