/*
 * Drives the startup sequence as a small state machine held in iMode. The first update loads the
 * initial resources, registers this object with the shared MenuSystem as activator and renderer,
 * and opens the animated language menu. Closing a menu, by key, tap or item activation, reaches
 * onMenuClosed, which calls nextMode; from the languages menu that loads the splash resources and
 * shows the logo. The logo and the splash each stay until TIME_DELAY runs out in update or a key
 * or tap skips them, and leaving the splash makes a new ScreenMenu the active screen. Painting,
 * keys and taps are all dispatched on iMode, and input is ignored while MenuAnimation.iState is
 * non-zero.
 */
package sk.minotra.angrysoldiers;

import simple.debug.DebugOutput;
import simple.input.Key;
import simple.input.Keys;
import simple.scene.Sprite;
import simple.video.Graphics;

public class ScreenSplash implements IScreen, IMenuItemActivator, IMenuItemRenderer,IMenuAnimationListener
{
	/**
	 * Time left before the logo or splash advances on its own; every nextMode call sets it to
	 * TIME_DELAY, and only update counts it down.
	 */
	int iModeDelay;
	MenuSystem pMenuSystem;
	
	/**
	 * The order of these values matters: update counts down only for modes above MODE_SOUNDS (logo
	 * and splash), and pointerPressed treats those same modes as tap-to-advance.
	 */
	final int MODE_VOID=0;
	final int MODE_LOADINGRES=1;
	final int MODE_LANGUAGES=2;
	final int MODE_SOUNDS=3;
	final int MODE_LOGO=4;
	final int MODE_SPLASH=5;
	final int TIME_DELAY=3000;
	
	MyApplication pMyApplication;
	int iMode;
	
	public ScreenSplash()
	{
		// Starting in the loading mode makes the first update call load resources and build the
		// language menu.
		iMode=MODE_LOADINGRES;		
		pMyApplication=MyApplication.getInstance();
	}
	public void onResume()
	{
		
	}
	private void prepareEnableSounds()
	{
		// Wraps the enable-sounds prompt to the table width less one table-sprite height, then
		// opens the menu with this as listener, so closing it advances the mode.
		Resources.prepareMultiLineText(Texts.getString(Texts.ID_ENABLE_SOUNDS),
				Resources.pSprMenuTable.getWidth()-Resources.pSprMenuTable.getHeight());
		
		MenuAnimation.openMenu(this);		
	}
	private void prepareLanguagesMenu()
	{
		DebugOutput.traceIn(100, "ScreenSplash", "prepareLanguagesMenu()");
		// Clearing first lets sizeChanged rebuild the list. The six flag items are stacked with no
		// gap, the first centred on screen: a 480x800 screen and a 200x100 flag sprite put EN at
		// (140,350), DE at (140,450), and so on down to PT at 850. This order is the index that
		// onMenuItemActivated writes to Texts.iLanguage.
		pMenuSystem.reset();
		int iGap;
		iGap=0;
		//FLAGS			
		int iWidth;
		int iHeight;
		int iPosX;
		int iPosY;		
		iWidth=Resources.pSprMenuLangs.getWidth();
		iHeight=Resources.pSprMenuLangs.getHeight();

		iPosX=(Resources.iScreenW-iWidth)/2;
		iPosY=(Resources.iScreenH-iHeight)/2;

		pMenuSystem.addMenuItem(new CMenuItem("EN",iPosX,iPosY,iWidth,iHeight));
		iPosY+=iHeight+iGap;
		pMenuSystem.addMenuItem(new CMenuItem("DE",iPosX,iPosY,iWidth,iHeight));
		iPosY+=iHeight+iGap;
		pMenuSystem.addMenuItem(new CMenuItem("ES",iPosX,iPosY,iWidth,iHeight));
		iPosY+=iHeight+iGap;
		pMenuSystem.addMenuItem(new CMenuItem("FR",iPosX,iPosY,iWidth,iHeight));
		iPosY+=iHeight+iGap;
		pMenuSystem.addMenuItem(new CMenuItem("TUR",iPosX,iPosY,iWidth,iHeight));
		iPosY+=iHeight+iGap;
		pMenuSystem.addMenuItem(new CMenuItem("PT",iPosX,iPosY,iWidth,iHeight));
		
		iPosY+=iHeight+iGap;
					
		// Opening with this as listener means the later closeMenu triggers onMenuClosed and so
		// nextMode.
		MenuAnimation.openMenu(this);
		
		
		DebugOutput.traceOut(100, "ScreenSplash", "prepareLanguagesMenu()");		
	}

