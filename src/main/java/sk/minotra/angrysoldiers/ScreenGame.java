package sk.minotra.angrysoldiers;

import at.emini.physics2D.Body;
import at.emini.physics2D.Contact;
import at.emini.physics2D.Event;
import at.emini.physics2D.Landscape;
import at.emini.physics2D.PhysicsEventListener;
import at.emini.physics2D.Shape;
import at.emini.physics2D.World;
import at.emini.physics2D.util.FXMatrix;
import at.emini.physics2D.util.FXUtil;
import at.emini.physics2D.util.FXVector;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import simple.core.Application;
import simple.debug.DebugOutput;
import simple.input.Key;
import simple.input.Keys;
import simple.output.File;
import simple.output.FileSystem;
import simple.scene.Sprite;
import simple.video.Graphics;
import simple.video.Image;

public class ScreenGame implements IScreen, PhysicsEventListener, IMenuItemActivator, IMenuItemRenderer, IMenuAnimationListener
{
	/**
	 * Screen modes held in iMode; update, paintScreen, keyPressed and pointerPressed all switch on
	 * it. MODE_VOID has no case in any of them, so the screen does nothing while resetGame
	 * rebuilds the level or after control has passed to the menu screen. MODE_MENU is only used as
	 * a value of iNextMode, which onMenuClosed turns into a switch to the menu screen.
	 */
	final int MODE_VOID			= 0;
	final int MODE_LOADINGRES	= 1;
	final int MODE_READY		= 2;
	final int MODE_GAME			= 3;
	final int MODE_PAUSE		= 4;
	final int MODE_SUCCESS		= 5;
	final int MODE_FAILURE		= 6;
	final int MODE_MENU			= 7;
	final int MODE_INSTRUCTIONS	= 8;
	final int MODE_OPTIONS		= 9;
	final int MODE_CONGRATS		= 10;
	
	/**
	 * Indices of the pause menu items in the order preparePauseMenuItems adds them;
	 * onMenuPauseItemActivated and onMenuClosed depend on this order, so adding an item means
	 * renumbering here.
	 */
	final int MI_RESUME	  		= 0;
	final int MI_RESTART  		= 1;
	final int MI_INSTRUCTIONS  	= 2;
	final int MI_OPTIONS  		= 3;
	final int MI_MENU     		= 4;
	
	/**
	 * Option kinds chosen by item index modulo 2 in onMenuItemActivatedOptions: even items toggle
	 * music and odd items toggle vibrations, and renderMenuItem picks the check mark with the same
	 * rule.
	 */
	final int MI_MUSIC			= 0;
	final int MI_VIBRATIONS  	= 1;
	
	/**
	 * iNextMode holds the mode to enter once the closing menu animation finishes; onMenuClosed
	 * copies it into iMode and builds that mode's menu.
	 */
	int iMode;
	int iNextMode;
	
	MenuSystem			pMenuSystem 		= null;
	
	Particles			pParticles			= null;
	Random 				pRand				= null;
	
	/**
	 * Physics world of the current level, replaced by createWorld on every resetGame; pCanonBody
	 * is the static cannon body inside it.
	 */
	World 				pEminiWorld			= null;
	Body 				pCanonBody 			= null;
	/**
	 * Cached body count and body array of pEminiWorld. paintModeGame refreshes them from the world
	 * and eliminateInvalidatedBodies refreshes them after each removal; the update-side loops such
	 * as shotsExist and getNumberOfMovingBodies read this cache instead of asking the world.
	 */
	private int			iDrawBodyCount		= 0;
	private Body[]		apDrawBodies		= null;
	/**
	 * Body event registered for the tracked shot; updateShot removes it from the world once that
	 * shot is reported spent.
	 */
	Event				pShotContactEvent	= null;
	
	/**
	 * Material codes as stored in the level file; they choose fill and outline colours, the
	 * polygon drawing style in drawPolygonBody, the explosion sprite, and how much of a hit
	 * decreaseBodyEnergy applies.
	 */
	final byte MAT_WOOD			= 1;
	final byte MAT_CONCRETE		= 2;
	final byte MAT_METAL		= 3;
	final byte MAT_ARMY			= 4;
	
	/**
	 * Object type codes from the level file and from createShot. Every value from OBJ_SHOT_BASIC
	 * upward counts as a shot in shotsExist and eliminateVoidShots, fragments included, so a new
	 * shot kind needs a value at or above it. paintLevelScore uses the type minus OBJ_SHOT_BASIC
	 * as the frame of the queued-shot icon.
	 */
	final byte OBJ_CANON		= 2;
	final byte OBJ_MATERIAL		= 3;
	final byte OBJ_ENEMY		= 4;
	final byte OBJ_SHOT_BASIC	= 5;
	final byte OBJ_SHOT_CLUSTER	= 6;
	final byte OBJ_SHOT_PIERCING = 7;
	final byte OBJ_SHOT_EXPLODING = 8;
	final byte OBJ_SHOT_CLUSTER_PART = 16;
	final byte OBJ_SHOT_EXPLODING_PART = 18;
	
	/**
	 * RGB colours for bodies by material: fills and outlines in drawCircleBody, and the fill,
	 * light and dark bands of the polygon styles.
	 */
	private int iColorArmyFill		= 0x845C46;
	private int iColorArmyOutline	= 0x000000;	
	private int iColorConcreteFill		= 0x787776;
	private int iColorConcreteOutline	= 0x141414;
	private int iColorConcreteLight		= 0xC2C0BF;
	private int iColorConcreteDark		= 0x575652;
		
	private int iColorMetalFill		= 0xB7C4C4;
	private int iColorMetalOutline	= 0x939E9E;
	private int iColorMetalLight	= 0xDCEBEB;
	
	private int iColorWoodFill		= 0xE09124;
	private int iColorWoodDark		= 0xBC6D2A;
	private int iColorWoodLight		= 0xF9A248;
	private int iColorWoodOutline	= 0xA95D03;
	
	/**
	 * Sky colour for the backbuffer and ground colour below the bottom layer, both set in
	 * updateModeLoadingRes.
	 */
	private int iColorBackground;
	private int iColorBottom;
	
	/**
	 * bFullScale is false while toggleZoom has halved the view. bReturnCamera makes
	 * updateSceneMovement glide the camera back to its left and lower limits through
	 * updateCameraBacktraceDDA instead of applying the scroll speed.
	 */
	boolean				bFullScale			= true;
	boolean				bReturnCamera		= false;
	
	/**
	 * Scale chain: createWorld sets iScreenScaleFactor to iScaleBaseWidth*1000/320, and setScale
	 * stores that times the zoom (1000 or 500) over 1000 in iScaleFactor, which getInScale
	 * applies. With a base width of 560 the screen factor is 1750, and zooming out gives
	 * 1750*500/1000 = 875.
	 */
	int					iScaleBaseWidth		= 240;
	int					iScreenScaleFactor	= 1000;
	int					iScaleFactor		= 1000; // (1000 = 100%)
	
	/**
	 * Camera offset and its per-tick speed in sixteenths of a pixel; getSceneOffsetX and
	 * getSceneOffsetY shift right by 4, so an X offset of 320 is 20 screen pixels.
	 */
	int					iSceneOffsetXFX		= 0;
	int					iSceneOffsetIncXFX	= 0;
	int					iSceneOffsetYFX		= 0;
	int					iSceneOffsetIncYFX	= 0;

	/**
	 * Held-input flags set by keyPressedModeGame and cleared by keyReleasedModeGame and resetGame;
	 * updateModeGame reads them every tick, and bFiring also marks a charge in progress for
	 * updateFiring and fireShot.
	 */
	boolean				bScrollingLeft;
	boolean				bScrollingRight;
	boolean				bCannonMoveUp;
	boolean				bCannonMoveDown;
	boolean				bFiring;
	
	/**
	 * Camera limits in the same sixteenths: X stays between iSceneOffsetXFXMin and
	 * getInScale(iSceneOffsetXFXMax), and Y is capped at getSceneOffsetYMax.
	 * calculateResolutionVars replaces the minimum X and the Y limit per resolution.
	 */
	int					iSceneOffsetXFXMin	= -160;
	int					iSceneOffsetYFXMax	= -1760;
	int					iSceneOffsetXFXMax	= 8000;
	
	/**
	 * Bottom layer placement, recomputed by setScale from the current scale and used by
	 * drawLandscape.
	 */
	private int			iDspXLayerBottom;
	private int			iDspYLayerBottom;
	private int			iPosYLayerBottom;
	
	/**
	 * Set while a touch started on an on-screen control, so pointerDragged does not also scroll
	 * the scene; pointerReleased clears it.
	 */
	boolean				bTouchingControls = false;
	
	/**
	 * Pixel offsets for the exhaust particles, tank parts and parallax layers, overwritten per
	 * base width and act in calculateResolutionVars.
	 */
	int					iExhaustParticlesDspX = 7;
	int					iExhaustParticlesDspY = 3;
	
	int					iTankExhaustDspX	= 8;
	int					iTankExhaustDspY	= 3;
	
	int					iTankDspX			= 10;
	int					iTankDspY			= 30;
	int 				iLayerTopDspY		= 70;
	int					iLayerMiddleDspY	= 150;
	
	/**
	 * HUD spacing for the score text, the charge bar height and the stars, set per base width.
	 */
	int					iIngameScoreGapX	= 5;
	int					iIngameScoreGapY	= 3;
	int					iShotProgressH		= 6;
	int					iIngameStarsX		= 5;
	int					iIngameStarsY		= 3;	
	
	/**
	 * iPlayerAngle is the cannon angle in degrees, moved one step per tick and kept between -60
	 * and -13 by updateCanonMovement. iShotPower grows 250 per tick while charging up to
	 * MAX_SHOTPOWER and returns to 0 when fired.
	 */
	private int			iPlayerAngle;
	private int			iShotPower;
	final int			MAX_SHOTPOWER = 15000;
	
	/**
	 * Tank sprite corner and cannon centre in level coordinates before scaling, set by
	 * addCanonToWorld.
	 */
	private int			iPlayerPosX;
	private int 		iPlayerPosY;
	
	private int			iCannonPosX;
	private int 		iCannonPosY;
	
	long				lTimer;

	/**
	 * Results of calculatePointOnLine and calculatePointOnLineY; the shading code reads them
	 * straight after each call, before the next call overwrites them.
	 */
	int					iPointOnLinePosX;
	int					iPointOnLinePosY;
	
	/**
	 * Soldier animation: an idle countdown of painted frames, then a timer from 0 to 28 that plays
	 * frames up and back down.
	 */
	int					iSoldierAnimDelay;
	int					iSoldierAnimTimer;

	/**
	 * pShot is the shot the camera follows and that a second fire press can split. iMaxLevelScore,
	 * read from the level file, is what the score is measured against when Common.barValueL
	 * derives the star count.
	 */
	Body				pShot				= null;
	private int			iMaxLevelScore		= 10000,
						iLevelScore;
	/**
	 * Queue of shot types still to fire; index 0 is the next shot and a zero entry ends the list,
	 * so abLevelShots[0] == 0 means the level has no shots left.
	 */
	private final int	MAX_LEVEL_SHOTS		= 10;
	private byte[]		abLevelShots		= new byte[MAX_LEVEL_SHOTS];
	/**
	 * Decor sprites for the top and middle parallax layers, filled by loadLevel and painted by
	 * paintBackgroundLayers.
	 */
	private Vector 		vecStageSpritesMiddle = new Vector();
	private Vector 		vecStageSpritesTop = new Vector();
	/**
	 * lLevelEndDelay counts down real ticks once a level's end condition holds, so the result menu
	 * appears LEVEL_END_DELAY later. MIN_OBJ_VELOCITY is compared with the squared speed; a
	 * threshold of 20 corresponds to a speed of about 4.5 units.
	 */
	long				lLevelEndDelay;
	int					ENEMY_ARROW_SIZE2	= 8;
	final int  			LEVEL_END_DELAY 	= 2000;
	final int			MIN_OBJ_VELOCITY	= 20;
	
	/**
	 * Cached HUD strip with score and stars, redrawn only while bUdateProgressImage is set;
	 * setting it to null makes updateProgressImage allocate it again at the current screen width.
	 */
	Image				pImgProgress		= null;
	boolean			bUdateProgressImage 	= true;
	 
	/**
	 * bTouchInstructions records whether the text table was built for a touch screen.
	 * iSavedSceneOffsetX is the X offset the backbuffer was last drawn for; assigning a value the
	 * camera does not have, as toggleZoom does, forces paintBackgroundLayers to redraw.
	 */
	private boolean 	bTouchInstructions = false;
	private int 		iSavedSceneOffsetX = -1979;
	
	/**
	 * Scratch point arrays for the triangle and quad shading, overwritten on every use and shared
	 * by all polygon styles.
	 */
	int[]				aiTmp3X				= new int[3],
						aiTmp3Y				= new int[3],
						aiTmp4X				= new int[4],
						aiTmp4Y				= new int[4];
	
	/*-------------------------------------------------------------------------*/
	Hashtable			hashObjectsData;
	/**
	 * hashObjectsData maps each physics Body to its ObjectData; polygons without an entry are not
	 * drawn and such bodies are skipped by invalidateShot. vectEnemies holds the enemies still
	 * alive: decreaseBodyEnergy removes one when its energy runs out, and an empty list with no
	 * shot bodies wins the level.
	 */
	Vector				vectEnemies;
	
	/*-------------------------------------------------------------------------*/
	// Singleton instance:
	MyApplication pMyApplication = MyApplication.getInstance();

	/*-------------------------------------------------------------------------*/
	public ScreenGame()
	{
		// Layout values are computed here so they exist before the first update; the loading
		// itself runs in updateModeLoadingRes on the first update call.
		calculateResolutionVars();

		setMode(MODE_LOADINGRES);
	}

	/*-------------------------------------------------------------------------*/
	private void preparePauseMenuItems()
	{
		// Stacks five icon-sized items downward from the screen centre in MI_RESUME to MI_MENU
		// order and opens the menu animation; renderMenuItem later scrolls the column so the
		// selected item is centred.
		pMenuSystem.reset();
		int iGap = 0;
		int iWidth = Resources.pSprGameIcons.getWidth();
		int iHeight = Resources.pSprGameIcons.getHeight();
		int iPosX = (Resources.iScreenW - iWidth)/2;
		int iPosY = (Resources.iScreenH - iHeight)/2;
		pMenuSystem.addMenuItem( new CMenuItem("ID_RESUME", iPosX, iPosY, iWidth, iHeight) );
		iPosY += iHeight + iGap;
		pMenuSystem.addMenuItem( new CMenuItem("ID_RESTART", iPosX, iPosY, iWidth, iHeight) );
		iPosY += iHeight + iGap;
		pMenuSystem.addMenuItem( new CMenuItem("ID_INSTRUCTIONS", iPosX, iPosY, iWidth, iHeight) );
		iPosY += iHeight + iGap;
		pMenuSystem.addMenuItem( new CMenuItem("ID_OPTIONS", iPosX, iPosY, iWidth, iHeight) );
		iPosY += iHeight + iGap;
		pMenuSystem.addMenuItem( new CMenuItem("ID_MENU", iPosX, iPosY, iWidth, iHeight) );
		iPosY += iHeight + iGap;
		MenuAnimation.openMenu(this);	
	}
	
	/*-------------------------------------------------------------------------*/
	private void prepareOptionsMenuItems()
	{
		// Builds one item, or four when vibrations are supported; renderMenuItem draws the music
		// check beside even indices and the vibration check beside odd ones.
		pMenuSystem.reset();
		int iGap = 0;
		int iWidth = Resources.pSprGameIcons.getWidth();
		int iHeight = Resources.pSprGameIcons.getHeight();
		int iPosX = (Resources.iScreenW - iWidth)/2;
		int iPosY = (Resources.iScreenH - iHeight)/2;
		pMenuSystem.addMenuItem( new CMenuItem("", iPosX, iPosY, iWidth, iHeight) );
		iPosY += iHeight + iGap;
		if( !MyApplication.bNoVibrations )
		{
			pMenuSystem.addMenuItem( new CMenuItem("", iPosX, iPosY, iWidth, iHeight) );
			iPosY += iHeight + iGap;
			pMenuSystem.addMenuItem( new CMenuItem("", iPosX, iPosY, iWidth, iHeight) );
			iPosY += iHeight + iGap;
			pMenuSystem.addMenuItem( new CMenuItem("", iPosX, iPosY, iWidth, iHeight) );
			iPosY += iHeight + iGap;
		}
		MenuAnimation.openMenu(this);	
	}

	/*-------------------------------------------------------------------------*/
	private void prepareSuccessMenuItems()
	{
		// A single item sized to the victory sprite with the select button hidden; renderMenuItem
		// draws frame 1 of that sprite for success and frame 0 for failure.
		pMenuSystem.reset();
		int iWidth = Resources.pSprGameVictory.getWidth();
		int iHeight = Resources.pSprGameVictory.getHeight();
		int iPosX = (Resources.iScreenW - iWidth)/2;
		int iPosY = (Resources.iScreenH - iHeight)/2;
		pMenuSystem.addMenuItem( new CMenuItem("SUCCESS", iPosX, iPosY, iWidth, iHeight) );
		pMenuSystem.bShowSelectButton = false;
		MenuAnimation.openMenu(this);	
		Sounds.playSfx("gameWin.ogg");
	}
	
	/*-------------------------------------------------------------------------*/
	private void prepareFailureMenuItems()
	{
		pMenuSystem.reset();
		int iWidth = Resources.pSprGameVictory.getWidth();
		int iHeight = Resources.pSprGameVictory.getHeight();
		int iPosX = (Resources.iScreenW - iWidth)/2;
		int iPosY = (Resources.iScreenH - iHeight)/2;
		pMenuSystem.addMenuItem( new CMenuItem("FAILURE", iPosX, iPosY, iWidth, iHeight) );
		pMenuSystem.bShowSelectButton = false;
		MenuAnimation.openMenu(this);	
		Sounds.playSfx("gameLost.ogg");
	}
	
	/*-------------------------------------------------------------------------*/
	private void prepareInstructions()
	{
		// The zero-sized DUMMY item only gives renderMenuItem an index-0 item on which to draw the
		// table. The text is wrapped to the table sprite width minus half its height, and
		// scrolling restarts at the top.
		pMenuSystem.reset();
		pMenuSystem.addMenuItem( new CMenuItem("DUMMY", 0, 0, 0, 0) );
		pMenuSystem.bShowSelectButton = false;
		bTouchInstructions = MyApplication.bTouchScreen;
		Resources.prepareMultiLineText(Texts.getInstructions(), Resources.pSprMenuTable.getWidth()-Resources.pSprMenuTable.getHeight()/2 );
		Resources.iInstrOffsetY = 0;
		MenuAnimation.openMenu(this);	
	}
	String strLevelText;
	int iInstrHeight;

