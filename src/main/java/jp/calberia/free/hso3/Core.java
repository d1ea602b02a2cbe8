/*
 * Runs the frame-by-frame simulation of a scrolling road game: the player car, up to eight other
 * cars, and a road built from segments 7000 units long. All state lives in static fields shared by
 * every method. wm_timer is the per-tick entry point and drives nextFrame, which moves the player,
 * rolls road segments over, moves and collides the cars and spawns new ones. s_iState steps
 * through title (2), play (4) and game over (5), with start, title and GameOver switching between
 * them. A nonzero argument to start begins a benchmark run, which reseeds the random state and
 * ends after five seconds of wall time.
 */
package jp.calberia.free.hso3;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import android.view.KeyEvent;

import jp.calberia.free.nstu.TUBase;
import jp.calberia.free.nstu.TUBtn;
import jp.calberia.free.nstu.TUJLib;
import jp.calberia.free.nstu.TULib;
import jp.calberia.free.nstu.TUText;
import jp.calberia.free.tuar.ActivityEx;

public class Core {
	/**
	 * Distance travelled into the current segment, kept below 7000 by nextFrame; it offsets every
	 * y passed to getCenter, getRoadType and getRoadWidth.
	 */
	public static float s_fDistance;
	public static float s_fX;
	public static float s_fSpeed;
	public static float s_fDirection;
	public static float s_fScore;
	public static int s_iAngle;
	public static int s_iTime;
	public static int s_iAppear;
	/**
	 * Lane codes feed getRoadWidth. The A fields describe the segment ahead and the B fields the
	 * nearer one.
	 */
	public static int s_iLaneA;
	public static int s_iLaneB;
	public static float s_fRXA;
	public static float s_fRXB;
	public static int s_iRTA;
	public static int s_iRTB;
	public static boolean s_bPause;
	public static boolean s_bKeyLeft;
	public static boolean s_bKeyRight;
	
	public static int s_iState;
	
	/**
	 * Per-slot data for other cars; a negative type marks a free slot, and y uses the axis on
	 * which the player sits at -2500.
	 */
	public static int s_iET[] = new int[8];
	public static float s_fEX[] = new float[8];
	public static float s_fEY[] = new float[8];
	public static float s_fES[] = new float[8];
	
	public static TUText s_tutSpeed[];
	public static TUText s_tutScore[];
	public static TUText s_tutBench[];
	
	public static TUBtn s_tubLeft;
	public static TUBtn s_tubRight;
	
	//RT 0:L 1:N 2:R

	public static boolean appearEnemy() {
		// Fills the first free slot with a car whose type and speed depend on the player's speed,
		// e.g. above 340 there is one chance in six of a type 3 car matching it; returns false
		// when all eight slots are taken.
		int a,b;
		
		for ( a=0 ; a<8 ; a++ ) {
			if ( s_iET[a] < 0 ) break;
		}
		if ( a == 8 ) return false;
		
		if ( (s_fSpeed > 340) && (TULib.RND_get(6) == 0) ) {
			s_iET[a] = 3;
			s_fES[a] = s_fSpeed;
		}
		else if ( (s_fSpeed > 280) && (TULib.RND_get(5) == 0) ) {
			s_iET[a] = 2;
			s_fES[a] = 270;
		}
		else if ( (s_fSpeed > 190) && (TULib.RND_get(3) == 0) ) {
			s_iET[a] = 1;
			s_fES[a] = 180;
		}
		else {
			s_iET[a] = 0;
			s_fES[a] = 90;
		}
		// b is the count of lane positions; for lane 12 it is 4, and r*320-480 puts the car at
		// -480, -160, 160 or 480 around the centre.
		b = s_iLaneA/3;
		s_fEX[a] = getCenter(3500.0f) + TULib.RND_get(b)*320 - (b-1)*160;
		s_fEY[a] = 3500.0f;
		
		s_iAppear = (int)(10000.0f/s_fScore) + TULib.RND_get(80) + 20;
		return true;
	}

