/*
 * Runs the game's menu screen as a state machine keyed on iMode: loading, main menu, options,
 * about, instructions, act selection, level selection and quit confirmation. An action leaves a
 * page by storing the target page in iNextMode and calling MenuAnimation.closeMenu(this);
 * onMenuClosed then copies iNextMode into iMode and calls the matching prepare method. Each
 * prepare method resets the shared MenuSystem, lays out its items and starts the opening
 * animation. update drives loading, instruction scrolling and the animation, while paintScreen
 * paints the background and lets MenuSystem call back renderMenuItem for each item. Key and touch
 * input are routed by mode, and all pages share static state in Resources and Profile.
 */
package sk.minotra.angrysoldiers;

import simple.debug.DebugOutput;
import simple.input.Key;
import simple.input.Keys;
import simple.scene.Sprite;
import simple.video.Graphics;

/**
 * One object fills four roles, all reading the same iMode: screen, activator that MenuSystem calls
 * when an item is chosen, renderer it calls per item, and listener passed to MenuAnimation.
 */
public class ScreenMenu implements IScreen , IMenuItemActivator , IMenuItemRenderer , IMenuAnimationListener
{
	//////////////////////////////////////////////////////////
	// Static members
	//////////////////////////////////////////////////////////
	public static boolean bFirstTime = true;
	
	//////////////////////////////////////////////////////////
	// Members
	//////////////////////////////////////////////////////////
	int MI_ABOUT;
	/**
	 * The MI_ fields hold main menu item indices, assigned 0 to 4 in insertion order by
	 * prepareMainMenuItems; activation and selection restore compare against them, so they are
	 * valid only after that method has run.
	 */
	int MI_INSTRUCTIONS;
	int MI_OPTIONS;
	int MI_PLAY;
	int MI_QUIT;
	/**
	 * Pixel height of the wrapped About or Quit text, measured after prepareMultiLineText;
	 * renderAboutMenuItem grows the table to fit it.
	 */
	int iInstrH;
	int iModeState;
	int iModeStateOffsetActual;
	int iModeStateOffsetDest;
	int iModeStateOffsetInc;
	int iNavigationArrowLeftPosX;
	int iNavigationArrowLeftPosY;
	int iNavigationArrowLeftSize;
	int iNavigationArrowRightPosX;
	int iNavigationArrowRightPosY;
	int iNavigationArrowRightSize;
	/**
	 * Page to switch to when the close animation ends; it must be set before every closeMenu call
	 * because onMenuClosed reads it blindly.
	 */
	int iNextMode;
	/**
	 * Set to 3000 when an act is newly unlocked; renderSelectActMenuItem subtracts 33 each time it
	 * draws the locked overlay, so the overlay blinks for about 3000 / 33 ≈ 91 renders.
	 */
	int iUnlockBlinkingDelay;
	String strExternalURL;
	
	//////////////////////////////////////////////////////////
	// Modes
	//////////////////////////////////////////////////////////
	final int MODE_VOID = 0;
	/**
	 * Values of iMode; update, paintScreen, renderMenuItem, keyPressed, pointerPressed,
	 * onMenuItemActivated and sizeChanged all switch on them.
	 */
	final int MODE_LOADINGRES = 1;
	final int MODE_MENU = 2;
	final int MODE_OPTIONS = 3;
	final int MODE_ABOUT = 4;
	final int MODE_INSTRUCTIONS = 5;
	final int MODE_CONFIRMATION = 6;
	final int MODE_SELECT_ACT = 7;
	final int MODE_SELECT_LEVEL = 8;
	final int MODE_QUIT = 9;
	
	/**
	 * Compared with iMenuItem % 2, so even options items toggle music and odd ones vibrations.
	 */
	final int MI_MUSIC = 0;
	final int MI_VIBRATIONS = 1;
	
	int iSelectedMenuItem = 0;
	
	MenuSystem pMenuSystem = null;
	MyApplication pMyApplication = null;
	
	int iTotalInstructionsPages = 4;
	
	//////////////////////////////////////////////////////////
	// Menu animation modes
	//////////////////////////////////////////////////////////
	final int MSTATE_IDLE = 0;
	/**
	 * Mirror MenuAnimation.iState; input is only accepted, and the table only drawn at full
	 * height, while that state is MSTATE_IDLE.
	 */
	final int MSTATE_OPENING = 1;
	final int MSTATE_CLOSING = 2;
	int iSelectSetMenuHeight = 0;
	/**
	 * Pixel height of the level grid computed in prepareSelectLevelMenuItems;
	 * renderSelectLevelMenuItem sizes the table from it.
	 */
	int iSelectLevelsMenuHeight = 0;
	/**
	 * Whether the instructions page was laid out while a touch screen was reported; pointerPressed
	 * rebuilds the page when this no longer matches.
	 */
	private boolean bTouchInstructions = false;
	
	/**
	 * Read once, in updateModeLoadingRes, to pick the first page: act selection after a finished
	 * act, level selection after any other game, otherwise the main menu.
	 */
	public boolean bBackFromGame;
	public boolean bFinishedAct;
	
	int iMode;
	
	/**
	 * Only records the application and enters MODE_LOADINGRES; resources and pMenuSystem are set
	 * up by the first update call, and paintScreen draws nothing until then.
	 */
	public ScreenMenu()
	{
		DebugOutput.traceIn( 0 , "ScreenMenu" , "ScreenMenu()" );
		
		// Obtain the application
		pMyApplication = MyApplication.getInstance();
		calculateResolutionVars();
		bBackFromGame = false;
		bFinishedAct = false;
		iMode = MODE_LOADINGRES;
		
		DebugOutput.traceOut( 0 , "ScreenMenu" , "ScreenMenu()" );
	}

	void calculateResolutionVars()
	{
	}

	/**
	 * Listener callback run once a close animation has ended; it commits iNextMode and builds the
	 * next page, whose prepare method opens it again.
	 */
	public void onMenuClosed()
	{
		int iPrevMode = iMode;
		iMode = iNextMode;
		
		switch( iMode )
		{
			case MODE_MENU:
				prepareMainMenuItems();
				
				// The prepare call above must run first because it reassigns the MI_ indices used
				// here. Coming back from Options, About or Instructions re-highlights the entry
				// that was left, for example Options after leaving the options page.
				switch ( iPrevMode )
				{
					case MODE_OPTIONS:
						pMenuSystem.setSelectedItem(  MI_OPTIONS );
							break;
					
					case MODE_ABOUT:
						pMenuSystem.setSelectedItem(  MI_ABOUT );
							break;
					
					case MODE_INSTRUCTIONS:
						pMenuSystem.setSelectedItem(  MI_INSTRUCTIONS );
							break;
					
					default:
							break;
				}
					break;
				
			case MODE_OPTIONS:
				prepareOptionsMenuItems();
					break;
				
			case MODE_ABOUT:
				prepareAboutMenuItems();
					break;
					
			case MODE_INSTRUCTIONS:
				prepareInstructions();
					break;
					
			case MODE_SELECT_ACT:
				prepareSelectSetMenuItems();
					break;
					
			case MODE_SELECT_LEVEL:
				prepareSelectLevelMenuItems();
					break;
			
			case MODE_QUIT:
				prepareQuitMenuItems();
					break;
			
			default:
					break;
		}
	}

	public void onMenuOpened()
	{
	}

