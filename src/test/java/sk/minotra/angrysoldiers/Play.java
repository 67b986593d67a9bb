/*
 * Plays a script from the system property "play" against the game running under Robolectric, one
 * whitespace-separated step at a time. Each step is split on colons and commas into a verb and its
 * numbers. Key and touch steps go to the activity, which is built and set up once before the first
 * step. The size last set by a size step is kept for every later shot, which writes a PNG under
 * target/. Unknown verbs do nothing, and each step ends with a 50 ms sleep.
 */
package sk.minotra.angrysoldiers;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import inlogic.android.app.InlogicSimpleActivity;

/**
 * The start: runs the game under Robolectric (the host) on an 800x480 landscape display with its
 * own loop, and plays the steps of -Dplay: wait:MS, tap:X,Y, key:KEYCODE, down:KEYCODE,
 * up:KEYCODE, press:X,Y, move:X,Y, release:X,Y, pause, resume, size:W,H, shot:FILE.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Play
{
	/**
	 * Set once in play before any step; key and touch dispatch only to it.
	 */
	InlogicSimpleActivity pActivity;

	void key(int iAction, String strKeyCode)
	{
		pActivity.dispatchKeyEvent(new KeyEvent(iAction, Integer.parseInt(strKeyCode)));
	}

	void touch(int iAction, String[] astrStep)
	{
		long lTime = SystemClock.uptimeMillis();
		// Both times are now and the meta state is 0; for "tap:100,200" the split gives ["tap",
		// "100", "200"], so x is 100 and y is 200.
		pActivity.dispatchTouchEvent(MotionEvent.obtain(lTime, lTime, iAction, Integer.parseInt(astrStep[1]), Integer.parseInt(astrStep[2]), 0));
	}

	@Test
	public void play() throws Exception
	{
		Host.giveMediaInfo();
		ActivityController<InlogicSimpleActivity> pController = Robolectric.buildActivity(InlogicSimpleActivity.class).setup();
		pActivity = pController.get();
		int iWidth = 800, iHeight = 480;
		// Without -Dplay, the script waits three seconds and saves target/start.png.
		for (String strStep : System.getProperty("play", "wait:3000 shot:start.png").trim().split("\\s+"))
		{
			String[] astrStep = strStep.split("[:,]");
			switch (astrStep[0])
			{
				case "wait":
					// Idling the main looper every 10 ms lets work posted to it run while real
					// time passes.
					for (long lEnd = System.currentTimeMillis() + Long.parseLong(astrStep[1]); System.currentTimeMillis() < lEnd; Thread.sleep(10))
					{
						shadowOf(Looper.getMainLooper()).idle();
					}
					break;
				case "tap":
					touch(MotionEvent.ACTION_DOWN, astrStep);
					Thread.sleep(100);
					touch(MotionEvent.ACTION_UP, astrStep);
					break;
				case "key":
					key(KeyEvent.ACTION_DOWN, astrStep[1]);
					Thread.sleep(100);
					key(KeyEvent.ACTION_UP, astrStep[1]);
					break;
				case "down":
					key(KeyEvent.ACTION_DOWN, astrStep[1]);
					break;
				case "up":
					key(KeyEvent.ACTION_UP, astrStep[1]);
					break;
				case "press":
					touch(MotionEvent.ACTION_DOWN, astrStep);
					break;
				case "move":
					touch(MotionEvent.ACTION_MOVE, astrStep);
					break;
				case "release":
					touch(MotionEvent.ACTION_UP, astrStep);
					break;
				case "pause":
					pController.pause();
					break;
				case "resume":
					pController.resume();
					break;
				case "size":
					iWidth = Integer.parseInt(astrStep[1]);
					iHeight = Integer.parseInt(astrStep[2]);
					RuntimeEnvironment.setQualifiers("+w" + iWidth + "dp-h" + iHeight + "dp");
					pController.configurationChange();
					// This bitmap is dropped: the call only lays the view out at the new size.
					Host.screenshot(pActivity, iWidth, iHeight);
					break;
				case "shot":
					Bitmap pBitmap = Host.screenshot(pActivity, iWidth, iHeight);
					try (FileOutputStream pOut = new FileOutputStream("target/" + astrStep[1]))
					{
						pBitmap.compress(Bitmap.CompressFormat.PNG, 100, pOut);
					}
					break;
			}
			Thread.sleep(50);
		}
	}
}