	/*-------------------------------------------------------------------------*/
	private boolean prepareModeReady()
	{
		// Shows the level intro text when Texts has one for this act and level and returns true;
		// with no text it returns false and leaves the menu untouched, and strLevelText stays null
		// so paintScreen skips the table. iInstrHeight lets renderMenuItem size the table to the
		// text.
		boolean bResult = false;
		strLevelText = Texts.getLevelText(Resources.iActiveAct, Resources.iActiveLevel);
		if( strLevelText != null )
		{
			pMenuSystem.reset();
			pMenuSystem.addMenuItem( new CMenuItem("DUMMY", 0, 0, 0, 0) );
			pMenuSystem.bShowSelectButton = false;
			bTouchInstructions = MyApplication.bTouchScreen;
			Resources.prepareMultiLineText( strLevelText, Resources.pSprMenuTable.getWidth()-Resources.pSprMenuTable.getHeight()/2 );
			Resources.iInstrOffsetY = 0;
			iInstrHeight = Resources.getInstructionsHeight();
			MenuAnimation.openMenu(this);	
			bResult = true;
		}
		return bResult;
	}
	
	/*-------------------------------------------------------------------------*/
	private boolean prepareModeCongrats()
	{
		// Same set-up as prepareModeReady, using the act's congratulation text.
		boolean bResult = false;
		strLevelText = Texts.getCongratsText(Resources.iActiveAct);
		if( strLevelText != null )
		{
			pMenuSystem.reset();
			pMenuSystem.addMenuItem( new CMenuItem("DUMMY", 0, 0, 0, 0) );
			pMenuSystem.bShowSelectButton = false;
			bTouchInstructions = MyApplication.bTouchScreen;
			Resources.prepareMultiLineText( strLevelText, Resources.pSprMenuTable.getWidth()-Resources.pSprMenuTable.getHeight()/2 );
			Resources.iInstrOffsetY = 0;
			iInstrHeight = Resources.getInstructionsHeight();
			MenuAnimation.openMenu(this);	
			bResult = true;
		}
		return bResult;
	}
	
	/*-------------------------------------------------------------------------*/
	public void update(long lCurrTick)
	{
		// Loading runs once and play advances the simulation. The menu modes first let
		// MenuAnimation finish, returning early while it runs, so text scrolling only starts once
		// the menu is fully open.
		switch (iMode)
		{
			case MODE_LOADINGRES:
				updateModeLoadingRes();
				break;
			case MODE_READY:
			case MODE_PAUSE:
			case MODE_SUCCESS:
			case MODE_FAILURE:
			case MODE_OPTIONS:
			case MODE_INSTRUCTIONS:
				if( MenuAnimation.iState != 0 )
				{
					MenuAnimation.update();
					pMyApplication.repaintScreen();
					return;
				}
				// In instructions and ready screens held up or down keys scroll the text by 1/120
				// of the screen height per tick. iInstrOffsetY is 0 at the top and negative when
				// scrolled, with a floor of iTableHeight - iInstrOffTotal; a 200-pixel table
				// holding 260 pixels of text can scroll to -60.
				if( iMode == MODE_INSTRUCTIONS || iMode == MODE_READY )
				{
					Keys pKeys = MyApplication.getSingleton().getDevice().getKeys();
					// Key codes 1 and 50 count as up and 6 and 56 as down; pointerPressed injects
					// 50 and 56 from the on-screen arrows, so touch scrolling takes this same
					// path.
					boolean bUp = pKeys.isKeyPressed(1) || pKeys.isKeyPressed(50);
					boolean bDown = pKeys.isKeyPressed(6) || pKeys.isKeyPressed(56);
					int iScrollInc = Resources.iScreenH/120;
					if( bUp )
					{
						Resources.iInstrOffsetY += iScrollInc;
						if( Resources.iInstrOffsetY > 0 )
							Resources.iInstrOffsetY = 0;
					}
					if( bDown )
					{
						// Text fits into the table, nothing to scroll
						if( Resources.iTableHeight-Resources.iInstrOffTotal > 0 )
							break;
						Resources.iInstrOffsetY -= iScrollInc;
						if( Resources.iInstrOffsetY < Resources.iTableHeight-Resources.iInstrOffTotal )
							Resources.iInstrOffsetY = Resources.iTableHeight-Resources.iInstrOffTotal;
					}
				}
				MyApplication.getSingleton().repaintScreen();
				break;
			case MODE_CONGRATS:
				break;
			case MODE_GAME:
				updateModeGame();
				break;
		}
	}
	
	/*-------------------------------------------------------------------------*/
	void updateModeLoadingRes()
	{
		// Runs on the first update after construction: it loads in steps, raising
		// MyApplication.iLoadingProgress from 0 to 8 and repainting between steps so the loading
		// screen can show progress, then builds the level through resetGame and enters MODE_READY.
		DebugOutput.traceIn(100, "ScreenGame", "updateModeLoadingRes()");

		Sounds.stopMusic();
		
		MyApplication.bLoading = true;
		MyApplication.iLoadingProgress = 0;
		MyApplication.getSingleton().repaintScreen();
		
		// The menu system is a shared instance; registering this screen as activator and renderer
		// routes its callbacks to onMenuItemActivated and renderMenuItem.
		pMenuSystem = MenuSystem.getInstance();
		pMenuSystem.setMenuItemActivator(this);
		pMenuSystem.setMenuItemRenderer(this);
		MyApplication.iLoadingProgress = 1;
		MyApplication.getSingleton().repaintScreen();
		
		hashObjectsData = new Hashtable();
		vectEnemies = new Vector();
		MyApplication.iLoadingProgress = 2;
		MyApplication.getSingleton().repaintScreen();
		
		Resources.loadCommonGameResources();
		MyApplication.iLoadingProgress = 3;
		MyApplication.getSingleton().repaintScreen();
		Resources.loadGameSetResources();
		MyApplication.iLoadingProgress = 4;
		MyApplication.getSingleton().repaintScreen();
		
		// Per-act colours. The bottom colour set here is then replaced by the bottom-right pixel
		// of the bottom layer image, so the ground fill in drawLandscape matches the edge of that
		// image.
		iColorBottom = 0x503D33;
		iColorBackground = 0xFAF7A8;
		if( Resources.iActiveAct == 2)
			iColorBackground = 0xF7E79E;
		if( Resources.iActiveAct == 3)
		{
			iColorBottom = 0x341E3D;
			iColorBackground = 0xBECAD9;
		}
		iColorBottom = Resources.pImgLayerBottom.getPixelColor(Resources.pImgLayerBottom.getWidth()-1, Resources.pImgLayerBottom.getHeight()-1);
		MyApplication.iLoadingProgress = 5;
		MyApplication.getSingleton().repaintScreen();
		
		pRand = new Random();
		pRand.setSeed(Application.getUpdateCounter());
		MyApplication.iLoadingProgress = 6;
		MyApplication.getSingleton().repaintScreen();

		pParticles = Particles.getInstance();
		MyApplication.iLoadingProgress = 7;
		MyApplication.getSingleton().repaintScreen();
		
		// Non-touch devices are set to orientation 0 and the layout recomputed before the level is
		// built, because createWorld derives the scale from iScaleBaseWidth.
		if( !MyApplication.bTouchScreen )
		{
			MyApplication.getSingleton().getDevice().getScreen().setOrientation(0);
			calculateResolutionVars();
		}
		// Dropping the HUD image lets resetGame's updateProgressImage allocate it at the current
		// screen width.
		pImgProgress = null;
		resetGame();

		MyApplication.iLoadingProgress = 8;
		MyApplication.getSingleton().repaintScreen();
		Sounds.playGameMusic();
		// The result is ignored: without intro text MODE_READY still waits for a key, and
		// paintScreen draws the scene with just the continue button.
		prepareModeReady();
		setMode(MODE_READY);
		MyApplication.bLoading = false;

		DebugOutput.traceOut(100, "ScreenGame", "updateModeLoadingRes()");
	}

	/*-------------------------------------------------------------------------*/
	private void setMode(int iModeToSet)
	{
		iMode = iModeToSet;
	}

	/*-------------------------------------------------------------------------*/
	void updateModeGame()
	{
		// Physics first, then removal of finished explosions and spent shots, then the
		// end-of-level check, so updateLevelGoals sees this tick's collisions; camera, cannon,
		// shot tracking and charging follow.
		pEminiWorld.tick();
		eliminateInvalidatedBodies();
		eliminateVoidShots();
		updateLevelGoals();
		pParticles.update();
		
		updateSceneMovement();
		updateCanonMovement();
		updateShot();
		updateFiring();
		
		MyApplication.getSingleton().repaintScreen();
		
		// Exhaust smoke every third tick at a fixed offset from the tank, and ambient flowers in
		// act 1 or leaves in act 2 every fourth tick.
		if( MyApplication.getUpdateCounter() % 3 == 0 )
		{
			pParticles.createExhaustSmoke(iPlayerPosX+5, iPlayerPosY+27, 0x00FF00);
		}
		if( MyApplication.getUpdateCounter() % 4 == 0 )
		{
			if( Resources.iActiveAct == 1)
				pParticles.createFlowers(0xFF0000);
			if( Resources.iActiveAct == 2)
				pParticles.createLeafes(0x00FF00);
		}
	}

	/*-------------------------------------------------------------------------*/
	private void updateFiring()
	{
		// Charging needs the fire input held, no shot bodies in the world and a shot in the queue.
		// Power rises 250 per tick, so a full charge of 15000 takes 60 ticks; the cannon sprite
		// frame follows Common.barValueL of power over five steps.
		if( bFiring && !shotsExist() && abLevelShots[0] != 0 )
		{
			if( iShotPower < MAX_SHOTPOWER )
				iShotPower += 250;
			else
				iShotPower = MAX_SHOTPOWER;
			
			Resources.pSprGameTankCannon.setFrame(Common.barValueL(iShotPower, MAX_SHOTPOWER, 5));
		}
	}
		
	/*-------------------------------------------------------------------------*/
	private void updateCanonMovement()
	{
		// Up lowers the angle toward -60 and down raises it toward -13, one degree per tick, and
		// the physics body is rotated too because createShot reads the muzzle from its vertices.
		// The movement sound plays on every third tick while turning.
		if( bCannonMoveUp && iPlayerAngle > -60  )
		{
			if( MyApplication.getUpdateCounter() % 3 == 0 )
				Sounds.playSfx("cannonUp.ogg", 1.0f, 0.2f);
			iPlayerAngle--;
			pCanonBody.setRotationDeg(iPlayerAngle);
		}
		if( bCannonMoveDown && iPlayerAngle < -13  )
		{
			if( MyApplication.getUpdateCounter() % 3 == 0 )
				Sounds.playSfx("cannonDown.ogg", 1.0f, 0.2f);
			iPlayerAngle++;
			pCanonBody.setRotationDeg(iPlayerAngle);
		}
	}

	/*-------------------------------------------------------------------------*/
	private void updateSceneMovement()
	{
		// Scroll speed grows by a 35th of the screen width per tick up to a third of it, and
		// decays by a 60th toward zero when no scroll key is held. On a 240-pixel screen that is
		// +6 per tick up to 80, decaying by 4; 80 sixteenths move the view 5 pixels per tick.
		int iIncVar = Resources.iScreenW/35;
		int iDecVar = Resources.iScreenW/60;
		int iMaxIncFX = Resources.iScreenW/3;

		if( bScrollingLeft )
		{
			iSceneOffsetIncXFX -= iIncVar;
			if( iSceneOffsetIncXFX < -iMaxIncFX )
				iSceneOffsetIncXFX = -iMaxIncFX;
		}
		else
		if( bScrollingRight )
		{
			iSceneOffsetIncXFX += iIncVar;
			if( iSceneOffsetIncXFX > iMaxIncFX )
				iSceneOffsetIncXFX = iMaxIncFX;
		}
		else
		{
			if( iSceneOffsetIncXFX < 0 )
			{
				iSceneOffsetIncXFX += iDecVar;
				if( iSceneOffsetIncXFX > 0 )
					iSceneOffsetIncXFX = 0;
			}
			else
			if( iSceneOffsetIncXFX > 0 )
			{
				iSceneOffsetIncXFX -= iDecVar;
				if( iSceneOffsetIncXFX < 0 )
					iSceneOffsetIncXFX = 0;
			}
		}
		
		// While the camera returns, the DDA step drives both offsets and the scroll speed is not
		// applied; otherwise X is clamped to its limits and Y is capped at the Y limit.
		if( bReturnCamera )
		{
			updateCameraBacktraceDDA();
		}
		else
		{
			// The right limit goes through getInScale because the level is drawn at the current
			// scale, so zooming out lowers the largest offset the camera can reach.
			int iSceneOffsetXFXMaxInScale = getInScale(iSceneOffsetXFXMax);
			iSceneOffsetXFX += iSceneOffsetIncXFX;
			if( iSceneOffsetXFX < iSceneOffsetXFXMin )
				iSceneOffsetXFX = iSceneOffsetXFXMin;
			if( iSceneOffsetXFX > iSceneOffsetXFXMaxInScale )
				iSceneOffsetXFX = iSceneOffsetXFXMaxInScale;
			
			iSceneOffsetYFX += iSceneOffsetIncYFX;
			if( iSceneOffsetYFX > getSceneOffsetYMax() )
				iSceneOffsetYFX = getSceneOffsetYMax();
		}
	}

	/*-------------------------------------------------------------------------*/
	private void updateShot()
	{
		// Keeps the flying shot in view: if it is left of the view the left edge jumps to it, and
		// once its scaled x exceeds half the screen width minus the offset, the offset is set so
		// that the shot sits at the horizontal centre.
		if( pShot != null )
		{
			FXVector posVecFX = pShot.positionFX();
			int iX = getInScale(posVecFX.xAsInt());
			
			if( iX < getSceneOffsetX() )
				iSceneOffsetXFX = iX << 4;
			{
				int iW = MyApplication.getSingleton().getDevice().getScreen().getWidth();
				if( iX > iW/2-getSceneOffsetX())
					iSceneOffsetXFX = (iX - (iW/2))<<4;
			}
			
			// When invalidateShot reports the shot spent, its event is removed and pShot cleared
			// so the camera stops following; the body stays in the world with energy -1, and
			// drawBody shows its explosion until eliminateInvalidatedBodies removes it.
			if( invalidateShot(pShot) )
			{
				if( pShotContactEvent != null )
				{
					pEminiWorld.removeEvent(pShotContactEvent);
				}
				pShotContactEvent = null;
				pShot = null;
			}
		}
	}

	/*-------------------------------------------------------------------------*/
	private void updateLevelGoals()
	{
		// Win: no enemies left and no shot bodies. Loss: no shots queued, enemies left and no body
		// moving. Either way the world keeps running for LEVEL_END_DELAY real ticks first;
		// lLevelEndDelay is shared by both branches and reset only by resetGame.
		int iEnemiesAlive = vectEnemies.size();

		if( iEnemiesAlive == 0 && !shotsExist() )
		{
			if( lLevelEndDelay > 0 )
			{
				lLevelEndDelay -= Application.getSingleton().getRealTicksPerUpdate();
				return;
			}
			// On non-touch devices orientation and layout are reset and the HUD strip rebuilt
			// before the result menu opens, so the scene drawn behind it fits the screen.
			if( !MyApplication.bTouchScreen )
			{
				MyApplication.getSingleton().getDevice().getScreen().setOrientation(0);
				calculateResolutionVars();
				pImgProgress = null;
				bUdateProgressImage = true;
				updateProgressImage(false);
			}
			// The best score is recorded only on success and before the success menu is built.
			updateTopScore();
			setMode(MODE_SUCCESS);
			prepareSuccessMenuItems();
		}
		else
		{
			if( (abLevelShots[0] == 0) && (iEnemiesAlive > 0 ) && (getNumberOfMovingBodies() <= 0) )
			{
				if( lLevelEndDelay > 0 )
				{
					lLevelEndDelay -= Application.getSingleton().getRealTicksPerUpdate();
					return;
				}
				if( !MyApplication.bTouchScreen )
				{
					MyApplication.getSingleton().getDevice().getScreen().setOrientation(0);
					calculateResolutionVars();
					pImgProgress = null;
					bUdateProgressImage = true;
					updateProgressImage(false);
				}
				setMode(MODE_FAILURE);
				prepareFailureMenuItems();
			}
		}
	}

	/*-------------------------------------------------------------------------*/
	private void updateTopScore()
	{
		// Only a score above the stored one for this act and level is saved. Stars come from
		// Common.barValueL(score, max, 3); a negative or larger result becomes 3 and zero becomes
		// 1, so a saved result has 1 to 3 stars. Profile arrays are indexed from 0 while act and
		// level count from 1.
		DebugOutput.traceIn( 50, "ScreenGame", "updateTopScore()");
		DebugOutput.trace( 50, "ScreenGame", "iLevelScore : " + iLevelScore);
		DebugOutput.trace( 50, "ScreenGame", "OldScore : " + Profile.aiLevelScores[Resources.iActiveAct-1][Resources.iActiveLevel-1]);
		if( iLevelScore > Profile.aiLevelScores[Resources.iActiveAct-1][Resources.iActiveLevel-1] )
		{
			short isActualStars = (short)Common.barValueL(iLevelScore, iMaxLevelScore, 3);
			if( isActualStars < 0 ) isActualStars = 3;
			if( isActualStars > 3 ) isActualStars = 3;
			if( isActualStars == 0 ) isActualStars = 1;
			Profile.aiLevelScores[Resources.iActiveAct-1][Resources.iActiveLevel-1] = iLevelScore;
			Profile.aisLevelStars[Resources.iActiveAct-1][Resources.iActiveLevel-1] = isActualStars;
			Profile.recalcStageScores();
			Profile.save();
		}
		DebugOutput.traceOut( 50, "ScreenGame", "updateTopScore()");
	}

	
	/*-------------------------------------------------------------------------*/
	private int getNumberOfMovingEnemies()
	{
		// Counts enemies whose squared speed, converted from fixed point, is at least
		// MIN_OBJ_VELOCITY.
		int iRetVal = 0;
		
		for( int i = vectEnemies.size() - 1 ; i >= 0 ; i-- )
		{
			Body b = (Body)vectEnemies.elementAt(i);
			if( FXUtil.fromFX(b.velocityFX().lengthSquareFX()) >= MIN_OBJ_VELOCITY )
			{
				iRetVal++;
			}
		}
		return iRetVal;
	}

