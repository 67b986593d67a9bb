package sk.minotra.angrysoldiers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import simple.core.Application;

/**
 * Leaving and coming back with the application's own loop thread running: its own class, as the
 * loop thread runs on until the JVM ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PauseTest
{
	/**
	 * Waits until the loop thread has run this many more updates.
	 */
	static void waitUpdates(int iCount) throws InterruptedException
	{
		long lEnd = Application.getUpdateCounter() + iCount;
		for (long lLimit = System.currentTimeMillis() + 20000; Application.getUpdateCounter() < lEnd; Thread.sleep(5))
		{
			if (System.currentTimeMillis() > lLimit)
				fail("the loop stopped");
		}
	}

	/**
	 * A key pressed and released on the activity, then the updates a menu takes to close and open.
	 */
	static void press(Host pHost, int iKeyCode) throws InterruptedException
	{
		pHost.pActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, iKeyCode));
		pHost.pActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, iKeyCode));
		waitUpdates(15);
	}

	static boolean keepsScreenOn(Host pHost)
	{
		return (pHost.pActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	@Test
	public void pauseAndResume() throws Exception
	{
		Host pHost = new Host();
		pHost.tick(10);
		for (int i = 0; i < 3; i++)
		{
			pHost.key(KeyEvent.KEYCODE_DPAD_CENTER);
			pHost.tick(8);
		}
		pHost.tick(8);
		assertEquals(2, ((ScreenMenu) MyApplication.pActiveScreen).iMode);
		assertTrue(Sounds.musicPlaying());
		// With the players keeping a device's states, music starts again while it plays and
		// after Sounds itself paused it
		Field pPlayers = Sounds.class.getDeclaredField("apPlayers");
		pPlayers.setAccessible(true);
		for (MediaPlayer pPlayer : (MediaPlayer[]) pPlayers.get(null))
			shadowOf(pPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		Sounds.playMenuMusic();
		assertTrue(Sounds.musicPlaying());
		Sounds.pauseAll();
		assertFalse(Sounds.musicPlaying());
		Sounds.playMenuMusic();
		assertTrue(Sounds.musicPlaying());

		// The first resume starts the loop thread at the set rate
		pHost.pController.start().resume().visible();
		assertTrue(keepsScreenOn(pHost));
		waitUpdates(2);
		pHost.pApp.setUpdatesPerSecond(10);
		waitUpdates(1);
		long lFirst = Application.getUpdateCounter();
		Thread.sleep(1000);
		long lCount = Application.getUpdateCounter() - lFirst;
		assertTrue("updates in 1 s: " + lCount, lCount >= 3 && lCount <= 12);
		pHost.pApp.setUpdatesPerSecond(30);

		// Paused: no music, the screen may go off, the game runs on but is not repainted
		pHost.pController.pause();
		assertFalse(Sounds.musicPlaying());
		assertFalse(keepsScreenOn(pHost));
		waitUpdates(3);
		Bitmap pShot = Host.screenshot(pHost.pActivity, 800, 480);
		press(pHost, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(1, MenuSystem.getInstance().iSelectedMenuItem);
		assertTrue(pShot.sameAs(Host.screenshot(pHost.pActivity, 800, 480)));

		// Back (time passes first: the stopped music is prepared again): music again, screen
		// kept on, the new selection shows
		shadowOf(Looper.getMainLooper()).idle();
		pHost.pController.resume();
		assertTrue(Sounds.musicPlaying());
		assertTrue(keepsScreenOn(pHost));
		waitUpdates(3);
		assertFalse(pShot.sameAs(Host.screenshot(pHost.pActivity, 800, 480)));

		// Leaving during play (level 1 from the menu): back in the game's pause menu
		for (int iKeyCode : new int[] { KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_CENTER })
			press(pHost, iKeyCode);
		ScreenGame pGame = MyApplication.pScrGame;
		assertEquals(pGame.MODE_GAME, pGame.iMode);
		pHost.pController.pause();
		pHost.pController.resume();
		waitUpdates(3);
		assertEquals(pGame.MODE_PAUSE, pGame.iMode);
	}
}
