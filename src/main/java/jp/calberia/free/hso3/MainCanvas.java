/*
 * MainCanvas is a GL surface view driven by the shared static game state in Core. On each paint it
 * first compares Core.s_iState with the last state it saw. On a change it loads resources or
 * toggles which text windows and buttons are shown. It then sets a top-down parallel camera that
 * follows Core.s_fX and Core.s_fDirection, draws the 3D scene, switches to 2D and draws every
 * registered TUWnd window over it. Touch and button callbacks pass input to Core as key codes, and
 * the bench window's listener starts a run.
 */
package jp.calberia.free.hso3;

import android.content.Context;
import android.view.KeyEvent;

import java.io.IOException;

import jp.calberia.free.nstu.TUBase;
import jp.calberia.free.nstu.TUBtn;
import jp.calberia.free.nstu.TUBtnListener;
import jp.calberia.free.nstu.TUText;
import jp.calberia.free.nstu.TUWnd;
import jp.calberia.free.tuar.ActivityEx;
import jp.calberia.free.tuar.GLSurfaceViewEx;
import jp.calberia.free.tuar.TextScreen;
import jp.calberia.free.tudj.TU3DLib;
import jp.calberia.free.tudj.TUModel;

public class MainCanvas extends GLSurfaceViewEx implements TUBtnListener {
	/**
	 * Text window arrays loaded from "title.tsv" and "gameover.tsv". They are created in state 1
	 * and only shown or hidden by later state changes.
	 */
	public static TUText[] s_tutTitle;
	public static TUText[] s_tutGameOver;
	/**
	 * Models 0–23 are loaded from resources in state 1. Entries 24–32 are composite scenery
	 * segments built from those loaded pieces right after loading.
	 */
	static TUModel[] s_tma = new TUModel[33];
	/**
	 * The last Core.s_iState this view acted on. Each transition's setup therefore runs once, not
	 * on every paint.
	 */
	int m_iState;

	/**
	 * Registers this view as TUWnd.s_di and sets projection and viewport fields. It loads saved
	 * game data through Core.loadGame before any frame is painted.
	 */
	MainCanvas(Context a_app) {
		super(a_app);
		TUWnd.s_di = this;
		m_iOrtho = 1;
		m_iVPX = 3;
		m_iVPY = 4;
		Core.loadGame();
		TU3DLib.s_ma = 100;
	}