	/*-------------------------------------------------------------------------*/
	private int getNumberOfMovingBodies()
	{
		// Same test over every body in the cached draw array, the static cannon and exploding
		// bodies included; the loss check waits until this count drops to zero.
		int iRetVal = 0;
		
		for( int i = 0 ; i < iDrawBodyCount ; i++ )
		{
			Body b = apDrawBodies[i];
			if( FXUtil.fromFX(b.velocityFX().lengthSquareFX()) >= MIN_OBJ_VELOCITY )
			{
				iRetVal++;
			}
		}
		return iRetVal;
	}

	/*-------------------------------------------------------------------------*/
	private void eliminateInvalidatedBodies()
	{
		// A body leaves the world once its energy is -14 or lower: drawObjectExplosion lowers it
		// by one per painted game frame from -1, and exploding fragments jump to -14 when their
		// timer runs out. The cached count and array are reloaded right after each removal because
		// the world's list has changed.
		for( int i = 0 ; i < iDrawBodyCount ; i++ )
		{
			Body b = apDrawBodies[i];
			ObjectData pObjectData = (ObjectData)hashObjectsData.get(b);
			if( pObjectData != null )
			{
				if( pObjectData.iEnergy <= -14 )
				{
					hashObjectsData.remove(b);
					pEminiWorld.removeBody(b);
					iDrawBodyCount = pEminiWorld.getBodyCount();
					apDrawBodies = pEminiWorld.getBodies();
				}
			}
		}
	}

	/*-------------------------------------------------------------------------*/
	private void eliminateVoidShots()
	{
		// Checks every body except the tracked shot that is either without data or of a shot type,
		// so earlier shots and fragments also turn into explosions once they stop or leave the
		// area; invalidateShot leaves bodies without data unchanged.
		for( int i = 0 ; i < iDrawBodyCount ; i++ )
		{
			Body b = apDrawBodies[i];
			if( b != pShot )
			{
				ObjectData pObjectData = (ObjectData)hashObjectsData.get(b);
				if( pObjectData == null || pObjectData.bType >= OBJ_SHOT_BASIC )
				{
					invalidateShot(b);
				}
			}
		}
	}

	/*-------------------------------------------------------------------------*/
	private void makeAliensSounds()
	{
		// One voice per enemy at an odd index of vectEnemies: a laugh while its energy is still
		// 5000 or more, a scared sound otherwise, each with a randomised second argument around 1.
		for( int i = vectEnemies.size() - 1 ; i >= 0 ; i--)
		{
			// Only every other enemy makes a sound
			if( i % 2 == 0 )
			{
				continue;
			}
			Body pBody = (Body)vectEnemies.elementAt(i);
			ObjectData pObjectData = (ObjectData)hashObjectsData.get(pBody);
			if( pObjectData.iEnergy >= 5000 )
			{
				Sounds.playSfx("laugh.ogg", (80+Common.getRandomUInt(20))/100f);
			}
			else
			{
				Sounds.playSfx("scared.ogg", (80+Common.getRandomUInt(20))/100f);
			}
		}
	}

	/*-------------------------------------------------------------------------*/
	private boolean invalidateShot(Body pBody)
	{
		// A body is spent when its squared speed is at or below MIN_OBJ_VELOCITY, its x reaches
		// 1200 or its y drops below -200 in level units. The first time this holds for a body with
		// data and non-negative energy, energy becomes -1 so drawBody starts its explosion, the
		// sounds play and true is returned; later calls on that body return false, so updateShot
		// clears pShot once.
		boolean bResult = false;
		
		FXVector posVecFX = pBody.positionFX();
		int iX = posVecFX.xAsInt();
		int iY = posVecFX.yAsInt();
		
		int iVelocity = FXUtil.fromFX(pBody.velocityFX().lengthSquareFX()); 

		if( iVelocity <= MIN_OBJ_VELOCITY || (iX >= 1200) || (iY < -200) )
		{
			ObjectData pObjectData = ((ObjectData)hashObjectsData.get(pBody));
			if( pObjectData != null )
			{
				if( pObjectData.iEnergy >= 0 )
				{
					pObjectData.iEnergy = -1;
					Sounds.playSfx("explosion.ogg", (80+Common.getRandomUInt(20))/100f);
					makeAliensSounds();
					DebugOutput.traceOut( 100, "ScreenGame", "invalidateShot() - true");
					bResult = true;
				}
			}
		}
		return bResult;
	}	

	/*-------------------------------------------------------------------------*/
	private void updateCameraBacktraceDDA()
	{
		// Moves the camera toward (iSceneOffsetXFXMin, getSceneOffsetYMax()) along a straight
		// line, working in tenths of offset units. The per-unit step is the delta divided by the
		// longer axis distance, so the longer axis moves 10 tenths per unit and the other
		// proportionally.
		int x1 = iSceneOffsetXFX;
		int x2 = iSceneOffsetXFXMin;
		int y1 = iSceneOffsetYFX;
		int y2 = getSceneOffsetYMax();
		
		// Already at or left of the minimum X: X is clamped and the return ends, leaving Y where
		// it is.
		if( x1 <= x2 )
		{
			if( x1 <= x2 ) iSceneOffsetXFX = x2;
			bReturnCamera = false;
			return;
		}
		
		// DDA
	    int deltax = x2 - x1;
	    int deltay = y2 - y1;
	    int length;
	    if( Math.abs(deltax) > Math.abs(deltay) )
	    {
	    	length = Math.abs(deltax);
	    }
	    else
	    {
	    	length = Math.abs(deltay);
	    }
	    // A zero length would divide by zero in the step calculation below.
	    if( length == 0 )
	    	return;
	    int xAdd = (deltax*10)/length;
	    int yAdd = (deltay*10)/length;
	    
	    int x = x1*10;
	    int y = y1*10;
	    
	    // The step count is the axis distance reduced to 15 above 300, to a 30th below, with a
	    // minimum of 7, then doubled; the loop adds the step times that count that many times.
	    // Example: from 840 to -160 with equal Y, the distance 1000 gives 30 steps of -300 tenths,
	    // landing at -60; the next call overshoots -160 and snaps there.
	    if( length > 7 )
	    {
	    	if( length > 300 )
	    		length = 15;
	    	else
	    		length /= 30;
	    	if( length < 7 )
	    		length = 7;
	    }
	    
	    length *= 2;
	     
	    for( int i = 0 ; i < length ; i ++ )
	    {
	      x += xAdd*length;
	      y += yAdd*length;
	    }
	    
	    x1 = x/10;
	    y1 = y/10;
	    
	    // Passing the target in X, or going past it in Y, snaps both offsets to the target and
	    // ends the return.
	    if( x1 < x2 || y1 > y2 )
	    {
	    	x1 = x2;
	    	y1 = y2;
	    	bReturnCamera = false;
	    }
	    
	    iSceneOffsetXFX = x1;
	    iSceneOffsetYFX = y1;
	}
	
	/*--------------------------------------------------------------------------*/
	public void keyPressed(Key pKey)
	{
		// Routes keys by mode; loading, void and menu have no case and ignore them.
		switch (iMode)
		{
			case MODE_READY :
				// In the ready screen either soft key, game action 8, or key value 53 or 100
				// starts play; action 8 and 53 are also the fire inputs in game mode.
				if( pKey.iValue == Keys.KEY_FNRIGHT || pKey.iValue == Keys.KEY_FNLEFT || pKey.iGameAction == 8 || pKey.iValue == 53 || pKey.iValue == 100)
				{
					setMode(MODE_GAME);
					pMyApplication.repaintScreen();
				}
				break;
				
			// Leaving instructions returns to pause through the close animation; onMenuClosed then
			// rebuilds the pause menu with Instructions selected.
			case MODE_INSTRUCTIONS :
				if( pKey.iValue == Keys.KEY_FNRIGHT )
				{
					iNextMode = MODE_PAUSE;
					MenuAnimation.closeMenu(this);
				}
				break;
				
			case MODE_PAUSE:
				keyPressedModePause(pKey);
				break;
				
			case MODE_GAME :
				keyPressedModeGame(pKey);
				break;
				
			case MODE_SUCCESS:
			case MODE_FAILURE:
				keyPressedModeSuccessFailure(pKey);
				break;
				
			case MODE_CONGRATS:
				break;
				
			case MODE_OPTIONS:
				keyPressedModeOptions(pKey);
				break;
		}
	}

	/*-------------------------------------------------------------------------*/
	private void keyPressedModeOptions(Key pKey)
	{
		// The left soft key keeps the toggled options by saving the profile; the right soft key
		// discards them by reloading it and bringing the music back in line with the reloaded
		// flag. Both return to pause, where onMenuClosed selects Options; other keys move within
		// the menu.
		if( pKey.iValue == Keys.KEY_FNLEFT )
		{
			Profile.save();
			iNextMode = MODE_PAUSE;
			MenuAnimation.closeMenu(this);
		}
		else
		if( pKey.iValue == Keys.KEY_FNRIGHT )
		{
			Profile.load();
			if( Profile.bMusic )
			{
				if( !Sounds.musicPlaying() )
					Sounds.playGameMusic();
			}
			else
			{
				if( Sounds.musicPlaying())
					Sounds.stopMusic();
			}
			iNextMode = MODE_PAUSE;
			MenuAnimation.closeMenu(this);
		}
		else
		{
			pMenuSystem.keyPressed(pKey);
			pMyApplication.repaintScreen();
		}
	}
	
	/*-------------------------------------------------------------------------*/
	private void keyPressedModePause(Key pKey)
	{
		// The right soft key closes the pause menu back into play with the world as it was; other
		// keys go to the menu system.
		if( pKey.iValue == Keys.KEY_FNRIGHT )
		{
			iNextMode = MODE_GAME;
			MenuAnimation.closeMenu(this);
		}
		else
		{
			pMenuSystem.keyPressed(pKey);
			pMyApplication.repaintScreen();
		}
	}
	
	/*-------------------------------------------------------------------------*/
	private void pauseGame(boolean bInterrupt)
	{
		// Only acts in MODE_GAME, so calls from other modes do nothing. On non-touch devices the
		// layout is reset and the HUD strip rebuilt first, as at the end of a level; bInterrupt is
		// true when the host paused the application through onPause.
		if( iMode == MODE_GAME)
		{
			DebugOutput.traceIn( 50, "ScreenGame", "pauseGame()");
			if( !MyApplication.bTouchScreen )
			{
				MyApplication.getSingleton().getDevice().getScreen().setOrientation(0);
				calculateResolutionVars();
				pImgProgress = null;
				bUdateProgressImage = true;
				updateProgressImage(false);
			}
			preparePauseMenuItems();
			if( bInterrupt )
				iMode = MODE_PAUSE;
			else
				setMode(MODE_PAUSE);
			DebugOutput.traceOut( 50, "ScreenGame", "pauseGame()");
		}
	}
	
	/*-------------------------------------------------------------------------*/
	private void keyPressedModeGame(Key pKey)
	{
		// The right soft key pauses, 35 toggles zoom and 42 toggles the camera return. Any other
		// key recomputes all four movement flags from this key alone, so a new key replaces the
		// previous direction and a non-direction key stops movement.
		System.out.println("keyPressed: " + pKey.iValue);
		if( pKey.iValue == Keys.KEY_FNRIGHT )
		{
			pauseGame(false);
		}
		else
		if( pKey.iValue == 35 )
		{
			toggleZoom();
		}
		else
		if( pKey.iValue == 42 )
		{
			bReturnCamera = !bReturnCamera;
		}
		else
		{
			// bLandscape is false here, so up and down turn the cannon and left and right scroll
			// the view; the other branch of each expression swaps these roles.
			boolean bLandscape = false;
			boolean bKeyUp = false;
			boolean bKeyDown = false;
			boolean bKeyLeft = false;
			boolean bKeyRight = false;
			if( pKey.iGameAction == 1 || pKey.iValue == 50)
				bKeyUp = true;
			if( pKey.iGameAction == 6 || pKey.iValue == 56)
				bKeyDown = true;
			if( pKey.iGameAction == 2 || pKey.iValue == 52)
				bKeyLeft = true;
			if( pKey.iGameAction == 5 || pKey.iValue == 54)
			{
				DebugOutput.trace(0, "ScreenGame", "RIGHT pKey.iValue="+pKey.iValue+" pKey.iGameAction="+pKey.iGameAction);
				bKeyRight = true;
			}
			bCannonMoveUp =  bLandscape ? bKeyRight : bKeyUp;
			bCannonMoveDown = bLandscape ? bKeyLeft : bKeyDown;
			bScrollingLeft = bLandscape ? bKeyUp : bKeyLeft;
			bScrollingRight = bLandscape ? bKeyDown : bKeyRight;
			
			// With no tracked shot and no shot bodies, the fire input starts charging and
			// keyReleasedModeGame launches the shot. With a shot in flight it splits cluster,
			// piercing and exploding shots; basic shots have no case, and the pieces a split
			// creates are of basic or part types, so a further press after a split does nothing.
			if( pKey.iGameAction == 8 || pKey.iValue == 53)
			{
				if( pShot == null )
				{
					if( !shotsExist() )
					{
						System.out.println("bFiring");
						bFiring = true;
					}
				}
				else
				{
					ObjectData pObjectData = (ObjectData)hashObjectsData.get(pShot);
					switch( pObjectData.bType )
					{
						case OBJ_SHOT_CLUSTER:
							createClusterShots();
							break;
						case OBJ_SHOT_PIERCING:
							createPiercingShot();
							break;
						case OBJ_SHOT_EXPLODING:
							createExplodingShots();
							break;
					}
				}
			}
		}
	}
	
	/*-------------------------------------------------------------------------*/
	private void toggleZoom()
	{
		// Zooming out halves the scale and doubles the Y offset to match the doubled Y limit, and
		// starts the camera return if X is beyond Resources.iScreenW2; zooming in restores the
		// scale and halves Y. Resetting iSavedSceneOffsetX makes the parallax layers redraw at the
		// new zoom.
		if( bFullScale )
		{
			setScale(500);
			iSceneOffsetYFX *= 2;
			bFullScale = false;
			if( iSceneOffsetXFX >> 4 > Resources.iScreenW2 )
			{
				bReturnCamera = true;
			}
		}
		else
		{
			setScale(1000);
			iSceneOffsetYFX /= 2;
			bFullScale = true;
		}
		iSavedSceneOffsetX = -1979;
	}
	
	/*-------------------------------------------------------------------------*/
	private void keyPressedModeSuccessFailure(Key pKey)
	{
		// The right soft key restarts the same level from either result. After success the left
		// soft key advances the level: the next level is built at once and entered directly, or
		// through MODE_READY when it has intro text. Because resetGame runs before the close
		// animation, the scene behind the closing menu already shows the new level.
		System.out.println("keyPressed: " + pKey.iValue);
		if( pKey.iValue == Keys.KEY_FNRIGHT )
		{
			resetGame();
			iNextMode = MODE_GAME;
			MenuAnimation.closeMenu(this);
		}
		else
		if( iMode == MODE_SUCCESS )
		{
			if( pKey.iValue == Keys.KEY_FNLEFT )
			{
				Resources.iActiveLevel++;
				// Reaching level 21 ends the act: play returns to the menu, and onMenuClosed
				// passes iActiveLevel == 21 to the menu screen as bFinishedAct.
				if( Resources.iActiveLevel == 21 )
				{
					iNextMode = MODE_MENU;
					MenuAnimation.closeMenu(this);
				}
				else
				{
					resetGame();
					iNextMode = MODE_GAME;
					strLevelText = Texts.getLevelText(Resources.iActiveAct, Resources.iActiveLevel);
					if( strLevelText != null )
						iNextMode = MODE_READY;
					MenuAnimation.closeMenu(this);
				}
			}
			else
			if(iMode == MODE_SUCCESS )
			{
				pMenuSystem.keyPressed(pKey);
			}
		}
		else
		{
			pMenuSystem.keyPressed(pKey);
		}
	}
		
	/*-------------------------------------------------------------------------*/
	public void keyReleased(Key pKey)
	{
		// Releases matter only during play.
		switch (iMode)
		{
			case MODE_GAME :
				keyReleasedModeGame(pKey);
				break;
		}
	}
	
	/*-------------------------------------------------------------------------*/
	private void keyReleasedModeGame(Key pKey)
	{
		// Any release stops all turning and scrolling, and releasing the fire input launches the
		// charge through fireShot, which repeats the charging conditions.
		bCannonMoveUp = false;
		bCannonMoveDown = false;
		bScrollingLeft = false;
		bScrollingRight = false;

		if( pKey.iGameAction == 8  || pKey.iValue == 53)
			fireShot();
	}

	/*-------------------------------------------------------------------------*/
	private boolean fireShot()
	{
		// Launches the shot type at the head of the queue with size 20 and power iShotPower/100,
		// so a full charge of 15000 becomes 150. The queue then shifts and the cannon sprite jumps
		// to frame 6, which drawPolygonBodyArmy advances frame by frame while no charge is in
		// progress.
		boolean bResult = false;
		
		if( bFiring && !shotsExist() && abLevelShots[0] != 0 )
		{
			Sounds.playSfx("shot.ogg");
			Resources.pSprGameTankCannon.setFrame(6);
			createShot(abLevelShots[0], 20, iShotPower/100);
			removeLevelShot();
			iShotPower = 0;
			bFiring = false;
			bResult = true;
		}
		return bResult;
	}
	
	/*-------------------------------------------------------------------------*/
	private boolean shotsExist()
	{
		// Any registered body of type OBJ_SHOT_BASIC or above counts, including cluster and
		// explosion fragments, so a new shot waits until all of them are gone.
		if( apDrawBodies != null )
		{
			for( int i = 0 ; i < iDrawBodyCount ; i++ )
			{
				if( apDrawBodies[i] != null )
				{
					ObjectData pObjectData = ((ObjectData)hashObjectsData.get(apDrawBodies[i])); 
					if( pObjectData != null && pObjectData.bType >= OBJ_SHOT_BASIC )
						return true;
				}
			}
		}
		return false;
	}
	
	/*-------------------------------------------------------------------------*/
	private void removeLevelShot()
	{
		// Drops the head of the queue and shifts the rest left, filling the end with 0: [5, 6, 7,
		// 0, ...] becomes [6, 7, 0, ...].
		abLevelShots[0] = 0;
		for( int i = 0 ; i < abLevelShots.length-1 ; i++)
		{
			abLevelShots[i] = abLevelShots[i+1];
		}
		abLevelShots[abLevelShots.length-1] = 0;
	}
	
