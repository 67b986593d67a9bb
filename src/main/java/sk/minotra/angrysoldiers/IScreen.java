package sk.minotra.angrysoldiers;

import simple.input.Key;
import simple.video.Graphics;

/**
 * One screen of the game; MyApplication hands the ticks, the painting and the input to the active one.
 */
public interface IScreen
{
	public void update( long lTicks );
	public void paintScreen( Graphics g );
	public void keyPressed( Key pKey );
	public void keyReleased( Key pKey );
	public void pointerPressed( int x , int y );
	public void pointerReleased( int x , int y );
	public void pointerDragged( int x , int y );
	public void sizeChanged();
	public void onPause();
	public void onResume();
}