	/**
	 * Called every tick. Loading breaks out of the switch into the animation update. Instructions
	 * poll held keys so that scrolling repeats while a key stays down.
	 */
	public void update ( long lTicks )
	{
		switch( iMode )
		{
			case MODE_LOADINGRES:
				updateModeLoadingRes();
				break;
				
			case MODE_INSTRUCTIONS:
				Keys pKeys = MyApplication.getSingleton().getDevice().getKeys();
				boolean bUp = false;
				
				// Key codes 1 or 50 held count as up, 6 or 56 as down; pointerPressed presses 50
				// and 56 for the on-screen arrows.
				if ( pKeys.isKeyPressed( 1 ) || pKeys.isKeyPressed( 50 ) )
				{
					bUp = true;
				}
				
				boolean bDown = false;
				
				if ( pKeys.isKeyPressed( 6 ) || pKeys.isKeyPressed( 56 ) )
				{
					bDown = true;
				}
				
				// Step is a sixtieth of the screen height times 4; a 480 px screen gives 480 / 60
				// = 8, then 32 px per tick. Below 60 px the step is 0.
				int iScrollInc = Resources.iScreenH / 60;
				iScrollInc = iScrollInc * 2 * 2;
				
				if ( bUp )
				{
					// iInstrOffsetY runs from 0 (top of text) downward into negatives; scrolling
					// up adds and clamps at 0.
					Resources.iInstrOffsetY += iScrollInc;

					if ( Resources.iInstrOffsetY > 0 )
						Resources.iInstrOffsetY = 0;

					pMyApplication.repaintScreen();
					return;
				}
				else if ( bDown )
				{
					// Scroll down only when the text is taller than the table; the floor is table
					// height minus text height, so a 400 px table with 1000 px of text stops at
					// -600.
					if ( Resources.iTableHeight - Resources.iInstrOffTotal <= 0 )
					{
						Resources.iInstrOffsetY -= iScrollInc;

						if ( Resources.iInstrOffsetY < Resources.iTableHeight - Resources.iInstrOffTotal )
							Resources.iInstrOffsetY = Resources.iTableHeight - Resources.iInstrOffTotal;

						pMyApplication.repaintScreen();
					}

					// Returns whether or not the offset moved, so the menu animation is not
					// advanced while down is held.
					return;
				}
				else
				{
					// With no scroll key held, control falls through to the shared animation
					// update and repaint.
					break;
				}
		}
		
		MenuAnimation.update();
		pMyApplication.repaintScreen();
	}
	
	/**
	 * Runs once per menu visit, on the first update, and leaves loading mode. MenuSystem must be
	 * fetched and this screen registered as activator and renderer before any prepare method,
	 * since they all call pMenuSystem.reset.
	 */
	private void updateModeLoadingRes()
	{
		DebugOutput.traceIn( 0 , "ScreenMenu" , "updateModeLoadingRes()" );
		
		// If not the first time then show it in the screen
		MyApplication.bLoading = !bFirstTime;
		
		if ( MyApplication.bLoading )
		{
			MyApplication.getSingleton().repaintScreen();
		}
		bFirstTime = false;
		
		// Load resources
		Resources.loadMenuResources();
		
		pMenuSystem = MenuSystem.getInstance();
		pMenuSystem.setMenuItemActivator( this );
		pMenuSystem.setMenuItemRenderer(    this );
		
		Texts.setNumbersFont( Texts.pMenuNumsFont );
		
		if ( bBackFromGame )
		{
			if ( bFinishedAct )
			{
				prepareSelectSetMenuItems();
				iMode = MODE_SELECT_ACT;
			}
			else
			{
				prepareSelectLevelMenuItems();
				iMode = MODE_SELECT_LEVEL;
			}
		}
		else
		{
			prepareMainMenuItems();
			iMode = MODE_MENU;
		}
		
		MyApplication.bLoading = false;
		pMyApplication.repaintScreen();
		
		// Detects crossing an unlock threshold since the last recorded total. With a previous
		// total of 35 and 42 now, the 40-star line for act index 1 is crossed; the new total is
		// saved and blinking starts. A jump from 30 to 105 records 105 in the first check, so the
		// second check finds nothing new, although the blink is already set.
		iUnlockBlinkingDelay = 0;
		
		// Acts are indexed from zero, act 2 is index 1
		int iStarsToUnlock2 = getStarsToUnlockAct( 1 );
		
		if ( Profile.sPrevTotalStars < iStarsToUnlock2 && Profile.sTotalStars >= iStarsToUnlock2 )
		{
			Profile.sPrevTotalStars = Profile.sTotalStars;
			Profile.save();
			iUnlockBlinkingDelay = 3000;
		}
		
		int iStarsToUnlock3 = getStarsToUnlockAct( 2 );
		
		if ( Profile.sPrevTotalStars < iStarsToUnlock3 && Profile.sTotalStars >= iStarsToUnlock3 )
		{
			Profile.sPrevTotalStars = Profile.sTotalStars;
			Profile.save();
			iUnlockBlinkingDelay = 3000;
		}
		
        // Only starts music when none is playing, so coming back from a game with music on does
        // not restart the track.
        if ( !Sounds.musicPlaying() )
		{
            Sounds.playMenuMusic();
		}
		
		DebugOutput.traceOut( 0 , "ScreenMenu" , "updateModeLoadingRes()" );
	}
	
	/**
	 * Builds the five main entries in a column starting at the screen centre, each sized like the
	 * icon sprite, with no gap. Each MI_ index is assigned after its item, but i++ still yields 0
	 * to 4 in insertion order.
	 */
	private void prepareMainMenuItems()
	{
		pMenuSystem.reset();
		
		int i=0;
		int iGap=0;
		
		int iWidth  = Resources.pSprMenuIcons.getWidth();
		int iHeight = Resources.pSprMenuIcons.getHeight();
		
		int iPosX = (Resources.iScreenW - iWidth ) / 2;
		int iPosY = (Resources.iScreenH - iHeight) / 2;
		
		// Add the new menu item		
		pMenuSystem.addMenuItem( new CMenuItem( "ID_PLAY" , iPosX , iPosY , iWidth , iHeight ) );
		
		iPosY += iHeight + iGap;
		
		// Add the new menu item
		MI_PLAY = i++;
		pMenuSystem.addMenuItem( new CMenuItem( "ID_INSTRUCTIONS" , iPosX ,  iPosY , iWidth ,  iHeight  ) );
		
		iPosY += iHeight + iGap;
		
		// Add the new menu item
		MI_INSTRUCTIONS = i++;
		pMenuSystem.addMenuItem( new CMenuItem( "ID_OPTIONS" , iPosX ,  iPosY , iWidth ,  iHeight  ) );
		
		iPosY += iHeight + iGap;
		
		// Add the new menu item
		MI_OPTIONS = i++;
		pMenuSystem.addMenuItem( new CMenuItem( "ID_ABOUT" , iPosX ,  iPosY , iWidth ,  iHeight  ) );
		
		iPosY += iHeight + iGap;
		
		// Add the new menu item
		MI_ABOUT = i++;
		pMenuSystem.addMenuItem( new CMenuItem( "ID_QUIT" , iPosX ,  iPosY , iWidth ,  iHeight  ) );
		
		iPosY += iHeight + iGap;
		
		MI_QUIT = i++;
		
		// Open the menu
		MenuAnimation.openMenu( this );
	}
	
	/**
	 * One item, or four when vibrations are supported; renderMenuItem and
	 * onMenuItemActivatedOptions map even indices to music and odd ones to vibrations.
	 */
	private void prepareOptionsMenuItems()
	{
		pMenuSystem.reset();
		int iGap = 0;
		
		int iWidth  = Resources.pSprMenuIcons.getWidth();
		int iHeight = Resources.pSprMenuIcons.getHeight();
		
		int iPosX = ( Resources.iScreenW - iWidth  ) / 2;
		int iPosY = ( Resources.iScreenH - iHeight ) / 2;
		
		// Add the new menu item
		pMenuSystem.addMenuItem( new CMenuItem( "" , iPosX ,  iPosY , iWidth ,  iHeight  ) );
		
		iPosY += iHeight + iGap;

		if ( !MyApplication.bNoVibrations )
		{
			// Add the new menu item
			pMenuSystem.addMenuItem( new CMenuItem( "" , iPosX ,  iPosY , iWidth ,  iHeight  ) );
			iPosY += iHeight + iGap;
            pMenuSystem.addMenuItem( new CMenuItem( "" , iPosX ,  iPosY , iWidth ,  iHeight  ) );
			iPosY += iHeight + iGap;
			pMenuSystem.addMenuItem( new CMenuItem( "" , iPosX ,  iPosY , iWidth ,  iHeight  ) );
			iPosY += iHeight + iGap;
		}
		
		// Open the menu
		MenuAnimation.openMenu( this );
	}
	