	public void checkState() {
		// checkState runs at the start of wm_paint, so a state change made elsewhere takes effect
		// on the next paint.
		if (m_iState != Core.s_iState) {
			m_iState = Core.s_iState;
			// State 1 ends by setting Core.s_iState to 2 while m_iState stays 1. For example, with
			// m_iState 0 and Core at 1, this paint loads everything. The next paint sees 1 != 2
			// and applies the state-2 window setup below.
			if (Core.s_iState == 1) {
				try {
					TextScreen.init(60, 80, m_iVWidth, m_iVHeight);
					TUWnd.s_wm_size(getHeight(), getWidth());
					TUWnd.add(Core.s_tutScore = TUText.create("score.tsv"));
					TUWnd.add(Core.s_tutBench = TUText.create("bench.tsv"));
					TUWnd.add(s_tutTitle = TUText.create("title.tsv"));
					TUWnd.add(Core.s_tutSpeed = TUText.create("speed.tsv"));
					TUWnd.add(s_tutGameOver = TUText.create("gameover.tsv"));
					// Writes Core.m_iBenchScore into the second bench element with a width
					// argument of 3.
					Core.s_tutBench[1].setIntToStringZ(Core.m_iBenchScore, 3);
					// Clicking the first bench element reaches selectExpired, which starts a run
					// from state 2.
					Core.s_tutBench[0].setListener(this);
					TUWnd.add(Core.s_tubLeft = new TUBtn(" ← ", 18, -8, 0, 6));
					TUWnd.add(Core.s_tubRight = new TUBtn(" → ", 18, 8, 0, 6));
					Core.s_tubLeft.setListener(this);
					Core.s_tubRight.setListener(this);
					// Indices 0–4 and 5–18 are filled in order, then 21–23, then 19 and 20. Only
					// the index matters to the code that uses them.
					s_tma[0] = new TUModel("resource:///BNR32-R");
					s_tma[1] = new TUModel("resource:///BNR32-Y");
					s_tma[2] = new TUModel("resource:///BNR32-W");
					s_tma[3] = new TUModel("resource:///BNR32-B");
					s_tma[4] = new TUModel("resource:///BNR32-S");
					s_tma[5] = new TUModel("resource:///RoadST");
					s_tma[6] = new TUModel("resource:///RoadSS");
					s_tma[7] = new TUModel("resource:///RoadSD");
					s_tma[8] = new TUModel("resource:///RoadSL");
					s_tma[9] = new TUModel("resource:///RoadLT");
					s_tma[10] = new TUModel("resource:///RoadLS");
					s_tma[11] = new TUModel("resource:///RoadLD");
					s_tma[12] = new TUModel("resource:///RoadLL");
					s_tma[13] = new TUModel("resource:///RoadRT");
					s_tma[14] = new TUModel("resource:///RoadRS");
					s_tma[15] = new TUModel("resource:///RoadRD");
					s_tma[16] = new TUModel("resource:///RoadRL");
					s_tma[17] = new TUModel("resource:///RoadD");
					s_tma[18] = new TUModel("resource:///RoadI");
					s_tma[21] = new TUModel("resource:///Ground-R");
					s_tma[22] = new TUModel("resource:///Beach");
					s_tma[23] = new TUModel("resource:///Sea");
					s_tma[19] = new TUModel("resource:///Tree");
					s_tma[20] = new TUModel("resource:///Rock");
				}
				catch (IOException e) {
					ActivityEx.quit();
				}
				// Each composite starts as a copy of one base piece, and add is given a model and
				// an x, y, z offset. Segment 24 places pieces in mirrored pairs at ±3.7, ±3.2 and
				// ±1.6. It also places ten model-19 copies at y from -31.5 to 31.5 in steps of 7,
				// with x alternating between 4.5 and 5.5.
				s_tma[24] = s_tma[7].copy();
				s_tma[24].add(s_tma[6], -3.7f, 0, 0);
				s_tma[24].add(s_tma[8], -3.2f, 0, 0);
				s_tma[24].add(s_tma[5], -1.6f, 0, 0);
				s_tma[24].add(s_tma[22], 0, 0, 0);
				s_tma[24].add(s_tma[23], 0, 0, 0);
				s_tma[24].add(s_tma[5], 1.6f, 0, 0);
				s_tma[24].add(s_tma[8], 3.2f, 0, 0);
				s_tma[24].add(s_tma[6], 3.7f, 0, 0);
				s_tma[24].add(s_tma[19], 4.5f, -31.5f, 0);
				s_tma[24].add(s_tma[19], 5.5f, -24.5f, 0);
				s_tma[24].add(s_tma[19], 4.5f, -17.5f, 0);
				s_tma[24].add(s_tma[19], 5.5f, -10.5f, 0);
				s_tma[24].add(s_tma[19], 4.5f, -3.5f, 0);
				s_tma[24].add(s_tma[19], 5.5f, 3.5f, 0);
				s_tma[24].add(s_tma[19], 4.5f, 10.5f, 0);
				s_tma[24].add(s_tma[19], 5.5f, 17.5f, 0);
				s_tma[24].add(s_tma[19], 4.5f, 24.5f, 0);
				s_tma[24].add(s_tma[19], 5.5f, 31.5f, 0);
				// Segment 25 is symmetric about x = 0. Model 20 sits at ±7.8 every 14 units of y
				// from -35 to 35, with road pieces at ±5.3, ±4.8, ±3.2 and ±1.6 around model 21.
				s_tma[25] = s_tma[5].copy();
				s_tma[25].add(s_tma[20], -7.8f, -35, 0);
				s_tma[25].add(s_tma[20], -7.8f, -21, 0);
				s_tma[25].add(s_tma[20], -7.8f, -7, 0);
				s_tma[25].add(s_tma[20], -7.8f, 7, 0);
				s_tma[25].add(s_tma[20], -7.8f, 21, 0);
				s_tma[25].add(s_tma[20], -7.8f, 35, 0);
				s_tma[25].add(s_tma[6], -5.3f, 0, 0);
				s_tma[25].add(s_tma[8], -4.8f, 0, 0);
				s_tma[25].add(s_tma[5], -3.2f, 0, 0);
				s_tma[25].add(s_tma[7], -1.6f, 0, 0);
				s_tma[25].add(s_tma[21], 0, 0, 0);
				s_tma[25].add(s_tma[7], 1.6f, 0, 0);
				s_tma[25].add(s_tma[5], 3.2f, 0, 0);
				s_tma[25].add(s_tma[8], 4.8f, 0, 0);
				s_tma[25].add(s_tma[6], 5.3f, 0, 0);
				s_tma[25].add(s_tma[20], 7.8f, -35, 0);
				s_tma[25].add(s_tma[20], 7.8f, -21, 0);
				s_tma[25].add(s_tma[20], 7.8f, -7, 0);
				s_tma[25].add(s_tma[20], 7.8f, 7, 0);
				s_tma[25].add(s_tma[20], 7.8f, 21, 0);
				s_tma[25].add(s_tma[20], 7.8f, 35, 0);
				// In 27 the model-19 rows widen by 0.14 per 7 units of y, from ±8.5 at y 0 to ±9.2
				// at y 35. Segment 28 below narrows the same way, from ±8.5 to ±7.8.
				s_tma[27] = s_tma[18].copy();
				s_tma[27].add(s_tma[19], -9.2f, 35, 0);
				s_tma[27].add(s_tma[19], -9.06f, 28, 0);
				s_tma[27].add(s_tma[19], -8.92f, 21, 0);
				s_tma[27].add(s_tma[19], -8.78f, 14, 0);
				s_tma[27].add(s_tma[19], -8.64f, 7, 0);
				s_tma[27].add(s_tma[19], -8.5f, 0, 0);
				s_tma[27].add(s_tma[19], 8.5f, 0, 0);
				s_tma[27].add(s_tma[19], 8.64f, 7, 0);
				s_tma[27].add(s_tma[19], 8.78f, 14, 0);
				s_tma[27].add(s_tma[19], 8.92f, 21, 0);
				s_tma[27].add(s_tma[19], 9.06f, 28, 0);
				s_tma[27].add(s_tma[19], 9.2f, 35, 0);
				s_tma[28] = s_tma[17].copy();
				s_tma[28].add(s_tma[19], -7.8f, 35, 0);
				s_tma[28].add(s_tma[19], -7.94f, 28, 0);
				s_tma[28].add(s_tma[19], -8.08f, 21, 0);
				s_tma[28].add(s_tma[19], -8.22f, 14, 0);
				s_tma[28].add(s_tma[19], -8.36f, 7, 0);
				s_tma[28].add(s_tma[19], -8.5f, 0, 0);
				s_tma[28].add(s_tma[19], 8.5f, 0, 0);
				s_tma[28].add(s_tma[19], 8.36f, 7, 0);
				s_tma[28].add(s_tma[19], 8.22f, 14, 0);
				s_tma[28].add(s_tma[19], 8.08f, 21, 0);
				s_tma[28].add(s_tma[19], 7.94f, 28, 0);
				s_tma[28].add(s_tma[19], 7.8f, 35, 0);
				// Segment 26 keeps model 19 at a fixed x of ±9.4 and adds road pieces out to ±6.9.
				s_tma[26] = s_tma[8].copy();
				s_tma[26].add(s_tma[19], -9.4f, 35, 0);
				s_tma[26].add(s_tma[19], -9.4f, 28, 0);
				s_tma[26].add(s_tma[19], -9.4f, 21, 0);
				s_tma[26].add(s_tma[19], -9.4f, 14, 0);
				s_tma[26].add(s_tma[19], -9.4f, 7, 0);
				s_tma[26].add(s_tma[19], -9.4f, 0, 0);
				s_tma[26].add(s_tma[6], -6.9f, 0, 0);
				s_tma[26].add(s_tma[8], -6.4f, 0, 0);
				s_tma[26].add(s_tma[5], -4.8f, 0, 0);
				s_tma[26].add(s_tma[7], -3.2f, 0, 0);
				s_tma[26].add(s_tma[5], -1.6f, 0, 0);
				s_tma[26].add(s_tma[5], 1.6f, 0, 0);
				s_tma[26].add(s_tma[7], 3.2f, 0, 0);
				s_tma[26].add(s_tma[5], 4.8f, 0, 0);
				s_tma[26].add(s_tma[8], 6.4f, 0, 0);
				s_tma[26].add(s_tma[6], 6.9f, 0, 0);
				s_tma[26].add(s_tma[19], 9.4f, 0, 0);
				s_tma[26].add(s_tma[19], 9.4f, 7, 0);
				s_tma[26].add(s_tma[19], 9.4f, 14, 0);
				s_tma[26].add(s_tma[19], 9.4f, 21, 0);
				s_tma[26].add(s_tma[19], 9.4f, 28, 0);
				s_tma[26].add(s_tma[19], 9.4f, 35, 0);
				// In the curve segments both side rows drift the same way as y grows. In 29 the
				// left row of model 20 goes from -7.8 to -10.6 and the right row from 7.8 to 5,
				// both shifting by 0.56 per 14 units of y. Segment 31 mirrors this to the right.
				s_tma[29] = s_tma[9].copy();
				s_tma[29].add(s_tma[20], -7.8f, -35, 0);
				s_tma[29].add(s_tma[20], -8.36f, -21, 0);
				s_tma[29].add(s_tma[20], -8.92f, -7, 0);
				s_tma[29].add(s_tma[20], -9.48f, 7, 0);
				s_tma[29].add(s_tma[20], -10.04f, 21, 0);
				s_tma[29].add(s_tma[20], -10.6f, 35, 0);
				s_tma[29].add(s_tma[10], -5.3f, 0, 0);
				s_tma[29].add(s_tma[12], -4.8f, 0, 0);
				s_tma[29].add(s_tma[9], -3.2f, 0, 0);
				s_tma[29].add(s_tma[11], -1.6f, 0, 0);
				s_tma[29].add(s_tma[21], 0, 0, 0);
				s_tma[29].add(s_tma[11], 1.6f, 0, 0);
				s_tma[29].add(s_tma[9], 3.2f, 0, 0);
				s_tma[29].add(s_tma[12], 4.8f, 0, 0);
				s_tma[29].add(s_tma[10], 5.3f, 0, 0);
				s_tma[29].add(s_tma[20], 7.8f, -35, 0);
				s_tma[29].add(s_tma[20], 7.24f, -21, 0);
				s_tma[29].add(s_tma[20], 6.68f, -7, 0);
				s_tma[29].add(s_tma[20], 6.12f, 7, 0);
				s_tma[29].add(s_tma[20], 5.56f, 21, 0);
				s_tma[29].add(s_tma[20], 5, 35, 0);
				// Segment 30's model-19 rows shift left with y, from -10.8 to -12.14 on one side
				// and from 8 to 6.6 on the other. Segment 32 is its mirror image.
				s_tma[30] = s_tma[12].copy();
				s_tma[30].add(s_tma[19], -12.14f, 35, 0);
				s_tma[30].add(s_tma[19], -11.86f, 28, 0);
				s_tma[30].add(s_tma[19], -11.58f, 21, 0);
				s_tma[30].add(s_tma[19], -11.3f, 14, 0);
				s_tma[30].add(s_tma[19], -11.08f, 7, 0);
				s_tma[30].add(s_tma[19], -10.8f, 0, 0);
				s_tma[30].add(s_tma[10], -6.9f, 0, 0);
				s_tma[30].add(s_tma[12], -6.4f, 0, 0);
				s_tma[30].add(s_tma[9], -4.8f, 0, 0);
				s_tma[30].add(s_tma[11], -3.2f, 0, 0);
				s_tma[30].add(s_tma[9], -1.6f, 0, 0);
				s_tma[30].add(s_tma[9], 1.6f, 0, 0);
				s_tma[30].add(s_tma[11], 3.2f, 0, 0);
				s_tma[30].add(s_tma[9], 4.8f, 0, 0);
				s_tma[30].add(s_tma[12], 6.4f, 0, 0);
				s_tma[30].add(s_tma[10], 6.9f, 0, 0);
				s_tma[30].add(s_tma[19], 8, 0, 0);
				s_tma[30].add(s_tma[19], 7.72f, 7, 0);
				s_tma[30].add(s_tma[19], 7.44f, 14, 0);
				s_tma[30].add(s_tma[19], 7.16f, 21, 0);
				s_tma[30].add(s_tma[19], 6.88f, 28, 0);
				s_tma[30].add(s_tma[19], 6.6f, 35, 0);
				s_tma[31] = s_tma[13].copy();
				s_tma[31].add(s_tma[20], -7.8f, -35, 0);
				s_tma[31].add(s_tma[20], -7.24f, -21, 0);
				s_tma[31].add(s_tma[20], -6.68f, -7, 0);
				s_tma[31].add(s_tma[20], -6.12f, 7, 0);
				s_tma[31].add(s_tma[20], -5.56f, 21, 0);
				s_tma[31].add(s_tma[20], -5, 35, 0);
				s_tma[31].add(s_tma[14], -5.3f, 0, 0);
				s_tma[31].add(s_tma[16], -4.8f, 0, 0);
				s_tma[31].add(s_tma[13], -3.2f, 0, 0);
				s_tma[31].add(s_tma[15], -1.6f, 0, 0);
				s_tma[31].add(s_tma[21], 0, 0, 0);
				s_tma[31].add(s_tma[15], 1.6f, 0, 0);
				s_tma[31].add(s_tma[13], 3.2f, 0, 0);
				s_tma[31].add(s_tma[16], 4.8f, 0, 0);
				s_tma[31].add(s_tma[14], 5.3f, 0, 0);
				s_tma[31].add(s_tma[20], 7.8f, -35, 0);
				s_tma[31].add(s_tma[20], 8.36f, -21, 0);
				s_tma[31].add(s_tma[20], 8.92f, -7, 0);
				s_tma[31].add(s_tma[20], 9.48f, 7, 0);
				s_tma[31].add(s_tma[20], 10.04f, 21, 0);
				s_tma[31].add(s_tma[20], 10.6f, 35, 0);
				s_tma[32] = s_tma[16].copy();
				s_tma[32].add(s_tma[19], -6.6f, 35, 0);
				s_tma[32].add(s_tma[19], -6.88f, 28, 0);
				s_tma[32].add(s_tma[19], -7.16f, 21, 0);
				s_tma[32].add(s_tma[19], -7.44f, 14, 0);
				s_tma[32].add(s_tma[19], -7.72f, 7, 0);
				s_tma[32].add(s_tma[19], -8, 0, 0);
				s_tma[32].add(s_tma[14], -6.9f, 0, 0);
				s_tma[32].add(s_tma[16], -6.4f, 0, 0);
				s_tma[32].add(s_tma[13], -4.8f, 0, 0);
				s_tma[32].add(s_tma[15], -3.2f, 0, 0);
				s_tma[32].add(s_tma[13], -1.6f, 0, 0);
				s_tma[32].add(s_tma[13], 1.6f, 0, 0);
				s_tma[32].add(s_tma[15], 3.2f, 0, 0);
				s_tma[32].add(s_tma[13], 4.8f, 0, 0);
				s_tma[32].add(s_tma[16], 6.4f, 0, 0);
				s_tma[32].add(s_tma[14], 6.9f, 0, 0);
				s_tma[32].add(s_tma[19], 10.8f, 0, 0);
				s_tma[32].add(s_tma[19], 11.08f, 7, 0);
				s_tma[32].add(s_tma[19], 11.3f, 14, 0);
				s_tma[32].add(s_tma[19], 11.58f, 21, 0);
				s_tma[32].add(s_tma[19], 11.86f, 28, 0);
				s_tma[32].add(s_tma[19], 12.14f, 35, 0);
				Core.addScore(0);
				TUWnd.s_setPut(Core.s_tutScore, true);
				// Moves to the title state. The next paint applies the state-2 window setup
				// because m_iState is still 1.
				Core.s_iState = 2;
			}
			else if (Core.s_iState == 2) {
				// Title state: the title and bench windows are shown, while the speed and
				// game-over windows and both arrow buttons are hidden. The soft labels read rank
				// and quit.
				setBackgroundOfRGB(0);
				setSoftLabel(0, "順位");
				setSoftLabel(1, "終了");
				TUWnd.s_setPut(s_tutTitle, true);
				TUWnd.s_setPut(Core.s_tutBench, true);
				TUWnd.s_setPut(Core.s_tutSpeed, false);
				TUWnd.s_setPut(s_tutGameOver, false);
				Core.s_tubLeft.m_bPut = false;
				Core.s_tubRight.m_bPut = false;
			}
			else if (Core.s_iState == 4) {
				// Play state: the title and bench windows are hidden, while speed and the arrow
				// buttons are shown. The ARGB1555 colour channels 13, 27 and 8 fit the 5-bit range
				// 0–31. Game-over visibility is left as it was.
				setBackgroundOfARGB1555(1, 13, 27, 8);
				setSoftLabel(0, "中断");
				TUWnd.s_setPut(s_tutTitle, false);
				TUWnd.s_setPut(Core.s_tutBench, false);
				TUWnd.s_setPut(Core.s_tutSpeed, true);
				Core.s_tubLeft.m_bPut = true;
				Core.s_tubRight.m_bPut = true;
			}
			else if (Core.s_iState == 5) {
				// Game-over state: the overlay is added on top of the play-state windows. The
				// arrow buttons stay visible, but onButtonDown and onButtonUp only act in state 4.
				// No branch handles other states, which only update m_iState.
				setSoftLabel(0, "順位");
				TUWnd.s_setPut(s_tutGameOver, true);
			}
		}
	}
	/**
	 * a_iLane selects the layout: 6, 9, 10, 11 and 12 map to models 24, 25, 27, 28 and 26. Any other
	 * value draws nothing.
	 */
	void drawStraight(float a_fX, float a_fY, int a_iLane) {
		switch (a_iLane) {
			case 6 :
				TU3DLib.renderTranslate(s_tma[24], a_fX, a_fY, 0);
				break;
			case 9 :
				TU3DLib.renderTranslate(s_tma[25], a_fX, a_fY, 0);
				break;
			case 10 :
				TU3DLib.renderTranslate(s_tma[27], a_fX, a_fY, 0);
				break;
			case 11 :
				TU3DLib.renderTranslate(s_tma[28], a_fX, a_fY, 0);
				break;
			case 12 :
				TU3DLib.renderTranslate(s_tma[26], a_fX, a_fY, 0);
				break;
		}
	}
	/**
	 * Only lanes 9 and 12 have left-curve segments (29 and 30). Any other lane draws nothing.
	 */
	void drawCurveL(float a_fX, float a_fY, int a_iLane) {
		switch (a_iLane) {
			case 9 :
				TU3DLib.renderTranslate(s_tma[29], a_fX, a_fY, 0);
				break;
			case 12 :
				TU3DLib.renderTranslate(s_tma[30], a_fX, a_fY, 0);
				break;
		}
	}
	/**
	 * Same lane mapping as drawCurveL but with the right-curve segments 31 and 32.
	 */
	void drawCurveR(float a_fX, float a_fY, int a_iLane) {
		switch (a_iLane) {
			case 9 :
				TU3DLib.renderTranslate(s_tma[31], a_fX, a_fY, 0);
				break;
			case 12 :
				TU3DLib.renderTranslate(s_tma[32], a_fX, a_fY, 0);
				break;
		}
	}
	void drawMain() {
		// Two segments are drawn each frame. Segment B sits at y = -distance and segment A sits
		// 125 * 56 = 7000 units further along. A road type of 0, 1 or 2 picks left curve, straight
		// or right curve.
		switch (Core.s_iRTB) {
			case 0 :
				drawCurveL(Core.s_fRXB, -Core.s_fDistance, Core.s_iLaneB);
				break;
			case 1 :
				drawStraight(Core.s_fRXB, -Core.s_fDistance, Core.s_iLaneB);
				break;
			case 2 :
				drawCurveR(Core.s_fRXB, -Core.s_fDistance, Core.s_iLaneB);
				break;
		}
		switch (Core.s_iRTA) {
			case 0 :
				drawCurveL(Core.s_fRXA, -Core.s_fDistance + 125 * 56, Core.s_iLaneA);
				break;
			case 1 :
				drawStraight(Core.s_fRXA, -Core.s_fDistance + 125 * 56, Core.s_iLaneA);
				break;
			case 2 :
				drawCurveR(Core.s_fRXA, -Core.s_fDistance + 125 * 56, Core.s_iLaneA);
				break;
		}
		// Converts Core.s_fDirection from radians to degrees and offsets by -90. A nonzero
		// s_iAngle adds or subtracts 15. For example, a direction of π/2 gives 90 - 90 = 0, and
		// with s_iAngle > 0 the result is 15.
		float fA = (float)(Core.s_fDirection / Math.PI * 180) - 90;
		if(Core.s_iAngle>0)fA += 15;
		if(Core.s_iAngle<0)fA -= 15;
		// Model 0 is drawn at a fixed y of -125 * 20 = -2500, and only its x follows Core.s_fX.
		TU3DLib.renderTranslateRotate(s_tma[0], Core.s_fX, -125 * 20, 0, 0, 0, 1, fA);
		// Eight slots are checked, and a negative type skips the slot. A type j draws s_tma[j +
		// 1], because model 0 is drawn separately above.
		for (int i = 0; i < 8; ++i) {
			int j = Core.s_iET[i];
			if (j >= 0) {
				TU3DLib.renderTranslateRotate(s_tma[j + 1], Core.s_fEX[i], Core.s_fEY[i], 0, 0, 0, 1, Core.getRoadAngleE(i));
			}
		}
	}
	public void wm_paint() {
		checkState();
		// Below state 2 nothing is drawn. State 1's loading happens inside checkState before this
		// test.
		if (Core.s_iState >= 2) {
			// The view is 125 * 38.4 = 4800 by 125 * 51.2 = 6400 units. The eye is 125 * 32.768 =
			// 4096 above the plane and looks straight down. The up vector follows the direction,
			// so the road is turned to the current heading. At a direction of π/2 the cosine is 0,
			// the eye is at x = s_fX and up is (0, 1, 0).
			TU3DLib.setParallelView(125 * 38.4f, 125 * 51.2f);
			float fC = (float)Math.cos(Core.s_fDirection);
			TU3DLib.lookAt(Core.s_fX + 20 * 125 * fC, 0, 125 * 32.768f, Core.s_fX + 20 * 125 * fC, 0, 0, fC, (float)Math.sin(Core.s_fDirection), 0);
			// The title state renders model 0 alone; later states draw the road and cars.
			if (Core.s_iState == 2)
				TU3DLib.render(s_tma[0], null);
			else
				drawMain();
			// The 3D drawing must finish before to2D so the windows drawn by putAll appear over
			// the scene.
			to2D();
			TUWnd.putAll();
		}
	}
	public boolean selectExpired(TUWnd a_tuw) {
		// The first bench element only starts a run in the title state. Core.start receives the
		// view width.
		if (Core.s_iState == 2 && a_tuw == Core.s_tutBench[0]) {
			Core.start(getWidth());
			return true;
		}
		return false;
	}
	public boolean onButtonDown(TUWnd a_tuw) {
		// The arrow buttons become DPAD left and right key events only during play. Otherwise
		// false is returned, so the event is not claimed.
		if (Core.s_iState == 4) {
			if (a_tuw == Core.s_tubLeft) {
				Core.keyDown(KeyEvent.KEYCODE_DPAD_LEFT);
				return true;
			}
			else if (a_tuw == Core.s_tubRight) {
				Core.keyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
				return true;
			}
		}
		return false;
	}
	public boolean onButtonUp(TUWnd a_tuw) {
		// Mirrors onButtonDown so each key press pushed to Core gets its release.
		if (Core.s_iState == 4) {
			if (a_tuw == Core.s_tubLeft) {
				Core.keyUp(KeyEvent.KEYCODE_DPAD_LEFT);
				return true;
			}
			else if (a_tuw == Core.s_tubRight) {
				Core.keyUp(KeyEvent.KEYCODE_DPAD_RIGHT);
				return true;
			}
		}
		return false;
	}
	public boolean onTouchDown(float a_fX, float a_fY) {
		// The touch position must be stored before TUWnd.onTouchDown so windows can hit-test it. A
		// touch no window takes becomes Core.keyDown(0). The event is always reported as handled.
		TUBase.setMouseXY(a_fX, a_fY);
		if (!TUWnd.onTouchDown())
			Core.keyDown(0);
		return true;
	}
	public boolean onTouchUp(float a_fX, float a_fY) {
		// Stores the release position before TUWnd.onTouchUp hit-tests it.
		TUBase.setMouseXY(a_fX, a_fY);
		TUWnd.onTouchUp();
		return true;
	}
}
