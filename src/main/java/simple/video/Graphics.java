/*
 * Every drawing call sets the one shared Paint's style first, so fills and strokes cannot leak
 * into each other. pClip holds the current clip in canvas pixels, and each change goes through
 * applyClip, which rebuilds the canvas clip from it; stackClips keeps copies for
 * restoreClipRegion.
 */
package simple.video;

import java.util.Stack;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * J2ME-style drawing over an android Canvas: an opaque colour, shapes, and a clip rectangle that
 * can be replaced, intersected, saved and restored.
 */
public class Graphics
{
	private Canvas pCanvas;
	private Paint pPaint = new Paint();
	private Rect pClip;
	private Stack<Rect> stackClips = new Stack<Rect>();

	public Graphics(Canvas pCanvas)
	{
		this.pCanvas = pCanvas;
		// Starts with the whole canvas as its clip.
		pClip = new Rect(0, 0, pCanvas.getWidth(), pCanvas.getHeight());
		pPaint.setColor(0xFF000000);
	}

	public Canvas getCanvas()
	{
		return pCanvas;
	}

	public int getWidth()
	{
		return pCanvas.getWidth();
	}

	public int getHeight()
	{
		return pCanvas.getHeight();
	}

	public void setColor(int iRGB)
	{
		// Alpha is forced to 0xFF, so any alpha bits given are overwritten: 0x00FF00 becomes
		// 0xFF00FF00.
		pPaint.setColor(0xFF000000 | iRGB);
	}

	public void fillRect(int x, int y, int w, int h)
	{
		pPaint.setStyle(Paint.Style.FILL);
		pCanvas.drawRect(x, y, x + w, y + h, pPaint);
	}

	public void drawRect(int x, int y, int w, int h)
	{
		pPaint.setStyle(Paint.Style.STROKE);
		pCanvas.drawRect(x, y, x + w, y + h, pPaint);
	}

	public void drawLine(int x1, int y1, int x2, int y2)
	{
		pPaint.setStyle(Paint.Style.STROKE);
		pCanvas.drawLine(x1, y1, x2, y2, pPaint);
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
	{
		fillPoly(new int[] { x1, x2, x3 }, new int[] { y1, y2, y3 });
	}

	private Path makePath(int[] aiX, int[] aiY)
	{
		Path pPath = new Path();
		// Needs at least one point; close() joins the last point to the first, so three points
		// make a triangle.
		pPath.moveTo(aiX[0], aiY[0]);
		for (int i = 1; i < aiX.length; i++)
			pPath.lineTo(aiX[i], aiY[i]);
		pPath.close();
		return pPath;
	}

	public void fillPoly(int[] aiX, int[] aiY)
	{
		pPaint.setStyle(Paint.Style.FILL);
		pCanvas.drawPath(makePath(aiX, aiY), pPaint);
	}

	public void drawPoly(int[] aiX, int[] aiY)
	{
		pPaint.setStyle(Paint.Style.STROKE);
		pCanvas.drawPath(makePath(aiX, aiY), pPaint);
	}

	/**
	 * J2ME angles (degrees counter-clockwise from 3 o'clock) turned to Android's clockwise ones.
	 */
	public void fillArc(int x, int y, int w, int h, int iStartAngle, int iArcAngle)
	{
		pPaint.setStyle(Paint.Style.FILL);
		// E.g. start 0, arc 90 in J2ME is the upper-right quarter; Android gets 0 and -90,
		// sweeping counter-clockwise on screen over the same quarter. True here draws a pie slice,
		// drawArc's false only the curve.
		pCanvas.drawArc(new RectF(x, y, x + w, y + h), -iStartAngle, -iArcAngle, true, pPaint);
	}

	public void drawArc(int x, int y, int w, int h, int iStartAngle, int iArcAngle)
	{
		pPaint.setStyle(Paint.Style.STROKE);
		pCanvas.drawArc(new RectF(x, y, x + w, y + h), -iStartAngle, -iArcAngle, false, pPaint);
	}

	/**
	 * The canvas holds one saved level over its base, whose clip is pClip (a replace, since
	 * Region.Op.REPLACE is refused); a width or height of 0 or less clips everything.
	 */
	private void applyClip()
	{
		if (pClip.isEmpty())
			pClip.setEmpty();
		// Dropping the earlier save first makes clipRect start from the full canvas instead of
		// intersecting the previous clip.
		pCanvas.restoreToCount(1);
		pCanvas.save();
		pCanvas.clipRect(pClip);
	}

	public void setClipRegion(int x, int y, int w, int h)
	{
		pClip.set(x, y, x + w, y + h);
		applyClip();
	}

	public void clipRegion(int x, int y, int w, int h)
	{
		// Rect.intersect returns false and leaves the rectangle unchanged when nothing overlaps,
		// so the empty clip is set here; e.g. clip 0, 0, 100, 100 with 200, 0, 10, 10 clips
		// everything.
		if (!pClip.intersect(x, y, x + w, y + h))
			pClip.setEmpty();
		applyClip();
	}

	public void saveClipRegion()
	{
		// A copy is pushed because pClip is changed in place later.
		stackClips.push(new Rect(pClip));
	}

	public void restoreClipRegion()
	{
		// Needs a matching saveClipRegion: popping an empty Stack throws EmptyStackException.
		pClip.set(stackClips.pop());
		applyClip();
	}

	public int getClipRegionY()
	{
		return pClip.top;
	}

	public int getClipRegionHeight()
	{
		return pClip.height();
	}
}
