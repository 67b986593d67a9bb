package sk.minotra.angrysoldiers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import simple.input.Key;
import simple.input.Keys;

/**
 * The rules the menus rest on: the wrapping selection, the steps of the control styles, activation,
 * the selection transition, and the star limits of the acts and levels.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuSystemTest
{
	int iActivated = -1;

	static Key key(int iValue, int iGameAction)
	{
		Key pKey = new Key();
		pKey.iValue = iValue;
		pKey.iGameAction = iGameAction;
		pKey.iAction = 1;
		return pKey;
	}

	/** A 5 x 4 grid of 10 x 10 items, as the level select lays them out. */
	MenuSystem grid()
	{
		MenuSystem pMenu = MenuSystem.getInstance();
		pMenu.reset();
		for (int i = 0; i < 20; i++)
			pMenu.addMenuItem(new CMenuItem("" + (i + 1), i % 5 * 10, i / 5 * 10, 10, 10));
		pMenu.setMenuItemActivator(iItem -> iActivated = iItem);
		return pMenu;
	}

	@Test
	public void selectionWrapsAndStepsByStyle()
	{
		MenuSystem pMenu = grid();
		pMenu.keyPressed(key(19, 1));
		assertEquals(19, pMenu.iSelectedMenuItem);
		pMenu.keyPressed(key(56, 0));
		assertEquals(0, pMenu.iSelectedMenuItem);
		pMenu.keyPressed(key(22, 5));
		assertEquals(0, pMenu.iSelectedMenuItem);

		// Style 16 (act select): up/down by the vertical step only
		pMenu.setMenuControlStyle(16);
		pMenu.iControStyleItemIncVertical = 5;
		pMenu.keyPressed(key(20, 6));
		assertEquals(5, pMenu.iSelectedMenuItem);
		pMenu.keyPressed(key(22, 5));
		assertEquals(5, pMenu.iSelectedMenuItem);

		// Style 20 (level select): a row up or down, wrapping, and left/right by one
		pMenu.setMenuControlStyle(20);
		pMenu.setSelectedItem(17);
		pMenu.keyPressed(key(20, 6));
		assertEquals(2, pMenu.iSelectedMenuItem);
		pMenu.keyPressed(key(101, 0));
		assertEquals(17, pMenu.iSelectedMenuItem);
		pMenu.setSelectedItem(19);
		pMenu.keyPressed(key(54, 0));
		assertEquals(0, pMenu.iSelectedMenuItem);
		pMenu.keyPressed(key(21, 2));
		assertEquals(19, pMenu.iSelectedMenuItem);
	}

	@Test
	public void activationAndTransition()
	{
		MenuSystem pMenu = grid();
		pMenu.setSelectedItem(3);
		assertEquals(0, pMenu.iMenuChangingSelectedItemOffset);
		pMenu.keyPressed(key(100, 0));
		assertEquals(3, iActivated);
		pMenu.selectNextItem();
		pMenu.keyPressed(key(Keys.KEY_FNLEFT, 0));
		assertEquals(4, iActivated);
		pMenu.pointerPressed(25, 35);
		assertEquals(17, iActivated);
		assertEquals(17, pMenu.iSelectedMenuItem);
		pMenu.pointerPressed(55, 5);
		assertEquals(17, iActivated);
		pMenu.bDisableItemTransition = true;
		pMenu.selectPrevItem();
		assertEquals(MenuSystem.CHANGING_SELECTED_ITEM_TICKS, pMenu.iMenuChangingSelectedItemOffset);
	}

	@Test
	public void actsAndLevelsOpenAtTheirStars()
	{
		ScreenMenu pMenu = new ScreenMenu();
		Profile.sTotalStars = 39;
		assertFalse(pMenu.levelsActLocked(0));
		assertTrue(pMenu.levelsActLocked(1));
		Profile.sTotalStars = 40;
		assertFalse(pMenu.levelsActLocked(1));
		Profile.sTotalStars = 99;
		assertTrue(pMenu.levelsActLocked(2));
		Profile.sTotalStars = 100;
		assertFalse(pMenu.levelsActLocked(2));

		Resources.iActiveAct = 2;
		Profile.aisLevelStars[1][3] = 1;
		assertFalse(pMenu.levelLocked(0));
		assertTrue(pMenu.levelLocked(3));
		assertFalse(pMenu.levelLocked(4));
		assertTrue(pMenu.levelLocked(5));
	}
}