	/*-------------------------------------------------------------------------*/    
	public void paintScreen(Graphics g)
	{
		// Menu modes paint the live game scene as a backdrop and then the menu and soft-key icons;
		// loading paints nothing here.
		switch (iMode)
		{
			case MODE_LOADINGRES:
				break;
			
			case MODE_PAUSE:
			case MODE_OPTIONS:
				paintSnapshot(g);
				pMenuSystem.paintMenu(g);
				Resources.paintLeftButton(g, Resources.ICON_CONFIRM);
				Resources.paintRightButton(g, Resources.ICON_BACK);
				break;
				
			case MODE_READY:
				paintModeGame(g);
				if( strLevelText != null )
				{
					pMenuSystem.paintMenu(g);
					Resources.paintInstructions(g, true);
				}
				Resources.paintLeftButton(g, Resources.ICON_CONTINUE);
				break;
			
			case MODE_INSTRUCTIONS:
				paintSnapshot(g);
				paintModeInstructions(g);
				break;
			
			case MODE_GAME:
				paintModeGame(g);
				Resources.paintRightButton(g, Resources.ICON_PAUSE);
				break;
			
			case MODE_SUCCESS:
				paintSnapshot( g );
				pMenuSystem.paintMenu(g);
				Resources.paintRightButton(g, Resources.ICON_RESTART);
				Resources.paintLeftButton(g, Resources.ICON_CONTINUE);
				break;
			
			case MODE_FAILURE:
				paintSnapshot( g );
				pMenuSystem.paintMenu(g);
				Resources.paintRightButton(g, Resources.ICON_RESTART);
				break;
		}
	}
	
	/*-------------------------------------------------------------------------*/
	private void paintSnapshot(Graphics g)
	{
		// Redraws the live scene rather than a stored picture; explosions and the tank animation
		// stand still behind menus because their counters only advance in MODE_GAME.
		paintModeGame(g);
	}
	
	/*-------------------------------------------------------------------------*/
	void paintModeGame(Graphics g)
	{
		// Background, then bodies, then the ground strip painted over anything below ground level,
		// the charge bar, locator arrows for off-screen enemies and the HUD. The body cache is
		// reloaded from the world here, so update code works with the bodies as of the last paint.
		paintBackgroundLayers(g);

		iDrawBodyCount = pEminiWorld.getBodyCount();
		apDrawBodies = pEminiWorld.getBodies();

		g.setColor(0x000000);
		for( int i = 0 ; i < iDrawBodyCount ; i ++ )
		{
			drawBody(g, apDrawBodies[i]);
		}

		drawLandscape(g, pEminiWorld.getLandscape());
		paintShotPower(g);
		
		for( int i = vectEnemies.size() - 1 ; i >= 0 ; i-- )
		{
			Body b = (Body)vectEnemies.elementAt(i);   
			drawEnemyLocator(g, b);
		}

		paintLevelScore(g);

		// Particles and the back and zoom icons appear only during play; pointerPressed maps taps
		// on these two icons to the camera return and toggleZoom.
		if(iMode == MODE_GAME )
		{
			int iW = Resources.pSprMenuFncIcons.getWidth();
			int iH = Resources.pSprMenuFncIcons.getHeight();
			int iX = Resources.iScreenW2;
			int iY = Resources.iScreenH - iH;
			
			if(iMode == MODE_GAME)
			{
				pParticles.paint(g, 4, getSceneOffsetX(), getSceneOffsetY());
				g.setClipRegion(0, 0, Resources.iScreenW, Resources.iScreenH );
				Resources.pSprMenuFncIcons.setFrame( Resources.ICON_BACK );
				Resources.pSprMenuFncIcons.setPosition(iX-iW, iY);
				Resources.pSprMenuFncIcons.paint( g );
				Resources.pSprMenuFncIcons.setFrame( Resources.ICON_ZOOM );
				Resources.pSprMenuFncIcons.setPosition(iX, iY);
				Resources.pSprMenuFncIcons.paint( g );
			}
		}
	}
	
	/*-------------------------------------------------------------------------*/
	private void paintLevelScore(Graphics g)
	{
		// The HUD strip is redrawn only when flagged; the queued shots are listed as icons under
		// the charge bar up to the first 0. During play the bottom row shows up, fire and down
		// buttons, with frames 1 and 3 marking the -60 and -13 angle limits, and its top is stored
		// in iTouchScreenControlsPosY for pointerPressed.
		updateProgressImage(false);		
		pImgProgress.drawAtPoint(g, 0, 0);
		
		int iGap = 1;
		int iWidth = Resources.pSprMenuShots.getWidth();
		int iTop = pImgProgress.getHeight() + iShotProgressH + 2;
		int iLeft = iGap;
		
		for( int i = 0 ; i < abLevelShots.length && abLevelShots[i] != 0 ; i++)
		{
			Resources.pSprMenuShots.setFrame(abLevelShots[i]-OBJ_SHOT_BASIC);
			Resources.pSprMenuShots.setPosition(iLeft, iTop);
			Resources.pSprMenuShots.paint(g);
			iLeft += iWidth + iGap;
		}
		
		iTop += Resources.pSprMenuShots.getHeight() + iGap;
	
		if(iMode == MODE_GAME)
		{
			iLeft = iGap;
			iTop = Resources.iScreenH - Resources.pSprMenuTouchButtons.getHeight();
			
			iTouchScreenControlsPosY = iTop;
			
			Resources.pSprMenuTouchButtons.setFrame(iPlayerAngle > -60 ? 0 : 1);
			Resources.pSprMenuTouchButtons.setPosition(iLeft, iTop);
			Resources.pSprMenuTouchButtons.paint(g);
			
			iLeft = Resources.pSprMenuTouchButtons.getWidth() + iGap + 1;
			
			// Frame 4 shows the fire button as usable and 5 as unavailable; with no tracked shot
			// it shows 4 only when no shot bodies remain in the world.
			if(pShot != null )
			{
				ObjectData pObjectData = (ObjectData)hashObjectsData.get(pShot);
				// The fire button blinks while a shot of type OBJ_SHOT_CLUSTER to
				// OBJ_SHOT_EXPLODING_PART is in flight.
				if( pObjectData.bType >= OBJ_SHOT_CLUSTER && pObjectData.bType <= OBJ_SHOT_EXPLODING_PART )
					Resources.pSprMenuTouchButtons.setFrame(MyApplication.getUpdateCounter() % 4 < 2 ? 5 : 4);
				else
					Resources.pSprMenuTouchButtons.setFrame(5);
			}
			else
			{
				Resources.pSprMenuTouchButtons.setFrame(shotsExist() ? 5 : 4);
			}
			Resources.pSprMenuTouchButtons.setPosition(iLeft, iTop);
			Resources.pSprMenuTouchButtons.paint(g);
		
			iLeft += Resources.pSprMenuTouchButtons.getWidth() + iGap;
			Resources.pSprMenuTouchButtons.setFrame(iPlayerAngle < -13 ? 2 : 3);
			Resources.pSprMenuTouchButtons.setPosition(iLeft, iTop);
			Resources.pSprMenuTouchButtons.paint(g);
		
		}
	}
	
	/*-------------------------------------------------------------------------*/
	private void paintBackgroundLayers(Graphics g)
	{
		// The sky, far, top and middle layers are rendered into Resources.pImgBackbuffer only when
		// the integer X offset has changed since the last render, and the buffer is copied every
		// frame. Layers scroll at a quarter, a third and half of the camera X, and the top and
		// middle layers shift vertically by the Y offset plus a tenth or a twentieth of it. A
		// change in Y alone does not redraw, so code that moves only Y must reset
		// iSavedSceneOffsetX, as toggleZoom does.
		int iTmp; 	
		
		if( getSceneOffsetX() != iSavedSceneOffsetX )
		{
			Graphics pSavedG = g;
			
			g = Resources.pImgBackbuffer.getGraphics();
			g.setColor(iColorBackground);
			g.fillRect( 0, 0, g.getWidth(), g.getHeight() );
	
			Resources.pImgLayerBack.drawAtPoint( g , -getSceneOffsetX()/4, 10 );
	
			iTmp = getSceneOffsetY() / 10;
			int iDspYTop = 0;
			// Zoomed out, the layers are lifted by a fixed amount per base width; the middle layer
			// receives that amount passed through Common.barValue.
			if( !bFullScale )
			{
				if( Resources.iBaseWidth == 240 )
					iDspYTop = 110;
				else
				if( Resources.iBaseWidth == 480 )
					iDspYTop = 165;
			}
	        for( int i = vecStageSpritesTop.size() - 1 ; i >= 0  ; i-- )
	        {
	        	Sprite pDecorSpr = (Sprite)vecStageSpritesTop.elementAt(i);
	        	pDecorSpr.paint(g, pDecorSpr.getPositionX()-getSceneOffsetX() / 3, pDecorSpr.getPositionY() - getSceneOffsetY() -iTmp-iDspYTop);
	        }
			Resources.pLayerTop.paint(g, -getSceneOffsetX() / 3 -100, iLayerTopDspY-iDspYTop-getSceneOffsetY()-iTmp);
	
	        for( int i = vecStageSpritesMiddle.size() - 1 ; i >= 0  ; i-- )
	        {
	        	Sprite pDecorSpr = (Sprite)vecStageSpritesMiddle.elementAt(i);
	        	pDecorSpr.paint(g, pDecorSpr.getPositionX()-getSceneOffsetX() / 2, pDecorSpr.getPositionY() - getSceneOffsetY() -iTmp/2-iDspYTop);
	        }
			Resources.pLayerMiddle.paint(g, -getSceneOffsetX() / 2 -100, iLayerMiddleDspY-Common.barValue(19, 20, iDspYTop)-getSceneOffsetY()-iTmp/2);
			
			iSavedSceneOffsetX = getSceneOffsetX();
			g = pSavedG;
		}
		Resources.pImgBackbuffer.drawAtPoint(g, 0, 0);
		// Ambient particles of layer 5 are painted over the background in acts 1 and 2, the acts
		// for which updateModeGame spawns flowers and leaves.
		if( Resources.iActiveAct == 1 || Resources.iActiveAct == 2 )
			pParticles.paint(g, 5, getSceneOffsetX(), getSceneOffsetY());

	}
	
	/*-------------------------------------------------------------------------*/
	void paintModeInstructions(Graphics g)
	{
		pMenuSystem.paintMenu(g);
		Resources.paintInstructions( g, false );
		Resources.paintRightButton(g, Resources.ICON_BACK);
	}
	
	/*-------------------------------------------------------------------------*/
	int iPointerPosX, iPointerPosY;
	/**
	 * iProjectedSceneIncFX is the last drag step, handed to the scroll speed on release so the
	 * view keeps gliding and then slows down; iTouchScreenControlsPosY is the top of the touch
	 * buttons from the last paint.
	 */
	int iProjectedSceneIncFX;
	int iTouchScreenControlsPosY;
	
	public void pointerPressed(int x, int y)
	{
		// Most touches are turned into key presses through Keys.pressKey and so take the keyboard
		// paths, and pointerReleased releases those keys again. During a menu animation a press
		// only updates the stored position.
		iPointerPosX = x;
		iPointerPosY = y;

		if( MenuAnimation.iState != 0 )
				return;
		
		Keys pKeys = MyApplication.getSingleton().getDevice().getKeys();

		switch (iMode)
		{
			case MODE_INSTRUCTIONS:
			case MODE_READY:
				// The left button starts play; bTouchingControls stays set so the same touch
				// cannot drag the scene before it is released.
				if( iMode == MODE_READY )
				{
					if( Resources.pressedLeftButton(x, y) )
					{
						bTouchingControls = true;
						setMode(MODE_GAME);
						pMyApplication.repaintScreen();
						break;
					}
				}
				else
				if( !bTouchInstructions && MyApplication.bTouchScreen )
				{
					// Instructions built without touch support are rebuilt for touch on the first
					// tap, which does nothing else.
					prepareInstructions();
					break;
				}
					
				if( Resources.pressedRightButton(x, y) )
				{
					pKeys.pressKey(Keys.KEY_FNRIGHT);
					break;
				}
				{
					// A tap within twice the arrow width of the arrow column, and from half an
					// arrow height above to one and a half below the top or bottom arrow's
					// position, presses key 50 or 56, which update treats as holding up or down.
					int iArrowW = (Resources.pSprMenuArrows.getWidth()<<1);
					int iDX = x - Resources.iArrowPosX;
					if( iDX < 0 ) iDX = -iDX;
					if( iDX <= iArrowW )
					{
						int iArrowH2 = Resources.pSprMenuArrows.getHeight()/2;
						if( y >= Resources.iArrowTopPosY-iArrowH2 && y <= Resources.iArrowTopPosY + iArrowH2*3 )
						{
							pKeys.pressKey(50);
							pMyApplication.repaintScreen();
						}
						else
						if( y >= Resources.iArrowBottomPosY-iArrowH2 && y <= Resources.iArrowBottomPosY + iArrowH2*3 )
						{
							pKeys.pressKey(56);
							pMyApplication.repaintScreen();
						}
					}
				}
				break;
				
			case MODE_GAME :
				if( Resources.pressedRightButton(x, y) )
				{
					pKeys.pressKey(Keys.KEY_FNRIGHT);
					break;
				}
				// The bottom row is split into columns as wide as the button sprite's height plus
				// the gap: up, fire and down press keys 50, 53 and 56, and the centre icons toggle
				// camera return and zoom. With 40-pixel buttons, x up to 41 is up, up to 82 fire
				// and up to 123 down.
				if( y >= iTouchScreenControlsPosY && y <= iTouchScreenControlsPosY + Resources.pSprMenuTouchButtons.getHeight() )
				{
					bTouchingControls = true;
					int iGap = 1;
					int iBtnW = Resources.pSprMenuTouchButtons.getHeight()+iGap;
					if( x <= iBtnW )
					{
						pKeys.pressKey( 50 );
						bTouchingControls = true;
						break;
					}
					if( x <= iBtnW*2 )
					{
						pKeys.pressKey( 53 );
						bTouchingControls = true;
						break;
					}
					if( x <= iBtnW*3 )
					{
						pKeys.pressKey( 56 );
						bTouchingControls = true;
						break;
					}
					{
						int iW = Resources.pSprMenuFncIcons.getWidth();
						int iX = Resources.iScreenW2;
						if( x >= iX-iW && x < iX )
						{
							bTouchingControls = true;
							bReturnCamera = !bReturnCamera;
							break;
						}
						else
						if( x >= iX && x < iX + iW )
						{
							bTouchingControls = true;
							toggleZoom();
							break;
						}
					}
				}
				break;
			case MODE_CONGRATS:
				break;
			case MODE_PAUSE:
			case MODE_OPTIONS:
				if( Resources.pressedLeftButton(x, y) )
				{
					pMyApplication.getDevice().getKeys().pressKey(Keys.KEY_FNLEFT);
					break;
				}
				else
				if( Resources.pressedRightButton(x, y) )
				{
					pMyApplication.getDevice().getKeys().pressKey(Keys.KEY_FNRIGHT);
					break;
				}
				// A tap inside item 0's rectangle activates whichever item is currently selected,
				// not item 0 itself; the arrows below move the selection.
				if( pMenuSystem.getItem(0).containsPoint(x, y ))
				{
					onMenuItemActivated(pMenuSystem.getSelectedItem());
					break;
				}
				{
					int iArrowW = (Resources.pSprMenuArrows.getWidth()<<1);
					int iDX = x - Resources.iArrowPosX;
					if( iDX < 0 ) iDX = -iDX;
					if( iDX <= iArrowW )
					{
						int iArrowH2 = Resources.pSprMenuArrows.getHeight()/2;
						if( y >= Resources.iArrowTopPosY-iArrowH2 && y <= Resources.iArrowTopPosY + iArrowH2*3 )
						{
							pMenuSystem.selectPrevItem();
						}
						else
						if( y >= Resources.iArrowBottomPosY-iArrowH2 && y <= Resources.iArrowBottomPosY + iArrowH2*3 )
						{
							pMenuSystem.selectNextItem();
						}
					}
				}
				break;
			case MODE_SUCCESS:
			case MODE_FAILURE:
				if( Resources.pressedLeftButton(x, y) )
				{
					pKeys.pressKey(Keys.KEY_FNLEFT);
					break;
				}
				else
				if( Resources.pressedRightButton(x, y) )
				{
					pKeys.pressKey(Keys.KEY_FNRIGHT);
					break;
				}
		}
	}    
	
	/*-------------------------------------------------------------------------*/
	public void pointerReleased(int x, int y)
	{
		// Releases both soft keys and all keys from 49 to 56, whichever the touch pressed, so no
		// injected key stays held. In play the last drag step becomes the scroll speed, which
		// updateSceneMovement then decays.
		Keys pKeys = MyApplication.getSingleton().getDevice().getKeys();
		pKeys.releaseKey(Keys.KEY_FNLEFT);
		pKeys.releaseKey(Keys.KEY_FNRIGHT);
			
		pKeys.releaseKey(49);
		pKeys.releaseKey(50);
		pKeys.releaseKey(51);
		pKeys.releaseKey(52);
		pKeys.releaseKey(53);
		pKeys.releaseKey(54);
		pKeys.releaseKey(55);
		pKeys.releaseKey(56);
		bTouchingControls = false;

		if( iMode == MODE_GAME )
		{
			iSceneOffsetIncXFX = iProjectedSceneIncFX;
			iProjectedSceneIncFX = 0;
		}
		iPointerPosX = x;
		iPointerPosY = y;
	}
	
	/*-------------------------------------------------------------------------*/
	public void pointerDragged(int x, int y)
	{
		// A drag that did not start on a control moves the camera X directly by the finger
		// movement in sixteenths: moving 10 pixels left adds 160. The offset is not clamped here;
		// updateSceneMovement clamps it on the next tick unless the camera is returning.
		if( !bTouchingControls )
		{
			if( iMode == MODE_GAME )
			{
				iSceneOffsetIncXFX = 0;
				iProjectedSceneIncFX = (iPointerPosX - x) << 4;
				iSceneOffsetXFX += iProjectedSceneIncFX;
			}
		}
		iPointerPosX = x;
	}
	
    /*-----------------------------------------------------------------------*/
    public int getInScale(int iVal)
    {
    	// Converts a level coordinate to screen pixels by iScaleFactor per mille, truncating
    	// toward zero: with a factor of 1750, 100 becomes 175.
    	return (iScaleFactor*iVal)/1000;
    }
    
    /*-----------------------------------------------------------------------*/
    private int getSceneOffsetX()
    {
    	return iSceneOffsetXFX>>4;
    }
    
