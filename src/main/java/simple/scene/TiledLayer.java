/*
 * Cell tile numbers live in one flat row-major array that fillCells writes and paint reads; paint
 * walks every cell, skips the empty ones and draws each tile's piece of the image at the cell's
 * zoomed place, offset by x, y.
 */
package simple.scene;

import android.graphics.Rect;

import simple.video.Graphics;
import simple.video.Image;

/**
 * A grid of cells showing tiles of an image (tiles count from 1, row by row in the image; 0 is
 * empty), scaled by the zoom (per mille).
 */
public class TiledLayer
{
	private int iCols;
	private int iRows;
	private Image pImage;
	private int iTileW;
	private int iTileH;
	private int[] aiCells;
	private int iZoomRatio = 1000;

	public TiledLayer(int iCols, int iRows, Image pImage, int iTileW, int iTileH)
	{
		this.iCols = iCols;
		this.iRows = iRows;
		this.pImage = pImage;
		this.iTileW = iTileW;
		this.iTileH = iTileH;
		// Cell (c, r) is at r * iCols + c; a new array holds only 0, so every cell starts empty.
		aiCells = new int[iCols * iRows];
	}

	public void fillCells(int iCol, int iRow, int iNumCols, int iNumRows, int iTile)
	{
		// The rectangle is expected to lie inside the grid: columns are not checked against iCols,
		// and only an index past the array throws.
		for (int r = iRow; r < iRow + iNumRows; r++)
			for (int c = iCol; c < iCol + iNumCols; c++)
				aiCells[r * iCols + c] = iTile;
	}

	public void setZoomRatio(int iPerMille)
	{
		iZoomRatio = iPerMille;
	}

	public void paint(Graphics g, int x, int y)
	{
		if (!pImage.isLoaded())
			return;
		// E.g. a 64-wide image with 16-wide tiles gives 4 per row, so tile 6 (index 5) is read
		// from column 1, row 1, at 16, 16.
		int iTilesPerRow = pImage.getWidth() / iTileW;
		for (int r = 0; r < iRows; r++)
		{
			for (int c = 0; c < iCols; c++)
			{
				int iTile = aiCells[r * iCols + c] - 1;
				if (iTile >= 0)
				{
					int iSrcX = (iTile % iTilesPerRow) * iTileW;
					int iSrcY = (iTile / iTilesPerRow) * iTileH;
					// Multiplied before dividing, in int: c 3, tile 16, zoom 1500 gives 3 * 16 *
					// 1500 / 1000 = 72.
					int iDstX = x + c * iTileW * iZoomRatio / 1000;
					int iDstY = y + r * iTileH * iZoomRatio / 1000;
					g.getCanvas().drawBitmap(pImage.getBitmap(), new Rect(iSrcX, iSrcY, iSrcX + iTileW, iSrcY + iTileH), new Rect(iDstX, iDstY, iDstX + iTileW * iZoomRatio / 1000, iDstY + iTileH * iZoomRatio / 1000), null);
				}
			}
		}
	}
}