	/**
	 * A single icon item raised by half its height above centre, with the About text wrapped
	 * beneath it and no select button shown.
	 */
	private void prepareAboutMenuItems()
	{
		pMenuSystem.reset();
		pMenuSystem.bShowSelectButton = false;
		
		int iWidth  = Resources.pSprMenuIcons.getWidth();
		int iHeight = Resources.pSprMenuIcons.getHeight();
		
		int iPosX = ( Resources.iScreenW - iWidth  ) / 2;
		int iPosY = ( Resources.iScreenH - iHeight ) / 2 - iHeight / 2;
		
		// Add the new menu item
		pMenuSystem.addMenuItem( new CMenuItem( "" , iPosX ,  iPosY , iWidth ,  iHeight  ) );
		
		// Wrap width is the table sprite width minus half its height; a 300 x 40 table sprite
		// gives 280 px.
		Resources.prepareMultiLineText( Texts.getAbout() , Resources.pSprMenuTable.getWidth() - Resources.pSprMenuTable.getHeight() / 2 );
		
		Resources.iInstrOffsetY = 0;
		iInstrH = Resources.getInstructionsHeight();
		
		// Open the menu
		MenuAnimation.openMenu( this );
	}
	
	/**
	 * Same layout as About, but raised only a quarter of an icon height and filled with the
	 * confirmation string.
	 */
	private void prepareQuitMenuItems()
	{
		pMenuSystem.reset();
		pMenuSystem.bShowSelectButton = false;
		
		int iWidth  = Resources.pSprMenuIcons.getWidth();
		int iHeight = Resources.pSprMenuIcons.getHeight();
		
		int iPosX = ( Resources.iScreenW - iWidth  ) / 2;
		int iPosY = ( Resources.iScreenH - iHeight ) / 2 - iHeight / 4;
		
		// Add the new menu item
		pMenuSystem.addMenuItem( new CMenuItem( "" , iPosX ,  iPosY , iWidth ,  iHeight  ) );
		
		Resources.prepareMultiLineText( Texts.getString( Texts.ID_CONFIRMATION ) , Resources.pSprMenuTable.getWidth() - Resources.pSprMenuTable.getHeight() / 2 );
		
		Resources.iInstrOffsetY = 0;
		iInstrH = Resources.getInstructionsHeight();
		
		// Open the menu
		MenuAnimation.openMenu( this );
	}
	
	/**
	 * Three act items; the gap equals one font line so the caption drawn above each item fits. The
	 * first y is centre minus one item and one gap, which centres the middle item: screen 480,
	 * item 100, gap 20 give 70, 190 and 310.
	 */
	private void prepareSelectSetMenuItems()
	{
		pMenuSystem.reset();
		pMenuSystem.setMenuControlStyle( 16 );
		pMenuSystem.bDisableItemTransition = true;
		
		int iGap = Texts.pBitmapFont.getHeight();
		int iWidth  = Resources.pSprMenuActs.getWidth();
		int iHeight = Resources.pSprMenuActs.getHeight();
		
		int iPosX = ( Resources.iScreenW - iWidth  ) / 2;
		int iPosY = ( Resources.iScreenH - iHeight ) / 2 - iHeight;
		iPosY -= iGap;
		
		// Add the new menu item
		pMenuSystem.addMenuItem( new CMenuItem( "ACT1" , iPosX , iPosY , iWidth , iHeight ) );
		iPosY += iHeight + iGap;
		
		// Add the new menu item
		pMenuSystem.addMenuItem( new CMenuItem( "ACT2" , iPosX , iPosY , iWidth , iHeight ) );
		iPosY += iHeight + iGap;
		
		// Add the new menu item
		pMenuSystem.addMenuItem( new CMenuItem( "ACT3" , iPosX , iPosY , iWidth , iHeight ) );
		
		iSelectSetMenuHeight = ( iHeight + iGap ) * 3;
		
		// iActiveAct is 1-based while item indices start at 0.
		pMenuSystem.setSelectedItem( Resources.iActiveAct - 1 );
		
		// Open the menu
		MenuAnimation.openMenu( this );
	}
	
	/**
	 * Lays out a 4 by 5 grid of 20 level items captioned "1" to "20" in row-major order, so index
	 * = row * 5 + column; rows overlap by 1 px (iGapY = -1).
	 */
	private void prepareSelectLevelMenuItems()
	{
		pMenuSystem.reset();
		pMenuSystem.setMenuControlStyle( 20 );
		pMenuSystem.iControStyleItemIncVertical = 4;
		pMenuSystem.bDisableItemTransition = true;
		
		int iGapX = 0;
		int iGapY = -1;
		int iWidth  = Resources.pSprMenuLevels.getWidth();
		int iHeight = Resources.pSprMenuLevels.getHeight();
		int iRows = 4;
		int iCols = 5;
		// Overrides the 4 set above; the value kept equals the column count.
		pMenuSystem.iControStyleItemIncVertical = 5;
		
		// Centres the grid: width 480 and cells 80 wide give (480 - 400 + 0) / 2 = 40; height 480
		// and cells 90 high give (480 - 360 + 3) / 2 = 61.
		int iPosX = ( Resources.iScreenW - ( iCols * iWidth ) + iGapX ) / 2;
		int iPosY = ( Resources.iScreenH - ( iRows * iHeight ) + 3 ) / 2;
		
		int iLeft = iPosX;
		
		int iLevel = 1;
		
		for( int iLoopY = 0 ; iLoopY < iRows ; iLoopY++ )
		{
			for( int iLoopX = 0 ; iLoopX < iCols ; iLoopX++ )
			{
				// Add the new menu item
				pMenuSystem.addMenuItem( new CMenuItem( "" + iLevel , iPosX , iPosY , iWidth , iHeight ) );
				iPosX += iWidth + iGapX;
				iLevel++;
			}
			iPosX = iLeft;
			iPosY += iHeight + iGapY;
		}
		
		// After four rows iPosY is the start plus 4 * (height - 1), for example 61 + 356 = 417;
		// subtracting one cell height gives 327.
		iSelectLevelsMenuHeight = iPosY - Resources.pSprMenuLevels.getHeight();
		
		pMenuSystem.setSelectedItem( Resources.iActiveLevel - 1 );
		
		// Open the menu
		MenuAnimation.openMenu( this );
	}
	
	/**
	 * The zero-size DUMMY item exists only so MenuSystem has an item 0 to render, which is where
	 * renderInstructionsMenuItem draws the table and sets the clip for the text.
	 */
	private void prepareInstructions()
	{
		pMenuSystem.reset();
		pMenuSystem.addMenuItem( new CMenuItem( "DUMMY" , 0 , 0 , 0 , 0 ) );
		pMenuSystem.bShowSelectButton = false;
		bTouchInstructions = MyApplication.bTouchScreen;
		
		Resources.prepareMultiLineText( Texts.getInstructions() , Resources.pSprMenuTable.getWidth() - Resources.pSprMenuTable.getHeight() / 2 );
		
		Resources.iInstrOffsetY = 0;
		
		// Open the menu
		MenuAnimation.openMenu( this );
	}

	/**
	 * MODE_LOADINGRES and MODE_VOID fall to the default case and draw nothing.
	 */
	public void paintScreen ( Graphics g )
	{
		switch ( iMode )
		{
			case MODE_MENU:
				paintModeMenu( g );
				break;

			case MODE_OPTIONS:
				paintModeOptions( g );
				break;

			case MODE_ABOUT:
				paintModeAbout( g );
				break;

			case MODE_INSTRUCTIONS:
				paintModeInstructions( g );
				break;

			case MODE_SELECT_ACT:
				paintModeSelectAct( g );
				break;
			
			case MODE_SELECT_LEVEL:
				paintModeSelectLevel( g );
				break;
			
			case MODE_QUIT:
				paintModeQuit( g );
				break;
				
			default:
				break;
		}
	}

	private void paintModeMenu( Graphics g )
	{
		Resources.paintMenuBackground( g );
		pMenuSystem.paintMenu( g );
	}

