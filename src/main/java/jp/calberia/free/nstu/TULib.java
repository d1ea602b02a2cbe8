/*
 * Linear congruential random numbers whose state is two public statics, so a caller can seed them
 * and replay a sequence.
 */
package jp.calberia.free.nstu;

public class TULib {
	// 乱数の状態 (種と回数)
	public static int RND_type;
	public static int RND_count;
	
	/** 0..a_iN-1 を返す */
	public static int RND_get(int a_iN) {
		RND_type = RND_type * 1103515245 + 12345 + RND_count;
		// Bits 16 to 30 give 0 to 32767 before the modulo, and an a_iN of zero throws
		// ArithmeticException.
		return ((RND_type >>> 16) & 0x7FFF) % a_iN;
	}
}
