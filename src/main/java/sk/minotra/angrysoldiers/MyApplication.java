package sk.minotra.angrysoldiers;

import inlogic.android.app.InlogicSimpleActivity;

import simple.core.Application;
import simple.debug.DebugOutput;
import simple.events.Event;
import simple.input.Key;
import simple.input.Keys;
import simple.input.Pointer;
import simple.input.Pointers;
import simple.video.Graphics;
import simple.video.Screen;

/**
 * Single application object: owns the active screen and feeds it ticks, input and paint calls; the
 * screens are held in static fields so other classes can reach them.
 */
public class MyApplication extends Application
{ 
	//-------------------------------------------
	//VARIABLES
	//-------------------------------------------
	
	//the only instance of the application
	static MyApplication pInstance;
	
	//0..10 how much of the loading is done
	public static int iLoadingProgress;
	
	//the system is running on Nook
	public static boolean bNookBuild = false;

	// there is no vibration feature in the system
	public static boolean bNoVibrations = true;
	
	//the currently active screen
	public static IScreen pActiveScreen = null;
	public static ScreenSplash pScrSplash = null;
	public static ScreenMenu pScrMenu = null;
	public static ScreenGame pScrGame = null;
	
	//true - touch screen version
	public static boolean bTouchScreen = false;
	
	//true - do not paint, only show the loading screen
	public static boolean bLoading = false;
	
	//true - do not paint
	public static boolean bDisablePaint = false;
	
	//-------------------------------------------
	
	/**
	 * The default constructor of the application
	 */
	public MyApplication()
	{
		// Wake lock handling follows the Nook build flag, so only Nook builds run with it
		// disabled.
		InlogicSimpleActivity.bDisableWakeLock = bNookBuild;

		// no vibrations on the nook builds
		if(bNookBuild)
			bNoVibrations = true;
		
		//========================================
		//all supported resolutions should be added here
		InlogicSimpleActivity.addSupportedResolution(320, 240);
		InlogicSimpleActivity.addSupportedResolution(400, 240);

		InlogicSimpleActivity.addSupportedResolution(800, 480);
		InlogicSimpleActivity.addSupportedResolution(854, 480);

		InlogicSimpleActivity.addSupportedResolution(1024, 600);
		//========================================
		
		//save the instance of the application
		pInstance = this;
		
		//====================================================
		//Profile (loading) here
		//====================================================
		Profile.load();
		// These two assignments come after Profile.load(), so the stored music and vibration
		// choices are overwritten with true at every start.
		Profile.bMusic = true;
		Profile.bVibrations = true;
		
		//Set debug level
		DebugOutput.setDebugLevel( DebugOutput.DEBUG_LEVEL_SYSTEM );
	}
	
	/**
	 * Get the instance
	 * @return MyApplication
	 */
	public static MyApplication getInstance()
	{
		return pInstance;
	}
	
