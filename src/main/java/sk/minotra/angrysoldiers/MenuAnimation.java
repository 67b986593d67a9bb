package sk.minotra.angrysoldiers;

/**
 * Opening and closing animation of the menus: iStateOffsetActual runs up to iStateOffsetDest on
 * opening and down to 0 on closing, one step per update; the listener is told at the end.
 */
public class MenuAnimation
{
	private static final int STATE_IDLE = 0;
	private static final int STATE_OPENING = 1;
	private static final int STATE_CLOSING = 2;
	
	/**
	 * Updates an animation takes
	 */
	static final int ANIMATION_TICKS = 6;
	
	public static int iState = STATE_IDLE;
	public static int iStateOffsetActual = 0;
	public static int iStateOffsetDest = ANIMATION_TICKS;
	static IMenuAnimationListener pListener = null;
	
	public static void openMenu( IMenuAnimationListener pMenuListener )
	{
		pListener = pMenuListener;
		iState = STATE_OPENING;
		iStateOffsetActual = 0;
		Sounds.playSfx( "menuOpen.ogg" );
	}
	
	public static void closeMenu( IMenuAnimationListener pMenuListener )
	{
		pListener = pMenuListener;
		iState = STATE_CLOSING;
		Sounds.playSfx( "menuClose.ogg" );
	}
	
	public static void update()
	{
		if ( iState == STATE_OPENING )
		{
			iStateOffsetActual++;
			
			if ( iStateOffsetActual >= iStateOffsetDest )
			{
				iStateOffsetActual = iStateOffsetDest;
				iState = STATE_IDLE;
				pListener.onMenuOpened();
			}
		}
		else if ( iState == STATE_CLOSING )
		{
			iStateOffsetActual--;
			
			if ( iStateOffsetActual <= 0 )
			{
				iStateOffsetActual = 0;
				// Idle before the call: the listener usually opens the next menu from it.
				iState = STATE_IDLE;
				pListener.onMenuClosed();
			}
		}
	}
}
