package sk.minotra.angrysoldiers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start on a landscape and on the default portrait display, and the host's change of the
 * window's size.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	static final String LANDSCAPE = "w800dp-h480dp-land-mdpi";
	/** Set when the program calls System.exit while a start runs. */
	static boolean bExited;

	@Before
	public void reset()
	{
		MyApplication.pActiveScreen = null;
		MenuAnimation.iState = 0;
		Texts.iLanguage = 0;
		bExited = false;
	}

	/**
	 * Builds the activity and ticks until the language menu is open, with System.exit trapped
	 * (the game catches what the trap throws, so bExited tells).
	 */
	static Host start()
	{
		SecurityManager pOld = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkExit(int iStatus)
			{
				bExited = true;
				throw new SecurityException("exit " + iStatus);
			}

			@Override
			public void checkPermission(Permission pPermission)
			{
			}
		});
		try
		{
			Host pHost = new Host();
			pHost.tick(10);
			return pHost;
		}
		finally
		{
			System.setSecurityManager(pOld);
		}
	}

	@Test
	@Config(qualifiers = LANDSCAPE)
	public void startsOnLandscape()
	{
		Host pHost = start();
		assertFalse(bExited);
		assertTrue(MyApplication.pActiveScreen == MyApplication.pScrSplash);
		assertEquals(2, MyApplication.pScrSplash.iMode);
		assertEquals(6, MenuSystem.getInstance().iMenuItemsCount);
		assertEquals(0, pHost.pApp.getDevice().getScreen().getOrientation());
		assertEquals(800, Resources.iScreenW);
		assertEquals(480, Resources.iScreenH);
	}

	/**
	 * Robolectric's default display is portrait: the game turns to orientation 1 at 400x240, and a
	 * tap at the window's top left is the turned frame's bottom left, the confirm button.
	 */
	@Test
	public void startsOnPortrait()
	{
		Host pHost = start();
		assertFalse(bExited);
		assertEquals(2, MyApplication.pScrSplash.iMode);
		assertEquals(1, pHost.pApp.getDevice().getScreen().getOrientation());
		assertEquals(400, Resources.iScreenW);
		assertEquals(240, Resources.iScreenH);
		pHost.key(KeyEvent.KEYCODE_DPAD_DOWN);
		pHost.tap(4, 4);
		assertEquals(1, Texts.iLanguage);
	}

	/**
	 * The host's configuration change to a 1024x600 window: the same activity and game go on, and
	 * the view laid out at the new size fires sizeChanged: the sizes and the menu are worked out
	 * again.
	 */
	@Test
	@Config(qualifiers = LANDSCAPE)
	public void sizeChangeRedoesLayout()
	{
		Host pHost = start();
		Host.screenshot(pHost.pActivity, 800, 480);
		int iItemW = MenuSystem.getInstance().getItem(0).getWidth();
		assertEquals((800 - iItemW) / 2, MenuSystem.getInstance().getItem(0).getLeft());
		RuntimeEnvironment.setQualifiers("+w1024dp-h600dp");
		pHost.pController.configurationChange();
		assertSame(pHost.pActivity, pHost.pController.get());
		assertSame(pHost.pApp, MyApplication.getInstance());
		Host.screenshot(pHost.pActivity, 1024, 600);
		pHost.tick(2);
		assertEquals(1024, Resources.iScreenW);
		assertEquals(600, Resources.iScreenH);
		assertEquals((1024 - iItemW) / 2, MenuSystem.getInstance().getItem(0).getLeft());
	}
}
