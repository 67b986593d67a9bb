package simple.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;

import inlogic.android.app.InlogicSimpleActivity;

import simple.core.Application;
import simple.core.Device;
import simple.events.Event;

/**
 * The device's screen: its logical size is the supported resolution chosen for the display (turned
 * for a portrait display). The application paints into a back buffer in the screen's frame (turned
 * when the orientation is 1); a plain View, the activity's content, shows it scaled to the view.
 */
public class Screen
{
	private Device pDevice;
	private View pView;
	/** Logical size in the display's own frame (orientation 0); 0 until first asked. */
	private int iWidth = 0;
	private int iHeight = 0;
	private int iOrientation = 0;
	private Bitmap pBuffer = null;
	private Graphics pGraphics = null;
	private volatile boolean bSizeChanged = false;

	/**
	 * Shows the back buffer, scaled to the view and turned a quarter clockwise for orientation 1
	 * (the inverse of the turn Pointers gives the touches).
	 */
	private class ScreenView extends View
	{
		private Paint pPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

		ScreenView(Context pContext)
		{
			super(pContext);
		}

		@Override
		protected void onDraw(Canvas pCanvas)
		{
			synchronized (Screen.this)
			{
				if (pBuffer != null)
				{
					// getWidth()/getHeight() here are the view's
					pCanvas.scale((float) getWidth() / iWidth, (float) getHeight() / iHeight);
					if (iOrientation == 1)
					{
						pCanvas.translate(iWidth, 0);
						pCanvas.rotate(90);
					}
					pCanvas.drawBitmap(pBuffer, 0, 0, pPaint);
				}
			}
		}

		@Override
		protected void onSizeChanged(int iW, int iH, int iOldW, int iOldH)
		{
			// The first layout is no change of size
			if (iOldW != 0 && iOldH != 0)
				bSizeChanged = true;
		}
	}

	public Screen(Device pDevice)
	{
		this.pDevice = pDevice;
		pView = new ScreenView(InlogicSimpleActivity.DEFAULT_ACTIVITY);
		InlogicSimpleActivity.DEFAULT_ACTIVITY.setContentView(pView);
	}

	/**
	 * Chooses the supported resolution for the view's size (the display's before the first
	 * layout): the largest that fits (the exact match when there is one), else the smallest.
	 */
	private void chooseSize()
	{
		int iDisplayW = pView.getWidth();
		int iDisplayH = pView.getHeight();
		if (iDisplayW == 0 || iDisplayH == 0)
		{
			DisplayMetrics pMetrics = InlogicSimpleActivity.DEFAULT_ACTIVITY.getResources().getDisplayMetrics();
			iDisplayW = pMetrics.widthPixels;
			iDisplayH = pMetrics.heightPixels;
		}
		boolean bPortrait = iDisplayH > iDisplayW;
		if (bPortrait)
		{
			int iTmp = iDisplayW;
			iDisplayW = iDisplayH;
			iDisplayH = iTmp;
		}
		int[] aiFit = null;
		int[] aiSmallest = null;
		for (int[] aiRes : InlogicSimpleActivity.vecSupportedResolutions)
		{
			if (aiRes[0] <= iDisplayW && aiRes[1] <= iDisplayH && (aiFit == null || aiRes[0] * aiRes[1] > aiFit[0] * aiFit[1]))
				aiFit = aiRes;
			if (aiSmallest == null || aiRes[0] * aiRes[1] < aiSmallest[0] * aiSmallest[1])
				aiSmallest = aiRes;
		}
		if (aiFit == null)
			aiFit = aiSmallest;
		iWidth = bPortrait ? aiFit[1] : aiFit[0];
		iHeight = bPortrait ? aiFit[0] : aiFit[1];
	}

	private void lookUpSize()
	{
		if (iWidth == 0)
			chooseSize();
	}

	public int getWidth()
	{
		lookUpSize();
		return (iOrientation == 1) ? iHeight : iWidth;
	}

	public int getHeight()
	{
		lookUpSize();
		return (iOrientation == 1) ? iWidth : iHeight;
	}

	public int getOrientation()
	{
		return iOrientation;
	}

	public void setOrientation(int iOrientation)
	{
		this.iOrientation = iOrientation;
	}

	/**
	 * A view x in the screen's logical pixels, in its unrotated frame.
	 */
	public int getLogicalX(float fX)
	{
		lookUpSize();
		return (pView.getWidth() == 0) ? (int) fX : (int) (fX * iWidth / pView.getWidth());
	}

	public int getLogicalY(float fY)
	{
		lookUpSize();
		return (pView.getHeight() == 0) ? (int) fY : (int) (fY * iHeight / pView.getHeight());
	}

	/**
	 * Draws into the back buffer, which is made again when the size or orientation changed.
	 */
	public Graphics getGraphics()
	{
		if (pBuffer == null || pBuffer.getWidth() != getWidth() || pBuffer.getHeight() != getHeight())
		{
			pBuffer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			pGraphics = null;
		}
		if (pGraphics == null)
			pGraphics = new Graphics(new Canvas(pBuffer));
		return pGraphics;
	}

	/**
	 * Paints the application into the back buffer on the calling thread (a fresh Graphics: full
	 * clip), then has the view show it.
	 */
	public void repaint()
	{
		synchronized (this)
		{
			pGraphics = null;
			Application.getSingleton().paintScreen(this);
		}
		pView.postInvalidate();
	}

	/**
	 * Called by Device.update(): after a change of the view's size, chooses the size again and
	 * fires sizeChanged.
	 */
	public void update()
	{
		if (bSizeChanged)
		{
			bSizeChanged = false;
			chooseSize();
			pDevice.fireEvent(new Event("simple.video.Screen", "sizeChanged", "", null));
		}
	}
}
