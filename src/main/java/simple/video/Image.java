package simple.video;

import java.io.InputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import inlogic.android.app.InlogicSimpleActivity;

/**
 * A bitmap: an asset loaded by name (a missing one is not loaded: size 0, drawing it does nothing)
 * or a mutable image to draw into.
 */
public class Image
{
	private static Bitmap.Config pImageConfig = Bitmap.Config.ARGB_8888;
	private Bitmap pBitmap = null;
	private String strResourceName;

	/**
	 * The config of the next loads and new images.
	 */
	public static void setImageConfig(Bitmap.Config pConfig)
	{
		pImageConfig = pConfig;
	}

	public Image(String strName)
	{
		strResourceName = strName;
		try
		{
			InputStream pStream = InlogicSimpleActivity.DEFAULT_ACTIVITY.getAssets().open(strName.startsWith("/") ? strName.substring(1) : strName);
			BitmapFactory.Options pOptions = new BitmapFactory.Options();
			pOptions.inPreferredConfig = pImageConfig;
			pBitmap = BitmapFactory.decodeStream(pStream, null, pOptions);
			pStream.close();
		}
		catch (Exception e)
		{
			pBitmap = null;
		}
	}

	public Image(int iWidth, int iHeight)
	{
		strResourceName = "";
		pBitmap = Bitmap.createBitmap(iWidth, iHeight, pImageConfig);
	}

	public boolean isLoaded()
	{
		return pBitmap != null;
	}

	public Bitmap getBitmap()
	{
		return pBitmap;
	}

	public String getResourceName()
	{
		return strResourceName;
	}

	public int getWidth()
	{
		return (pBitmap == null) ? 0 : pBitmap.getWidth();
	}

	public int getHeight()
	{
		return (pBitmap == null) ? 0 : pBitmap.getHeight();
	}

	public void drawAtPoint(Graphics g, int x, int y)
	{
		if (pBitmap != null)
			g.getCanvas().drawBitmap(pBitmap, x, y, null);
	}

	/**
	 * Drops the bitmap: the image is no longer loaded.
	 */
	public void release()
	{
		pBitmap = null;
	}

	/**
	 * Draws into a mutable image.
	 */
	public Graphics getGraphics()
	{
		return new Graphics(new Canvas(pBitmap));
	}

	public int getPixelColor(int x, int y)
	{
		return pBitmap.getPixel(x, y) & 0xFFFFFF;
	}
}
