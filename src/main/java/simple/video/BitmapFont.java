package simple.video;

import android.graphics.Rect;

/**
 * A font of glyphs standing left to right in one strip image, in the order of its chars, each its
 * width wide and as high as the strip; each char advances by its width and the spacing.
 */
public class BitmapFont
{
	private Image pImage;
	private char[] acChars;
	private int[] aiWidths;
	private int[] aiOffsets;
	private int iSpacing;

	public BitmapFont(Image pImage, char[] acChars, int[] aiWidths, int iSpacing)
	{
		this.pImage = pImage;
		this.acChars = acChars;
		this.aiWidths = aiWidths;
		this.iSpacing = iSpacing;
		aiOffsets = new int[acChars.length];
		for (int i = 1; i < acChars.length; i++)
			aiOffsets[i] = aiOffsets[i - 1] + aiWidths[i - 1];
	}

	/**
	 * The glyph's index, -1 for a char the font lacks (drawn as nothing, 0 wide).
	 */
	private int getCharIndex(char c)
	{
		for (int i = 0; i < acChars.length; i++)
			if (acChars[i] == c)
				return i;
		return -1;
	}

	public int getCharsWidth(char[] acText, int iOffset, int iLength)
	{
		int iWidth = 0;
		for (int i = iOffset; i < iOffset + iLength; i++)
		{
			int iIndex = getCharIndex(acText[i]);
			if (iIndex >= 0)
				iWidth += aiWidths[iIndex] + iSpacing;
		}
		return iWidth;
	}

	public int getTextWidth(String strText)
	{
		return getCharsWidth(strText.toCharArray(), 0, strText.length());
	}

	public int getHeight()
	{
		return pImage.getHeight();
	}

	public void drawTextAtPos(Graphics g, int x, int y, String strText)
	{
		if (!pImage.isLoaded())
			return;
		for (int i = 0; i < strText.length(); i++)
		{
			int iIndex = getCharIndex(strText.charAt(i));
			if (iIndex >= 0)
			{
				int iW = aiWidths[iIndex];
				g.getCanvas().drawBitmap(pImage.getBitmap(), new Rect(aiOffsets[iIndex], 0, aiOffsets[iIndex] + iW, getHeight()), new Rect(x, y, x + iW, y + getHeight()), null);
				x += iW + iSpacing;
			}
		}
	}
}
