package sk.minotra.angrysoldiers;

/**
 * Told by MenuAnimation when an opening or a closing animation has finished.
 */
public interface IMenuAnimationListener
{
	public void onMenuOpened();
	public void onMenuClosed();
}