    /*-----------------------------------------------------------------------*/
    private int getSceneOffsetY()
    {
    	// Zoomed out, the returned Y gets a correction per base width; at base width 240 it
    	// depends on the screen height, so a 320-pixel-high screen adds 320 - 15 - 320 = -15.
    	int iRetVal = iSceneOffsetYFX>>4;
    	if( !bFullScale )
    	{
    		if( Resources.iBaseWidth == 240 )
    			iRetVal += Resources.iScreenH - 15 - 320;
    		else
    		if( Resources.iBaseWidth == 480 )
    		{
    			iRetVal -= 140;
    			if( Resources.iScreenH == 600 )
    				iRetVal += 120;
    		}
    	}
    	return iRetVal;
    }
    
    /*-----------------------------------------------------------------------*/
    private int getSceneOffsetYMax()
    {
    	// The limit doubles when zoomed out, matching toggleZoom doubling the Y offset.
    	int iRetVal = iSceneOffsetYFXMax;
    	if( !bFullScale )
    	{
    		iRetVal *= 2;
    	}
    	return iRetVal;
    }
    
    /*-----------------------------------------------------------------------*/
    private void addCanonToWorld(World pWorld, int iLeft, int iTop)
    {
    	// Creates the cannon as a static rectangle with its corner at (iLeft, iTop), 45 by 22 or
    	// 50 by 25 depending on base width, turned to the start angle of -45. The tank sprite
    	// corner is offset from the same point and the cannon centre is the rectangle centre.
    	// Registering this screen as the world's event listener here is what routes collisions to
    	// eventTriggered.
    	int iWidth = 45;
    	int iHeight = 25;
    	if( Resources.iBaseWidth == 240 )
    	{
    		iWidth = 45;
    		iHeight = 22;
    	}
    	else
    	if( Resources.iBaseWidth == 480 )
    	{
    		iWidth = 50;
			iHeight = 25;
    	}
    	Shape pShape = Shape.createRectangle(iWidth, iHeight);
    	pShape.setMass(1000);
    	pShape.setElasticity(0);
    	pShape.setFriction(0);
    	
    	iPlayerPosX = iLeft - iTankDspX;
    	iPlayerPosY = iTop - iTankDspY;
    	iPlayerAngle = -45;
    	iCannonPosX = iWidth/2 + iLeft;
    	iCannonPosY = iHeight/2 + iTop;
    	
    	Body pBody = new Body(FXVector.newVector(iCannonPosX,iCannonPosY), pShape, true);
    	pBody.setDynamic(false);
    	pBody.setRotationDeg(iPlayerAngle);
    	pWorld.addBody(pBody);
    	pCanonBody = pBody;
    	hashObjectsData.put(pBody, new ObjectData("Player canon", OBJ_CANON, MAT_ARMY));
    	pWorld.setPhysicsEventListener(this); 
    }
    
    /*-----------------------------------------------------------------------*/
    private void createShot(byte bType, int iSize, int iPower)
    {
		// The barrel direction comes from the rotated cannon body: the midpoint of vertices 2 and
		// 3 minus the midpoint of vertices 1 and 0, scaled by 14 times the power over 10 in fixed
		// point, so power 150 gives a factor of 210. The shot starts at the 2-3 midpoint, shifted
		// by a quarter of its size on both axes.
		FXVector[] aPositions = pCanonBody.getVertices();
		int iLeftFX1 = aPositions[2].xFX + (aPositions[3].xFX-aPositions[2].xFX)/2;
		int iTopFX1 = aPositions[2].yFX + (aPositions[3].yFX-aPositions[2].yFX)/2;
		int iLeftFX0 = aPositions[1].xFX + (aPositions[0].xFX-aPositions[1].xFX)/2;
		int iTopFX0 = aPositions[1].yFX + (aPositions[0].yFX-aPositions[1].yFX)/2;
    	
		FXVector vecShot = new FXVector(iLeftFX1, iTopFX1);
		vecShot.subtract(new FXVector(iLeftFX0, iTopFX0));
		vecShot.multFX(FXUtil.toFX(14)*iPower/10);
		
		createShot(bType, iSize, FXVector.newVector(FXUtil.fromFX(iLeftFX1)+iSize/4,FXUtil.fromFX(iTopFX1)+iSize/4), vecShot);
	}
	
	/*-----------------------------------------------------------------------*/
	private void createShot(byte bType, int iSize, FXVector vecPosition, FXVector vecAcceleration)
    {
    	// Adds a round shot of the given diameter with the given start acceleration, gives it
    	// collision layer 2, concrete material and energy 3000 so impacts can destroy it, and
    	// registers a contact event so its hits reach eventTriggered. Each call makes the new body
    	// pShot, so after a cluster split the last fragment created is the one tracked.
    	System.out.println("vecAcceleration["+vecAcceleration.xAsInt()+", "+vecAcceleration.yAsInt());

    	Shape pShape = Shape.createCircle(iSize/2);
    	pShape.setMass(50);
    	pShape.setElasticity(60);
    	pShape.setFriction(70);
    	
    	Body pBody = new Body(vecPosition, pShape, true);
    	pBody.applyAcceleration(vecAcceleration);
    	pBody.setRotatable(false);
		pEminiWorld.addBody(pBody);
		pShot = pBody;
		pShot.addCollisionLayer(2);
		ObjectData pObjectData = new ObjectData("Shot", bType, MAT_CONCRETE);
		pObjectData.iEnergy = 3000;
		hashObjectsData.put(pBody, pObjectData );
		
		pShotContactEvent = Event.createBodyEvent(pShot, null, 4, 1, 1, 1, 1);
		pEminiWorld.addEvent(pShotContactEvent);
    }
	
	/*-----------------------------------------------------------------------*/
	private void createPiercingShot()
	{
		// Replaces the tracked shot with a basic shot at its position, moving at 30 times its
		// velocity turned by a fixed rotation. The old body is removed from the world and its data
		// first; pShot still refers to it until createShot replaces it, and that is where its
		// velocity and position are read.
		Sounds.playSfx("piercing.ogg");
		FXMatrix matRot = FXMatrix.createRotationMatrix(0xC90FDA);
		pEminiWorld.removeBody(pShot);
		hashObjectsData.remove(pShot);

		FXVector vecNul = FXVector.newVector(0,0);
		
		FXVector vecVel = new FXVector(pShot.velocityFX());
		vecVel.mult(30);
		vecVel = matRot.mult(vecVel);

		createShot(OBJ_SHOT_BASIC, 20, pShot.getAbsoluePoint(vecNul), vecVel);
	}

	/*-----------------------------------------------------------------------*/
	private void createExplodingShots()
	{
		// Marks the shot as exploding and spawns 20 fragments at its position, each starting with
		// a fixed speed (200 in fixed point, times 20) along a direction rotated by i times a
		// fixed step. Fragments are of type OBJ_SHOT_EXPLODING_PART, which drawBody never paints,
		// and each lasts 11 draws as sTimeLeft falls from 350 by 33. The original is then removed
		// and pShot cleared, so no fragment is tracked.
		ObjectData pObjectData = (ObjectData)hashObjectsData.get(pShot);
		if( pObjectData != null )
		{
			pObjectData.iEnergy = -1;
		}
		Sounds.playSfx("shrapnels.ogg");
		
		int iCnt = 20;
		
		FXVector vecNul = FXVector.newVector(0,0);
		FXVector vecPos = pShot.getAbsoluePoint(vecNul);

		for( int i = 0 ; i < iCnt ; i ++ )
		{
			FXMatrix matRot = FXMatrix.createRotationMatrix(0x506CBD*i);
			FXVector vecVel = new FXVector(FXUtil.toFX(200), 0);
			vecVel.mult(20);
			vecVel = matRot.mult(vecVel);
		
			createShot(OBJ_SHOT_EXPLODING_PART, 20, vecPos, vecVel);
		}
		
		pEminiWorld.removeBody(pShot);
		hashObjectsData.remove(pShot);
		pShot = null;
	}
	
	/*-----------------------------------------------------------------------*/
	private void createClusterShots()
	{
		// Splits the shot into three fragments of size 14 at its position: one straight on at 16
		// times the old velocity, and two turned by fixed rotations at 13 and 11 times. The old
		// body is removed first, and the last fragment created becomes pShot.
		Sounds.playSfx("cluster.ogg");
		FXMatrix matRot2 = FXMatrix.createRotationMatrix(0x430548);
		FXMatrix matRot3 = FXMatrix.createRotationMatrix(0x860A91);
		
		pEminiWorld.removeBody(pShot);
		hashObjectsData.remove(pShot);

		FXVector vecNul = FXVector.newVector(0,0);
		
		FXVector vecVel1 = new FXVector(pShot.velocityFX());
		FXVector vecVel2 = new FXVector(pShot.velocityFX());
		FXVector vecVel3 = new FXVector(pShot.velocityFX());
		
		vecVel1.mult(16);
		vecVel2.mult(13);
		vecVel2 = matRot2.mult(vecVel2);
		vecVel3.mult(11);
		vecVel3 = matRot3.mult(vecVel3);

		
		createShot(OBJ_SHOT_CLUSTER_PART, 14, pShot.getAbsoluePoint(vecNul), vecVel1);
		createShot(OBJ_SHOT_CLUSTER_PART, 14, pShot.getAbsoluePoint(vecNul), vecVel2);
		createShot(OBJ_SHOT_CLUSTER_PART, 14, pShot.getAbsoluePoint(vecNul), vecVel3);
	}

	/*-----------------------------------------------------------------------*/
	private void addEnemyToWorld(int iLeft, int iTop )
    {
    	// Adds a round enemy with a radius of half the ball sprite width, registers its contact
    	// event and lists it in vectEnemies.
    	int iSize = Resources.pSprBall.getWidth()/2;
    	Shape pShape = Shape.createCircle(iSize);
    	pShape.setMass(100);
    	pShape.setElasticity(0);
    	pShape.setFriction(300);
    	
    	Body pBody = new Body(FXVector.newVector(iSize/2+iLeft,iSize/2+iTop), pShape, true);
		pEminiWorld.addBody(pBody);
		String strObjectTag = "Enemy";
		hashObjectsData.put(pBody, new ObjectData(strObjectTag, OBJ_ENEMY, (byte)0));
		Event pFigureContactEvent = Event.createBodyEvent(pBody, null, 4, 1, 1, 1, 1);
		pEminiWorld.addEvent(pFigureContactEvent);
		vectEnemies.addElement(pBody);
    }

	/*-----------------------------------------------------------------------*/
	private void createWorld()
	{
		// Clears the level state and builds a new world with gravity 100 and a flat ground segment
		// from x 0 to 1000 at y 200; the particles get their floor at 195. The scale is recomputed
		// at zoom 1000 from iScaleBaseWidth, as set by calculateResolutionVars, and the cannon is
		// placed at (0, 160).
		vectEnemies.removeAllElements();
		hashObjectsData.clear();
		pEminiWorld = new World();
		pEminiWorld.setGravity(100);
		
		Landscape pLandscape = new Landscape();
		pLandscape.addSegment(FXVector.newVector(0,200), FXVector.newVector(1000,200), (short)1);
		pEminiWorld.setLandscape(pLandscape);
		pLandscape.getShape().setFriction(100);
		pParticles.fpBottom = Fixed.intToFixed(195);

		iScreenScaleFactor = iScaleBaseWidth*1000/320;
		setScale(1000);
		
		pShot = null;
		System.gc();
		addCanonToWorld( pEminiWorld, 0, 160);
	}
	
	/*-----------------------------------------------------------------------*/
	private void setScale(int iScaleFactor)
	{
		System.out.println("setScale("+iScaleFactor+")");
		// The argument is the zoom per mille (1000 full, 500 half) and the field keeps the screen
		// factor times it. The scaled sprites receive the zoom argument itself, not the combined
		// factor; the tank sprite is scaled only when there is no separate half-size tank sprite.
		this.iScaleFactor = (iScreenScaleFactor*iScaleFactor)/1000;
		iPosYLayerBottom = getInScale(200);
		iDspXLayerBottom = 100;
		iDspYLayerBottom = getInScale(190);
		Resources.pSprBall.setZoomRatio(iScaleFactor);
		if( Resources.pSprGameTank != null && Resources.pSprGameTank50 == null  )
			Resources.pSprGameTank.setZoomRatio(iScaleFactor);
		Resources.pSprGameExplosionExpl.setZoomRatio(iScaleFactor);
		Resources.pSprGameExplosionExplP.setZoomRatio(iScaleFactor);
		Resources.pSprGameExplosionWood.setZoomRatio(iScaleFactor);
		Resources.pSprGameExplosionConcrete.setZoomRatio(iScaleFactor);
		Resources.pSprGameTankCannon.setZoomRatio(iScaleFactor);
		Resources.pSprInfoTable.setZoomRatio(iScaleFactor);
		Resources.pLayerBottom.setZoomRatio(iScaleFactor);
		if( Resources.iActiveAct == 1 || Resources.iActiveAct == 2 )
		Resources.pSprGameFlower.setZoomRatio(iScaleFactor);
	}
	 
	/*-----------------------------------------------------------------------*/
	private void resetGame()
	{
		DebugOutput.traceIn( 100, "ScreenGame", "resetGame()");
		// Rebuilds the current level from its file and resets the camera, input, score, HUD and
		// particles. The mode is MODE_VOID and painting disabled during the rebuild, then the
		// previous mode is restored, so callers set the next mode themselves. A zoomed-out view is
		// re-applied by setting full scale and toggling, because createWorld reset the scale to
		// 1000.
		int iSavedMode = iMode;
		setMode(MODE_VOID);
		MyApplication.bDisablePaint = true;

		lLevelEndDelay = LEVEL_END_DELAY;

		iLevelScore = 0;
		bUdateProgressImage = true;
		setSoldierAnimDelay();
		loadLevel( Resources.iActiveLevel );
		createContactsForEnemies();
		
		// Each level starts with the camera at the left limit and at the Y limit.
		iSceneOffsetXFX = iSceneOffsetXFXMin;
		iSceneOffsetYFX = iSceneOffsetYFXMax;

		bFiring = false;
		
		bCannonMoveUp = false;
		bCannonMoveDown = false;
		bScrollingLeft = false;
		bScrollingRight = false;
		
		if( !bFullScale  )
		{
			bFullScale = true;
			toggleZoom();
		}
		MyApplication.bDisablePaint = false;
		bUdateProgressImage = true;
		updateProgressImage( false );
		
		pParticles.reset();
		setMode(iSavedMode);
		DebugOutput.traceOut( 100, "ScreenGame", "resetGame()");
	}
	
	/*-----------------------------------------------------------------------*/
	private void setSoldierAnimDelay()
	{
		// Idle wait before the next soldier animation: 70 plus 20 times a random step, counted in
		// painted game frames.
		iSoldierAnimDelay = Common.getRandomUInt(5)*20+70;
	}
	
	/*-----------------------------------------------------------------------*/
	private void calculateResolutionVars()
	{
		// Recomputes layout values for base widths 240 and 480, per act, and for a 600-pixel-high
		// screen; other widths keep their previous values. The Y offset is reset to the new limit,
		// which moves the camera vertically, while a changed iScaleBaseWidth only takes effect at
		// the next createWorld.
		DebugOutput.traceIn( 100, "ScreenGame", "calculateResolutionVars()");
		
		Resources.calculateResolutionVars();

		if( Resources.iBaseWidth == 240 )
		{
			iTankDspX = 11;
			iTankDspY = 37;
			iIngameStarsX = 5;
			iIngameStarsY = 3;
			iTankExhaustDspX = 8;
			iTankExhaustDspY = 3;
			iIngameScoreGapX = 5;
			iIngameScoreGapY = 3;
			iScaleBaseWidth = 320;
			iLayerTopDspY = 70;
			iLayerMiddleDspY = 150;
			if( Resources.iActiveAct == 2 )
			{
				iLayerTopDspY = 36;
				iLayerMiddleDspY = 41;
			}
			if( Resources.iActiveAct == 3 )
			{
				iLayerTopDspY = 36;
				iLayerMiddleDspY = -37;
			}
			iSceneOffsetXFXMin = -352;
			iSceneOffsetYFXMax = -112;
			ENEMY_ARROW_SIZE2 =8;
		}
		else
		if( Resources.iBaseWidth == 480 )
		{
			iExhaustParticlesDspX = 14;
			iExhaustParticlesDspY = 4;
			iTankDspX = 11;
			iTankDspY = 47;
			iTankExhaustDspX = 15;
			iTankExhaustDspY = 3;
			iIngameStarsX = 10;
			iIngameStarsY = 12;
			iIngameScoreGapX = 10;
			iIngameScoreGapY = 6;
			iShotProgressH = 14;
			iScaleBaseWidth = 560;
			iLayerTopDspY = 70;
			iLayerMiddleDspY = 220;
			if( Resources.iActiveAct == 2 )
			{
				iLayerTopDspY = 160;
				iLayerMiddleDspY = 60;
			}
			if( Resources.iActiveAct == 3 )
			{
				iLayerTopDspY = 160;
				iLayerMiddleDspY = -55;
			}
			iSceneOffsetXFXMin = -704;
			iSceneOffsetYFXMax = -560;
			// A 600-pixel-high screen at base width 480 gets a lower Y limit and its own layer
			// offsets for acts 2 and 3.
			if( Resources.iScreenH == 600 )
			{
				iSceneOffsetYFXMax = -2400;
				if( Resources.iActiveAct == 2 )
				{
					iLayerTopDspY = 110;
					iLayerMiddleDspY = 10;
				}
				if( Resources.iActiveAct == 3 )
				{
					iLayerTopDspY = 130;
					iLayerMiddleDspY = 30;
				}
			}
			ENEMY_ARROW_SIZE2 =18;
		}
		iSceneOffsetYFX = iSceneOffsetYFXMax;
		DebugOutput.trace( 100, "ScreenGame", "iSceneOffsetYMax = " + (iSceneOffsetYFXMax>>4));
		DebugOutput.traceOut( 100, "ScreenGame", "calculateResolutionVars()");
	}	
	
	/*-----------------------------------------------------------------------*/
	private void updateProgressImage(boolean bForceUpdate)
	{
		// Repaints the cached HUD strip when flagged or forced, first allocating it at screen
		// width by the progress sprite's height if it is null; nulling it after a size change is
		// what resizes it.
		if( bUdateProgressImage || bForceUpdate )
		{
			DebugOutput.traceIn(100, "ScreenGame", "updateProgressImage()");
			if( pImgProgress == null )
			{
				pImgProgress = new Image(Resources.iScreenW, Resources.pSprGameProgress.getHeight());
			}
			System.out.println("updateProgressImage()");
			Graphics g = pImgProgress.getGraphics();
			paintProgressBar(g);
			bUdateProgressImage = false;
			DebugOutput.traceOut(100, "ScreenGame", "updateProgressImage()");
		}
	}
	