	public static int collision(int a) { return collision(s_fX,-2500.0f,s_fEX[a],s_fEY[a]); }
	public static int collision(int a,int b) { return collision(s_fEX[a],s_fEY[a],s_fEX[b],s_fEY[b]); }
	/**
	 * Returns 0 when the points are more than 180 apart across or 460 along; otherwise it returns
	 * ±2 when the along gap is larger and ±1 when it is not, signed like second minus first. For
	 * example, (0,0) against (100,-300) gives -2.
	 */
	public static int collision(float x1,float y1,float x2,float y2) {
		float dx = x2 - x1;
		float dxabs = Math.abs(dx);
		if ( dxabs > 180 ) return 0;
		float dy = y2 - y1;
		float dyabs = Math.abs(dy);
		if ( dyabs > 460 ) return 0;
		if ( dxabs < dyabs ) if ( dy < 0 ) return -2; else return 2;
		if ( dx < 0 ) return -1; else return 1;
	}
	
	/**
	 * With bScore, types 1 to 3 add 60, 180 or 600 frames of time and type 0 adds none; the slot
	 * is freed either way.
	 */
	public static void erase(int a,boolean bScore) {
		if ( bScore ) {
			if ( s_iET[a] == 1 ) s_iTime += 60;
			else if ( s_iET[a] == 2 ) s_iTime += 180;
			else if ( s_iET[a] == 3 ) s_iTime += 600;
		}
		s_iET[a] = -1;
	}
	
	/**
	 * A row at 7000 or more falls in segment A, otherwise in B, and a left (0) or right (2)
	 * segment moves the centre by up to 280 over its length. For example, y -2500 at distance 0
	 * gives row 1000 in B.
	 */
	public static float getCenter(float y) {
		float row = y + 3500.0f + s_fDistance;
		
		if ( row >= 7000 ) {
			y = row - 7000;
			row = s_fRXA;
			if ( s_iRTA == 0 ) row -= 280*y/7000.0f;
			if ( s_iRTA == 2 ) row += 280*y/7000.0f;
		}
		else {
			y = row;
			row = s_fRXB;
			if ( s_iRTB == 0 ) row -= 280*y/7000.0f;
			if ( s_iRTB == 2 ) row += 280*y/7000.0f;
		}
		return row;
	}
	
	/**
	 * Per-frame distance from two speeds, their sum scaled; two speeds of 90 give 180*1000/72/60,
	 * about 41.7.
	 */
	public static float getDD(float s1,float s2) { return (s1+s2)*1000/72/60; }
	
	public static float getRoadAngleE(int a) { return -(getRoadType(s_fEY[a])-1)*3; }
	
	public static int getRoadType(float y) {
		if ( y + s_fDistance < 3500 ) return s_iRTB;
		return s_iRTA;
	}
	
	public static float getRoadWidth(float y) {
		float row = y + 3500.0f + s_fDistance;
		
		if ( row >= 7000 ) return getRoadWidth(row - 7000,s_iLaneA);
		return getRoadWidth(row,s_iLaneB);
	}
	
	/**
	 * Lanes 6, 9 and 12 give widths of 320, 480 and 640; lane 10 grows from 480 to 640 and lane 11
	 * shrinks from 640 to 480 over the 7000 units.
	 */
	public static float getRoadWidth(float y,int iLane) {
		if ( iLane%3 == 0 ) return iLane*160/3;
		if ( iLane == 10 ) return 480 + 160*y/7000;
		return 640 - 160*y/7000;
	}
	
