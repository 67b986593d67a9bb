package sk.minotra.angrysoldiers;

/**
 * One menu item: its caption and its layout rectangle; iDspY is the display shift the renderers set.
 */
public class CMenuItem
{
	public int iIndex;
	int iPosX;
	public int iPosY;
	int iWidth;
	int iHeight;
	public int iDspY;
	String strCaption;
	
	public CMenuItem( String strCaption , int x , int y , int w , int h )
	{
		this.strCaption = strCaption;
		iPosX = x;
		iPosY = y;
		iWidth = w;
		iHeight = h;
	}
	
	public int getLeft()
	{
		return iPosX;
	}
	
	public int getTop()
	{
		return iPosY + iDspY;
	}
	
	public int getWidth()
	{
		return iWidth;
	}
	
	public int getHeight()
	{
		return iHeight;
	}
	
	public int getBottom()
	{
		return getTop() + iHeight;
	}
	
	public String getCaption()
	{
		return strCaption;
	}
	
	/**
	 * Tests the item's own layout rectangle, without the display shift: item 0 of a scrolling menu
	 * stands in the centre slot, where the selected item is shown.
	 */
	public boolean containsPoint( int x , int y )
	{
		return x >= iPosX && x < iPosX + iWidth && y >= iPosY && y < iPosY + iHeight;
	}
}
