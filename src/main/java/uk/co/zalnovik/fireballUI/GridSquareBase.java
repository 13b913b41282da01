package uk.co.zalnovik.fireballUI;

import android.graphics.Bitmap;

////////////////////////////////////////////////////////////////////////////////////////
///
/// One cell of a GridBaseView3: its id, place in the grid, pixel rectangle and the
///  images drawn on it (base, floater, overlay, extra).
///
///////////////////////////////////////////////////////////////////////////////////////

public class GridSquareBase
{
	/**
	 * getSquare matches on id and returns the first match, so ids should be unique in a grid.
	 */
	public short id;
	/// column and row in the grid
	public short gridPosX, gridPosY;
	/// pixel rectangle in the view
	public short posX, posY, sizeX, sizeY;
	/// -1 with no floater, else the type given to loadFloaterImage
	public short floaterTypeID = -1;

	/**
	 * Drawn in this order; null means nothing is drawn on that layer.
	 */
	public Bitmap baseImage, floaterImage, overlayImage, extraImage;

	public GridSquareBase(short id, short gridPosX, short gridPosY)
	{
		this.id = id;
		this.gridPosX = gridPosX;
		this.gridPosY = gridPosY;
	}
}