	public static boolean	nextFrame() {
		float ms,dd;
		
		s_tutSpeed[3].setIntToStringZ(--s_iTime/60,2);
		if ( s_iTime <= 0 ) GameOver();
		
		ms = s_fSpeed;
		// Speed decays while skidding and holds while a steering key is down; otherwise it gains
		// 0.375 minus ms/1024, with a floor of 0.125, so it levels off near 384.
		if ( s_iAngle != 0 ) setSpeed(ms - ms/512.0f);
		else if ( s_bKeyLeft || s_bKeyRight ) ;
		else setSpeed((0.125f > ms + 0.375f - ms/1024.0f) ? 0.125f : ms + 0.375f - ms/1024.0f);
		
		dd = getDD(ms,s_fSpeed);
		s_fDistance += (float)Math.sin(s_fDirection)*dd;
		s_fX += (float)Math.cos(s_fDirection)*dd;
		if ( m_lBench == 0 ) addScore((s_fSpeed+ms)/1024.0f);
		else addScore(1);
		
		// Crossing a segment end turns A into B and builds a new A whose start x is moved 280 by
		// the old segment's curve.
		if ( s_fDistance >= 7000 ) {
			s_fDistance -= 7000;
			
			s_fRXB = s_fRXA;
			s_iRTB = s_iRTA;
			s_iLaneB = s_iLaneA;
			if ( s_iRTB == 0 ) s_fRXA = s_fRXB - 280;
			if ( s_iRTB == 2 ) s_fRXA = s_fRXB + 280;
			
			s_iRTA = TULib.RND_get(3);
			// Straight is forced on lane 6 and once the centre passes ±840, which bounds how far
			// curves carry the road sideways.
			if ( s_iLaneA == 6 ) s_iRTA = 1;
			if ( (s_iRTA == 0) && (s_fRXA < -840) ) s_iRTA = 1;
			if ( (s_iRTA == 2) && (s_fRXA >  840) ) s_iRTA = 1;
			
			if ( s_iLaneA == 10 ) s_iLaneA = 12;
			else if ( s_iLaneA == 11 ) s_iLaneA = 9;
			else {
				// Lane changes begin only on straight segments at high enough scores, with odds of
				// one in 6 minus lane/3, e.g. one in two for lane 12.
				if ( (s_iRTA == 1) && ((((s_fScore > 1500) && (s_iRTB == 1)) || (s_fScore > 3000)) && (TULib.RND_get(6-s_iLaneA/3) == 0) ) ) {
					if ( s_iLaneA == 6 ) {
						if ( TULib.RND_get(2) == 0 ) s_iLaneA = 9;
					}
					else if ( s_iLaneA == 12 ) {
						s_iLaneA = 11;
					}
					else if ( s_fScore < 3500 ) {
						s_iLaneA = 10;
					}
					else {
						if ( TULib.RND_get(3) == 0 ) s_iLaneA = 10;
						else s_iLaneA = 6;
					}
				}
			}
		}
		
		if ( m_lBench == 0 ) {
			// Without a skid the keys turn the heading by 2/256 radian. During a skid the angle
			// counts back to 0, the opposite key resets it to full, and the car slides 3 units per
			// frame.
			if ( s_iAngle == 0 ) {
				if ( s_bKeyRight ) s_fDirection -= 2.0f/256.0f;
				if ( s_bKeyLeft ) s_fDirection += 2.0f/256.0f;
			}
			else if ( s_iAngle < 0 ) {
				if ( s_bKeyRight || (s_fSpeed < 100) )  s_iAngle++;
				if ( s_bKeyLeft ) s_iAngle = -15;
				s_fX += 3.0f;
			}
			else {
				if ( s_bKeyRight ) s_iAngle = 15;
				if ( s_bKeyLeft || (s_fSpeed < 100) )  s_iAngle--;
				s_fX -= 3.0f;
			}
		}
		else s_iAngle = 0;
		
		if ( Math.abs(s_fX - getCenter(-2500.0f)) > getRoadWidth(-2500.0f) ) GameOver();
		
		for ( int a=0 ; a<8 ; a++ ) {
			if ( s_iET[a] < 0 ) continue;
			
			int rt = getRoadType(s_fEY[a]);
			// Positive when the player is faster, so the car drops back toward and past the
			// player.
			float esp = getDD(s_fSpeed - s_fES[a],ms - s_fES[a]);
			
			s_fEY[a] -= esp;
			// Cars that fall 1000 behind the player are passed and pay their time bonus; cars that
			// pull 500 past the spawn line vanish without one.
			if ( s_fEY[a] < -3500 ) erase(a,true);
			if ( s_fEY[a] > 4000 ) erase(a,false);
			
			if ( rt == 0 ) s_fEX[a] -= getDD(s_fES[a],s_fES[a])*280/7000;
			if ( rt == 2 ) s_fEX[a] += getDD(s_fES[a],s_fES[a])*280/7000;
			
			for ( int b=a+1 ; b<8 ; b++ ) {
				if ( s_iET[b] < 0 ) continue;
				// Touching cars are pushed 50 apart along the axis of contact and leave at their
				// average speed.
				switch( collision(a,b) ) {
				case  0: continue;
				case -1: s_fEX[a] += 50; s_fEX[b] -= 50; break;
				case  1: s_fEX[a] -= 50; s_fEX[b] += 50; break;
				case -2: s_fEY[a] += 50; s_fEY[b] -= 50; break;
				case  2: s_fEY[a] -= 50; s_fEY[b] += 50; break;
				}
				s_fES[a] = (s_fES[a] + s_fES[b]) / 2;
				s_fES[b] = s_fES[a];
			}
			
			// The case 0 continue skips the rest of the loop body for cars not touching the
			// player.
			switch( collision(a) ) {
			case  0: continue;
			case -1: s_fEX[a] -= 100; break;
			case  1: s_fEX[a] += 100; break;
			case -2: s_fEY[a] -= 100; break;
			case  2:
				s_fEY[a] += 100;
				// A hit from behind passes a third of the speed gap, e.g. player 300 and car 90
				// become 230 and 160.
				esp = (s_fSpeed - s_fES[a]) / 3;
				s_fSpeed -= esp;
				s_fES[a] += esp;
				break;
			}
			if ( s_fX < s_fEX[a] ) { s_iAngle = 15; s_fEX[a] += 100; }
			else { s_iAngle = -15; s_fEX[a] -= 100; }
			
			// Only a car in contact can score here: knocked off the road it earns (type+1) squared
			// times 100, e.g. 1600 for type 3, plus its time bonus.
			if ( (m_lBench == 0) && (Math.abs(s_fEX[a] - getCenter(s_fEY[a])) > getRoadWidth(s_fEY[a])) ) {
				addScore((s_iET[a] + 1)*(s_iET[a] + 1)*100);
				erase(a,true);
			}
		}
		
		if ( (ms > 100) && (s_iAppear-- < 0) ) appearEnemy();
		
		// Returns false once GameOver has run, which stops the catch-up loop in wm_timer.
		return s_iState == 4;
	}
	