	/*-----------------------------------------------------------------------*/
	private void paintProgressBar(Graphics g)
	{
		// Tiles frame 1 across the width, caps the ends with frames 0 and 2, then draws the score
		// padded to six digits at the right (4250 shows as 004250) and the stars at the left. Here
		// a negative or larger star count becomes 3, but zero stays zero, unlike the saved rating
		// in updateTopScore.
		int x;
		int iTileW;
		
		g.setClipRegion(0, 0, g.getWidth(), g.getHeight() );

		iTileW = Resources.pSprGameProgress.getWidth();
		Resources.pSprGameProgress.setFrame(1);
		for( x = 0 ; x < Resources.iScreenW ; x += iTileW )
		{
			Resources.pSprGameProgress.setPosition(x, 0);
			Resources.pSprGameProgress.paint(g);
		}
		Resources.pSprGameProgress.setFrame(0);
		Resources.pSprGameProgress.setPosition(0, 0);
		Resources.pSprGameProgress.paint(g);
		Resources.pSprGameProgress.setFrame(2);
		Resources.pSprGameProgress.setPosition(Resources.iScreenW-iTileW, 0);
		Resources.pSprGameProgress.paint(g);
		
		StringBuffer pSB = new StringBuffer();
		pSB.append(iLevelScore);
		while( pSB.length() < 6 )
			pSB.insert(0, '0');
		
		int iTextW = Texts.getNumbersWidth(pSB.toString());
		Texts.drawNumbersAtPos(g, g.getWidth()-iTextW-iIngameScoreGapX, iIngameScoreGapY, pSB.toString());
		
		int iPosX = iIngameStarsX;
		int iPosY = iIngameStarsY; 
		
		int iActualStars = Common.barValueL(iLevelScore, iMaxLevelScore, 3);
		if( iActualStars < 0 ) iActualStars = 3;
		if( iActualStars > 3 ) iActualStars = 3;
		for( int i = 0 ; i < iActualStars ; i++)
		{
			Resources.pImgMenuStar.drawAtPoint(g, iPosX, iPosY);
			iPosX += Resources.pImgMenuStar.getWidth();
		}
	}

	/*-----------------------------------------------------------------------*/
	private void createContactsForEnemies()
	{
		// Registers a contact event for each enemy loaded from the file so their collisions reach
		// eventTriggered; resetGame calls it after loadLevel has filled vectEnemies.
		DebugOutput.traceIn(100, "ScreenGame", "createContactsForEnemies()");
		Body pBody;
		Event pFigureContactEvent;
		
		for( int i = vectEnemies.size() - 1 ; i >= 0 ; i-- )   
		{
			pBody = (Body)vectEnemies.elementAt(i);
			pFigureContactEvent = Event.createBodyEvent(pBody, null, 4, 1, 1, 1, 1);
			pEminiWorld.addEvent(pFigureContactEvent);   
		}
		DebugOutput.traceOut(100, "ScreenGame", "createContactsForEnemies()");
	}
	
	/*-----------------------------------------------------------------------*/
	private void loadLevel(int iLevelSlot)
	{
    	// Reads /assets/s<act>l<level>.dat, so act 2 level 7 is /assets/s2l7.dat. The world is
    	// recreated before the file check, so a missing file leaves a level with just ground and
    	// cannon.
    	DebugOutput.traceIn(100, "ScreenGame", "loadLevel()");
		
    	File pFile;

	    FileSystem pFileSystem = MyApplication.getSingleton().getDevice().getFileSystem();
		StringBuffer pSB = new StringBuffer();
		pSB.append( "/assets/s" );
		pSB.append( Resources.iActiveAct );
		pSB.append( "l" );
  		pSB.append( iLevelSlot );
		pSB.append( ".dat" );
		String sFileName = pSB.toString();
    	
    	createWorld();
		if( !pFileSystem.fileExistsAtPath( sFileName) )
		{
			System.out.println("loadLevel(\"" + sFileName + "\") : file not found");
    	}
    	else
    	{
    		// Bodies
    		pFile = pFileSystem.openFileAtPathForReadingOnly(sFileName);
    		// Layout per body: type, material, energy as a short, a corner count and that many
    		// fixed-point x and y ints, then elasticity, friction and mass in fixed point, dynamic
    		// and rotatable flags, rotation and position, all preceded by a body count byte. The
    		// reads must keep this order, since the file carries no field markers.
    		iDrawBodyCount = pFile.readByte();
    		System.out.println("iDrawBodyCount: "+iDrawBodyCount);
    		for( int i = 0 ; i < iDrawBodyCount ; i ++ )
    		{
    			byte bType = pFile.readByte();
    			byte bMaterial = pFile.readByte();
    			short sEnergy = pFile.readShort();
    			ObjectData pObjectData = new ObjectData("", bType, bMaterial);
    			
    			pObjectData.iEnergy = sEnergy;
    			int iVecLen = pFile.readByte();
    			FXVector vecCorners[] = new FXVector[iVecLen];
    			for( int j = 0 ; j < vecCorners.length ; j++)
    			{
    				vecCorners[j] = new FXVector();
    				vecCorners[j].xFX = pFile.readInt();
    				vecCorners[j].yFX = pFile.readInt();
    			}
    			
    			Shape pShape = new Shape(vecCorners);
    			pShape.setElasticityFX(pFile.readInt());
    			pShape.setFrictionFX(pFile.readInt());
    			pShape.setMassFX(pFile.readInt());
    			pShape.correctCentroid();
    			boolean bIsDynamic = pFile.readBool();
    			boolean bRotatable = pFile.readBool();
    			int iRotation2FX = pFile.readInt();
    			int iPosXFX = pFile.readInt();
    			int iPosYFX = pFile.readInt();
    			Body pBody = new Body(new FXVector(iPosXFX, iPosYFX), pShape, bIsDynamic);
    			pBody.setRotation2FX(iRotation2FX);
    			pBody.setRotatable(bRotatable);
    			pEminiWorld.addBody(pBody);
    			hashObjectsData.put(pBody, pObjectData);
    			// Enemies are also listed in vectEnemies; their contact events are added
    			// afterwards by createContactsForEnemies.
    			if( bType == OBJ_ENEMY )
    				vectEnemies.addElement(pBody);
    		}
    		
			// Decor 0
			DebugOutput.trace( 100, "ScreenGame", "loading decors)");
			// Two decor lists follow, each a count byte and per entry a name string, x, y and a
			// flip flag; an entry whose image Resources.getDecorImg does not return is still read
			// but skipped. List 0 feeds the top parallax layer and list 1 the middle one.
			vecStageSpritesTop.removeAllElements();
			byte iSize = pFile.readByte();
	        for( int j = 0 ; j < iSize ; j++ )
	        {
	        	String strDecorResName = pFile.readString();
	        	Image pDecorImg = Resources.getDecorImg(0, strDecorResName);
	        	int iPosX = pFile.readInt(); 
	        	int iPosY = pFile.readInt();
	    		boolean bVerticalFlip = pFile.readBool();
				if( pDecorImg != null )
		        {
		        	Sprite pDecorSpr = new Sprite(pDecorImg, 1, 1);
		        	pDecorSpr.defineReferencePixel(pDecorSpr.getWidth()/2, pDecorSpr.getHeight()/2);
		        	pDecorSpr.setVerticalFlip(bVerticalFlip);
		        	pDecorSpr.setPosition(iPosX, iPosY);
		        	vecStageSpritesTop.addElement(pDecorSpr);
		        }
	        }

	        // Decor 1
			vecStageSpritesMiddle.removeAllElements();
			iSize = pFile.readByte();
	        for( int j = 0 ; j < iSize ; j++ )
	        {
	        	String strDecorResName = pFile.readString();
	        	Image pDecorImg = Resources.getDecorImg(1, strDecorResName);
	        	int iPosX = pFile.readInt(); 
	        	int iPosY = pFile.readInt();
	    		boolean bVerticalFlip = pFile.readBool();
				if( pDecorImg != null )
		        {
		        	Sprite pDecorSpr = new Sprite(pDecorImg, 1, 1);
		        	pDecorSpr.defineReferencePixel(pDecorSpr.getWidth()/2, pDecorSpr.getHeight()/2);
		        	pDecorSpr.setVerticalFlip(bVerticalFlip);
		        	pDecorSpr.setPosition(iPosX, iPosY);
		        	vecStageSpritesMiddle.addElement(pDecorSpr);
		        }
	        }
			
	        // Max score for this level
	        iMaxLevelScore = pFile.readInt();
	        System.out.println("iMaxLevelScore: "+iMaxLevelScore);
    		// Shots list for level
	        for( int i = abLevelShots.length-1; i >= 0 ; i-- )
	        {
	        	abLevelShots[i] = pFile.readByte();
	    		System.out.println("abLevelShots["+i+"]: "+abLevelShots[i]);
	        }
	        
    		pFile.close();
    		System.gc();
    		DebugOutput.traceOut( 100, "ScreenGame", "loadLevel()");
    	}
	}
	
	/*-----------------------------------------------------------------------*/
	public void drawLandscape(Graphics g, Landscape l)
	{
		// Fills the ground colour from the scaled ground line down, draws the bottom layer, and
		// places the info table sprite one screen width to the right of the scaled right camera
		// limit.
		g.setColor(iColorBottom);
		g.fillRect(0, iPosYLayerBottom-getSceneOffsetY(), g.getWidth(), g.getHeight());
		Resources.pLayerBottom.paint(g, -getSceneOffsetX()-iDspXLayerBottom, iDspYLayerBottom-getSceneOffsetY());
		Resources.pSprInfoTable.setPosition(((getInScale(iSceneOffsetXFXMax)) >> 4)-getSceneOffsetX()+g.getWidth(), iPosYLayerBottom-getSceneOffsetY());
		Resources.pSprInfoTable.paint(g);
	}
	
	/*-----------------------------------------------------------------------*/
	public boolean bodyOnScreen(Graphics g, Body b)
	{
		// Tests the body's scaled bounding circle against the view; the top edge starts below the
		// HUD strip, so a body hidden under it counts as off screen.
		FXVector vPos = b.positionFX();
		int iPosX = getInScale(vPos.xAsInt());
		int iPosY = getInScale(vPos.yAsInt());
		int iSize = getInScale(FXUtil.fromFX(b.shape().getBoundingRadiusFX()));
		
		return iPosX + iSize > getSceneOffsetX() &&
			   iPosY + iSize > getSceneOffsetY() + Resources.pSprGameProgress.getHeight() && 
		       iPosX - iSize < getSceneOffsetX() + g.getWidth() &&
		       iPosY - iSize < getSceneOffsetY() + g.getHeight() ;
	}
	
	/*-----------------------------------------------------------------------*/
	private void drawEnemyLocator(Graphics g, Body b)
	{
		// For an enemy off screen, its screen position is clamped to the edge it lies beyond, the
		// top edge being the HUD height, and a red triangle of half-size ENEMY_ARROW_SIZE2 is
		// filled there pointing outward; corners get a right-angled triangle. If none of the four
		// edge tests holds, nothing is drawn.
		if( !bodyOnScreen(g,b))
		{
			boolean bLeft = false;
			boolean bRight = false;
			boolean bUp = false;
			boolean bDown = false;
			int iX = getInScale(b.positionFX().xAsInt())-getSceneOffsetX();
			int iY = getInScale(b.positionFX().yAsInt())-getSceneOffsetY();
			int iLeft = iX;
			int iTop = iY;
			if( iX < 0 )
			{
				iLeft = 0;
				bLeft = true;
			}
			if( iX > Resources.iScreenW )
			{
				iLeft = g.getWidth();
				bRight = true;
			}
			if( iY < Resources.pSprGameProgress.getHeight() )
			{
				iTop = Resources.pSprGameProgress.getHeight();
				bUp = true;
			}
			if( iY > Resources.iScreenH )
			{
				iTop = Resources.iScreenH;
				bDown = true;
			}
			g.setColor(0xFF0000);
			if( bLeft )
			{
				if( bUp )
					g.fillTriangle( iLeft, iTop, iLeft + ENEMY_ARROW_SIZE2, iTop, iLeft, iTop + ENEMY_ARROW_SIZE2 );
				else if( bDown )
					g.fillTriangle( iLeft, iTop, iLeft, iTop - ENEMY_ARROW_SIZE2, iLeft + ENEMY_ARROW_SIZE2, iTop);
				else
					g.fillTriangle( iLeft, iTop, iLeft + ENEMY_ARROW_SIZE2, iTop - ENEMY_ARROW_SIZE2, iLeft + ENEMY_ARROW_SIZE2, iTop + ENEMY_ARROW_SIZE2 );
			}
			else
			if( bRight )
			{
				if( bUp )
					g.fillTriangle( iLeft, iTop, iLeft, iTop + ENEMY_ARROW_SIZE2, iLeft - ENEMY_ARROW_SIZE2, iTop);
				else if( bDown )
					g.fillTriangle( iLeft, iTop - ENEMY_ARROW_SIZE2, iLeft, iTop, iLeft - ENEMY_ARROW_SIZE2, iTop );
				else
					g.fillTriangle( iLeft - ENEMY_ARROW_SIZE2, iTop - ENEMY_ARROW_SIZE2, iLeft, iTop, iLeft - ENEMY_ARROW_SIZE2, iTop + ENEMY_ARROW_SIZE2 );
			}
			else
			{
				if( bUp )
					g.fillTriangle( iLeft - ENEMY_ARROW_SIZE2, iTop + ENEMY_ARROW_SIZE2, iLeft, iTop, iLeft + ENEMY_ARROW_SIZE2, iTop + ENEMY_ARROW_SIZE2);
				else if( bDown )
					g.fillTriangle( iLeft - ENEMY_ARROW_SIZE2, iTop - ENEMY_ARROW_SIZE2, iLeft + ENEMY_ARROW_SIZE2, iTop - ENEMY_ARROW_SIZE2, iLeft, iTop );
			}
		}
	}
	
	/*-----------------------------------------------------------------------*/
	public void drawBody(Graphics g, Body b)
	{
		// Exploding fragments are never painted: each call lowers their timer by 33 and at zero or
		// below sets energy to -14, which eliminateInvalidatedBodies takes as the signal to remove
		// them. Other bodies with negative energy show their explosion instead of their shape,
		// even when off screen.
		FXVector[] vecVertices = b.getVertices();
		ObjectData pObjectData = ((ObjectData)hashObjectsData.get(b));
		
		g.setColor(0xFFFFFF); 
		
		if( pObjectData != null )
		{
			if( pObjectData.bType == OBJ_SHOT_EXPLODING_PART )
			{
				pObjectData.sTimeLeft -= 33;
				if( pObjectData.sTimeLeft <= 0 )
					pObjectData.iEnergy = -14;
				return;
			}
			if( pObjectData.iEnergy < 0 )
			{
				FXVector vPos = b.positionFX();
				drawObjectExplosion(g, pObjectData, vPos);
				return;
			}
		}
		
		if( !bodyOnScreen(g, b) )
		{
			return;
		}
		
		// Bodies with one vertex are drawn as circles with the scaled y of the shape's first
		// corner as radius; others become screen polygons, which are drawn only when the body has
		// data.
		if( vecVertices.length == 1 )
		{
			int iRadius = getInScale(FXUtil.fromFX(b.shape().getCorners()[0].yFX));
			
			int iX = getInScale(b.positionFX().xAsInt())-getSceneOffsetX();
			int iY = getInScale(b.positionFX().yAsInt())-getSceneOffsetY();
			drawCircleBody(g, b, pObjectData, iX, iY, iRadius);
		}
		else
		{
			int aiX[] = new int[vecVertices.length];
			int aiY[] = new int[vecVertices.length];
			
			for( int i = 0 ; i < vecVertices.length ; i++)
			{
				aiX[i] = getInScale((vecVertices[i].xAsInt()))-getSceneOffsetX();
				aiY[i] = getInScale((vecVertices[i].yAsInt()))-getSceneOffsetY();
			}
			g.setColor(0xAAAAAA);
			if( pObjectData != null )		
				drawPolygonBody(g, b, pObjectData, aiX, aiY);
		}
	}

	/*-----------------------------------------------------------------------*/
	private void drawCircleBody(Graphics g, Body b, ObjectData pObjectData, int iX, int iY, int iRadius)
	{
		// Non-enemy circles, shots included, are filled and outlined in their material colours,
		// concrete when there is no data. Enemies use the ball sprite rotated with the body and,
		// once damaged, show a bar above it whose red part is the energy share of the sprite width
		// minus 2.
		if( pObjectData == null || pObjectData.bType != OBJ_ENEMY)
		{
    		g.setColor(iColorConcreteFill);
    		if( pObjectData != null )
    		{
	        	if( pObjectData.bMaterial == MAT_WOOD )
	        		g.setColor(iColorWoodFill);
	        	if( pObjectData.bMaterial == MAT_METAL )
	        		g.setColor(iColorMetalFill);
	        	if( pObjectData.bMaterial == MAT_ARMY )
	        		g.setColor(iColorArmyFill);
    		}
    		g.fillArc(iX - iRadius, iY - iRadius, iRadius*2, iRadius*2, 0, 360);

			g.setColor(iColorConcreteOutline);
    		if( pObjectData != null )
    		{
	        	if( pObjectData.bMaterial == MAT_WOOD )
	        		g.setColor(iColorWoodOutline);
	        	if( pObjectData.bMaterial == MAT_METAL )
	        		g.setColor(iColorMetalOutline);
	        	if( pObjectData.bMaterial == MAT_ARMY )
	        		g.setColor(iColorArmyOutline);
    		}
			g.drawArc(iX - iRadius, iY - iRadius, iRadius*2, iRadius*2, 0, 360);
		}
		else
		{
			g.setColor(0xFFFFFF);
			
	        int iAngle = FXUtil.angleInDegrees2FX(b.rotation2FX());
	        
	        Resources.pSprBall.setRotationAngle(iAngle);
	        Resources.pSprBall.setPosition(iX, iY);
	        Resources.pSprBall.paint( g );
			if( pObjectData.iEnergy != ObjectData.MAX_NRG)
			{
				// Energy bar above the enemy
				int iW = Resources.pSprBall.getWidth();
				int iH = getInScale(8);
				int iBarX = iX-(iW/2);
				int iBarY = iY-Resources.pSprBall.getHeight();
				
				g.setColor(0);
				g.fillRect(iBarX, iBarY, iW, iH);
	    		g.setColor(0xFF0000);
				int iW2 = Common.barValue(pObjectData.iEnergy, ObjectData.MAX_NRG, Resources.pSprBall.getWidth()-2);
				g.fillRect(iBarX+1, iBarY+1, iW2, iH-2);
			}
		}
	}

