package sk.minotra.angrysoldiers;

/**
 * Receives the index of the menu item that MenuSystem activates.
 */
public interface IMenuItemActivator
{
	public void onMenuItemActivated( int iMenuItem );
}
