package sk.minotra.angrysoldiers;

import java.util.Vector;
import simple.input.Key;
import simple.input.Keys;
import simple.video.Graphics;

/**
 * The one menu of the game at a time: its items, the selection and its sliding transition, key and
 * pointer handling; the screens paint the items through IMenuItemRenderer and get the activation
 * through IMenuItemActivator.
 */
public class MenuSystem
{
	/**
	 * Paints a selection change takes to slide the items to their new place
	 */
	public static final int CHANGING_SELECTED_ITEM_TICKS = 4;
	
	/**
	 * Control style bits: 16 moves up/down by iControStyleItemIncVertical, 4 adds left/right by one
	 * (style 20 is both, for a grid).
	 */
	static final int CONTROL_STYLE_VERTICAL_INC = 16;
	static final int CONTROL_STYLE_HORIZONTAL = 4;
	
	static MenuSystem pInstance = null;
	
	Vector vectItems = new Vector();
	public int iMenuItemsCount;
	public int iSelectedMenuItem;
	public int iPrevSelectedMenuItem;
	public int iMenuChangingSelectedItemOffset;
	public boolean bShowSelectButton;
	public boolean bDisableItemTransition;
	public int iControStyleItemIncVertical;
	int iMenuControlStyle;
	IMenuItemActivator pActivator = null;
	IMenuItemRenderer pRenderer = null;
	
	public static MenuSystem getInstance()
	{
		if ( pInstance == null )
			pInstance = new MenuSystem();
		
		return pInstance;
	}
	
	MenuSystem()
	{
		reset();
	}
	
	public void reset()
	{
		vectItems.removeAllElements();
		iMenuItemsCount = 0;
		iSelectedMenuItem = 0;
		iPrevSelectedMenuItem = 0;
		iMenuChangingSelectedItemOffset = CHANGING_SELECTED_ITEM_TICKS;
		bShowSelectButton = true;
		bDisableItemTransition = false;
		iControStyleItemIncVertical = 1;
		iMenuControlStyle = 0;
	}
	
	public void addMenuItem( CMenuItem pMenuItem )
	{
		pMenuItem.iIndex = iMenuItemsCount++;
		vectItems.addElement( pMenuItem );
	}
	
	public CMenuItem getItem( int i )
	{
		return (CMenuItem)vectItems.elementAt( i );
	}
	
	public int getSelectedItem()
	{
		return iSelectedMenuItem;
	}
	
	/**
	 * Selects item i (a click when it moves); the renderers slide from the previous selection while
	 * iMenuChangingSelectedItemOffset counts up to CHANGING_SELECTED_ITEM_TICKS.
	 */
	public void setSelectedItem( int i )
	{
		if ( i != iSelectedMenuItem )
			Sounds.playSfx( "menuClick.ogg" );
		iPrevSelectedMenuItem = iSelectedMenuItem;
		iSelectedMenuItem = i;
		iMenuChangingSelectedItemOffset = bDisableItemTransition ? CHANGING_SELECTED_ITEM_TICKS : 0;
	}
	
	/**
	 * Moves the selection by iStep items, wrapping around the list.
	 */
	void moveSelection( int iStep )
	{
		setSelectedItem( ( iSelectedMenuItem + iStep + iMenuItemsCount ) % iMenuItemsCount );
	}
	
	public void selectPrevItem()
	{
		moveSelection( -1 );
	}
	
	public void selectNextItem()
	{
		moveSelection( 1 );
	}
	
	public void activateSelectedMenuItem()
	{
		pActivator.onMenuItemActivated( iSelectedMenuItem );
	}
	
	public void setMenuControlStyle( int iStyle )
	{
		iMenuControlStyle = iStyle;
	}
	
	public void setMenuItemActivator( IMenuItemActivator pMenuItemActivator )
	{
		pActivator = pMenuItemActivator;
	}
	
	public void setMenuItemRenderer( IMenuItemRenderer pMenuItemRenderer )
	{
		pRenderer = pMenuItemRenderer;
	}
	
	public void keyPressed( Key pKey )
	{
		int iStep = ( iMenuControlStyle & CONTROL_STYLE_VERTICAL_INC ) != 0 ? iControStyleItemIncVertical : 1;
		
		// Up: game action UP, '2' or 'e'
		if ( pKey.iGameAction == 1 || pKey.iValue == 50 || pKey.iValue == 101 )
		{
			moveSelection( -iStep );
		}
		// Down: game action DOWN, '8' or 'x'
		else if ( pKey.iGameAction == 6 || pKey.iValue == 56 || pKey.iValue == 120 )
		{
			moveSelection( iStep );
		}
		// Left and right: game actions LEFT and RIGHT, '4' and '6'
		else if ( ( iMenuControlStyle & CONTROL_STYLE_HORIZONTAL ) != 0 && ( pKey.iGameAction == 2 || pKey.iValue == 52 ) )
		{
			moveSelection( -1 );
		}
		else if ( ( iMenuControlStyle & CONTROL_STYLE_HORIZONTAL ) != 0 && ( pKey.iGameAction == 5 || pKey.iValue == 54 ) )
		{
			moveSelection( 1 );
		}
		// Fire: game action FIRE, '5', 'd' or the left soft key (the screens inject it for a tap
		// on the left button)
		else if ( pKey.iGameAction == 8 || pKey.iValue == 53 || pKey.iValue == 100 || pKey.iValue == Keys.KEY_FNLEFT )
		{
			activateSelectedMenuItem();
		}
	}
	
	/**
	 * Selects and activates the item whose rectangle holds the point.
	 */
	public void pointerPressed( int x , int y )
	{
		for ( int i = 0 ; i < iMenuItemsCount ; i++ )
		{
			if ( getItem( i ).containsPoint( x , y ) )
			{
				setSelectedItem( i );
				activateSelectedMenuItem();
				return;
			}
		}
	}
	
	/**
	 * Paints every item through the renderer, item 0 first, and leaves the renderer's clip in
	 * place; each paint advances the selection transition by one step.
	 */
	public void paintMenu( Graphics g )
	{
		for ( int i = 0 ; i < iMenuItemsCount ; i++ )
		{
			pRenderer.renderMenuItem( g , getItem( i ) , i == iSelectedMenuItem );
		}
		
		if ( iMenuChangingSelectedItemOffset < CHANGING_SELECTED_ITEM_TICKS )
			iMenuChangingSelectedItemOffset++;
		
		if ( bShowSelectButton )
			Resources.paintLeftButton( g , Resources.ICON_CONFIRM );
	}
}