	void paintModeOptions( Graphics g )
	{
		Resources.paintMenuBackground( g );
		pMenuSystem.paintMenu( g );
		
		Resources.paintRightButton( g , Resources.ICON_BACK );
	}

	void paintModeAbout( Graphics g )
	{
		Resources.paintMenuBackground( g );
		pMenuSystem.paintMenu( g );
		
		// Paint instructions page
		int iArrowH = Resources.pSprMenuArrows.getHeight() + Resources.pSprMenuTable.getHeight() / 4;

		int iPosY = Resources.iTableTopPosY + iArrowH;
		// Recomputed each paint so the text starts just below the icon: item bottom minus the top
		// of the clipped text area.
		Resources.iInstrOffsetY = pMenuSystem.getItem( 0 ).getBottom() - iPosY;
		System.out.println( "Resources.iInstrOffsetY : " + Resources.iInstrOffsetY );
		Resources.paintInstructions( g , true );
		
		// Paint bottom buttons
		Resources.paintRightButton( g , Resources.ICON_BACK );
	}
	
	void paintModeQuit( Graphics g )
	{
		Resources.paintMenuBackground( g );
		pMenuSystem.paintMenu( g );
		
		// Paint instructions page
		int iArrowH = Resources.pSprMenuArrows.getHeight() + Resources.pSprMenuTable.getHeight() / 4;

		int iPosY = Resources.iTableTopPosY + iArrowH;
		Resources.iInstrOffsetY = pMenuSystem.getItem( 0 ).getBottom() - iPosY;
		Resources.paintInstructions( g , true );
		
		// Paint bottom buttons
		Resources.paintLeftButton ( g , Resources.ICON_CONFIRM );
		Resources.paintRightButton( g , Resources.ICON_BACK );
	}

	void paintModeInstructions( Graphics g )
	{
		Resources.paintMenuBackground( g );
		pMenuSystem.paintMenu( g );
		
		// Paint instructions page
		Resources.paintInstructions( g , false );
		
		// Paint bottom buttons
		Resources.paintRightButton( g , Resources.ICON_BACK );
	}

	void paintModeSelectAct( Graphics g )
	{
		Resources.paintMenuBackground( g );
		pMenuSystem.paintMenu( g );
		
		// Paint bottom buttons
		Resources.paintLeftButton ( g , Resources.ICON_CONFIRM );
		Resources.paintRightButton( g , Resources.ICON_BACK );
	}
	
	void paintModeSelectLevel( Graphics g )
	{
		Resources.paintMenuBackground( g );
		pMenuSystem.paintMenu( g );
		
		// Paint bottom buttons
		Resources.paintLeftButton ( g , Resources.ICON_CONFIRM );
		Resources.paintRightButton( g , Resources.ICON_BACK );
	}

	/**
	 * Dispatches to the per-page renderers; the rest of this method serves the main menu and
	 * options. The table is painted only when item 0 is rendered.
	 */
	public void renderMenuItem ( Graphics g , CMenuItem pMenuItem , boolean bSelected )
	{
		if ( iMode == MODE_SELECT_ACT )
		{
			renderSelectActMenuItem( g , pMenuItem , bSelected );
			return;
		}
		else if ( iMode == MODE_SELECT_LEVEL )
		{
			renderSelectLevelMenuItem( g , pMenuItem , bSelected );
			return;
		}
		else if ( iMode == MODE_INSTRUCTIONS )
		{
			renderInstructionsMenuItem( g , pMenuItem );
			return;
		}
		else if ( iMode == MODE_ABOUT || iMode == MODE_QUIT )
		{
			renderAboutMenuItem( g , pMenuItem );
			return;
		}
		
		if ( pMenuItem.iIndex == 0 )
		{
			/* === resize table === */
			int iMinHeight=2;
			// Table height is the screen minus two table sprite heights, but at least 2.5 sprite
			// heights; a 320 px screen with an 80 px sprite gives 160, raised to 200.
			int iMaxHeight = Resources.iScreenH - Resources.pSprMenuTable.getHeight() * 2;
			
			if (iMaxHeight < (Resources.pSprMenuTable.getHeight()/2)*5)
			{
					iMaxHeight = (Resources.pSprMenuTable.getHeight()/2)*5;
			}
			
			int iHeight = iMaxHeight;
			
			if ( MenuAnimation.iState != MSTATE_IDLE )
			{
				// During open or close the height is scaled by Common.barValue between 2 px and
				// the maximum, using the animation's current and destination offsets.
				iHeight = iMinHeight + Common.barValue(MenuAnimation.iStateOffsetActual, MenuAnimation.iStateOffsetDest, iMaxHeight-iMinHeight);
			}

			// With vibrations unsupported the options page has one item, so there is nothing to
			// scroll to and the arrows are hidden.
			boolean bArrows = true;

			// If no vibrations and on sound screen don't show arrows
			if ( MyApplication.bNoVibrations && iMode == MODE_OPTIONS )
			{
				bArrows = false;
			}

			Resources.paintMenuTable( g , pMenuSystem , iHeight , MenuAnimation.iState != MSTATE_IDLE , true, bArrows, bArrows, true, true);
			/* === END: resize table ===*/
		}
		
		int iArrowH = Resources.pSprMenuArrows.getHeight() + Resources.pSprMenuTable.getHeight() / 4;
		
		// Clips to the table interior: on each side, one arrow height plus a quarter of the table
		// sprite height is cut off.
		g.setClipRegion( 0 , Resources.iTableTopPosY + iArrowH , Resources.iScreenW , Resources.iTableHeight - iArrowH * 2 );
		
		// iTop shifts every item so the selected one sits at the vertical centre; iPrevTop does
		// the same for the previous selection.
		int iTop = ( Resources.iScreenH - pMenuItem.getHeight() ) / 2 - pMenuSystem.getItem( pMenuSystem.iSelectedMenuItem ).iPosY;
		int iPrevTop = ( Resources.iScreenH - pMenuItem.getHeight() ) / 2 - pMenuSystem.getItem( pMenuSystem.iPrevSelectedMenuItem ).iPosY;
		
		int iDspTop = iTop - iPrevTop;
		
		// A jump larger than one item, as when the selection wraps from last to first, is replaced
		// by a one-item step the other way. With 60 px items and a move from item 4 to 0, the
		// difference is +240, so it becomes -60.
		if ( iDspTop < -pMenuItem.getHeight() )
		{
			iDspTop = pMenuItem.getHeight();
		}
		if ( iDspTop >  pMenuItem.getHeight() )
		{
			iDspTop = -pMenuItem.getHeight();
		}
		
		// Starts from the previous layout (iTop - iDspTop) and adds a share of iDspTop that
		// Common.barValue derives from iMenuChangingSelectedItemOffset against
		// CHANGING_SELECTED_ITEM_TICKS.
		pMenuItem.iDspY = iTop - iDspTop + Common.barValue(
			pMenuSystem.iMenuChangingSelectedItemOffset, MenuSystem.CHANGING_SELECTED_ITEM_TICKS, iDspTop );
		
		Sprite pSprItems = Resources.pSprMenuIcons;
		
		if ( iMode == MODE_OPTIONS )
		{
			pSprItems = Resources.pSprMenuIconsO;
		}
		
		// With the first item selected, the last item's unselected frame is drawn one slot above,
		// and the reverse below, so the list appears to wrap. Frames come in pairs per item, so
		// with 5 items the last one is frame 8.
		if ( pMenuItem.iIndex == 0 && bSelected )
		{
			pSprItems.setFrame( (pMenuSystem.iMenuItemsCount - 1)*2 );
			pSprItems.setPosition( pMenuItem.getLeft(), pMenuItem.getTop()-pMenuItem.getHeight() );
			// Equivalent to not (options page and no vibrations); the one-item options page has no
			// neighbour to show.
			if ( iMode != MODE_OPTIONS || iMode == MODE_OPTIONS && !MyApplication.bNoVibrations )
			{
				pSprItems.paint( g );
			}
			
			if ( iMode == MODE_OPTIONS && !MyApplication.bNoVibrations )
			{
				// The neighbour has the opposite parity of this item: here item 0 shows the last
				// item, index 3, so the vibrations flag is used, matching the rule at the bottom.
				if ( pMenuItem.iIndex % 2 == 1 )
				{
					paintOptionsCheckIcon( g , pMenuItem.getLeft() + pMenuItem.getWidth(), pMenuItem.getTop() - pMenuItem.getHeight(), Profile.bMusic );
				}
				else
				{
					paintOptionsCheckIcon( g , pMenuItem.getLeft() + pMenuItem.getWidth(), pMenuItem.getTop() - pMenuItem.getHeight(), Profile.bVibrations );
				}
			}
		}
		
		if ( pMenuItem.iIndex == pMenuSystem.iMenuItemsCount-1 && bSelected )
		{
			pSprItems.setFrame( 0 );
			pSprItems.setPosition( pMenuItem.getLeft(), pMenuItem.getTop()+pMenuItem.getHeight() );
			if ( iMode != MODE_OPTIONS || iMode == MODE_OPTIONS && !MyApplication.bNoVibrations )
			{
				pSprItems.paint( g );
			}
			
			if ( iMode == MODE_OPTIONS && !MyApplication.bNoVibrations )
			{
				if ( pMenuItem.iIndex % 2 == 1 )
				{
					paintOptionsCheckIcon( g , pMenuItem.getLeft() + pMenuItem.getWidth(), pMenuItem.getTop() + pMenuItem.getHeight(), Profile.bMusic );
				}
				else
				{
					paintOptionsCheckIcon( g , pMenuItem.getLeft() + pMenuItem.getWidth(), pMenuItem.getTop() + pMenuItem.getHeight(), Profile.bVibrations );
				}
			}
		}
		
		// Frame is index * 2 plus 1 when selected; item 2 selected uses frame 5.
		pSprItems.setFrame( (bSelected ? 1 : 0) + pMenuItem.iIndex*2 );
		pSprItems.setPosition( pMenuItem.getLeft(), pMenuItem.getTop() );
		pSprItems.paint( g );
		
		// Check mark beside each options item: even index shows music, odd shows vibrations.
		if ( iMode == MODE_OPTIONS )
		{
			if ( pMenuItem.iIndex % 2 == 0 )
			{
				paintOptionsCheckIcon( g , pMenuItem.getLeft() + pMenuItem.getWidth(), pMenuItem.getTop(), Profile.bMusic );
			}
			else
			{
				paintOptionsCheckIcon( g , pMenuItem.getLeft() + pMenuItem.getWidth(), pMenuItem.getTop(), Profile.bVibrations );
			}
		}
	}
	