	/*-----------------------------------------------------------------------*/
	private void drawObjectExplosion(Graphics g, ObjectData pObjectData, FXVector vPos)
	{
		// The frame is half the magnitude of the negative energy, so energies -1 to -13 give
		// frames 0 to 6 before removal at -14. Material blocks use the concrete or wood explosion,
		// fragments the small one, everything else the default. The energy counts down one per
		// call only in MODE_GAME, which also sets the pace of the animation.
		int iFrame = Math.abs(pObjectData.iEnergy/2);
		int iX = getInScale(vPos.xAsInt())-getSceneOffsetX()-Resources.pSprBall.getWidth();
		int iY = getInScale(vPos.yAsInt())-getSceneOffsetY()-Resources.pSprBall.getHeight();
		Sprite pSprExplosion = Resources.pSprGameExplosionExpl;
		
		if( pObjectData.bType == OBJ_MATERIAL )
		{
			if( pObjectData.bMaterial == MAT_CONCRETE )
				pSprExplosion = Resources.pSprGameExplosionConcrete;
			if( pObjectData.bMaterial == MAT_WOOD )
				pSprExplosion = Resources.pSprGameExplosionWood;
		}
		else
		if( pObjectData.bType == OBJ_SHOT_EXPLODING_PART || pObjectData.bType == OBJ_SHOT_CLUSTER_PART)
		{
			pSprExplosion = Resources.pSprGameExplosionExplP;
		}
		if( pSprExplosion == null )
			pSprExplosion = Resources.pSprGameExplosionExpl;

		pSprExplosion.setPosition(iX, iY);
		pSprExplosion.setFrame(iFrame);
		pSprExplosion.paint(g);
		if( iMode == MODE_GAME )
			pObjectData.iEnergy--;
	}
	
	/*-----------------------------------------------------------------------*/
	void calculatePointOnLine( int iX1, int iY1, int iX2, int iY2, int iLength, int FP_Dist )
	{
		// Finds the point at fixed-point distance FP_Dist from (iX1, iY1) toward (iX2, iY2) and
		// stores it in iPointOnLinePosX and iPointOnLinePosY; segments spanning under 10 in x use
		// the y-based variant. When the ends are swapped so x rises, the distance is taken from
		// the other end as iLength minus FP_Dist. Example: from (0,0) to (30,40) at distance 25,
		// the x advance is 25 / (5/3) = 15 and y is 20.
		if( Math.abs(iX2 - iX1) < 10 )
		{
			calculatePointOnLineY( iX1, iY1, iX2, iY2, iLength, FP_Dist );
			return;
		}
		
	    if( iX1 > iX2 )
	    {
	    	int iTmp = iX2;
	    	iX2 = iX1;
	    	iX1 = iTmp;
	    	
	    	iTmp = iY2;
	    	iY2 = iY1;
	    	iY1 = iTmp;
	    	
	    	FP_Dist = Fixed.intToFixed(iLength) - FP_Dist;
	    }
	    
	    int iDX = iX2-iX1;
	    int iDY = iY2-iY1;
	    if( iDX == 0 ) iDX = 1;
	    int FP_M = Fixed.intToFixed(iDY) / iDX;
	    int FP_M_SQR = Fixed.mul(FP_M, FP_M);
	    int FP_CX = Fixed.intToFixed(iX1) + Fixed.div( FP_Dist, Fixed.sqrt( 65536+FP_M_SQR ) );
	      
	    iPointOnLinePosX = Fixed.fixedToInt(FP_CX);
	    iPointOnLinePosY = Fixed.fixedToInt((iPointOnLinePosX-iX1)*FP_M)+iY1;
	}
	
	/*-----------------------------------------------------------------------*/
	void calculatePointOnLineY( int iX1, int iY1, int iX2, int iY2, int iLength, int FP_Dist )
	{
	    // Same calculation with x and y exchanged, for steep segments; a zero y span is replaced
	    // by 1 so the slope division cannot divide by zero.
	    if( iY1 > iY2 )
	    {
	    	int iTmp = iX2;
	    	iX2 = iX1;
	    	iX1 = iTmp;
	    	
	    	iTmp = iY2;
	    	iY2 = iY1;
	    	iY1 = iTmp;
	    	
	    	FP_Dist = Fixed.intToFixed(iLength) - FP_Dist;
	    }
	    
	    int iDX = iX2-iX1;
	    int iDY = iY2-iY1;
	    if( iDY == 0 ) iDY = 1;
	    int FP_M = Fixed.intToFixed(iDX) / iDY;
	    int FP_M_SQR = Fixed.mul(FP_M, FP_M);
	    int FP_CY = Fixed.intToFixed(iY1) + Fixed.div( FP_Dist, Fixed.sqrt( 65536+FP_M_SQR ) );
	      
	    iPointOnLinePosY = Fixed.fixedToInt(FP_CY);
	    iPointOnLinePosX = Fixed.fixedToInt((iPointOnLinePosY-iY1)*FP_M)+iX1;
	}
	
	/*-----------------------------------------------------------------------*/
	int getShapeWidth(Shape pShape)
	{
		// Width is the x difference of corners 2 and 1, and height the y difference of corners 1
		// and 0, of the unrotated shape, so they fit four-corner blocks stored in that corner
		// order.
		FXVector vecCorners[] = pShape.getCorners();
		return vecCorners[2].xAsInt()-vecCorners[1].xAsInt();
	}
	/*-----------------------------------------------------------------------*/
	int getShapeHeight(Shape pShape)
	{
		FXVector vecCorners[] = pShape.getCorners();
		return vecCorners[1].yAsInt()-vecCorners[0].yAsInt();
	}
	
	/*-----------------------------------------------------------------------*/
	void drawPolygonBodyConcrete(Graphics g, Body b, int[] aiX, int[] aiY)
	{
		// Fills the block, then at full scale with four or more corners shades a light band from
		// edge 0-3 to a quarter of the way along edges 0-1 and 3-2, and a dark band over the last
		// quarter, before outlining. The distances are a quarter and three quarters of the shape
		// height, so a height of 40 gives 10 and 30.
		g.setColor(iColorConcreteFill);
		g.fillPoly(aiX, aiY);
		if( bFullScale && aiX.length > 3 )
		{
			int iShapeH = getShapeHeight(b.shape());
			calculatePointOnLine( aiX[0], aiY[0], aiX[1], aiY[1], iShapeH, Fixed.intToFixed(iShapeH/4) );
			aiTmp4X[0] = aiX[0];
			aiTmp4Y[0] = aiY[0];
			aiTmp4X[1] = iPointOnLinePosX;
			aiTmp4Y[1] = iPointOnLinePosY;
			
			calculatePointOnLine( aiX[3], aiY[3], aiX[2], aiY[2], iShapeH, Fixed.intToFixed(iShapeH/4) );
			aiTmp4X[2] = iPointOnLinePosX;
			aiTmp4Y[2] = iPointOnLinePosY;
	
			aiTmp4X[3] = aiX[3];
			aiTmp4Y[3] = aiY[3];
	
			g.setColor(iColorConcreteLight);
			g.fillPoly(aiTmp4X, aiTmp4Y);
	
			calculatePointOnLine( aiX[0], aiY[0], aiX[1], aiY[1], iShapeH, Fixed.intToFixed(iShapeH/4)*3 );
			aiTmp4X[0] = iPointOnLinePosX;
			aiTmp4Y[0] = iPointOnLinePosY;
			aiTmp4X[1] = aiX[1];
			aiTmp4Y[1] = aiY[1];
			
			calculatePointOnLine( aiX[3], aiY[3], aiX[2], aiY[2], iShapeH, Fixed.intToFixed(iShapeH/4)*3 );
			aiTmp4X[2] = aiX[2];
			aiTmp4Y[2] = aiY[2];
	
			aiTmp4X[3] = iPointOnLinePosX;
			aiTmp4Y[3] = iPointOnLinePosY;
	
			g.setColor(iColorConcreteDark);
			g.fillPoly(aiTmp4X, aiTmp4Y);
		}
		g.setColor(iColorConcreteOutline);
		g.drawPoly(aiX, aiY);
	}
	
	/*-----------------------------------------------------------------------*/
	void drawPolygonBodyWood(Graphics g, Body b, int[] aiX, int[] aiY)
	{
		// Same banding as the concrete style, in wood colours.
		g.setColor(iColorWoodFill);
		g.fillPoly(aiX, aiY);
		if( bFullScale && aiX.length > 3 )
		{
			int iShapeH = getShapeHeight(b.shape());
			calculatePointOnLine( aiX[0], aiY[0], aiX[1], aiY[1], iShapeH, Fixed.intToFixed(iShapeH/4) );
			aiTmp4X[0] = aiX[0];
			aiTmp4Y[0] = aiY[0];
			aiTmp4X[1] = iPointOnLinePosX;
			aiTmp4Y[1] = iPointOnLinePosY;
			
			calculatePointOnLine( aiX[3], aiY[3], aiX[2], aiY[2], iShapeH, Fixed.intToFixed(iShapeH/4) );
			aiTmp4X[2] = iPointOnLinePosX;
			aiTmp4Y[2] = iPointOnLinePosY;
	
			aiTmp4X[3] = aiX[3];
			aiTmp4Y[3] = aiY[3];
	
			g.setColor( iColorWoodLight);
			g.fillPoly(aiTmp4X, aiTmp4Y);
	
			calculatePointOnLine( aiX[0], aiY[0], aiX[1], aiY[1], iShapeH, Fixed.intToFixed(iShapeH/4)*3 );
			aiTmp4X[0] = iPointOnLinePosX;
			aiTmp4Y[0] = iPointOnLinePosY;
			aiTmp4X[1] = aiX[1];
			aiTmp4Y[1] = aiY[1];
			
			calculatePointOnLine( aiX[3], aiY[3], aiX[2], aiY[2], iShapeH, Fixed.intToFixed(iShapeH/4)*3 );
			aiTmp4X[2] = aiX[2];
			aiTmp4Y[2] = aiY[2];
	
			aiTmp4X[3] = iPointOnLinePosX;
			aiTmp4Y[3] = iPointOnLinePosY;
	
			g.setColor(iColorWoodDark);
			g.fillPoly(aiTmp4X, aiTmp4Y);
		}
		g.setColor(iColorWoodOutline);
		g.drawPoly(aiX, aiY);
	}
	
	/*-----------------------------------------------------------------------*/
	void drawPolygonBody(Graphics g, Body b, ObjectData pObjectData, int[] aiX, int[] aiY)
	{
    	// Unknown materials, including 0, fall back to the concrete style.
    	if( pObjectData.bMaterial == MAT_WOOD )
    		drawPolygonBodyWood(g, b, aiX, aiY);
    	else
    	if( pObjectData.bMaterial == MAT_METAL )
    		drawPolygonBodyMetal(g, b, aiX, aiY);
    	else
    	if( pObjectData.bMaterial == MAT_ARMY )
    		drawPolygonBodyArmy(g, b, aiX, aiY);
    	else
    		drawPolygonBodyConcrete(g, b, aiX, aiY);
	}

	/*-----------------------------------------------------------------------*/
	void drawPolygonBodyMetal(Graphics g, Body b, int[] aiX, int[] aiY)
	{
		// Fills and outlines the block; at full scale with four or more corners it adds two light
		// triangles, one from corners 0 and 1 to the middle of edge 1-2 and one from corners 2 and
		// 3 to the middle of edge 0-3, using half the shape width as the distance.
		g.setColor(iColorMetalFill);
		g.fillPoly(aiX, aiY);
		int iSize = getShapeWidth(b.shape());
		if( bFullScale && aiX.length > 3 )
		{
			calculatePointOnLine( aiX[1], aiY[1], aiX[2], aiY[2], iSize, Fixed.intToFixed(iSize/2) );
	
			aiTmp3X[0] = aiX[0];
			aiTmp3X[1] = aiX[1];
			aiTmp3X[2] = iPointOnLinePosX;
	
			aiTmp3Y[0] = aiY[0];
			aiTmp3Y[1] = aiY[1];
			aiTmp3Y[2] = iPointOnLinePosY;
	
			g.setColor( iColorMetalLight);
			g.fillPoly(aiTmp3X, aiTmp3Y);
			
			calculatePointOnLine( aiX[0], aiY[0], aiX[3], aiY[3], iSize, Fixed.intToFixed(iSize/2) );
	
			aiTmp3X[0] = aiX[2];
			aiTmp3X[1] = aiX[3];
			aiTmp3X[2] = iPointOnLinePosX;
	
			aiTmp3Y[0] = aiY[2];
			aiTmp3Y[1] = aiY[3];
			aiTmp3Y[2] = iPointOnLinePosY;
	
			g.setColor( iColorMetalLight);
			g.fillPoly(aiTmp3X, aiTmp3Y);
		}
		g.setColor(iColorMetalOutline);
		g.drawPoly(aiX, aiY);
	}
	
	/*-----------------------------------------------------------------------*/
	void drawPolygonBodyArmy(Graphics g, Body b, int[] aiX, int[] aiY)
	{
		// Only the cannon body draws anything here; other army polygons are left blank. The cannon
		// sprite is rotated to iPlayerAngle at the cannon centre, then the tank is drawn: the
		// half-size sprite when zoomed out if there is one, else the single tank sprite with
		// exhaust, else the three-part tank.
		if( b == pCanonBody )
		{
			g.setColor(0xFFFFFF);
			int iPosX = getInScale(iPlayerPosX) - getSceneOffsetX();
			int iPosY = getInScale(iPlayerPosY) - getSceneOffsetY();
			// After a shot the cannon sprite steps forward from frame 6 each paint while its frame
			// is above 0 and no charge is in progress, so a new charge keeps the power frame set
			// by updateFiring.
			if( !bFiring && Resources.pSprGameTankCannon.getFrame() > 0 )
				Resources.pSprGameTankCannon.nextFrame();
			Resources.pSprGameTankCannon.setRotationAngle(iPlayerAngle);
			Resources.pSprGameTankCannon.setPosition(getInScale(iCannonPosX) - getSceneOffsetX(), getInScale(iCannonPosY) - getSceneOffsetY());
			Resources.pSprGameTankCannon.paint( g );
			
			if( !bFullScale && Resources.pSprGameTank50 != null )
			{
				Resources.pSprGameTank50.setPosition(iPosX, iPosY);
				Resources.pSprGameTank50.paint( g );
			}
			else
			if( Resources.pSprGameTank != null )
			{
				Resources.pSprGameTank.setPosition(iPosX, iPosY);
				Resources.pSprGameTank.paint( g );
				
				pParticles.paint(g, 1, getSceneOffsetX()+iExhaustParticlesDspX, getSceneOffsetY()+iExhaustParticlesDspY);
			}
			else
			{
				if( iMode == MODE_GAME )
				{
					if( iSoldierAnimDelay > 0 )
					{
						iSoldierAnimDelay--;
						if( iSoldierAnimDelay <= 0 )
							iSoldierAnimTimer = 0;
						Resources.pSprGameTankTop.setFrame(0);
					}
					else
					{
						// Frame 2 - |t - 14| / 5 rises and falls: t = 0 gives 0, t = 7 gives 1, t
						// = 14 gives 2 and t = 28 gives 0, after which a new idle delay is drawn.
						// The engine and track frames cycle 0, 1, 2 with each value held for three
						// update ticks.
						int iFrame = 2 - (Math.abs(iSoldierAnimTimer-14)/5);
						Resources.pSprGameTankTop.setFrame(iFrame);
						if( iSoldierAnimTimer < 28 )
							iSoldierAnimTimer++;
						else
							setSoldierAnimDelay();
					}
				}
				Resources.pSprGameTankTop.setPosition(iPosX, iPosY);
				Resources.pSprGameTankTop.paint( g );
				pParticles.paint(g, 1, getSceneOffsetX()+iExhaustParticlesDspX, getSceneOffsetY()+iExhaustParticlesDspY);
				if( iMode == MODE_GAME )
					Resources.pSprGameTankEngine.setFrame((int)(Application.getUpdateCounter()%9)/3);
				Resources.pSprGameTankEngine.setPosition(iPosX-iTankExhaustDspX, Resources.pSprGameTankTop.getHeight()+iPosY+iTankExhaustDspY);
				Resources.pSprGameTankEngine.paint(g);
				if( iMode == MODE_GAME )
					Resources.pSprGameTankBottom.setFrame((int)(Application.getUpdateCounter()%9)/3);
				Resources.pSprGameTankBottom.setPosition(iPosX, Resources.pSprGameTankTop.getHeight()+iPosY);
				Resources.pSprGameTankBottom.paint( g );
			}
		}
	}
	
	public void rotateSprite(Sprite pSprite, int iAngle)
	{
        // Maps an angle in degrees to a frame from 0 to 12 in 30-degree steps, counted the other
        // way round: 0 gives 12, 90 gives 9 and -30 gives 1.
        iAngle = iAngle % 360;
        if (iAngle < 0)
        	iAngle += 360;
        iAngle = (360-iAngle)/30;

		pSprite.setFrame( iAngle );
	}
	
	/*-----------------------------------------------------------------------*/
	private void paintShotPower(Graphics g)
	{
		// Draws the charge bar under the HUD strip in two shades with its width computed in 8-bit
		// fixed point, plus a tick mark every tenth of the screen width. Power 7500 on a 240-pixel
		// screen gives (7500 << 8) / 15000 = 128, and 128 * 240 >> 8 = 120.
		int iMaxWidth = Resources.iScreenW;
		int iWidth = (iShotPower<<8)/MAX_SHOTPOWER * iMaxWidth>>8;
		int iTop = pImgProgress.getHeight();
		int iHeight = iShotProgressH;
		int iHeight2 = iHeight >> 1;
		int iDelimW = Resources.iScreenW/10;

		g.setColor(0xFF4900);
		g.fillRect(0, iTop, iWidth, iHeight2);
		g.setColor(0xAD3D00);
		g.fillRect(0, iTop+iHeight2, iWidth, iHeight2);
		
		g.setColor(0x221110);
		for( int x = 0 ; x < Resources.iScreenW ; x += iDelimW )
		{
			g.drawLine(x, iTop, x, iTop+iHeight);
		}
		g.drawLine(0, iTop+iHeight, Resources.iScreenW, iTop+iHeight);
	}
	
	/*-----------------------------------------------------------------------*/
	String getBodyInfo(Body pBody)
	{
		// Label for a body, checked in order: the tracked shot, an enemy, then by material with
		// concrete as default, and NAN for bodies without data.
		String strInfo = "";
	
		if( pBody == pShot )
			strInfo = "SHOT";
		else
		{
			ObjectData pObjectData = ((ObjectData)hashObjectsData.get(pBody));
			if( pObjectData != null )
    		{
    			if( pObjectData.bType == OBJ_ENEMY )
    				strInfo = "ENEMY";
    			else
    			if( pObjectData.bMaterial == MAT_METAL )
    				strInfo = "MAT_METAL";
    			else
	        	if( pObjectData.bMaterial == MAT_ARMY )
	        		strInfo = "MAT_ARMY";
	        	else
	        	if( pObjectData.bMaterial == MAT_WOOD )
		        		strInfo = "MAT_WOOD";
		        	else
	        		strInfo = "MAT_CONCRETE";
    		}
			else
				strInfo = "NAN";
			
		}
		return strInfo;
	}