	@Override
	public void update(long lTick)
	{
		// Only the logo and splash modes time out, and the remainder is kept as an int. For
		// example, a 3000 delay with ticks of 50 advances after 60 updates.
		if(iMode>MODE_SOUNDS&&iModeDelay>0)
		{
			iModeDelay=(int)(iModeDelay-lTick);
			if(iModeDelay<=0)
			{
				nextMode();					
			}
		}
		pMyApplication.repaintScreen();
		// Loading runs here rather than in the constructor and then switches to MODE_LANGUAGES, so
		// it happens once.
		if(iMode==MODE_LOADINGRES)
			updateModeLoadingRes();
		MenuAnimation.update();		
		
	}

	private void updateModeLoadingRes()
	{
		DebugOutput.traceIn(100, "ScreenSplash", "updateModeLoadingRes()");
		pMyApplication.repaintScreen();
		Resources.loadInitialResources();

		// Registering this screen makes the shared menu system paint items through renderMenuItem
		// and report activations to onMenuItemActivated.
		pMenuSystem=MenuSystem.getInstance();
		pMenuSystem.setMenuItemActivator(this);
		pMenuSystem.setMenuItemRenderer(this);
		prepareLanguagesMenu();
		iMode=MODE_LANGUAGES;		
		
		pMyApplication.repaintScreen();
		DebugOutput.traceOut(100, "ScreenSplash", "updateModeLoadingRes()");
		
	}

	@Override
	public void paintScreen(Graphics g)
	{
		// Loading and void modes draw nothing.
		switch(iMode)
		{
			case MODE_LANGUAGES:
				paintModeLanguage(g);
			break;
			case MODE_SOUNDS:				
				paintModeSounds(g);
			break;
			case MODE_LOGO:
				paintModeLogo(g);
			break;
			case MODE_SPLASH:
				paintModeSplash(g);
			break;			
		}

	}
	private void paintModeLanguage(Graphics g)
	{
		Resources.paintMenuBackground(g);
		pMenuSystem.paintMenu(g);
		Resources.paintLeftButton(g,Resources.ICON_CONFIRM);
		
	}
	private void paintModeSounds(Graphics g)
	{
		Resources.paintMenuBackground(g);
		pMenuSystem.paintMenu(g);
		// The prompt text and buttons appear only after the menu animation has finished.
		if(MenuAnimation.iState==0)
		{
			Resources.paintMultilineTextInTable(g,-Texts.getFontHeight()*3);
			Resources.paintLeftButton(g,Resources.ICON_CONFIRM);
			Resources.paintRightButton(g,Resources.ICON_DECLINE);
			
		}
	}
	private void paintModeLogo(Graphics g)
	{
		// Solid background under the centred logo.
		g.setColor(0x82529);
		g.fillRect(0,0,Resources.iScreenW, Resources.iScreenH);
		Resources.pImgMenuLogo.drawAtPoint(g,(Resources.iScreenW-Resources.pImgMenuLogo.getWidth())/2,(Resources.iScreenH-Resources.pImgMenuLogo.getHeight())/2);
	}