	private void paintOptionsCheckIcon ( Graphics g , int iLeft , int iTop , boolean bChecked )
	{
		// Frame 0 draws the checked state, frame 1 the unchecked one.
		Resources.pSprMenuCheck.setFrame( bChecked ? 0 : 1 );
		Resources.pSprMenuCheck.setPosition( iLeft , iTop );
		Resources.pSprMenuCheck.paint( g );
	}
	
	int getStarsToUnlockAct ( int iAct )
	{
		// Act index 1 needs 40 stars and index 2 needs 100; any other index needs 0, so act index
		// 0 is never locked.
		return iAct == 1 ? 40 : iAct == 2 ? 100 : 0;
	}
	
	boolean levelsActLocked ( int iAct )
	{
		return Profile.sTotalStars < getStarsToUnlockAct( iAct );
	}
	
	boolean levelLocked ( int iLevel )
	{
		// Takes a 0-based level index. Index 0 is always open; index i stays locked until level i
		// - 1 of the active act has at least one star, so levels open in order.
		return iLevel != 0 && Profile.aisLevelStars[ Resources.iActiveAct - 1 ][ iLevel - 1 ] <= 0;
	}
	
	void renderSelectActMenuItem ( Graphics g , CMenuItem pMenuItem , boolean bSelected )
	{
		if ( pMenuItem.iIndex == 0 )
		{
			int iMinHeight = 2;
			int iMaxHeight = Resources.iScreenH - Resources.pSprMenuTable.getHeight() * 2;
			
			// Screens shorter than 600 px get one more table sprite height.
			if(Resources.iScreenH < 600){
				iMaxHeight += Resources.pSprMenuTable.getHeight();
			}
			
			int iHeight = iMaxHeight;
			
			if ( MenuAnimation.iState != MSTATE_IDLE )
			{
				iHeight = iMinHeight + Common.barValue( MenuAnimation.iStateOffsetActual , MenuAnimation.iStateOffsetDest , iMaxHeight - iMinHeight );
			}
			
			Resources.paintMenuTable( g , pMenuSystem , iHeight , MenuAnimation.iState != MSTATE_IDLE , false , false , false , true , true );
		}
		
		// Selected and idle: fills the item rectangle and clips 2 px inside it, so the act picture
		// leaves a 2 px colored border; the clip is restored after painting.
		if ( bSelected && MenuAnimation.iState == MSTATE_IDLE )
		{
			g.saveClipRegion();
			g.setColor( 0xFF96 );
			g.fillRect ( pMenuItem.getLeft() , pMenuItem.getTop() , pMenuItem.getWidth() , pMenuItem.getHeight() );
			g.setClipRegion(
				pMenuItem.getLeft() + 2,
				pMenuItem.getTop() + 2,
				pMenuItem.getWidth() - 4,
				pMenuItem.getHeight() - 4);
		}
		
		Resources.pSprMenuActs.setFrame( pMenuItem.iIndex );
		Resources.pSprMenuActs.setPosition( pMenuItem.getLeft() , pMenuItem.getTop() );
		Resources.pSprMenuActs.paint( g );
		
		if ( bSelected && MenuAnimation.iState == MSTATE_IDLE )
		{
			g.restoreClipRegion();
		}
		
		// Act 0 is skipped. A later act gets the overlay while locked or while its unlock blink is
		// running.
		if ( pMenuItem.iIndex > 0 && ( levelsActLocked( pMenuItem.iIndex ) || iUnlockBlinkingDelay > 0 ) )
		{
			iUnlockBlinkingDelay -= 33;
			
			// While unlocked and blinking, the overlay is drawn for three out of every six update
			// counts; while locked it is always drawn.
			if ( MyApplication.getUpdateCounter() % 6 < 3 || levelsActLocked( pMenuItem.iIndex ) )
			{
				Resources.fillRectWithTiles( g , Resources.pImgMenuDither , pMenuItem.getLeft() , pMenuItem.getTop() , pMenuItem.getWidth() , pMenuItem.getHeight() );
				int iGap = 2;
				// Lock icon at the bottom right with a 2 px inset; the required star count is
				// right-aligned against the lock, and the star icon sits to the left of the text.
				Resources.pImgMenuLock.drawAtPoint( g , pMenuItem.getLeft() + pMenuItem.getWidth() -  Resources.pImgMenuLock.getWidth() - iGap , pMenuItem.getTop() + pMenuItem.getHeight() -  Resources.pImgMenuLock.getHeight() - iGap );
				
				Resources.pStringBuffer.setLength( 0 );
				Resources.pStringBuffer.append( " " );
				Resources.pStringBuffer.append( getStarsToUnlockAct( pMenuItem.iIndex ) );
				Resources.pStringBuffer.append( " " );
				int iTextW = Texts.getTextWidth( Resources.pStringBuffer.toString() );
				Texts.drawTextAtPos( g , pMenuItem.getLeft() + pMenuItem.getWidth() - Resources.pImgMenuLock.getWidth() - iGap - iTextW , pMenuItem.getTop() + pMenuItem.getHeight() - Resources.pImgMenuLock.getHeight() + ( Resources.pImgMenuLock.getHeight() - Texts.getFontHeight() ) / 2 - iGap , Resources.pStringBuffer.toString() );
				
				Resources.pImgMenuStar.drawAtPoint( g , pMenuItem.getLeft() + pMenuItem.getWidth() - Resources.pImgMenuLock.getWidth() - iGap - iTextW - Resources.pImgMenuStar.getWidth() , pMenuItem.getTop() + pMenuItem.getHeight() - Resources.pImgMenuLock.getHeight() + ( Resources.pImgMenuLock.getHeight() - Resources.pImgMenuStar.getHeight() ) / 2 - iGap );
			}
			
			// When the blink has run out, a repaint is requested so the next frame takes the
			// unlocked branch.
			if ( !levelsActLocked( pMenuItem.iIndex ) && iUnlockBlinkingDelay <= 0 )
			{
				pMyApplication.repaintScreen();
			}
		}
		else
		{
			// Unlocked: "ACT n" is written above the item's left edge, and "earned | max" is
			// right-aligned above it. The max is the first row length of Profile.aiLevelScores
			// times 3, for example 20 levels give 60.
			Resources.pStringBuffer.setLength    ( 0 );
			Resources.pStringBuffer.append       ( "ACT " );
			Resources.pStringBuffer.append       ( pMenuItem.iIndex + 1 );
			Texts.drawTextAtPos                  ( g , pMenuItem.getLeft() , pMenuItem.getTop() - Texts.getFontHeight() , Resources.pStringBuffer.toString() );
			
			int iStageStars = Profile.aisActStars[ pMenuItem.iIndex ];
			
			Resources.pStringBuffer.setLength    ( 0 );
			Resources.pStringBuffer.append       ( " " );
			Resources.pStringBuffer.append       ( iStageStars );
			Resources.pStringBuffer.append       ( " | " );
			Resources.pStringBuffer.append       ( Profile.aiLevelScores[0].length * 3 );
			int iTextW = Texts.getTextWidth( Resources.pStringBuffer.toString() );
			Texts.drawTextAtPos                  ( g , pMenuItem.getLeft() + pMenuItem.getWidth() - iTextW , pMenuItem.getTop() - Texts.getFontHeight() , Resources.pStringBuffer.toString() );
			int iDspY = ( Resources.pImgMenuStar.getHeight() - Texts.getFontHeight() ) / 2;
			Resources.pImgMenuStar.drawAtPoint( g , pMenuItem.getLeft() + pMenuItem.getWidth() - iTextW - Resources.pImgMenuStar.getWidth() , pMenuItem.getTop() - Texts.getFontHeight() - iDspY );
		}
	}
	