	/*-----------------------------------------------------------------------*/
	private void decreaseBodyEnergy(Body pBody, int iDec)
	{
		// Applies an impulse as damage to a body that has data and energy of zero or more. Above
		// 600 a splash appears and a hit sound plays above 4000, and concrete takes a third and
		// metal a fifth. The score gains a tenth of the applied damage, plus MAX_NRG/2 = 5000 for
		// a destroyed enemy; an impulse of 3000 on concrete deals 1000 and scores 100.
		ObjectData pObjectData = ((ObjectData)hashObjectsData.get(pBody));
		
		if( pObjectData != null && pObjectData.iEnergy >= 0 )
		{
			int iX = pBody.positionFX().xAsInt();
			int iY = pBody.positionFX().yAsInt();
			System.out.println("iDec : " + iDec);
	
			if( iDec > 600 )
			{
				switch( pObjectData.bMaterial )
				{
	    			case MAT_WOOD:
	    				if( iDec > 4000 ) Sounds.playSfx("hitWood.ogg", (80+Common.getRandomUInt(20))/100f);
	    				pParticles.createSplash(iX, iY, iColorWoodFill);
	    				break;
	    			case MAT_CONCRETE:
	    				if( iDec > 4000 ) Sounds.playSfx("hitConcrete.ogg", (80+Common.getRandomUInt(20))/100f);
	    				iDec /= 3;
	    				pParticles.createSplash(iX, iY, iColorConcreteFill);
	    				break;
	    			case MAT_METAL:
	    				if( iDec > 4000 ) Sounds.playSfx("hitMetal.ogg", (80+Common.getRandomUInt(20))/100f);
	    				iDec /= 5;
	    				pParticles.createSplash(iX, iY, iColorMetalFill);
	    				break;
				}
			}
			Sounds.vibrate(iDec/8);
			pObjectData.iEnergy -= iDec;
			
			iDec /= 10;
			
			// At zero or below the body becomes a static, non-interacting explosion with energy
			// -1, stops being the tracked shot and, for an enemy, leaves vectEnemies, which the
			// win check counts.
			if( pObjectData.iEnergy <= 0 )
			{
				pObjectData.iEnergy = -1;
				if( pBody == pShot )
					pShot = null;
				pBody.setDynamic(false);
				pBody.setInteracting(false);
				if( pObjectData.bType == OBJ_ENEMY )
				{
					iDec += ObjectData.MAX_NRG/2;
					vectEnemies.removeElement(pBody);
				}
				Sounds.playSfx("explosion.ogg", (80+Common.getRandomUInt(20))/100f);
			}
			iLevelScore += iDec;
			bUdateProgressImage = true;
		}
	}
	
	/*-----------------------------------------------------------------------*/
	private void explodeExplodingShot(Body pBody)
	{
		// The tracked shot bursts on a qualifying contact if it is an exploding shot; its
		// fragments are of another type and never burst again.
		if( pBody == pShot )
		{
			ObjectData pObjectData = ((ObjectData)hashObjectsData.get(pBody));
			if( pObjectData != null && pObjectData.bType == OBJ_SHOT_EXPLODING )
			{
				createExplodingShots();
			}
		}
	}
	
	/*--------------------------------------------------------------------------*/
	public void eventTriggered(Event pEvent, Object pObject)
	{
		// World callback for the registered body events; the payload is handed on as a contact.
		processCollision(pEvent, pObject);
	}

	/*--------------------------------------------------------------------------*/
	void processCollision(Event pEvent, Object pObject)
	{
		// Ignores contacts involving the cannon, contacts whose impulse is under 500, and contacts
		// where both bodies move slower than 12. Otherwise both bodies take the same impulse as
		// damage and then either may burst as an exploding shot.
		Contact pContact = (Contact)pObject;
    	Body pBody1 = pContact.body1();
    	Body pBody2 = pContact.body2();
    	
    	if( pBody1 == pCanonBody || pBody2 == pCanonBody )
    		return;

    	int iDec = FXUtil.fromFX(pContact.getImpulseContact1FX());
    	
    	if( iDec < 500 )
    		return;
    	{
	    	FXVector vecVel1 = pBody1.velocityFX();
	    	FXVector vecVel2 = pBody2.velocityFX();
	    	int iVel1 = FXUtil.fromFX(vecVel1.lengthFX());
	    	int iVel2 = FXUtil.fromFX(vecVel2.lengthFX());
	    	
	    	if( iVel1 < 12 && iVel2 < 12 )
	    		return;
    	}
    	
    	decreaseBodyEnergy(pBody1, iDec);
    	decreaseBodyEnergy(pBody2, iDec);
    	
    	explodeExplodingShot(pBody1);
    	explodeExplodingShot(pBody2);
	}
	
	/*--------------------------------------------------------------------------*/
	public void onMenuItemActivated(int iIndex)
	{
		// Menu selections act only in pause and options; the other menus work through the soft
		// keys.
		switch( iMode )
		{
			case MODE_PAUSE:
				onMenuPauseItemActivated(iIndex);
				break;
				
			case MODE_OPTIONS:
				onMenuItemActivatedOptions(iIndex);
				break;
		}
	}
	
	/*--------------------------------------------------------------------------*/
	private void onMenuPauseItemActivated(int iIndex)
	{
		// Restart rebuilds the level before the close animation, while resume leaves the world
		// exactly as it was paused. Each listed choice closes the menu, and onMenuClosed enters
		// iNextMode when the animation ends.
		switch( iIndex )
		{
			case MI_RESUME :
				iNextMode = MODE_GAME;
				MenuAnimation.closeMenu(this);
				break;
			
			case MI_RESTART :
				resetGame();
				iNextMode = MODE_GAME;
				MenuAnimation.closeMenu(this);
				break;
		
			case MI_INSTRUCTIONS :
				iNextMode = MODE_INSTRUCTIONS;
				MenuAnimation.closeMenu(this);
				break;
		
			case MI_OPTIONS :
				iNextMode = MODE_OPTIONS;
				MenuAnimation.closeMenu(this);
				break;
		
			case MI_MENU :
				iNextMode = MODE_MENU;
				MenuAnimation.closeMenu(this);
				break;
		}
	}

	/*--------------------------------------------------------------------------*/
	private void onMenuItemActivatedOptions(int iMenuItem)
	{
		DebugOutput.traceIn( 100, "ScreenMenu", "activateOptionsMenuItem(" + iMenuItem + ")");
		// Toggling changes Profile only in memory; the options screen's left soft key saves it and
		// the right soft key reloads the stored values.
		switch( iMenuItem % 2 )
		{
			case MI_MUSIC:
				Profile.bMusic = !Profile.bMusic;
				if( Profile.bMusic )
				{
					Sounds.playGameMusic();
				}
				else
				{
					Sounds.stopMusic();
				}
				break;

			case MI_VIBRATIONS:
				Profile.bVibrations = !Profile.bVibrations;
				break;
		}
		pMyApplication.repaintScreen();
		DebugOutput.traceOut( 100, "ScreenMenu", "activateOptionsMenuItem()");
	}
	
	/*--------------------------------------------------------------------------*/
	public void renderMenuItem(Graphics g, CMenuItem pMenuItem, boolean bSelected)
	{
		// Renderer callback for menu items; item 0 also draws the table, whose height grows from 2
		// to its full height while MenuAnimation runs. The end screens hide the arrows, but the
		// text screens show them while the text can still scroll further up or down.
		int iArrowH = Resources.pSprMenuArrows.getHeight();
		iArrowH += Resources.pSprMenuTable.getHeight()/4;
		boolean bEndScreen = false;
		if( iMode == MODE_SUCCESS || iMode == MODE_FAILURE || iMode == MODE_INSTRUCTIONS || iMode == MODE_READY )
			bEndScreen = true;
		boolean bArrowUp = !bEndScreen;
		boolean bArrowDown = !bEndScreen;
		
		if( pMenuItem.iIndex == 0 )
		{
			int iMinHeight = 2;
			// Full table height: the screen minus two table sprite heights, or the whole screen
			// for instructions, at least two and a half table sprite heights, and for ready no
			// more than the text plus one table sprite height; the result screens use twice the
			// victory sprite height plus the arrow margin.
			int iMaxHeight = Resources.iScreenH - Resources.pSprMenuTable.getHeight()*2;
			
			if( iMode == MODE_INSTRUCTIONS )
				iMaxHeight = Resources.iScreenH;
			if( iMaxHeight < Resources.pSprMenuTable.getHeight()/2*5 )
				iMaxHeight = Resources.pSprMenuTable.getHeight()/2*5;
			if( iMode == MODE_READY && iMaxHeight > iInstrHeight+Resources.pSprMenuTable.getHeight() )
				iMaxHeight = iInstrHeight+Resources.pSprMenuTable.getHeight();
			if( bEndScreen )
			{
				if( iMode == MODE_INSTRUCTIONS || iMode == MODE_READY )
				{
					bArrowUp = Resources.iInstrOffsetY<0;
					bArrowDown = Resources.iInstrOffsetY>(iMaxHeight-Resources.iInstrOffTotal);
				}
				else
				{
					iMaxHeight = Resources.pSprGameVictory.getHeight()*2+iArrowH;
				}
			}
			
			int iHeight = iMaxHeight;
			
			if( MenuAnimation.iState != 0 )
			{
				iHeight = iMinHeight + Common.barValue(MenuAnimation.iStateOffsetActual, MenuAnimation.iStateOffsetDest, iMaxHeight-iMinHeight);
			}
			
			if( MyApplication.bNoVibrations && iMode == MODE_OPTIONS )
				bArrowUp = bArrowDown = false;
			
			Resources.paintMenuTable(g, pMenuSystem, iHeight, MenuAnimation.iState != 0, !bEndScreen, bArrowUp, bArrowDown, false, false);
		}
		
		// Items and text are clipped to the table, minus the arrow margins at top and bottom,
		// except for ready text that fits with no arrows.
		if( !bArrowUp && !bArrowDown && iMode == MODE_READY )
			g.setClipRegion(0, Resources.iTableTopPosY, Resources.iScreenW, Resources.iTableHeight);
		else
			g.setClipRegion(0, Resources.iTableTopPosY+iArrowH, Resources.iScreenW, Resources.iTableHeight-iArrowH*2 );

		if( !(iMode == MODE_INSTRUCTIONS || iMode == MODE_READY) )
		{
			if( iMode == MODE_SUCCESS || iMode == MODE_FAILURE )
			{
				Resources.pSprGameVictory.setFrame(iMode == MODE_SUCCESS ? 1 : 0);
				Resources.pSprGameVictory.setPosition(pMenuItem.getLeft(), pMenuItem.getTop());
				Resources.pSprGameVictory.paint(g);
			}
			else
			{
				// Pause and options scroll their icon column so the selected item is centred:
				// iDspY eases from the previous selection's position to the new one over
				// MenuSystem.CHANGING_SELECTED_ITEM_TICKS. A jump larger than one item height is
				// treated as a one-item move the other way.
				int iTop = (Resources.iScreenH-pMenuItem.getHeight())/2 - pMenuSystem.getItem(pMenuSystem.iSelectedMenuItem).iPosY;
				int iPrevTop = (Resources.iScreenH-pMenuItem.getHeight())/2 - pMenuSystem.getItem(pMenuSystem.iPrevSelectedMenuItem).iPosY;
				int iDspTop = iTop-iPrevTop;
				if( iDspTop < -pMenuItem.getHeight() )
					iDspTop = pMenuItem.getHeight();
				if( iDspTop > pMenuItem.getHeight() )
					iDspTop = -pMenuItem.getHeight();
				pMenuItem.iDspY = iTop - iDspTop + Common.barValue(pMenuSystem.iMenuChangingSelectedItemOffset, 
				                          MenuSystem.CHANGING_SELECTED_ITEM_TICKS, iDspTop);
				Sprite pSprItems = Resources.pSprGameIcons;
				if( iMode == MODE_OPTIONS )
					pSprItems = Resources.pSprMenuIconsO;
				// The selected first item also shows the last item's icon above it, and the
				// selected last item shows the first item's icon below it; the options menu
				// without vibrations leaves both out.
				if( pMenuItem.iIndex == 0 && bSelected )
				{
					pSprItems.setFrame((pMenuSystem.iMenuItemsCount-1)*2);
					pSprItems.setPosition(pMenuItem.getLeft(), pMenuItem.getTop()-pMenuItem.getHeight());
					if( iMode != MODE_OPTIONS || (iMode == MODE_OPTIONS && !MyApplication.bNoVibrations) )
						pSprItems.paint(g);
				}
				if( pMenuItem.iIndex == pMenuSystem.iMenuItemsCount-1 && bSelected )
				{
					pSprItems.setFrame(0);
					pSprItems.setPosition(pMenuItem.getLeft(), pMenuItem.getTop()+pMenuItem.getHeight());
					if( iMode != MODE_OPTIONS || (iMode == MODE_OPTIONS && !MyApplication.bNoVibrations) )
						pSprItems.paint(g);
				}
				// Icon frames come in pairs per item: 2 * index normal, plus 1 when selected.
				pSprItems.setFrame(pMenuItem.iIndex*2 + (bSelected ? 1 : 0));
				pSprItems.setPosition(pMenuItem.getLeft(), pMenuItem.getTop());
				pSprItems.paint(g);
				if( iMode == MODE_OPTIONS )
				{
					if( pMenuItem.iIndex % 2 == 0 )
						Resources.pSprMenuCheck.setFrame( Profile.bMusic ? 0 : 1 );
					else
						Resources.pSprMenuCheck.setFrame( Profile.bVibrations ? 0 : 1 );
					Resources.pSprMenuCheck.setPosition(pMenuItem.getLeft()+pMenuItem.getWidth(), pMenuItem.getTop());
					Resources.pSprMenuCheck.paint(g);
				}
			}
		}
	}

	/*-------------------------------------------------------------------------*/
	public void onMenuClosed()
	{
		// Applies iNextMode after the close animation and builds that mode's menu; play needs
		// none. Returning to pause reselects the item the player came from. MODE_MENU replaces
		// this screen with a new ScreenMenu and releases the game resources.
		int iPrevMode = iMode;
		setMode(iNextMode);
		
		if( iMode == MODE_PAUSE )
		{
			preparePauseMenuItems();
			switch( iPrevMode )
			{
				case MODE_INSTRUCTIONS:
					pMenuSystem.setSelectedItem(MI_INSTRUCTIONS);
					break;
				case MODE_OPTIONS:
					pMenuSystem.setSelectedItem(MI_OPTIONS);
					break;
			}
		}
		else
		if( iMode == MODE_READY )
		{
			prepareModeReady();
		}
		else
		if( iMode == MODE_OPTIONS )
		{
			prepareOptionsMenuItems();
		}
		else
		if( iMode == MODE_INSTRUCTIONS )
		{
			prepareInstructions();
		}
		else
		if( iMode == MODE_MENU )
		{
			// Layout is reset to orientation 0 before the menu screen takes over, and bFinishedAct
			// tells it that the act ended at level 21.
			MyApplication.getSingleton().getDevice().getScreen().setOrientation(0);
			calculateResolutionVars();
			Resources.bPrepareMenuBackground = true;
			MyApplication.pScrMenu = new ScreenMenu();
			MyApplication.pScrMenu.bBackFromGame = true;
			MyApplication.pScrMenu.bFinishedAct = Resources.iActiveLevel == 21;
			MyApplication.pActiveScreen = MyApplication.pScrMenu;
			MyApplication.pScrGame = null;
			Sounds.stopMusic();
			Resources.releaseCommonGameResources();
			Resources.releaseGameSetResources();
			// This discarded screen ignores further updates and paints nothing.
			setMode(MODE_VOID);
		}
	}
	
	/*-------------------------------------------------------------------------*/
	public void onMenuOpened()
	{
	}

	/*-----------------------------------------------------------------------*/
	public void onPause()
	{
		// Host interruption: music stops in any mode, and during play the pause menu opens.
		DebugOutput.traceIn( 0, "ScreenGame", "onPause()");
		Sounds.stopMusic();
		pauseGame(true);
		DebugOutput.traceOut( 0, "ScreenGame", "onPause()");
	}
	
	/*-----------------------------------------------------------------------*/
	public void onResume()
	{
		DebugOutput.traceIn( 0, "ScreenGame", "onResume()");
		// Music restarts, but a game paused by onPause stays in MODE_PAUSE until the player
		// resumes.
		Sounds.playGameMusic();	
		DebugOutput.traceOut( 0, "ScreenGame", "onResume()");
	}
	
	/*-----------------------------------------------------------------------*/
	public void sizeChanged()
	{
		// After a resize the layout is recomputed and any open pause, options, ready or result
		// menu is rebuilt for the new screen; rebuilding a result menu plays its sound again. The
		// HUD strip is reallocated at the new width.
		MyApplication.getSingleton().getDevice().getScreen().setOrientation(0);
		calculateResolutionVars();
		switch( iMode )
		{
			case MODE_SUCCESS:
				prepareSuccessMenuItems();
				break;
			case MODE_PAUSE:
				preparePauseMenuItems();
				break;
			case MODE_OPTIONS:
				prepareOptionsMenuItems();
				break;	
			case MODE_FAILURE:
				prepareFailureMenuItems();
				break;
			case MODE_READY:
				prepareModeReady();
				break;
		}
		pImgProgress = null;
		bUdateProgressImage = true;
		updateProgressImage(false);
	}
	
	/*-----------------------------------------------------------------------*/
	private class ObjectData
	{
		/**
		 * Game data per body, kept in hashObjectsData. Energy starts at MAX_NRG and damage lowers
		 * it; -1 starts the explosion and each frame counts it down to -14, when the body is
		 * removed. sTimeLeft matters only for exploding fragments, starting at 350 and falling by
		 * 33 per draw.
		 */
		public static final int MAX_NRG = 10000;
		public String strObjectTag;
		public byte bType;
		public byte bMaterial;
		public int iEnergy;
		public short sTimeLeft;

		public ObjectData(String strObjectTag, byte bType, byte bMaterial )
		{
			this.strObjectTag = strObjectTag;
			this.bType = bType;
			this.bMaterial = bMaterial;
			this.iEnergy = MAX_NRG;
			this.sTimeLeft = 350;
		}
	}	
}
