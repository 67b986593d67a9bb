package simple.scene;

import android.graphics.Canvas;
import android.graphics.Rect;

import simple.video.Graphics;
import simple.video.Image;

/**
 * Frames of an image, row by row. The position places the reference pixel; flips mirror the frame
 * in its own box, the rotation (degrees, clockwise on screen) turns it about the reference pixel,
 * the zoom (per mille) scales it.
 */
public class Sprite
{
	private Image pImage;
	private int iCols;
	private int iFrameW;
	private int iFrameH;
	private int iFrameCount;
	private int iFrame = 0;
	private int iRefX = 0;
	private int iRefY = 0;
	private int iPosX = 0;
	private int iPosY = 0;
	private boolean bHorizontalFlip = false;
	private boolean bVerticalFlip = false;
	private int iRotationAngle = 0;
	private int iZoomRatio = 1000;

	public Sprite(Image pImage, int iCols, int iRows)
	{
		this.pImage = pImage;
		this.iCols = iCols;
		iFrameW = pImage.getWidth() / iCols;
		iFrameH = pImage.getHeight() / iRows;
		iFrameCount = iCols * iRows;
	}

	public Image getImage()
	{
		return pImage;
	}

	public void releaseWithImage()
	{
		pImage.release();
	}

	public int getWidth()
	{
		return iFrameW * iZoomRatio / 1000;
	}

	public int getHeight()
	{
		return iFrameH * iZoomRatio / 1000;
	}

	public void setFrame(int iFrame)
	{
		this.iFrame = iFrame;
	}

	public int getFrame()
	{
		return iFrame;
	}

	public void nextFrame()
	{
		iFrame = (iFrame + 1) % iFrameCount;
	}

	/**
	 * In the frame's unzoomed pixels.
	 */
	public void defineReferencePixel(int x, int y)
	{
		iRefX = x;
		iRefY = y;
	}

	public void setPosition(int x, int y)
	{
		iPosX = x;
		iPosY = y;
	}

	public int getPositionX()
	{
		return iPosX;
	}

	public int getPositionY()
	{
		return iPosY;
	}

	public void setHorizontalFlip(boolean bFlip)
	{
		bHorizontalFlip = bFlip;
	}

	public void setVerticalFlip(boolean bFlip)
	{
		bVerticalFlip = bFlip;
	}

	public void setRotationAngle(int iAngle)
	{
		iRotationAngle = iAngle;
	}

	public void setZoomRatio(int iPerMille)
	{
		iZoomRatio = iPerMille;
	}

	public void paint(Graphics g)
	{
		paint(g, iPosX, iPosY);
	}

	/**
	 * Paints with the reference pixel at x, y.
	 */
	public void paint(Graphics g, int x, int y)
	{
		if (!pImage.isLoaded())
			return;
		Canvas pCanvas = g.getCanvas();
		int iSrcX = (iFrame % iCols) * iFrameW;
		int iSrcY = (iFrame / iCols) * iFrameH;
		pCanvas.save();
		pCanvas.translate(x, y);
		pCanvas.rotate(iRotationAngle);
		pCanvas.scale(iZoomRatio / 1000f, iZoomRatio / 1000f);
		pCanvas.translate(-iRefX, -iRefY);
		pCanvas.scale(bHorizontalFlip ? -1 : 1, bVerticalFlip ? -1 : 1, iFrameW / 2f, iFrameH / 2f);
		pCanvas.drawBitmap(pImage.getBitmap(), new Rect(iSrcX, iSrcY, iSrcX + iFrameW, iSrcY + iFrameH), new Rect(0, 0, iFrameW, iFrameH), null);
		pCanvas.restore();
	}
}