	void renderSelectLevelMenuItem ( Graphics g , CMenuItem pMenuItem , boolean bSelected )
	{
		if ( pMenuItem.iIndex == 0 )
		{
			int iMinHeight = 2;

			// Table height follows the grid height computed in prepareSelectLevelMenuItems plus
			// half a table sprite.
			int iMaxHeight = iSelectLevelsMenuHeight + Resources.pSprMenuTable.getHeight() / 2;

			int iHeight = iMaxHeight;

			if ( MenuAnimation.iState != MSTATE_IDLE )
			{
				iHeight = iMinHeight + Common.barValue( MenuAnimation.iStateOffsetActual , MenuAnimation.iStateOffsetDest , iMaxHeight - iMinHeight );
			}

			Resources.paintMenuTable( g , pMenuSystem , iHeight , MenuAnimation.iState != MSTATE_IDLE , false , false , false , true , true );
		}

		boolean bLevelLocked = levelLocked( pMenuItem.iIndex );

		// Frame 0 when selected, even if locked; otherwise 2 for locked and 1 for open.
		Resources.pSprMenuLevels.setFrame    ( bSelected ? 0 : bLevelLocked ? 2 : 1 );
		Resources.pSprMenuLevels.setPosition ( pMenuItem.getLeft() , pMenuItem.getTop() );
		Resources.pSprMenuLevels.paint       ( g );

		if ( bLevelLocked )
		{
			Resources.pImgMenuLock.drawAtPoint( g , pMenuItem.getLeft() + ( pMenuItem.getWidth() - Resources.pImgMenuLock.getWidth() ) / 2 , pMenuItem.getTop() + ( pMenuItem.getHeight() - Resources.pImgMenuLock.getHeight() ) / 2 );
		}
		else
		{
			int iTextW = Texts.getNumbersWidth( pMenuItem.getCaption() );
			int iDspX = ( pMenuItem.getWidth() - iTextW ) / 2;
			Texts.drawNumbersAtPos ( g , pMenuItem.getLeft() + iDspX , pMenuItem.getTop() + Texts.pNumsFont.getHeight() / 2 , pMenuItem.getCaption() );

			// Stars are read at the item's own index, while levelLocked checks the previous level.
			int iLevelStars = Profile.aisLevelStars[ Resources.iActiveAct - 1 ][ pMenuItem.iIndex ];
			// Centres the stars: an 80 px cell with three 16 px stars starts at (80 - 48) / 2 =
			// 16.
			iDspX = ( pMenuItem.getWidth() - Resources.pImgMenuStar.getWidth() * iLevelStars ) / 2;

			for ( int iStar = 0 ; iStar < iLevelStars ; iStar++ )
			{
				Resources.pImgMenuStar.drawAtPoint( g , pMenuItem.getLeft() + iDspX , pMenuItem.getTop() + pMenuItem.getHeight() - Resources.pImgMenuStar.getHeight() * 2 );
				iDspX += Resources.pImgMenuStar.getWidth();
			}
		}
	}
	
	void renderInstructionsMenuItem ( Graphics g , CMenuItem pMenuItem )
	{
		if ( pMenuItem.iIndex == 0 )
		{
			int iMinHeight = 2;
			// On the instructions page the table may reach the full screen height.
			int iMaxHeight = Resources.iScreenH - Resources.pSprMenuTable.getHeight();

			if ( iMode == MODE_INSTRUCTIONS )
				iMaxHeight = Resources.iScreenH;

			int iHeight = iMaxHeight;

			if ( MenuAnimation.iState != MSTATE_IDLE )
			{
				iHeight = iMinHeight + Common.barValue( MenuAnimation.iStateOffsetActual , MenuAnimation.iStateOffsetDest , iMaxHeight - iMinHeight );
			}

			// The up arrow shows once the text has scrolled from the top; the down arrow shows
			// while the offset is above its floor of max height minus text height.
			boolean bArrowUp = Resources.iInstrOffsetY < 0;
			boolean bArrowDown = Resources.iInstrOffsetY > iMaxHeight - Resources.iInstrOffTotal;

			Resources.paintMenuTable( g , pMenuSystem , iHeight , MenuAnimation.iState != MSTATE_IDLE , false , bArrowUp , bArrowDown , true , true );
		}

		int iArrowH = Resources.pSprMenuArrows.getHeight() + Resources.pSprMenuTable.getHeight() / 4;
		// The clip is set here and left in place for the instructions text painted afterwards by
		// paintModeInstructions.
		g.setClipRegion( 0 , Resources.iTableTopPosY + iArrowH , Resources.iScreenW , Resources.iTableHeight - iArrowH * 2 );
	}
	
	public void renderAboutMenuItem ( Graphics g , CMenuItem pMenuItem )
	{
		if ( pMenuItem.iIndex == 0 )
		{
			int iMinHeight = 2;
			int iMaxHeight = Resources.iScreenH - Resources.pSprMenuTable.getHeight() * 2;
			
			// Grows the table until it holds the wrapped text, the icon and one table sprite
			// height.
			if ( iMaxHeight < iInstrH + Resources.pSprMenuIcons.getHeight() + Resources.pSprMenuTable.getHeight() )
				iMaxHeight = iInstrH + Resources.pSprMenuIcons.getHeight() + Resources.pSprMenuTable.getHeight();

			int iHeight = iMaxHeight;

			if ( MenuAnimation.iState != MSTATE_IDLE )
			{
				iHeight = iMinHeight + Common.barValue( MenuAnimation.iStateOffsetActual , MenuAnimation.iStateOffsetDest , iMaxHeight - iMinHeight );
			}

			Resources.paintMenuTable( g , pMenuSystem , iHeight , MenuAnimation.iState != MSTATE_IDLE , false , false , false , true , true );
		}

		int iTablePartH3 = Resources.pSprMenuTable.getHeight() / 3;
		// Clips a third of a table sprite height off the top and bottom of the table.
		g.setClipRegion( 0 , Resources.iTableTopPosY + iTablePartH3 , Resources.iScreenW , Resources.iTableHeight - iTablePartH3 * 2 );
		
		Sprite pSprItems = Resources.pSprMenuIcons;
		
		// Paint the item icon
		pSprItems.setFrame( iMode == MODE_QUIT ? 9 : 7 );
		pSprItems.setPosition( pMenuItem.getLeft(), pMenuItem.getTop() );
		pSprItems.paint( g );
	}

