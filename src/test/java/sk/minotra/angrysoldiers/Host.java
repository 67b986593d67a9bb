package sk.minotra.angrysoldiers;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import inlogic.android.app.InlogicSimpleActivity;

/**
 * Does the host's part for the tests and the runner: builds the activity on the display of the
 * test's Config, ticks the game as its loop does, and dispatches keys and taps to the activity.
 */
public class Host
{
	public final ActivityController<InlogicSimpleActivity> pController;
	public final InlogicSimpleActivity pActivity;
	public final MyApplication pApp;

	/**
	 * Robolectric's MediaPlayer plays nothing without media info for its data source.
	 */
	public static void giveMediaInfo()
	{
		ShadowMediaPlayer.setMediaInfoProvider(pDataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/**
	 * Creates the activity only; the test ticks the game itself with tick().
	 */
	public Host()
	{
		giveMediaInfo();
		pController = Robolectric.buildActivity(InlogicSimpleActivity.class).create();
		pActivity = pController.get();
		pApp = MyApplication.getInstance();
	}

	/**
	 * One pass of the application's loop for each tick, each an update.
	 */
	public void tick(int iCount)
	{
		for (int i = 0; i < iCount; i++)
		{
			pApp.getDevice().update();
			pApp.update();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public void keyDown(int iKeyCode)
	{
		pActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, iKeyCode));
		tick(1);
	}

	public void keyUp(int iKeyCode)
	{
		pActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, iKeyCode));
		tick(1);
	}

	/**
	 * Presses and releases a key, a tick after each.
	 */
	public void key(int iKeyCode)
	{
		keyDown(iKeyCode);
		keyUp(iKeyCode);
	}

	public void touch(int iAction, int iX, int iY)
	{
		long lTime = SystemClock.uptimeMillis();
		pActivity.dispatchTouchEvent(MotionEvent.obtain(lTime, lTime, iAction, iX, iY, 0));
		tick(1);
	}

	/**
	 * A tap at window pixels: down, then up.
	 */
	public void tap(int iX, int iY)
	{
		touch(MotionEvent.ACTION_DOWN, iX, iY);
		touch(MotionEvent.ACTION_UP, iX, iY);
	}

	/**
	 * What the game's view shows, laid out at the given window size.
	 */
	public static Bitmap screenshot(InlogicSimpleActivity pActivity, int iWidth, int iHeight)
	{
		View pView = ((ViewGroup) pActivity.findViewById(android.R.id.content)).getChildAt(0);
		pView.measure(View.MeasureSpec.makeMeasureSpec(iWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(iHeight, View.MeasureSpec.EXACTLY));
		pView.layout(0, 0, iWidth, iHeight);
		Bitmap pBitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
		pView.draw(new Canvas(pBitmap));
		return pBitmap;
	}
}