	public static void setSpeed(float f) {
		s_fSpeed = f;
		s_tutSpeed[0].setIntToStringZ((int)f,3);
	}
	
	public static void addScore(float f) {
		s_fScore += f;
		if ( m_lBench == 0 ) m_iHiScore = (m_iHiScore > (int)s_fScore) ? m_iHiScore : (int)s_fScore;
		s_tutScore[1].setIntToStringZ((int)s_fScore,8);
		s_tutScore[3].setIntToStringZ(m_iHiScore,8);
	}
	
	public static void GameOver() {
		// Ignored in benchmark mode, so leaving the road or running out of time does not end that
		// run.
		if ( m_lBench != 0 ) return;
		s_iState = 5;
		// Frames that must pass before a key leaves the game-over screen.
		m_iWait = 60;
		ActivityEx.setBenchMark(false);
		saveGame();
	}
	
	public static int m_iHiScore;
	public static int m_iBenchArea;
	public static int m_iBenchScore;
	public static long m_lBench;
	public static int m_iWait;
	
	//キー
	
	public static void keyDown(int keyCode) {
		s_bKeyLeft  = (keyCode == KeyEvent.KEYCODE_DPAD_LEFT);
		s_bKeyRight = (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
		if ( s_iState == 2 ) start(0);
		if ( (s_iState == 5) && (m_iWait < 0) ) title();
	}
	
	public static void keyUp(int keyCode) {
		if ( keyCode == KeyEvent.KEYCODE_DPAD_LEFT ) s_bKeyLeft = false;
		if ( keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ) s_bKeyRight = false;
	}
	
	//ロード
	
	public static boolean loadGame() {
		// A zero first byte means no save; the fields are read in the order saveGame writes them.
		try ( DataInputStream dis = TUJLib.openDataInputStreamScratchPad(0) ) {
				if ( dis.readByte() == 0 ) {
					return false;
				}
				m_iHiScore = dis.readInt();
				m_iBenchArea = dis.readInt();
				m_iBenchScore = dis.readInt();
		}
		catch( IOException e ) {
			return false;
		}
		
		return true;
	}
	
	public static void saveGame() {
		try {
			DataOutputStream dos = TUJLib.openDataOutputStreamScratchPad(0);
				dos.writeByte(1);
				dos.writeInt(m_iHiScore);
				dos.writeInt(m_iBenchArea);
				dos.writeInt(m_iBenchScore);
			dos.close();
		}
		catch( IOException e ) {
		}
	}
	
	//スタート
	
	public static void start(int iBenchMark) {
		if ( iBenchMark != 0 ) {
			m_iBenchArea = iBenchMark;
			// Resetting the random state gives every benchmark run the same road and traffic.
			TULib.RND_type = 0;
			TULib.RND_count = 0;
			m_lBench = System.currentTimeMillis();
			ActivityEx.setBenchMark(true);
		}
		else m_lBench = 0;
		
		s_fRXA = s_fRXB = 0;
		s_iRTA = s_iRTB = 1;
		s_fDistance = 0;
		s_fX = 0;
		s_fSpeed = 0;
		s_fScore = 0;
		s_iAppear = 0;
		s_iAngle = 0;
		// Gives 80 displayed units of 60 frames each.
		s_iTime = 60*80;
		s_iLaneA = s_iLaneB = 12;
		
		// A heading of pi/2 puts all movement into distance and none into x.
		s_fDirection = (float)Math.PI/2;
		s_iState = 4;
		
		for ( int i=7 ; i>=0 ; i-- ) s_iET[i] = -1;
	}
	
	public static void title() {
		s_bPause = false;
		s_fDirection = (float)Math.PI/2;
		s_iState = 2;
		ActivityEx.setBenchMark(false);
	}
	
	//イベント
	
	public static void wm_timer(int af) {
		if ( s_iState == 0 ) s_iState = 1;
		m_iWait -= af;
		
		if ( s_iState == 2 ) {
			TULib.RND_count++;
		}
		else if ( !s_bPause ) {
			if ( m_lBench == 0 ) {
				// Normal play runs up to af frames and stops early at game over.
				if ( s_iState == 4 ) {
					while( (af-- > 0) && nextFrame() ) ;
				}
			}
			else {
				// Benchmark play steps one frame per call, and only when no repaint is pending.
				if ( !TUBase.s_bRepaint ) nextFrame();
				
				if ( System.currentTimeMillis() - m_lBench >= 5000 ) {
					m_iBenchScore = (m_iBenchScore > (int)s_fScore) ? m_iBenchScore : (int)s_fScore;
					s_tutBench[1].setIntToStringZ(m_iBenchScore,3);
					// m_lBench is cleared first so that GameOver's benchmark guard lets the run
					// end.
					m_lBench = 0;
					GameOver();
				}
			}
		}
	}
}