	/**
	 * Ignored while a menu animation runs. Routing: on options, the left soft key saves the
	 * profile and the right one reloads it, dropping toggles and syncing music. On the main menu,
	 * the right key opens quit. On quit, the left key stops the application. About and Quit fall
	 * through to the act-select handling, where the right key returns to the main menu. On level
	 * select, the right key goes back to acts.
	 */
	public void keyPressed ( Key pKey )
	{
		if ( MenuAnimation.iState == MSTATE_IDLE )
		{
			System.out.println( "ScreenMenu.keyPressed: " + pKey.iValue + ", " + pKey.iGameAction );
			
            switch( iMode )
			{
				case MODE_MENU:
				case MODE_OPTIONS:
					if ( iMode == MODE_OPTIONS )
					{
						if ( pKey.iValue == Keys.KEY_FNLEFT )
						{
							Profile.save();
							iNextMode = MODE_MENU;
							MenuAnimation.closeMenu( this );
							break;
						}
						else if ( pKey.iValue == Keys.KEY_FNRIGHT )
						{
							Profile.load();
							
							if ( Profile.bMusic )
							{
								if ( !Sounds.musicPlaying() )
								{
									Sounds.playMenuMusic();
								}
							}
							else
							{
								if ( Sounds.musicPlaying() )
								{
									Sounds.stopMusic();
								}
							}
							
							iNextMode = MODE_MENU;
							MenuAnimation.closeMenu( this );
							break;
						}
					}
					
					if ( pKey.iValue == Keys.KEY_FNRIGHT )
					{
						iNextMode = MODE_QUIT;
						MenuAnimation.closeMenu( this );
						break;
					}
					
					pMenuSystem.keyPressed( pKey );
					pMyApplication.repaintScreen();
					break;

				case MODE_ABOUT:
				case MODE_QUIT:
					if ( iMode == MODE_QUIT )
					{
						if ( pKey.iValue == Keys.KEY_FNLEFT )
						{
							MyApplication.getSingleton().stop();
							break;
						}
					}
				case MODE_SELECT_ACT:
					if ( pKey.iValue == Keys.KEY_FNRIGHT )
					{
						iNextMode = MODE_MENU;
						MenuAnimation.closeMenu( this );
						break;
					}

					pMenuSystem.keyPressed( pKey );
					pMyApplication.repaintScreen();
					break;
					
				case MODE_INSTRUCTIONS:
					if ( pKey.iValue == Keys.KEY_FNRIGHT )
					{
						iNextMode = MODE_MENU;
						MenuAnimation.closeMenu( this );
						break;
					}
					
					keyPressedModeInstructions( pKey );
					break;
			
				case MODE_SELECT_LEVEL:
					if ( pKey.iValue == Keys.KEY_FNRIGHT )
					{
						iNextMode = MODE_SELECT_ACT;
						MenuAnimation.closeMenu( this );
						break;
					}

					pMenuSystem.keyPressed( pKey );
					pMyApplication.repaintScreen();
					break;

				default:
					break;
			}
		}
	}
	
	private void keyPressedModeInstructions ( Key pKey )
	{
		boolean bKeyUp = false;
		boolean bKeyDown = false;
		int iKeyUp = 0;
		int iKeyDown = 0;

		// Up is game action 1 or key values 50 or 101; the game action moves four times as far.
		if ( pKey.iGameAction == 1 || pKey.iValue == 50 || pKey.iValue == 101 )
		{
			bKeyUp = true;
			
			iKeyUp = 1;
				
			if ( pKey.iGameAction == 1 )
			{
				iKeyUp = 4;
			}
		}

		if ( pKey.iGameAction == 6 || pKey.iValue == 56 || pKey.iValue == 120 )
		{
			bKeyDown = true;
			
			iKeyDown = 1;
				
			if ( pKey.iGameAction == 6 )
			{
				iKeyDown = 4;
			}
		}

		// Step is a hundred-and-twentieth of the screen height times 4: 480 px gives 4 * 4 = 16
		// px, or 64 px for the game action.
		int iScrollInc = Resources.iScreenH / 120;
		iScrollInc = iScrollInc * 2 * 2;

		if ( bKeyUp )
		{
			Resources.iInstrOffsetY += iScrollInc * iKeyUp;

			if ( Resources.iInstrOffsetY > 0 )
				Resources.iInstrOffsetY = 0;
		}

		if ( bKeyDown )
		{
			// Same floor rule as in update: scroll down only when the text overflows the table,
			// and clamp at table height minus text height.
			if ( Resources.iTableHeight - Resources.iInstrOffTotal <= 0 )
			{
				Resources.iInstrOffsetY -= iScrollInc * iKeyDown;

				if ( Resources.iInstrOffsetY < Resources.iTableHeight - Resources.iInstrOffTotal )
					Resources.iInstrOffsetY = Resources.iTableHeight - Resources.iInstrOffTotal;
			}
		}
	}
	
	/**
	 * Called by MenuSystem and by pointerPressed; the About, Quit and Instructions pages ignore
	 * activation.
	 */
	public void onMenuItemActivated ( int iMenuItem )
	{
		DebugOutput.traceIn( 100 , "ScreenMenu" , "activateMenuItem(" + iMenuItem + ")" );
		
		switch ( iMode )
		{
			case MODE_MENU:
				onMenuItemActivatedMenuItem( iMenuItem );
				break;

			case MODE_OPTIONS:
				onMenuItemActivatedOptions( iMenuItem );
				break;

			case MODE_SELECT_ACT:
				onMenuItemActivatedSelectAct( iMenuItem );
				break;
			
			case MODE_SELECT_LEVEL:
				onMenuItemActivatedSelectLevel( iMenuItem );
				break;

			default:
				break;
		}
		
		DebugOutput.traceOut( 100 , "ScreenMenu" , "activateMenuItem()" );
	}
	

	/**
	 * Toggles by parity and starts or stops music at once; the change is only written when the
	 * left soft key saves, and the right soft key reloads the stored values.
	 */
	private void onMenuItemActivatedOptions ( int iMenuItem )
	{
		DebugOutput.traceIn( 100 , "ScreenMenu" , "activateOptionsMenuItem(" + iMenuItem + ")" );

		switch ( iMenuItem % 2 )
		{
			case MI_MUSIC:
				Profile.bMusic = Profile.bMusic ? false : true;

				if ( Profile.bMusic )
				{
					Sounds.playMenuMusic();
				}
				else
				{
					Sounds.stopMusic();
				}
				break;

			case MI_VIBRATIONS:
				Profile.bVibrations = Profile.bVibrations ? false : true;
				break;
		}

		pMyApplication.repaintScreen();
		DebugOutput.traceOut( 100 , "ScreenMenu" , "activateOptionsMenuItem()" );
	}
	
	private void onMenuItemActivatedMenuItem ( int iMenuItem )
	{
		DebugOutput.traceIn( 100 , "ScreenMenu" , "activateMainMenuItem(" + iMenuItem + ")" );
		
		// Play menuitem
		if ( iMenuItem == MI_PLAY )
		{
			iNextMode = MODE_SELECT_ACT;
			MenuAnimation.closeMenu( this );
		}
		// Instructions menuitem
		else if ( iMenuItem == MI_INSTRUCTIONS )
		{
			iNextMode = MODE_INSTRUCTIONS;
			MenuAnimation.closeMenu( this );
		}
		// Options menuitem
		else if ( iMenuItem == MI_OPTIONS )
		{
			iNextMode = MODE_OPTIONS;
			MenuAnimation.closeMenu( this );
		}
		// About menuitem
		else if ( iMenuItem == MI_ABOUT )
		{
			iNextMode = MODE_ABOUT;
			MenuAnimation.closeMenu( this );
		}
		else if ( iMenuItem == MI_QUIT )
		{
			iNextMode = MODE_QUIT;
			MenuAnimation.closeMenu( this );
		}
		else
		{
			DebugOutput.traceOut( 100 , "ScreenMenu" , "activateMainMenuItem()" );
		}
	}
	