	private void paintModeSplash(Graphics g)
	{
		g.setColor(0x110c01);
		g.fillRect(0,0,Resources.iScreenW, Resources.iScreenH);
		// The splash is drawn only once loaded, centred horizontally and anchored to the top edge.
		if(Resources.pImgMenuSplash.isLoaded())
			Resources.pImgMenuSplash.drawAtPoint(g,(Resources.iScreenW-Resources.pImgMenuSplash.getWidth())/2,0);
	}
	@Override
	public void keyPressed(Key pKey)
	{
		// Keys are dropped while a menu animation is running.
		if(MenuAnimation.iState==0)
		{
			switch(iMode)
			{
				case MODE_LANGUAGES:
					keyPressedModeLanguages(pKey);
				break;
				case MODE_SOUNDS:
					keyPressedModeSounds(pKey);
				break;
				case MODE_LOGO:	
				case MODE_SPLASH:	
					keyPressedModeLogo(pKey);
				break;
			}
		}
		
	}
	
	private void keyPressedModeLanguages(Key pKey)
	{		
		if(MenuAnimation.iState==0)
		{
			pMenuSystem.keyPressed(pKey);
			// Besides moving the selection through the menu system, game action 8 closes the menu,
			// and the close ends in nextMode via onMenuClosed.
			if((pKey.iGameAction==8))
			{
				MenuAnimation.closeMenu(this);
			}			
		}
	}

	void keyPressedModeSounds(Key pKey)
	{
		// The left soft key turns music on, while the right key, game action 8 or key value 53
		// turn it off. Either choice is saved to the profile and closes the prompt.
		if(pKey.iValue==Keys.KEY_FNLEFT)
		{
			Profile.bMusic=true;			
			Profile.save();
			MenuAnimation.closeMenu(this);
		}
		else
		if(pKey.iValue==Keys.KEY_FNRIGHT||pKey.iGameAction==8||pKey.iValue==53)
		{
			Profile.bMusic=false;
			Profile.save();
			MenuAnimation.closeMenu(this);
		}
	}
	void keyPressedModeLogo(Key pKey)
	{
		// Lets the player skip the logo or splash early; nextMode also restarts the countdown for
		// the next mode.
		if(pKey.iGameAction==8||pKey.iValue==53||pKey.iValue==100)
		nextMode();		
	}
	void nextMode()
	{
		// Every transition resets the countdown, so the next timed mode gets the full TIME_DELAY.
		iModeDelay=TIME_DELAY;
		switch(iMode)
		{
			case MODE_SOUNDS:									
			{										
				iMode=MODE_LOGO;
			}
			break;
			case MODE_LOGO:					
			{
				iMode=MODE_SPLASH;
			}
			break;
			case MODE_SPLASH:					
			{
				Resources.releaseSplashResources();
				// Hands control to the main menu screen and drops MyApplication's reference to
				// this screen. MODE_VOID then stops both painting and the countdown.
				MyApplication.pScrMenu=new ScreenMenu();
				MyApplication.pActiveScreen=MyApplication.pScrMenu;
				MyApplication.pScrSplash=null;
				Resources.releaseSplashResources();
				iMode=MODE_VOID;
			}
			break;
			case MODE_LANGUAGES:{
				// Leaving the language menu loads the splash resources and goes straight to the
				// logo.
				Resources.loadSplashResources();
				iMode=MODE_LOGO;
			}
			break;
		}
	}


	@Override
	public void keyReleased(Key pKey)
	{
		
	}

	@Override
	public void onPause()
	{
		
	}

