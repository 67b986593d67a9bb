/*
 * Drives the game from a Host-built activity through its menu flow, using key codes and window
 * taps on 800x480. It covers the language choice, logo and splash, each main menu item and its
 * screen, quitting, the act and level selects that open by stars, and a profile saved and then
 * loaded by a new Host. Before each test, resetStatics puts the screen, animation, active act and
 * level, and profile statics back to start values, since statics outlive a single test in the JVM.
 * The until helper ticks until a condition holds and fails after a tick limit; key and tap then
 * wait for the menu animation to finish.
 */
package sk.minotra.angrysoldiers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The language menu, logo and splash, the main menu and its screens, the act and level select and
 * the kept progress, each driven from the activity by keys and taps. In step order, so that step 2
 * opens the first main menu of the JVM (the music's players are new then).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuTest
{
	static final int UP = KeyEvent.KEYCODE_DPAD_UP;
	static final int DOWN = KeyEvent.KEYCODE_DPAD_DOWN;
	static final int LEFT = KeyEvent.KEYCODE_DPAD_LEFT;
	static final int FIRE = KeyEvent.KEYCODE_DPAD_CENTER;
	/**
	 * MENU stands for the left soft button and BACK for the right one.
	 */
	static final int SOFT_LEFT = KeyEvent.KEYCODE_MENU;
	static final int BACK = KeyEvent.KEYCODE_BACK;

	/** Taps on 800x480: the menus' arrows, the centre item, the soft buttons. */
	static final int ARROW_X = 400, ARROW_UP_Y = 96, ARROW_DOWN_Y = 384, CENTRE_Y = 240, BUTTON_Y = 450, LEFT_X = 30, RIGHT_X = 770;

	/**
	 * Built by start, or by a test itself when it must set the profile before the menus appear.
	 */
	Host pHost;

	/**
	 * A fresh start in the same JVM: the game's statics as the program has them at its start.
	 */
	@Before
	public void resetStatics()
	{
		pHost = null;
		MyApplication.pActiveScreen = null;
		MyApplication.pScrMenu = null;
		MyApplication.bTouchScreen = false;
		// 0 is MenuAnimation's idle state; a test that ended mid-animation would otherwise leave
		// the next one waiting.
		MenuAnimation.iState = 0;
		Resources.iActiveAct = 1;
		Resources.iActiveLevel = 1;
		clearProfile();
	}

	static void clearProfile()
	{
		// Zeros every act and level score and star, and both star totals, giving a profile never
		// played.
		for (int i = 0; i < Profile.MAX_ACT; i++)
		{
			Profile.aiActScores[i] = 0;
			Profile.aisActStars[i] = 0;
			for (int j = 0; j < Profile.MAX_LEV; j++)
			{
				Profile.aiLevelScores[i][j] = 0;
				Profile.aisLevelStars[i][j] = 0;
			}
		}
		Profile.sTotalStars = 0;
		Profile.sPrevTotalStars = 0;
	}

	void until(BooleanSupplier pDone, int iMaxTicks)
	{
		// Checks the condition before each tick, so one already true costs no tick; with a limit
		// of 20 it ticks at most 20 times.
		for (int i = 0; i < iMaxTicks && !pDone.getAsBoolean(); i++)
			pHost.tick(1);
		assertTrue("not reached in " + iMaxTicks + " ticks", pDone.getAsBoolean());
	}

	/** Ticks until the menu's opening or closing animation is over. */
	void idle()
	{
		pHost.tick(1);
		until(() -> MenuAnimation.iState == 0, 20);
	}

	/** Creates the activity unless the test did, and ticks to the language menu. */
	ScreenSplash start()
	{
		if (pHost == null)
			pHost = new Host();
		// Waits up to 10 ticks for ScreenSplash in its mode 2, then for that menu's opening
		// animation to finish.
		until(() -> MyApplication.pActiveScreen instanceof ScreenSplash && ((ScreenSplash) MyApplication.pActiveScreen).iMode == 2, 10);
		idle();
		return (ScreenSplash) MyApplication.pActiveScreen;
	}

	/** Picks English and skips the logo with fire and the splash with a tap. */
	ScreenMenu toMenu()
	{
		ScreenSplash pSplash = start();
		pHost.key(FIRE);
		until(() -> pSplash.iMode == pSplash.MODE_LOGO, 20);
		// Fire skips the logo, and the tap then skips the splash.
		pHost.key(FIRE);
		pHost.tap(400, 240);
		until(() -> MyApplication.pActiveScreen instanceof ScreenMenu, 5);
		ScreenMenu pMenu = (ScreenMenu) MyApplication.pActiveScreen;
		until(() -> pMenu.iMode == pMenu.MODE_MENU && MenuAnimation.iState == 0, 20);
		return pMenu;
	}

	void key(int iKeyCode)
	{
		pHost.key(iKeyCode);
		idle();
	}

	void tap(int iX, int iY)
	{
		pHost.tap(iX, iY);
		idle();
	}

	static int selected()
	{
		// MenuSystem is one shared instance, so this reads the selection of whichever menu is
		// shown.
		return MenuSystem.getInstance().iSelectedMenuItem;
	}

	@Test
	public void step01LanguagePickedByKeysArrowsAndTaps()
	{
		start();
		// Three down, one up, two arrow taps down and one up make a net three steps down from the
		// start selection, landing on French.
		pHost.key(DOWN);
		pHost.key(DOWN);
		pHost.key(DOWN);
		pHost.key(UP);
		pHost.tap(ARROW_X, ARROW_DOWN_Y);
		pHost.tap(ARROW_X, ARROW_DOWN_Y);
		pHost.tap(ARROW_X, ARROW_UP_Y);
		assertEquals(Texts.LANG_FRANCAIS, selected());
		pHost.key(FIRE);
		assertEquals(Texts.LANG_FRANCAIS, Texts.iLanguage);
		assertTrue(Texts.getInstructions().startsWith("APPUYEZ"));

		// The left button (key and tap) and a tap on the centre item pick the selection too
		resetStatics();
		start();
		pHost.key(UP);
		// One step up from the start is Portuguese, picked here with the left soft key.
		pHost.key(SOFT_LEFT);
		assertEquals(Texts.LANG_PORTUGUES, Texts.iLanguage);
		resetStatics();
		start();
		pHost.key(DOWN);
		pHost.tap(LEFT_X, BUTTON_Y);
		assertEquals(Texts.LANG_DEUTSCH, Texts.iLanguage);
		resetStatics();
		start();
		pHost.tap(ARROW_X, ARROW_UP_Y);
		// A tap on the centre item activates the current selection.
		pHost.tap(ARROW_X, CENTRE_Y);
		assertEquals(Texts.LANG_PORTUGUES, Texts.iLanguage);
		assertTrue(Texts.getInstructions().startsWith("TOQUE"));
	}

	@Test
	public void step02LogoThenSplashThenMenuWithMusic()
	{
		ScreenSplash pSplash = start();
		pHost.key(FIRE);
		until(() -> pSplash.iMode == pSplash.MODE_LOGO, 20);
		// The logo holds for at least 80 ticks and gives way to the splash within 15 more; the
		// splash then does the same before the menu.
		pHost.tick(80);
		assertEquals(pSplash.MODE_LOGO, pSplash.iMode);
		until(() -> pSplash.iMode == pSplash.MODE_SPLASH, 15);
		pHost.tick(80);
		assertEquals(pSplash.MODE_SPLASH, pSplash.iMode);
		until(() -> MyApplication.pActiveScreen instanceof ScreenMenu, 15);
		ScreenMenu pMenu = (ScreenMenu) MyApplication.pActiveScreen;
		idle();
		assertEquals(pMenu.MODE_MENU, pMenu.iMode);
		assertTrue(Sounds.musicPlaying());
	}

	/** Whether the sound pool played the effect since it was last cleared. */
	static boolean played(ShadowSoundPool pSounds, String strName) throws Exception
	{
		// Reads the shadow's list of playbacks by reflection and matches each sound id against the
		// id Sounds keeps for the name.
		Field pPlayed = ShadowSoundPool.class.getDeclaredField("playedSounds");
		pPlayed.setAccessible(true);
		for (ShadowSoundPool.Playback pPlayback : (List<ShadowSoundPool.Playback>) pPlayed.get(pSounds))
			if (pPlayback.soundId == Sounds.mapSfxPlayers.get(strName))
				return true;
		return false;
	}

	@Test
	public void step03MainMenuReachesEachItem() throws Exception
	{
		ScreenMenu pMenu = toMenu();
		// The host's native loader gives every effect the id 0: number them to tell them apart
		Sounds.mapSfxPlayers.replaceAll((strName, pID) -> strName.hashCode());
		ShadowSoundPool pSounds = Shadow.extract(Sounds.pSoundPool);
		// Cleared so that only sounds played from here on count.
		pSounds.clearPlayed();
		key(FIRE);
		assertEquals(pMenu.MODE_SELECT_ACT, pMenu.iMode);
		// Opening the act select starts a menu animation, which plays menuOpen.ogg.
		assertTrue(played(pSounds, "menuOpen.ogg"));
		key(BACK);
		key(DOWN);
		// Down changes the selected index, so setSelectedItem plays the click.
		assertTrue(played(pSounds, "menuClick.ogg"));
		key(SOFT_LEFT);
		assertEquals(pMenu.MODE_INSTRUCTIONS, pMenu.iMode);
		key(BACK);
		assertEquals(pMenu.MI_INSTRUCTIONS, selected());
		tap(ARROW_X, ARROW_DOWN_Y);
		tap(ARROW_X, CENTRE_Y);
		assertEquals(pMenu.MODE_OPTIONS, pMenu.iMode);
		key(BACK);
		// From Options, two down and one up land one item further, on About, which the left button
		// then activates.
		key(DOWN);
		key(DOWN);
		tap(ARROW_X, ARROW_UP_Y);
		tap(LEFT_X, BUTTON_Y);
		assertEquals(pMenu.MODE_ABOUT, pMenu.iMode);
		key(BACK);
		key(DOWN);
		key(FIRE);
		assertEquals(pMenu.MODE_QUIT, pMenu.iMode);
		key(BACK);
		assertEquals(pMenu.MODE_MENU, pMenu.iMode);
		// Up from the selection left after quit gives Quit and down then gives Play, so Quit sits
		// just before Play in the wrapping order.
		key(UP);
		assertEquals(pMenu.MI_QUIT, selected());
		key(DOWN);
		assertEquals(pMenu.MI_PLAY, selected());
		// BACK on the main menu opens the quit mode.
		key(BACK);
		assertEquals(pMenu.MODE_QUIT, pMenu.iMode);
	}

	@Test
	public void step04InstructionsScrollAndReturn()
	{
		ScreenMenu pMenu = toMenu();
		tap(ARROW_X, ARROW_DOWN_Y);
		tap(ARROW_X, CENTRE_Y);
		assertEquals(pMenu.MODE_INSTRUCTIONS, pMenu.iMode);
		assertEquals(0, Resources.iInstrOffsetY);
		// The text's table fills the screen: its arrows stand near the top and the bottom edge
		key(DOWN);
		int iOffset = Resources.iInstrOffsetY;
		// Down scrolls by making the offset negative; the tap at y 440 hits the bottom arrow and
		// scrolls further.
		assertTrue(iOffset < 0);
		tap(ARROW_X, 440);
		assertTrue(Resources.iInstrOffsetY < iOffset);
		iOffset = Resources.iInstrOffsetY;
		key(UP);
		assertTrue(Resources.iInstrOffsetY > iOffset);
		tap(ARROW_X, 30);
		// After two steps down and one up, one step up through the top arrow gives 0 again.
		assertEquals(0, Resources.iInstrOffsetY);
		key(BACK);
		assertEquals(pMenu.MODE_MENU, pMenu.iMode);
		assertEquals(pMenu.MI_INSTRUCTIONS, selected());
	}

	@Test
	public void step05OptionsToggleMusicSaveAndDrop()
	{
		ScreenMenu pMenu = toMenu();
		key(DOWN);
		key(DOWN);
		key(FIRE);
		assertEquals(pMenu.MODE_OPTIONS, pMenu.iMode);
		// Fire on the music option turns off both the profile flag and the playing music.
		key(FIRE);
		assertFalse(Profile.bMusic);
		assertFalse(Sounds.musicPlaying());
		key(SOFT_LEFT);
		assertEquals(pMenu.MODE_MENU, pMenu.iMode);
		// Fire on the still-selected Options item reopens it, and the centre tap turns music back
		// on.
		key(FIRE);
		tap(ARROW_X, CENTRE_Y);
		assertTrue(Sounds.musicPlaying());
		// The right button leaves without keeping the change, so the saved off state returns and
		// the music stops.
		tap(RIGHT_X, BUTTON_Y);
		assertEquals(pMenu.MODE_MENU, pMenu.iMode);
		assertFalse(Profile.bMusic);
		assertFalse(Sounds.musicPlaying());
	}

	@Test
	public void step06AboutAndBack()
	{
		ScreenMenu pMenu = toMenu();
		// Two steps up from Play pass Quit and land on About.
		key(UP);
		key(UP);
		key(FIRE);
		assertEquals(pMenu.MODE_ABOUT, pMenu.iMode);
		assertTrue(Resources.vecMultipleLines.contains("V 1.0.1"));
		tap(RIGHT_X, BUTTON_Y);
		assertEquals(pMenu.MODE_MENU, pMenu.iMode);
		assertEquals(pMenu.MI_ABOUT, selected());
	}

	/**
	 * A SecurityException subclass, so checkExit can throw it to stop System.exit and carry the
	 * exit status out.
	 */
	static class ExitTrap extends SecurityException
	{
		final int iStatus;

		ExitTrap(int iStatus)
		{
			this.iStatus = iStatus;
		}
	}

	@Test
	public void step07QuitRightReturnsLeftEnds()
	{
		ScreenMenu pMenu = toMenu();
		// BACK goes from the main menu to quit, back to the main menu, then to quit again.
		key(BACK);
		assertEquals(pMenu.MODE_QUIT, pMenu.iMode);
		key(BACK);
		assertEquals(pMenu.MODE_MENU, pMenu.iMode);
		key(BACK);
		SecurityManager pOld = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager()
		{
			// Allows every permission, so only the exit is intercepted.
			@Override
			public void checkPermission(Permission pPermission)
			{
			}

			@Override
			public void checkExit(int iStatus)
			{
				throw new ExitTrap(iStatus);
			}
		});
		try
		{
			// Left on the quit screen calls System.exit(0); the trap's exception ends this call,
			// so fail runs only if no exit happens.
			pHost.key(SOFT_LEFT);
			fail("no exit");
		}
		catch (ExitTrap pExit)
		{
			assertEquals(0, pExit.iStatus);
		}
		finally
		{
			// Restored even if the assert fails, so later tests can exit normally again.
			System.setSecurityManager(pOld);
		}
		// The music is stopped before the exit.
		assertFalse(Sounds.musicPlaying());
	}

	/** Pixels that differ between two screenshots inside a menu item. */
	static int changed(Bitmap pA, Bitmap pB, CMenuItem pItem)
	{
		int iCount = 0;
		// Rows from top to bottom and columns from left to left + width, each end exclusive.
		for (int y = pItem.getTop(); y < pItem.getBottom(); y++)
			for (int x = pItem.getLeft(); x < pItem.getLeft() + pItem.getWidth(); x++)
				if (pA.getPixel(x, y) != pB.getPixel(x, y))
					iCount++;
		return iCount;
	}

	/** The screen painted at the given loop count (the blinking follows it). */
	Bitmap shotAt(long lUpdateCounter) throws Exception
	{
		Field pCounter = simple.core.Application.class.getDeclaredField("lUpdateCounter");
		pCounter.setAccessible(true);
		// The field is static, hence the null target.
		pCounter.setLong(null, lUpdateCounter);
		pHost.tick(1);
		return Host.screenshot(pHost.pActivity, 800, 480);
	}

	@Test
	public void step08ActsLockedByStarsAndNewlyUnlockedBlinks() throws Exception
	{
		pHost = new Host();
		// Act 2 opens at 40 stars and act 3 at 100, so only act 2 opened between the old total of
		// 30 and the new 45.
		Profile.sTotalStars = 45;
		Profile.sPrevTotalStars = 30;
		ScreenMenu pMenu = toMenu();
		// Reaching the main menu takes the new total as the one already seen.
		assertEquals(45, Profile.sPrevTotalStars);
		key(FIRE);
		assertEquals(pMenu.MODE_SELECT_ACT, pMenu.iMode);
		assertEquals(3, MenuSystem.getInstance().iMenuItemsCount);
		// Loop counts 0 and 3 give two blink phases; only act 2's item differs between them, while
		// acts 1 and 3 stay the same.
		Bitmap pOn = shotAt(0);
		Bitmap pOff = shotAt(3);
		assertEquals(0, changed(pOn, pOff, MenuSystem.getInstance().getItem(0)));
		assertTrue(changed(pOn, pOff, MenuSystem.getInstance().getItem(1)) > 0);
		assertEquals(0, changed(pOn, pOff, MenuSystem.getInstance().getItem(2)));
		key(DOWN);
		key(FIRE);
		assertEquals(pMenu.MODE_SELECT_LEVEL, pMenu.iMode);
		assertEquals(2, Resources.iActiveAct);
		// Back in the act select, down moves to act 3, which is locked: fire stays put and the
		// active act stays 2.
		key(BACK);
		key(DOWN);
		key(FIRE);
		assertEquals(pMenu.MODE_SELECT_ACT, pMenu.iMode);
		assertEquals(2, Resources.iActiveAct);
	}

	@Test
	public void step09LevelOpensOnceThePreviousHasAStar()
	{
		pHost = new Host();
		// Level 1 has a star, so level 2 is open while level 3 stays locked.
		Profile.aisLevelStars[0][0] = 1;
		ScreenMenu pMenu = toMenu();
		key(FIRE);
		key(FIRE);
		assertEquals(pMenu.MODE_SELECT_LEVEL, pMenu.iMode);
		assertEquals(20, MenuSystem.getInstance().iMenuItemsCount);
		CMenuItem pLevel3 = MenuSystem.getInstance().getItem(2);
		// The tap lands 10 pixels inside level 3's item; it selects the item, but the locked level
		// does not start.
		tap(pLevel3.getLeft() + 10, pLevel3.getTop() + 10);
		assertEquals(2, selected());
		assertEquals(pMenu.MODE_SELECT_LEVEL, pMenu.iMode);
		// Left moves to index 1, which starts as level 2 because levels count from 1.
		pHost.key(LEFT);
		pHost.key(FIRE);
		assertTrue(MyApplication.pActiveScreen instanceof ScreenGame);
		assertEquals(2, Resources.iActiveLevel);
	}

	@Test
	public void step10ProgressKeptOnNextStart()
	{
		pHost = new Host();
		for (int i = 0; i < Profile.MAX_ACT; i++)
			for (int j = 0; j < Profile.MAX_LEV; j++)
			{
				// A distinct score for each level, e.g. act 2 level 3 (i 1, j 2) gets 10201; the
				// star counts cycle 0 to 3.
				Profile.aiLevelScores[i][j] = i * 10000 + j * 100 + 1;
				Profile.aisLevelStars[i][j] = (short) ((i + j) % 4);
			}
		// Derives act scores and the star total from the levels before saving.
		Profile.recalcStageScores();
		Profile.sPrevTotalStars = 100;
		Profile.save();
		short sTotal = Profile.sTotalStars;
		int iAct2Score = Profile.aiActScores[1];
		// Cleared so the checks below can pass only if the new Host loads the saved profile.
		clearProfile();

		pHost = new Host();
		for (int i = 0; i < Profile.MAX_ACT; i++)
			for (int j = 0; j < Profile.MAX_LEV; j++)
			{
				assertEquals(i * 10000 + j * 100 + 1, Profile.aiLevelScores[i][j]);
				assertEquals((i + j) % 4, Profile.aisLevelStars[i][j]);
			}
		assertEquals(iAct2Score, Profile.aiActScores[1]);
		assertEquals(sTotal, Profile.sTotalStars);
		assertEquals(100, Profile.sPrevTotalStars);
	}
}