	/**
	 * Ignores locked acts; stores the 1-based act and starts at level 1 before closing toward
	 * level selection.
	 */
	private void onMenuItemActivatedSelectAct( int iMenuItem )
	{
		if ( !levelsActLocked( iMenuItem ) )
		{
			iNextMode = MODE_SELECT_LEVEL;
			Resources.iActiveAct = iMenuItem + 1;
			Resources.iActiveLevel = 1;
			MenuAnimation.closeMenu( this );
		}
	}
	
	private void onMenuItemActivatedSelectLevel( int iMenuItem )
	{
		if ( !levelLocked( iMenuItem ) )
		{
			Resources.iActiveLevel = iMenuItem + 1;
			startGame();
		}
	}
	
	/**
	 * Hands control to a new game screen, drops the application's menu reference and releases menu
	 * resources; MODE_VOID stops this instance painting.
	 */
	private void startGame()
	{
		MyApplication.pScrGame = new ScreenGame();

		MyApplication.pActiveScreen = MyApplication.pScrGame;
		MyApplication.pScrMenu = null;

		Resources.releaseMenuResources();

		iMode = MODE_VOID;
	}

	public void keyReleased ( Key pKey )
	{
		/* Executes when a key is released */
	}

	/**
	 * Ignored while animating. Soft-button taps become key presses of KEY_FNLEFT and KEY_FNRIGHT,
	 * so keyPressed handles them. On the main menu and options, a tap on the centre item or the
	 * left button activates the current selection.
	 */
	public void pointerPressed( int x, int y )
	{
		if ( MenuAnimation.iState == MSTATE_IDLE )
		{
			Keys pKeys = MyApplication.getSingleton().getDevice().getKeys();
			
			switch( iMode )
			{
				case MODE_MENU:
				case MODE_OPTIONS:
					if ( iMode == MODE_OPTIONS )
					{
						if ( Resources.pressedLeftButton ( x , y ) )
						{
							pMyApplication.getDevice().getKeys().pressKey( Keys.KEY_FNLEFT );
							return;
						}
						else if ( Resources.pressedRightButton( x , y ) )
						{
							pMyApplication.getDevice().getKeys().pressKey( Keys.KEY_FNRIGHT );
							return;
						}
					}
					// Check if table is clicked and activate item
					if ( pMenuSystem.getItem( 0 ).containsPoint(  x , y  ) )
					{
						onMenuItemActivated( pMenuSystem.getSelectedItem() );
						return;
					}
					// Check if the left button is pressed
					if ( Resources.pressedLeftButton( x , y ) )
					{
						onMenuItemActivated( pMenuSystem.getSelectedItem() );
						return;
					}

					{
						// Arrow hit zone: within two arrow widths of iArrowPosX horizontally, and
						// from half an arrow height above the arrow's top to 1.5 heights below it;
						// a 20 px arrow at y 100 covers 90 to 130.
						int iArrowW = Resources.pSprMenuArrows.getWidth() * 2;
						int iDX = x;
						iDX -= Resources.iArrowPosX;
						iDX = Math.abs( iDX );

						if ( iDX <= iArrowW )
						{
							// Check up big arrow
							int iArrowH2 = Resources.pSprMenuArrows.getHeight() / 2;

							if ( y >= Resources.iArrowTopPosY - iArrowH2 && y <= Resources.iArrowTopPosY + iArrowH2 * 3 )
							{
								pMenuSystem.selectPrevItem();
								return;
							}

							// Check down big arrow
							if ( y >= Resources.iArrowBottomPosY - iArrowH2 && y <= Resources.iArrowBottomPosY + iArrowH2 * 3 )
							{
								pMenuSystem.selectNextItem();
								return;
							}
						}
						else
						{
							// Taps outside the arrow column return without the repaint at the end.
							return;
						}
					}
					break;

				case MODE_SELECT_ACT:
				case MODE_ABOUT:
				case MODE_QUIT:
					if ( Resources.pressedLeftButton ( x , y ) )
					{
						pMyApplication.getDevice().getKeys().pressKey( Keys.KEY_FNLEFT );
						return;
					}
					else if ( Resources.pressedRightButton( x , y ) )
					{
						pMyApplication.getDevice().getKeys().pressKey( Keys.KEY_FNRIGHT );
						return;
					}
					pMenuSystem.pointerPressed( x , y );
					break;
					
				case MODE_INSTRUCTIONS:
					// If a touch screen was reported only after the page was built, the tap just
					// rebuilds the page.
					if ( !bTouchInstructions && MyApplication.bTouchScreen )
					{
						prepareInstructions();
						return;
					}
					
					// Check the right button
					if ( Resources.pressedRightButton( x , y ) )
					{
						iNextMode = MODE_MENU;
						MenuAnimation.closeMenu( this );
						return;
					}

					{
						int iArrowW = Resources.pSprMenuArrows.getWidth() * 2;
						int iDX = x;
						iDX -= Resources.iArrowPosX;
						iDX = Math.abs( iDX );

						if ( iDX <= iArrowW )
						{
							// Check up big arrow
							int iArrowH2 = Resources.pSprMenuArrows.getHeight() / 2;

							if ( y >= Resources.iArrowTopPosY - iArrowH2 && y <= Resources.iArrowTopPosY + iArrowH2 * 3 )
							{
								// Presses key 50 or 56, which update polls as held up or down, so
								// scrolling repeats until pointerReleased releases the key.
								pKeys.pressKey( 50 );
								pMyApplication.repaintScreen();
								return;
							}

							// Check down big arrow
							if ( y >= Resources.iArrowBottomPosY - iArrowH2 && y <= Resources.iArrowBottomPosY + iArrowH2 * 3 )
							{
								pKeys.pressKey( 56 );
								pMyApplication.repaintScreen();
								return;
							}
						}
						else
						{
							return;
						}
					}
					break;
					
				case MODE_SELECT_LEVEL:
					if ( Resources.pressedRightButton( x , y ) )
					{
						pMyApplication.getDevice().getKeys().pressKey( Keys.KEY_FNRIGHT );
						return;
					}
					pMenuSystem.pointerPressed( x , y );
					break;

				default:
					break;
			}
			
			pMyApplication.repaintScreen();
		}
	}
	
	/**
	 * Releases every key a tap may have pressed, so a simulated press never stays held after the
	 * finger lifts.
	 */
	public void pointerReleased ( int x , int y )
	{
		Keys.getSingleton().releaseKey( Keys.KEY_FNLEFT );
		Keys.getSingleton().releaseKey( Keys.KEY_FNRIGHT );
		Keys.getSingleton().releaseKey( 50 );
		Keys.getSingleton().releaseKey( 52 );
		Keys.getSingleton().releaseKey( 54 );
		Keys.getSingleton().releaseKey( 56 );
	}

	public void pointerDragged ( int x , int y )
	{
		/* Executes when the touch screen is dragged */
	}

	public void onPause()
	{
		Sounds.stopMusic();
	}

	public void onResume()
	{
		Sounds.playMenuMusic();
	}

	/**
	 * Rebuilds the current page for the new dimensions; each prepare method replays the opening
	 * animation, and act and level pages reselect the active act or level.
	 */
	public void sizeChanged()
	{
		/* Executes when the screen size changes */
		switch ( iMode )
		{
			case MODE_MENU:
				prepareMainMenuItems();
				break;

			case MODE_OPTIONS:
				prepareOptionsMenuItems();
				break;

			case MODE_ABOUT:
				prepareAboutMenuItems();
				break;

			case MODE_SELECT_ACT:
				prepareSelectSetMenuItems();
				break;
			
			case MODE_SELECT_LEVEL:
				prepareSelectLevelMenuItems();
				break;

			case MODE_INSTRUCTIONS:
				prepareInstructions();
				break;

			case MODE_QUIT:
				prepareQuitMenuItems();
				break;

			default:
				break;
		}
	}
}
