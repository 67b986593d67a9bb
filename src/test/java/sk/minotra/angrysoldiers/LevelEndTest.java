package sk.minotra.angrysoldiers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import at.emini.physics2D.util.FXUtil;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import simple.core.Application;

/**
 * Level end (success, failure, replay, next level, the act's end) and the pause menu, played from
 * the activity on the level files with keys.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LevelEndTest
{
	static final int FIRE = KeyEvent.KEYCODE_DPAD_CENTER;
	static final int DOWN = KeyEvent.KEYCODE_DPAD_DOWN;
	static final int RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT;
	static final int LEFT_BUTTON = KeyEvent.KEYCODE_MENU;
	static final int RIGHT_BUTTON = KeyEvent.KEYCODE_BACK;

	Host pHost;
	ScreenGame pGame;

	/**
	 * A key, then the ticks a menu takes to close and open again.
	 */
	void press(int iKeyCode)
	{
		pHost.key(iKeyCode);
		pHost.tick(14);
	}

	/**
	 * From the start to playing a level of act 1: language, logo, splash, Play, act 1, the level,
	 * past its ready text. The levels before it get a star so it is open.
	 */
	void startLevel(int iLevel) throws Exception
	{
		MyApplication.pActiveScreen = null;
		MenuAnimation.iState = 0;
		pHost = new Host();
		for (int i = 0; i < Profile.MAX_ACT; i++)
		{
			Arrays.fill(Profile.aiLevelScores[i], 0);
			Arrays.fill(Profile.aisLevelStars[i], (short)0);
		}
		Arrays.fill(Profile.aisLevelStars[0], 0, iLevel - 1, (short)1);
		// The loop measures the real time of each update; the level end delay counts it down.
		Field pField = Application.class.getDeclaredField("lRealUpdateTicks");
		pField.setAccessible(true);
		pField.setLong(pHost.pApp, 33);
		pHost.tick(10);
		for (int i = 0; i < 5; i++)
			press(FIRE);
		for (int i = 0; i < (iLevel - 1) / 5; i++)
			pHost.key(DOWN);
		for (int i = 0; i < (iLevel - 1) % 5; i++)
			pHost.key(RIGHT);
		press(FIRE);
		pGame = MyApplication.pScrGame;
		assertEquals(pGame.MODE_READY, pGame.iMode);
		press(FIRE);
		assertEquals(pGame.MODE_GAME, pGame.iMode);
	}

	/**
	 * Holds fire for the charge, releases it, presses fire again for the special shot when asked
	 * (iSpecialAt ticks into the flight), and waits till the shot is done and the scene settles.
	 */
	void shoot(int iCharge, int iSpecialAt)
	{
		pHost.keyDown(FIRE);
		pHost.tick(iCharge);
		pHost.keyUp(FIRE);
		for (int i = 0; i < 400 && pGame.iMode == pGame.MODE_GAME && (i < 5 || pGame.pShot != null); i++)
		{
			if (i == iSpecialAt)
				pHost.key(FIRE);
			pHost.tick(1);
		}
		pHost.tick(40);
	}

	/**
	 * Plays on till the level ends.
	 */
	void playToEnd()
	{
		for (int i = 0; i < 150 && pGame.iMode == pGame.MODE_GAME; i++)
			pHost.tick(1);
	}

	/**
	 * Level 1 won with a flat shot: aim down to the limit, charge 41 ticks.
	 */
	void winLevel1()
	{
		pHost.keyDown(DOWN);
		pHost.tick(40);
		pHost.keyUp(DOWN);
		shoot(41, -1);
		playToEnd();
		assertEquals(pGame.MODE_SUCCESS, pGame.iMode);
	}

	@Test
	public void levelWon() throws Exception
	{
		startLevel(1);
		winLevel1();
		assertTrue(pGame.vectEnemies.isEmpty());
		int iScore = Profile.aiLevelScores[0][0];
		short sStars = Profile.aisLevelStars[0][0];
		assertTrue(iScore > 0);
		assertTrue(sStars >= 1 && sStars <= 3);
		Profile.aiLevelScores[0][0] = 0;
		Profile.aisLevelStars[0][0] = 0;
		Profile.load();
		assertEquals(iScore, Profile.aiLevelScores[0][0]);
		assertEquals(sStars, Profile.aisLevelStars[0][0]);

		// Right: the same level again, its enemy back.
		press(RIGHT_BUTTON);
		assertEquals(pGame.MODE_GAME, pGame.iMode);
		assertEquals(1, Resources.iActiveLevel);
		assertEquals(1, pGame.vectEnemies.size());

		// Left: level 2 with its ready text.
		winLevel1();
		press(LEFT_BUTTON);
		assertEquals(2, Resources.iActiveLevel);
		assertEquals(pGame.MODE_READY, pGame.iMode);
		assertEquals(Texts.getLevelText(1, 2), pGame.strLevelText);
		assertEquals(6, pGame.pEminiWorld.getBodyCount());
	}

	@Test
	public void levelLost() throws Exception
	{
		startLevel(1);
		// Five weak shots drop by the cannon.
		for (int i = 0; i < 5; i++)
		{
			pHost.key(FIRE);
			pHost.tick(45);
		}
		playToEnd();
		assertEquals(pGame.MODE_FAILURE, pGame.iMode);
		assertEquals(0, Profile.aisLevelStars[0][0]);

		// Left does nothing after a failure; right plays the level again with its shots.
		press(LEFT_BUTTON);
		assertEquals(pGame.MODE_FAILURE, pGame.iMode);
		press(RIGHT_BUTTON);
		pHost.tick(70);
		assertEquals(pGame.MODE_GAME, pGame.iMode);
		pHost.keyDown(FIRE);
		pHost.tick(20);
		pHost.keyUp(FIRE);
		assertNotNull(pGame.pShot);
	}

	@Test
	public void lastLevelBackToActSelect() throws Exception
	{
		startLevel(20);
		// Four shots at the starting angle; the fourth, a cluster, splits over the last enemy.
		shoot(33, -1);
		shoot(44, -1);
		shoot(38, -1);
		shoot(44, 64);
		playToEnd();
		assertEquals(pGame.MODE_SUCCESS, pGame.iMode);
		assertTrue(Profile.aisLevelStars[0][19] > 0);

		press(LEFT_BUTTON);
		pHost.tick(2);
		assertNull(MyApplication.pScrGame);
		ScreenMenu pMenu = (ScreenMenu)MyApplication.pActiveScreen;
		assertEquals(pMenu.MODE_SELECT_ACT, pMenu.iMode);
	}

	@Test
	public void pauseMenu() throws Exception
	{
		startLevel(1);
		// Right (BACK) pauses, right again resumes.
		press(RIGHT_BUTTON);
		assertEquals(pGame.MODE_PAUSE, pGame.iMode);
		press(RIGHT_BUTTON);
		assertEquals(pGame.MODE_GAME, pGame.iMode);

		// Restart: the cannon aimed up is back at its start.
		pHost.keyDown(KeyEvent.KEYCODE_DPAD_UP);
		pHost.tick(10);
		pHost.keyUp(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(-56, FXUtil.angleInDegrees2FX(pGame.pCanonBody.rotation2FX()));
		press(RIGHT_BUTTON);
		pHost.key(DOWN);
		press(FIRE);
		assertEquals(pGame.MODE_GAME, pGame.iMode);
		assertEquals(-45, FXUtil.angleInDegrees2FX(pGame.pCanonBody.rotation2FX()));

		// Instructions, back to the pause menu on its item.
		press(RIGHT_BUTTON);
		pHost.key(DOWN);
		pHost.key(DOWN);
		press(FIRE);
		assertEquals(pGame.MODE_INSTRUCTIONS, pGame.iMode);
		press(RIGHT_BUTTON);
		assertEquals(pGame.MODE_PAUSE, pGame.iMode);
		assertEquals(2, pGame.pMenuSystem.iSelectedMenuItem);

		// Options: fire turns the music off, left keeps it so.
		pHost.key(DOWN);
		press(FIRE);
		assertEquals(pGame.MODE_OPTIONS, pGame.iMode);
		assertTrue(Sounds.musicPlaying());
		press(FIRE);
		assertFalse(Sounds.musicPlaying());
		press(LEFT_BUTTON);
		assertEquals(pGame.MODE_PAUSE, pGame.iMode);
		assertFalse(Profile.bMusic);

		// Main menu: back to the level select of the act.
		pHost.key(DOWN);
		press(FIRE);
		assertNull(MyApplication.pScrGame);
		ScreenMenu pMenu = (ScreenMenu)MyApplication.pActiveScreen;
		assertEquals(pMenu.MODE_SELECT_LEVEL, pMenu.iMode);
	}
}
