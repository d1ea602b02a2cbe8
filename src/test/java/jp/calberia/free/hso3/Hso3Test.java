/*
 * Drives the game through a Play harness under Robolectric by passing it waits, key names and
 * touch points, then checks Core's static fields, the labels GLSurfaceViewEx holds and pixels of
 * the drawn bitmap. The later tests call Core's rule methods directly on hand-set fields instead.
 * Core keeps its state in static fields that every test shares, so each test starts from launch,
 * which shows the title (state 2). State 4 is the race and state 5 is game over. Saved scores are
 * checked by zeroing a field and calling loadGame again.
 */
package jp.calberia.free.hso3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.calberia.free.nstu.TULib;
import jp.calberia.free.nstu.TUText;
import jp.calberia.free.tuar.GLSurfaceViewEx;
import jp.calberia.free.tudj.TUModel;

/** The game through the running activity (Play), then the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class Hso3Test {
	// The widgets' centres in pixels on Robolectric's 320 x 470 screen (5.33-pixel cells)
	static final String BENCH = "128,384";
	/**
	 * LEFT and RIGHT are the steering buttons on one row; the tests touch them with a + press and
	 * a - release so they stay held through the wait in between.
	 */
	static final String LEFT = "117,331";
	static final String RIGHT = "203,331";
	/**
	 * The tests read the activity (m_a), its rendered bitmap (m_bm) and the last URL it opened
	 * (m_sUrl) from this harness.
	 */
	Play m_p = new Play();
	
	@Before
	public void launch() throws Exception {
		// fresh starts the activity again; the 0.2 wait lets the title draw before any test checks
		// it.
		m_p.fresh();
		m_p.step("0.2");
	}
	
	@Test
	public void launchShowsTheTitle() {
		assertEquals("hso3",m_p.m_a.getTitle().toString());
		assertEquals(2,Core.s_iState);
		assertTrue(MainCanvas.s_tutTitle[0].m_bPut && Core.s_tutScore[3].m_bPut && Core.s_tutBench[0].m_bPut);
		assertFalse(Core.s_tutSpeed[0].m_bPut || Core.s_tubLeft.m_bPut);
		assertEquals("順位",GLSurfaceViewEx.s_sLabel[0]);
		assertEquals("終了",GLSurfaceViewEx.s_sLabel[1]);
		// The car's red shows at the bottom centre on the title as well, the same pixel the race
		// test checks.
		assertEquals(0xFFE02020,m_p.m_bm.getPixel(160,401));
	}
	
	@Test
	public void raceStartsByKeyAndSteersWithKeys() {
		m_p.step("DPAD_UP");
		assertEquals(4,Core.s_iState);
		m_p.step("1");
		assertTrue(Core.s_fSpeed > 0 && Core.s_fScore > 0 && Core.m_iHiScore > 0);
		// s_iTime counts frames at 60 to a second, so one second into the race the clock reads 79
		// whole seconds.
		assertEquals(79,Core.s_iTime/60);
		assertTrue(Core.s_tutSpeed[0].m_bPut && Core.s_tubLeft.m_bPut);
		assertEquals("中断",GLSurfaceViewEx.s_sLabel[0]);
		// The car, and the tarmac beside it
		assertEquals(0xFFE02020,m_p.m_bm.getPixel(160,401));
		assertEquals(0xFF505058,m_p.m_bm.getPixel(150,200));
		m_p.step("+DPAD_LEFT");
		m_p.step("0.5");
		m_p.step("-DPAD_LEFT");
		// A direction of Math.PI/2 is straight ahead; holding left raises it and holding right
		// lowers it.
		assertTrue(Core.s_fDirection > Math.PI/2);
		m_p.step("+DPAD_RIGHT");
		m_p.step("1");
		m_p.step("-DPAD_RIGHT");
		assertTrue(Core.s_fDirection < Math.PI/2);
	}
	
	@Test
	public void raceStartsByTouchAndSteersWithButtons() {
		m_p.step("160,200");
		assertEquals(4,Core.s_iState);
		m_p.step("1");
		m_p.step("+" + LEFT);
		m_p.step("0.5");
		m_p.step("-" + LEFT);
		assertTrue(Core.s_fDirection > Math.PI/2);
		m_p.step("+" + RIGHT);
		m_p.step("1");
		// While RIGHT is touched the same flag the right key uses is set, and the release clears
		// it.
		assertTrue(Core.s_bKeyRight);
		m_p.step("-" + RIGHT);
		assertFalse(Core.s_bKeyRight);
		assertTrue(Core.s_fDirection < Math.PI/2);
	}
	
	@Test
	public void gameOverByRoadOrClockThenTitle() {
		m_p.step("DPAD_UP");
		m_p.step("2");
		m_p.step("+DPAD_LEFT");
		// Holding left steers the car off the road; the loop waits up to 5 seconds in 0.05 steps
		// and stops as soon as the state leaves 4.
		for ( int i=0 ; i<100 && Core.s_iState == 4 ; i++ ) m_p.step("0.05");
		assertEquals(5,Core.s_iState);
		assertTrue(MainCanvas.s_tutGameOver[0].m_bPut);
		// Zeroing the hi-score and reloading it proves that game over saved it.
		int i = Core.m_iHiScore;
		Core.m_iHiScore = 0;
		Core.loadGame();
		assertEquals(i,Core.m_iHiScore);
		// Keys wait 60 frames
		m_p.step("DPAD_UP");
		assertEquals(5,Core.s_iState);
		m_p.step("1.1");
		m_p.step("DPAD_UP");
		assertEquals(2,Core.s_iState);
		m_p.step("DPAD_UP");
		// A clock of 2 frames runs out within the 0.1 wait, which is the other way a race ends.
		Core.s_iTime = 2;
		m_p.step("0.1");
		assertEquals(5,Core.s_iState);
	}
	
	@Test
	public void menuPausesAndResumes() {
		m_p.step("DPAD_UP");
		m_p.step("1");
		m_p.step("MENU");
		assertTrue(Core.s_bPause);
		assertEquals("再開",GLSurfaceViewEx.s_sLabel[0]);
		// While paused the distance must not change; after resuming it must grow.
		float f = Core.s_fDistance;
		m_p.step("1");
		assertEquals(f,Core.s_fDistance,0);
		m_p.step("MENU");
		assertFalse(Core.s_bPause);
		assertEquals("中断",GLSurfaceViewEx.s_sLabel[0]);
		m_p.step("1");
		assertTrue(Core.s_fDistance > f);
	}
	
	@Test
	public void backGoesToTitleThenFinishes() {
		m_p.step("DPAD_UP");
		m_p.step("BACK");
		assertEquals(2,Core.s_iState);
		// The first BACK leaves the race for the title, and only the second finishes the activity.
		assertFalse(m_p.m_a.isFinishing());
		m_p.step("BACK");
		assertTrue(m_p.m_a.isFinishing());
		assertEquals(2,Core.s_iState);
	}
	
	@Test
	public void benchmarkCountsFramesForFiveSeconds() {
		m_p.step(BENCH);
		// The benchmark records 320, the screen width, as its area.
		assertEquals(320,Core.m_iBenchArea);
		// One frame each paint
		m_p.step("1");
		assertTrue(Core.s_fScore > 50);
		// Five seconds of real time
		for ( long l = System.currentTimeMillis() ; (Core.s_iState == 4) && (System.currentTimeMillis() - l < 20000) ; ) m_p.step("0.5");
		assertEquals(5,Core.s_iState);
		int i = Core.m_iBenchScore;
		assertTrue(i > 100);
		Core.m_iBenchScore = 0;
		Core.loadGame();
		assertEquals(i,Core.m_iBenchScore);
		// STAR and DPAD_CENTER on the title start it too
		m_p.step("BACK");
		m_p.step("STAR");
		assertNotEquals(0,Core.m_lBench);
		m_p.step("BACK");
		m_p.step("0.1");
		// m_lBench is zeroed first so the next check cannot pass on the STAR run's value.
		Core.m_lBench = 0;
		m_p.step("DPAD_CENTER");
		assertNotEquals(0,Core.m_lBench);
	}
	
	@Test
	public void menuPostsTheHiScoreAndOpensItsRank() throws Exception {
		String sa[] = new String[1];
		// A server on a free local port acts as the HTTP proxy so the rank request reaches it; the
		// latch holds the answer back for up to 5 seconds so the test can check that the UI keeps
		// running.
		HttpServer hs = HttpServer.create(new InetSocketAddress("127.0.0.1",0),0);
		CountDownLatch cdl = new CountDownLatch(1);
		hs.createContext("/",he -> {
			try { cdl.await(5,TimeUnit.SECONDS); } catch( InterruptedException e ) {}
			// The request's path and form body are recorded, and the reply's two tab-separated
			// fields come back as ra and dt in the URL opened next.
			sa[0] = he.getRequestURI().getPath() + "?" + new String(he.getRequestBody().readAllBytes());
			byte ba[] = "3\t2026-12-18".getBytes();
			he.sendResponseHeaders(200,ba.length);
			he.getResponseBody().write(ba);
			he.close();
		});
		hs.start();
		System.setProperty("http.proxyHost","127.0.0.1");
		System.setProperty("http.proxyPort","" + hs.getAddress().getPort());
		try {
			Core.m_iHiScore = 1234;
			Core.m_iBenchScore = 56;
			Core.m_iBenchArea = 320;
			m_p.step("+MENU");
			// The UI goes on while the server has not answered
			assertFalse(m_p.m_a.isFinishing());
			cdl.countDown();
			m_p.step("-MENU");
			// sc, bs and ba carry the three scores set above.
			assertEquals("/personal/rank7_send.php?ap=hso3&sc=1234&bs=56&ba=320&mc=sp",sa[0]);
			assertEquals("http://ranking.example/personal/rank7_entry.php?ap=hso3&ra=3&dt=2026-12-18",m_p.m_sUrl);
			assertTrue(m_p.m_a.isFinishing());
			// The cleared hi-score was saved: the next MENU opens the entry page
			m_p.fresh();
			m_p.step("0.2");
			assertEquals(0,Core.m_iHiScore);
			m_p.step("MENU");
			assertEquals("http://ranking.example/personal/rank7_put.php?ap=hso3",m_p.m_sUrl);
			assertTrue(m_p.m_a.isFinishing());
			// No server: quits, hi-score kept
			hs.stop(0);
			m_p.fresh();
			m_p.step("0.2");
			Core.m_iHiScore = 99;
			m_p.step("MENU");
			assertEquals("",m_p.m_sUrl);
			assertTrue(m_p.m_a.isFinishing());
			assertEquals(99,Core.m_iHiScore);
		}
		finally {
			// Stopping the server a second time is harmless, and clearing the proxy keeps later
			// tests off a dead port.
			hs.stop(0);
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
	
	@Test
	public void scoresSurviveARestart() throws Exception {
		// No save has happened yet in this test, so loadGame reports false.
		assertFalse(Core.loadGame());
		Core.m_iHiScore = 5;
		Core.m_iBenchArea = 320;
		Core.m_iBenchScore = 7;
		Core.saveGame();
		// fresh restarts the activity, which loads the saved fields back.
		m_p.fresh();
		assertEquals(5,Core.m_iHiScore);
		assertEquals(320,Core.m_iBenchArea);
		assertEquals(7,Core.m_iBenchScore);
	}
	
	@Test
	public void collisionSidesAndLimits() {
		// In these cases the sign follows the side of the other point, 1 for a side hit and 2 for
		// front or back, and x past 180 or y past 460 gives 0.
		assertEquals(1,Core.collision(0,0,100,50));
		assertEquals(-1,Core.collision(0,0,-100,50));
		assertEquals(1,Core.collision(0,0,100,100));
		assertEquals(2,Core.collision(0,0,100,460));
		assertEquals(-2,Core.collision(0,0,100,-200));
		assertEquals(0,Core.collision(0,0,181,0));
		assertEquals(0,Core.collision(0,0,0,461));
	}
	
	@Test
	public void roadCenterAndWidthAcrossTheSeam() {
		Core.s_fRXB = 0;
		Core.s_iRTB = 0;
		Core.s_iLaneB = 10;
		Core.s_fRXA = -280;
		Core.s_iRTA = 2;
		Core.s_iLaneA = 11;
		// With distance 1000 the seam sits at relative y 2500: the road type switches there and
		// the centre reaches RXA.
		Core.s_fDistance = 1000;
		assertEquals(-80,Core.getCenter(-2500),0.01);
		assertEquals(-280,Core.getCenter(2499.99f),0.01);
		assertEquals(-280,Core.getCenter(2500),0.01);
		assertEquals(-140,Core.getCenter(6000),0.01);
		assertEquals(0,Core.getRoadType(2499));
		assertEquals(2,Core.getRoadType(2500));
		// Away from the seam the width reads 560 and at the seam 640, while the two-argument form
		// scales with the lane count: 6 gives 320 and 12 gives 640.
		assertEquals(560,Core.getRoadWidth(-1000),0.01);
		assertEquals(640,Core.getRoadWidth(2500),0.01);
		assertEquals(560,Core.getRoadWidth(6000),0.01);
		assertEquals(320,Core.getRoadWidth(0,6),0);
		assertEquals(640,Core.getRoadWidth(0,12),0);
	}
	
	/**
	 * Puts the car 0.1 short of 7000 at speed 100, so one nextFrame carries it over the seam and
	 * Core builds the next segment.
	 */
	void crossSeam() {
		Core.s_fDistance = 6999.9f;
		Core.s_fSpeed = 100;
		Core.nextFrame();
	}
	
	@Test
	public void segmentEndRules() {
		Core.start(0);
		Core.s_iRTA = 0;
		Core.s_fRXA = 100;
		Core.s_iLaneA = 10;
		crossSeam();
		// Crossing moves A's type and lane into B and sets a new A.
		assertEquals(0,Core.s_iRTB);
		assertEquals(10,Core.s_iLaneB);
		assertEquals(-180,Core.s_fRXA,0);
		assertEquals(12,Core.s_iLaneA);
		Core.s_iLaneA = 11;
		crossSeam();
		assertEquals(9,Core.s_iLaneA);
		int n = 0;
		for ( int i=1 ; i<40 ; i++ ) {
			// The checks repeat with RND_type set to each value from 1 to 39.
			TULib.RND_type = i;
			Core.s_iLaneA = 6;
			crossSeam();
			// From lane 6 the new segment is type 1 in every run.
			assertEquals(1,Core.s_iRTA);
			Core.s_iLaneA = 12;
			Core.s_fRXA = -1000;
			Core.s_iRTB = Core.s_iRTA = 1;
			crossSeam();
			assertNotEquals(0,Core.s_iRTA);
			// Past score 3000 a straight lane 9 may widen (lane 10); never on a curve
			Core.s_fScore = 3100;
			Core.s_iLaneA = 9;
			crossSeam();
			if ( Core.s_iLaneA != 9 ) n++;
			assertTrue((Core.s_iLaneA == 9) || ((Core.s_iLaneA == 10) && (Core.s_iRTA == 1)));
			Core.s_fScore = 0;
		}
		// n counts the widenings, so at least one of the 39 runs must widen.
		assertTrue(n > 0);
	}
	
	@Test
	public void appearEnemyTakesTheFreeSlot() {
		Core.start(0);
		Core.s_fScore = 500;
		Core.s_fSpeed = 200;
		// Every slot is marked taken except slot 5, which is marked free with -1; the enemy
		// appears 3500 ahead, and a second call finds no free slot.
		Arrays.fill(Core.s_iET,0);
		Core.s_iET[5] = -1;
		assertTrue(Core.appearEnemy());
		assertTrue(Core.s_iET[5] >= 0);
		assertEquals(3500,Core.s_fEY[5],0);
		assertFalse(Core.appearEnemy());
	}
	
	@Test
	public void pushingOffAndOvertakingPay() {
		Core.start(0);
		Core.s_fSpeed = 200;
		// The enemy sits 100 to the right at the same speed, and one frame pushes it off, paying
		// 900 points and 180 frames against the usual loss of 1 frame.
		Core.s_fX = 500;
		Core.s_iET[0] = 2;
		Core.s_fEX[0] = 600;
		Core.s_fEY[0] = -2500;
		Core.s_fES[0] = 200;
		float f = Core.s_fScore;
		int t = Core.s_iTime;
		Core.nextFrame();
		assertEquals(-1,Core.s_iET[0]);
		assertEquals(900,Core.s_fScore - f,1);
		assertEquals(t - 1 + 180,Core.s_iTime);
		// Overtaken (below -3500) adds time; gone ahead (past 4000) adds none
		Core.s_iET[1] = 1;
		Core.s_fEX[1] = 0;
		Core.s_fEY[1] = -3490;
		Core.s_fES[1] = 0;
		Core.s_iET[2] = 3;
		Core.s_fEX[2] = 0;
		Core.s_fEY[2] = 3990;
		Core.s_fES[2] = 400;
		t = Core.s_iTime;
		Core.nextFrame();
		assertEquals(-1,Core.s_iET[1]);
		assertEquals(-1,Core.s_iET[2]);
		// Only slot 1, the overtaken car, adds its 60 frames.
		assertEquals(t - 1 + 60,Core.s_iTime);
	}
	
	@Test
	public void hiddenWidgetTakesNoTouch() {
		m_p.step("DPAD_UP");
		// A clock of 1 frame ends the race within the wait.
		Core.s_iTime = 1;
		m_p.step("1.2");
		assertEquals(5,Core.s_iState);
		// Where the hidden BENCH item is: the touch goes on to Core
		m_p.step(BENCH);
		assertEquals(2,Core.s_iState);
	}
	
	@Test
	public void missingLayoutOrModelThrows() {
		// Both loaders report a missing asset as an IOException.
		assertThrows(IOException.class,() -> TUText.create("none.tsv"));
		assertThrows(IOException.class,() -> new TUModel("resource:///none"));
	}
}