	@Override
	public void pointerPressed(int x, int y)
	{
		if(MenuAnimation.iState==0)
		{
			// Without braces the else-if binds to the inner test, so both button checks apply only
			// in sounds mode; taps in other modes fall through.
			if(iMode==MODE_SOUNDS)
			if(Resources.pressedLeftButton(x, y))
			{
				Profile.bMusic=true;
				nextMode();
				return;
			}else if(Resources.pressedRightButton(x,y))
			{
				Profile.bMusic=false;
				nextMode();				
				return;
			}
			if(iMode==MODE_LANGUAGES)
			{
				if(Resources.pressedLeftButton(x, y))
				{
					onMenuItemActivated(pMenuSystem.getSelectedItem());
					return;
				}
				// A tap on the first item's rectangle activates the current selection, not item 0.
				if(pMenuSystem.getItem(0).containsPoint(x, y))
				{
					onMenuItemActivated(pMenuSystem.getSelectedItem());
					return;
				}				
				//arrows
				int iArrowW=Resources.pSprMenuArrows.getWidth()*2;
				// Arrow hit test: the tap must be within twice the arrow sprite width of
				// iArrowPosX horizontally, and vertically from half an arrow height above each
				// arrow's Y to one and a half heights below. For example, a 20-pixel arrow accepts
				// y from iArrowTopPosY-10 to iArrowTopPosY+30 for the previous item.
				int iDX=Math.abs(x-Resources.iArrowPosX);
				
				if(iDX>iArrowW)
					return;
				int iArrowH2=Resources.pSprMenuArrows.getHeight()/2;

				if(y>=Resources.iArrowTopPosY-iArrowH2&&y<=Resources.iArrowTopPosY+iArrowH2*3)
				{
					pMenuSystem.selectPrevItem();								
					return;
				}
				if(y>=Resources.iArrowBottomPosY-iArrowH2&&y<=Resources.iArrowBottomPosY+iArrowH2*3)
				{
					pMenuSystem.selectNextItem();
					return;
				}
			}
			// In logo and splash modes, a tap on the left button goes to the menu system's
			// activateSelectedMenuItem, and any other tap calls nextMode.
			if(Resources.pressedLeftButton(x, y))
			{
				pMenuSystem.activateSelectedMenuItem();	
			}else
			if(iMode>MODE_SOUNDS)
			nextMode();		
			else if(iMode!=MODE_LANGUAGES)
				pMenuSystem.pointerPressed(x, y);
		}
		
	}

	@Override
	public void pointerReleased(int x, int y)
	{
		
	}
	@Override
	public void pointerDragged(int x, int y)
	{
		
	}

	@Override
	public void sizeChanged()
	{
		// The language list is laid out from the screen size, so it is rebuilt on a resize.
		if(iMode==MODE_LANGUAGES)
			prepareLanguagesMenu();
	}

	
	@Override
	public void onMenuItemActivated(int iIdx)
	{
		// The item index becomes the language index, in the order the items were added (EN is 0).
		// The close then advances the mode through onMenuClosed.
		if(iMode==MODE_LANGUAGES)
		{
			Texts.iLanguage=iIdx;
			MenuAnimation.closeMenu(this);
		}else
		if(iMode==MODE_SOUNDS)
		{
			MenuAnimation.closeMenu(this);
		}else
		nextMode();		
		
	}