	/**
	 * Executing a tick with delay of 33ms
	 */
	@Override
	public void update() 
	{
		// Exceptions from a screen are printed and swallowed so one failing tick does not stop the
		// loop; the next tick runs normally.
		try
		{
			// create the first screen if there is no screen yet
			if(pActiveScreen == null)
			{
				// Whenever no screen is active, a new splash screen is created and becomes active
				// on this same tick.
				pScrSplash = new ScreenSplash(); 
				pActiveScreen = pScrSplash;
			}
			
			//do some job during this tick
			if(pActiveScreen != null)
			{
				// Always passes 33 ms, whatever time really elapsed since the last tick.
				pActiveScreen.update(33L);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The system pauses the execution
	 */
	@Override
	public void onPause()
	{
		if(pActiveScreen != null) pActiveScreen.onPause();
	}
	
	/**
	 * The system reactivates the game
	 */
	@Override
	public void onResume()
	{
		if(pActiveScreen != null) pActiveScreen.onResume();
	}
	
	/**
	 * The system stops the game execution
	 */
	@Override
	public void onStop()
	{
		Sounds.stopMusic();
	}

	/**
	 * Some of the events processed during this tick
	 */
	@Override
	public void onEventFired(Event pEvent) 
	{
		// A resize only raises flags here; the recalculation waits for the next paintScreen call.
		if(pEvent.getMethodName().startsWith("sizeChanged"))
		{
			sizeChanged();
		}
		else
		{
			if(Pointers.isEventSender(pEvent))
			{
				Pointer pPtr = (Pointer)pEvent.getData();
				// Press, release and drag are handed on; any other pointer action is ignored.
				switch(pPtr.iAction)
				{
				case Pointers.ACTION_POINTER_PRESSED :
					pointerPressed(pPtr.iPositionX, pPtr.iPositionY);
					break;
				case Pointers.ACTION_POINTER_RELEASED :
					pointerReleased(pPtr.iPositionX, pPtr.iPositionY);
					break;
				case Pointers.ACTION_POINTER_DRAGGED :
					pointerDragged(pPtr.iPositionX, pPtr.iPositionY);
					break;
				}
			}
			
			// Not an else branch, so an event is tested against both pointers and keys.
			if(Keys.isEventSender(pEvent))
			{
				Key pKey = (Key)pEvent.getData();
				switch(pKey.iAction)
				{
				case 1 :
					keyPressed(pKey);
					break;
				case 2 :
					keyReleased(pKey);
					break;
				}
			}
		}
	}
	
	//-------------------------------------------------
	// SCREEN SIZE CHANGED
	//-------------------------------------------------
	
	boolean bNeedToRecalcRes = false;
	boolean bSizeChanged = false;
	private void sizeChanged()
	{
		bNeedToRecalcRes = true;
		bSizeChanged = true;
	}
	
	
	//-------------------------------------------------
	// POINTER EVENTS
	//-------------------------------------------------

	/**
	 * One pointer is pressed
	 * @param iX - pointer horizontal position
	 * @param iY - pointer vertical position
	 */
	private void pointerPressed(int iX, int iY)
	{
		DebugOutput.traceIn(100, "MyApplication", "pointerPressed("+iX+", "+iY+")");
		
		//touch screen here
		bTouchScreen = true;
		
		if(pActiveScreen != null)
		{
			pActiveScreen.pointerPressed(iX, iY);
		}		
		DebugOutput.traceOut(100, "MyApplication", "pointerPressed()");
	}
	
	/**
	 * One pointer is released
	 * @param iX - pointer horizontal position
	 * @param iY - pointer vertical position
	 */
	private void pointerReleased(int iX, int iY)
	{
		DebugOutput.traceIn(100, "MyApplication", "pointerReleased("+iX+", "+iY+")");
		
		if(pActiveScreen != null)
		{
			pActiveScreen.pointerReleased(iX, iY);
		}		
		DebugOutput.traceOut(100, "MyApplication", "pointerReleased()");
	}
	
	/**
	 * One pointer is dragged from one position to another
	 * @param iX - new position's horizontal coordinate
	 * @param iY - new position's vertical coordinate
	 */
	private void pointerDragged(int iX, int iY)
	{
		DebugOutput.traceIn(100, "MyApplication", "pointerDragged("+iX+", "+iY+")");
		
		if(pActiveScreen != null)
		{
			pActiveScreen.pointerDragged(iX, iY);
		}		
		DebugOutput.traceOut(100, "MyApplication", "pointerDragged()");
	}
	
	//-------------------------------------------------
	// KEY EVENTS
	//-------------------------------------------------
	
	/**
	 * Some button is pressed
	 * @param pKey - the key
	 */
	private void keyPressed(Key pKey)
	{
		// Key value 4 is remapped to KEY_FNRIGHT in both press and release, so the screen receives
		// a matching pair.
		if(pKey.iValue == 4)
			pKey.iValue = Keys.KEY_FNRIGHT;

		if(pActiveScreen != null) pActiveScreen.keyPressed(pKey);
	}
	
	/**
	 * Some button is released
	 * @param pKey - the key
	 */
	private void keyReleased(Key pKey)
	{
		if(pKey.iValue == 4)
			pKey.iValue = Keys.KEY_FNRIGHT;
		
		if(pActiveScreen != null) pActiveScreen.keyReleased(pKey);
	}

	//-------------------------------------------------
	// PAINTING
	//-------------------------------------------------
	
	/** Paint the loading screen
	 * @param pG - the graphics object
	 */
	private void paintLoading(Graphics pG)
	{
		int iScreenW = pG.getWidth(), iScreenH = pG.getHeight();
		
		pG.setColor(0x082529);
		pG.fillRect(0,0,iScreenW, iScreenH);
		
		Texts.getString(Texts.ID_LOADING);
		
				
		// Bar sizes come from Resources; e.g. 800x480 gives iBarH = 24, iBarW = 800 - 48 = 752,
		// bar top at 480 - 48 = 432; the outline sits 2 px outside.
		int iBarH = Resources.iScreenH/20;
		int iBarW = Resources.iScreenW - iBarH*2;
		
		pG.setColor(0xFFFFFF);
		pG.fillRect(iBarH,iScreenH - iBarH*2, Common.barValue(iLoadingProgress, 10, iBarW), iBarH);
		pG.drawRect(iBarH-2,iScreenH - iBarH*2 - 2, iBarW+3, iBarH+3);
	}
	
	@Override
	public void paintScreen(Screen pScreen) 
	{
		try
		{
			//do not paint if bDisablePaint is set
			if(!bDisablePaint)
			{
				//get the graphics of the screen
				Graphics pG = pScreen.getGraphics();
				
				//if any resize or just init 
				if(bNeedToRecalcRes)
				{
					// Resolution values are recalculated before the screen's sizeChanged() and
					// before painting, so both see the new sizes.
					Resources.calculateResolutionVars();
					bNeedToRecalcRes = false;

					if(bSizeChanged)
					{
						if(pActiveScreen != null)
							pActiveScreen.sizeChanged();
						
						bSizeChanged = false;
					}
				}
				
				// While loading, only the progress screen is drawn and the active screen is not
				// painted.
				if(bLoading)
				{
					paintLoading(pG);
				}
				else
				{
					if(pActiveScreen != null)
						pActiveScreen.paintScreen(pG);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
