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
import org.robolectric.annotation.Config;

import inlogic.android.app.InlogicSimpleActivity;

/**
 * The start: runs the game under Robolectric (the host) on an 800x480 landscape display with its
 * own loop, and plays the steps of -Dplay: wait:MS, tap:X,Y, key:KEYCODE, shot:FILE.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Play
{
	@Test
	public void play() throws Exception
	{
		Host.giveMediaInfo();
		InlogicSimpleActivity pActivity = Robolectric.buildActivity(InlogicSimpleActivity.class).setup().get();
		for (String strStep : System.getProperty("play", "wait:3000 shot:start.png").trim().split("\\s+"))
		{
			String[] astrStep = strStep.split("[:,]");
			long lTime = SystemClock.uptimeMillis();
			switch (astrStep[0])
			{
				case "wait":
					for (long lEnd = System.currentTimeMillis() + Long.parseLong(astrStep[1]); System.currentTimeMillis() < lEnd; Thread.sleep(10))
					{
						shadowOf(Looper.getMainLooper()).idle();
					}
					break;
				case "tap":
					pActivity.dispatchTouchEvent(MotionEvent.obtain(lTime, lTime, MotionEvent.ACTION_DOWN, Integer.parseInt(astrStep[1]), Integer.parseInt(astrStep[2]), 0));
					Thread.sleep(100);
					pActivity.dispatchTouchEvent(MotionEvent.obtain(lTime, lTime, MotionEvent.ACTION_UP, Integer.parseInt(astrStep[1]), Integer.parseInt(astrStep[2]), 0));
					break;
				case "key":
					pActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, Integer.parseInt(astrStep[1])));
					Thread.sleep(100);
					pActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, Integer.parseInt(astrStep[1])));
					break;
				case "shot":
					Bitmap pBitmap = Host.screenshot(pActivity, 800, 480);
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
