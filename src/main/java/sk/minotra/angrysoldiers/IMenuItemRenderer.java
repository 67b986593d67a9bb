package sk.minotra.angrysoldiers;

import simple.video.Graphics;

/**
 * Paints one menu item for MenuSystem.paintMenu.
 */
public interface IMenuItemRenderer
{
	public void renderMenuItem( Graphics g , CMenuItem pMenuItem , boolean bSelected );
}