	@Override
	public void renderMenuItem(Graphics g, CMenuItem pMenuItem, boolean bSelected)
	{
		if(iMode==MODE_SOUNDS)
		{
			// Only item 0 paints the shared table, so the table is drawn once per frame.
			if(pMenuItem.iIndex==0)
			{
				//tab						
				int iMinHeight=2;
				// Tall enough for the sounds image, four text lines and half a table sprite. While
				// animating, the height is 2 plus a share of the range that Common.barValue
				// computes from the animation's current and destination offsets.
				int iMaxHeight=Resources.pImgSounds.getHeight()+Texts.getFontHeight()*4+Resources.pSprMenuTable.getHeight()/2;
				int iHeight=iMaxHeight;
				if(MenuAnimation.iState!=0)
				{
					iHeight=iMinHeight+Common.barValue(MenuAnimation.iStateOffsetActual,MenuAnimation.iStateOffsetDest,iMaxHeight-iMinHeight);
				}
				Resources.paintMenuTable(g,pMenuSystem, iHeight, MenuAnimation.iState!=0,false,false,false,true,true);
				if(MenuAnimation.iState==0)			
				Resources.pImgSounds.drawAtPoint(g,(Resources.iScreenW-Resources.pImgSounds.getWidth())/2,
						(Resources.iScreenH-Resources.pImgSounds.getHeight())/2+Texts.getFontHeight()*2);				
			}			
		}
		else
		// LANGUAGES MENU
		{
			if(pMenuItem.iIndex==0)
			{
				int iMinHeight=2;
				// The table fills the screen less two table-sprite heights, but never less than
				// two and a half of them, with the division done first: a 41-pixel sprite gives a
				// floor of 20*5=100.
				int iMaxHeight=Resources.iScreenH-Resources.pSprMenuTable.getHeight()*2;
				
				if(iMaxHeight<Resources.pSprMenuTable.getHeight()/2*5)
					iMaxHeight=Resources.pSprMenuTable.getHeight()/2*5;
				
				int iHeight=iMaxHeight;
				if(MenuAnimation.iState!=0)
				{
					iHeight=iMinHeight+Common.barValue(MenuAnimation.iStateOffsetActual,MenuAnimation.iStateOffsetDest,iMaxHeight-iMinHeight);
				}
				Resources.paintMenuTable(g,pMenuSystem, iHeight, MenuAnimation.iState!=0,true,true,true,true,true);
				
			}
			// Clips item drawing to the table interior, leaving an arrow height plus a quarter
			// table sprite free at the top and bottom.
			int iArrowH=Resources.pSprMenuArrows.getHeight()+Resources.pSprMenuTable.getHeight()/4;

			g.setClipRegion(0, Resources.iTableTopPosY+iArrowH, Resources.iScreenW, Resources.iTableHeight-iArrowH*2);

			// iTop is the offset that centres the selected item and iPrevTop the one that centred
			// the previous selection. With an 800 screen and 100-high items laid out from 350,
			// moving from DE (450) to ES (550) gives -200 and -100, so iDspTop is -100.
			int iTop=(Resources.iScreenH-pMenuItem.getHeight())/2-pMenuSystem.getItem(pMenuSystem.iSelectedMenuItem).iPosY;
			int iPrevTop=(Resources.iScreenH-pMenuItem.getHeight())/2-pMenuSystem.getItem(pMenuSystem.iPrevSelectedMenuItem).iPosY;

			int iDspTop=iTop-iPrevTop;
			// A jump larger than one item, as when the selection wraps between first and last, is
			// replaced by one item height of opposite sign, so the slide stays one slot long.
			if(iDspTop<-pMenuItem.getHeight())iDspTop=pMenuItem.getHeight();
			if(iDspTop>pMenuItem.getHeight())iDspTop=-pMenuItem.getHeight();
			// Every item gets the same offset: the previous position plus a share of iDspTop that
			// depends on how far the selection change has progressed.
			pMenuItem.iDspY=iTop-iDspTop+Common.barValue(pMenuSystem.iMenuChangingSelectedItemOffset,MenuSystem.CHANGING_SELECTED_ITEM_TICKS,iDspTop);

			Sprite pSprItems=Resources.pSprMenuLangs;
			//paint borders
			if(pMenuItem.iIndex==0)
			if(bSelected)
			{
				pSprItems.setFrame((pMenuSystem.iMenuItemsCount-1)*2);
				pSprItems.setPosition(pMenuItem.getLeft(),pMenuItem.getTop()-pMenuItem.getHeight());
				pSprItems.paint(g);
			}
			if(pMenuItem.iIndex==pMenuSystem.iMenuItemsCount-1)
			if(bSelected)
			{
				pSprItems.setFrame(0);
				pSprItems.setPosition(pMenuItem.getLeft(),pMenuItem.getTop()+pMenuItem.getHeight());
				pSprItems.paint(g);			
			}
			// Each flag has two frames, index*2 unselected and index*2+1 selected; FR selected
			// uses frame 7.
			pSprItems.setFrame((bSelected?1:0)+pMenuItem.iIndex*2);
			pSprItems.setPosition(pMenuItem.getLeft(),pMenuItem.getTop());
			pSprItems.paint(g);
			
		}
	}
	@Override
	public void onMenuOpened()
	{
		
	}
	@Override
	public void onMenuClosed()
	{
		// Every menu close, from either menu, advances the mode.
		nextMode();
		
	}


}
