/*
 * Base view for a board of rectangular cells. It scales a grid of GridSquareBase cells into the
 * view, draws four image layers per cell over one background, animates one cell's floater at a
 * time by moving or fading it, and passes presses to the game. Subclasses fill in the hooks, which
 * the view calls on size changes, touches and at the end of an animation. Images are decoded
 * through one bounded, least-recently-used cache shared by all cells. Frames run on a main-looper
 * handler with one runnable pending at a time; at the end the game may chain another step,
 * otherwise the move is made and the activity handler gets MESSAGE_GRIDBASE_ANIMATION_FINISHED.
 */
package uk.co.zalnovik.fireballUI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

////////////////////////////////////////////////////////////////////////////////////////
///
/// The GridBaseView3 class lays a grid of squares over the view, draws each square's
///  images over a background, animates one floater at a time and hands presses on the
///  board to the game.  The game fills in the abstract hooks.
///
///////////////////////////////////////////////////////////////////////////////////////

public abstract class GridBaseView3 extends View
{
	/// sent to the activity handler when an animation has finished
	public static final int MESSAGE_GRIDBASE_ANIMATION_FINISHED = 0;

	/**
	 * Stays null until InitGridBaseView; while null, finishAnimation sends no message.
	 */
	public Handler mActivityHandler = null;
	/**
	 * Null until defineGrid. layoutSquares, clearGridSquareTempData and onDraw return early while
	 * it is null, but getSquare and getSquareFromPointer expect it to be set.
	 */
	public GridSquareBase[][] gridDefinition = null;
	public int mHighlightedID = -1;
	/// 0 = normal play, anything else = view only
	public int viewAccessMode = 0;
	public boolean mPieceSelected = false;
	public boolean mHasFocus = false;
	/**
	 * The last size from onSizeChanged. It is 0 before the first layout, which is how defineGrid
	 * knows to leave layout to onSizeChanged.
	 */
	public int mControlWidth = 0;
	public int mControlHeight = 0;
	public boolean mViewInitialised = false;
	public boolean mKeepSelectionAfterPointerPress = false;
	/// what a consumed touch returns
	public boolean mTouchBooleanOnConsume = true;

	/**
	 * Weights for each cell's share of the width and height. The totals come from row 0 of the X
	 * weights and column 0 of each row of the Y weights, and each row needs at least as many
	 * entries as its grid row.
	 */
	private short[][] mEstateX, mEstateY;
	private Bitmap mBackgroundImage = null;
	/**
	 * The third constructor argument makes the map access-ordered, so removeEldestEntry drops the
	 * least recently used bitmap once the size passes getMaxBitmaps(). Example with a maximum of
	 * 2: load a, load b, read a, load c, and b is dropped. Dropped bitmaps are not recycled and
	 * may still be held by squares.
	 */
	private final Map<String, Bitmap> mBitmapCache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			return size() > getMaxBitmaps();
		}
	};
	/**
	 * The filter flag smooths scaled bitmaps. drawImage sets the alpha for each draw and restores
	 * 255 afterwards.
	 */
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * One rectangle is reused by onDraw and drawImage, so no object is allocated per draw.
	 */
	private final Rect mRect = new Rect();

	/// the one floater being animated, and where it is drawn relative to its own square
	private final Handler mAnimHandler = new Handler(Looper.getMainLooper());
	private boolean mAnimating = false;
	private GridSquareBase mAnimSquare = null;
	/**
	 * The floater is drawn at its own square plus start offset plus travel times progress; hold
	 * frames pass before progress begins.
	 */
	private float mAnimStartDx, mAnimStartDy, mAnimDx, mAnimDy;
	private int mAnimFrame, mAnimFrames, mAnimFrameDelay, mAnimHoldFrames;
	private boolean mAnimIsAlpha = false;
	private int mAnimAlphaFrom, mAnimAlphaMid, mAnimAlphaTo;

	/**
	 * Each run advances one frame, redraws, and either reposts itself or finishes. The animation
	 * takes frames + holdFrames ticks; for example, 10 frames with 5 hold and a 20 ms delay take
	 * 15 ticks, about 300 ms.
	 */
	private final Runnable mAnimFrameRunnable = new Runnable() {
		@Override
		public void run() {
			mAnimFrame++;
			invalidate();
			if (mAnimFrame >= mAnimFrames + mAnimHoldFrames)
				finishAnimation();
			else
				mAnimHandler.postDelayed(this, mAnimFrameDelay);
		}
	};

	public GridBaseView3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridBaseView3(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/// Game specific hooks
	public abstract int getMaxBitmaps();
	public abstract int gameSpecificDragFunction(short startX, short startY);
	public abstract boolean gameSpecificIsLegalDragTarget(int originatingID);
	public abstract int gameSpecificFinishDrag(short destX, short destY);
	public abstract void cleanUpGridBaseView();
	public abstract void postRefreshGridPositionsSpecific(int controlWidth, int controlHeight);
	/**
	 * finishAnimation calls this with true once no further step is queued.
	 */
	public abstract boolean gameSpecificMakeMove(boolean isLocalGame);
	public abstract void refreshBoardState(boolean animationInProgress);
	/**
	 * finishAnimation treats true as another step queued on the same floater: mAnimSquare is kept,
	 * and the move and the finished message wait.
	 */
	public abstract boolean gameSpecificGetNextAnimation();
	public abstract boolean inputNotAllowInEndGame();
	public abstract boolean selectPieceFromPointer(short startX, short startY);
	public abstract void onSizeChangedSpecific(int oldw, int oldh);
	public abstract boolean isGameOver();
	public abstract void postAnimationRefreshBoardState(boolean animationInProgress);

	public void InitGridBaseView(Handler activityHandler)
	{
		mActivityHandler = activityHandler;
	}

	/// One square per cell; the estate arrays give each cell's share of the width and height
	public void defineGrid(short[][] ids, short[][] estateX, short[][] estateY)
	{
		mEstateX = estateX;
		mEstateY = estateY;
		// Each cell keeps its id with column and row as gridPosX and gridPosY. Ids are searched
		// linearly, so with duplicate ids the first in row order wins.
		gridDefinition = new GridSquareBase[ids.length][];
		for (int row = 0; row < ids.length; row++)
		{
			gridDefinition[row] = new GridSquareBase[ids[row].length];
			for (int col = 0; col < ids[row].length; col++)
				gridDefinition[row][col] = new GridSquareBase(ids[row][col], (short) col, (short) row);
		}
		// Lays out at once only when a size is already known; postRefreshGridPositionsSpecific is
		// not called on this path.
		if (mControlWidth > 0 && mControlHeight > 0)
			layoutSquares(mControlWidth, mControlHeight);
	}

	/// Scales the grid into the view, keeping the board square and centred
	public void refreshGridPositions(int controlWidth, int controlHeight)
	{
		// The generic layout runs first, so the hook sees the updated square rectangles.
		layoutSquares(controlWidth, controlHeight);
		postRefreshGridPositionsSpecific(controlWidth, controlHeight);
	}

	private void layoutSquares(int controlWidth, int controlHeight)
	{
		if (gridDefinition == null)
			return;
		// Width comes from row 0 of the X weights and height from column 0 of the Y weights.
		int totalX = 0, totalY = 0;
		for (int col = 0; col < mEstateX[0].length; col++)
			totalX += mEstateX[0][col];
		for (int row = 0; row < mEstateY.length; row++)
			totalY += mEstateY[row][0];
		// The smaller ratio lets the whole grid fit. Example: an 8×8 grid of weight 1 in an
		// 800×1000 view gives scale min(100, 125) = 100, left 0 and top (1000 − 800) / 2 = 100.
		float scale = Math.min(controlWidth / (float) totalX, controlHeight / (float) totalY);
		float left = (controlWidth - totalX * scale) / 2;
		float top = (controlHeight - totalY * scale) / 2;

		int cumY = 0;
		for (int row = 0; row < gridDefinition.length; row++)
		{
			int cumX = 0;
			for (int col = 0; col < gridDefinition[row].length; col++)
			{
				GridSquareBase square = gridDefinition[row][col];
				// Edges are rounded from cumulative weights and sizes are taken between rounded
				// edges, so neighbours share an edge with no gap. At scale 37.5 the first cell
				// spans 0–38 and the next 38–75, giving sizes 38 and 37.
				square.posX = (short) Math.round(left + cumX * scale);
				square.posY = (short) Math.round(top + cumY * scale);
				square.sizeX = (short) (Math.round(left + (cumX + mEstateX[row][col]) * scale) - square.posX);
				square.sizeY = (short) (Math.round(top + (cumY + mEstateY[row][col]) * scale) - square.posY);
				cumX += mEstateX[row][col];
			}
			// Rows advance by the height of their first column.
			cumY += mEstateY[row][0];
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		mControlWidth = w;
		mControlHeight = h;
		refreshGridPositions(w, h);
		onSizeChangedSpecific(oldw, oldh);
		// Before the view is initialised, only positions are updated and the board state is not
		// refreshed.
		if (mViewInitialised)
			refreshBoardState(false);
	}

	/**
	 * Linear search by id; returns null when no square has it.
	 */
	public GridSquareBase getSquare(int id)
	{
		for (GridSquareBase[] row : gridDefinition)
			for (GridSquareBase square : row)
				if (square.id == id)
					return square;
		return null;
	}

	/// The square under a point, or null outside the board
	public GridSquareBase getSquareFromPointer(int x, int y)
	{
		// Rectangles are half-open, so a point on a shared edge belongs to the right or lower
		// square only.
		for (GridSquareBase[] row : gridDefinition)
			for (GridSquareBase square : row)
				if (x >= square.posX && x < square.posX + square.sizeX && y >= square.posY && y < square.posY + square.sizeY)
					return square;
		return null;
	}

	/// Images: res -1 clears that layer of the square
	public void loadBackgroundImage(int res)
	{
		// The background is always decoded as ARGB_8888 and stretched over the whole grid in
		// onDraw.
		mBackgroundImage = getBitmap(res, Bitmap.Config.ARGB_8888);
	}

	public void loadBaseImage(int id, int res, Bitmap.Config config)
	{
		// An unknown id is ignored, and so are the other per-square loaders.
		GridSquareBase square = getSquare(id);
		if (square != null)
			square.baseImage = getBitmap(res, config);
	}

	public void loadFloaterImage(int id, int res, short type, Bitmap.Config config)
	{
		GridSquareBase square = getSquare(id);
		if (square != null)
		{
			square.floaterImage = getBitmap(res, config);
			// The type goes back to -1 whenever the image is null, for example with res -1, so
			// type and image stay in step.
			square.floaterTypeID = square.floaterImage == null ? -1 : type;
		}
	}

	public void loadOverlayImage(int id, int res, Bitmap.Config config)
	{
		GridSquareBase square = getSquare(id);
		if (square != null)
			square.overlayImage = getBitmap(res, config);
	}

	public void loadExtraImage(int id, int res, Bitmap.Config config)
	{
		GridSquareBase square = getSquare(id);
		if (square != null)
			square.extraImage = getBitmap(res, config);
	}

	/// Decoded bitmaps are cached by resource and config, at most getMaxBitmaps() of them
	private Bitmap getBitmap(int res, Bitmap.Config config)
	{
		// Cleared layers return null without touching the cache.
		if (res == -1)
			return null;
		// The key joins the resource and the config name, so one resource decoded in two configs
		// gets two entries, e.g. "5:RGB_565" and "5:ARGB_8888".
		String key = res + ":" + config;
		Bitmap bitmap = mBitmapCache.get(key);
		if (bitmap == null)
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = config;
			bitmap = BitmapFactory.decodeResource(getResources(), res, options);
			mBitmapCache.put(key, bitmap);
		}
		return bitmap;
	}

	/**
	 * Only the squares' references are dropped; the cache keeps its bitmaps.
	 */
	public void clearGridSquareTempData()
	{
		if (gridDefinition == null)
			return;
		for (GridSquareBase[] row : gridDefinition)
			for (GridSquareBase square : row)
			{
				square.baseImage = null;
				square.floaterImage = null;
				square.overlayImage = null;
				square.extraImage = null;
				square.floaterTypeID = -1;
			}
	}

	/**
	 * Squares and background are cleared before the cached bitmaps are recycled, so nothing left
	 * on the view refers to a recycled bitmap.
	 */
	public void clearAllBitmaps()
	{
		clearGridSquareTempData();
		mBackgroundImage = null;
		for (Bitmap bitmap : mBitmapCache.values())
			bitmap.recycle();
		mBitmapCache.clear();
	}

	/// Moves the floater of fromID to where toID is, over the given frames
	public void setupAnimation_Auto(int fromID, int toID, int extraX, int extraY, int frames, int frameDelay)
	{
		// The source square becomes the animated one, and travel is the pixel gap between the
		// squares. From (100, 100) to (200, 300) gives dx 100 and dy 200, plus any extra.
		GridSquareBase from = getSquare(fromID);
		GridSquareBase to = getSquare(toID);
		mAnimSquare = from;
		setupAnimation(0, 0, to.posX - from.posX, to.posY - from.posY, extraX, extraY, frames, frameDelay);
	}

	/// Moves the same floater on by (dx, dy) from an offset measured from its own square
	public void setupAnimation(int startDx, int startDy, int dx, int dy, int extraX, int extraY, int frames, int frameDelay)
	{
		// mAnimSquare is left as it is, so this continues with the floater chosen by
		// setupAnimation_Auto; the start offset is measured from that floater's own square.
		mAnimIsAlpha = false;
		mAnimStartDx = startDx;
		mAnimStartDy = startDy;
		mAnimDx = dx + extraX;
		mAnimDy = dy + extraY;
		mAnimHoldFrames = 0;
		startAnimation(frames, frameDelay);
	}

	/// Fades the same floater from startAlpha through midAlpha to endAlpha after holdFrames
	/// frames; it stays where the last move left it unless resetOffset
	public void setupAnimation_Alpha(int startAlpha, int midAlpha, int endAlpha, int frames, int holdFrames, int frameDelay, boolean resetOffset)
	{
		// Without a reset, the start offset becomes where the last move ended; after a move of
		// (100, 200) from (0, 0), the fade happens at (100, 200).
		if (resetOffset)
		{
			mAnimStartDx = 0;
			mAnimStartDy = 0;
		}
		else
		{
			mAnimStartDx += mAnimDx;
			mAnimStartDy += mAnimDy;
		}
		mAnimDx = 0;
		mAnimDy = 0;
		mAnimIsAlpha = true;
		mAnimAlphaFrom = startAlpha;
		mAnimAlphaMid = midAlpha;
		mAnimAlphaTo = endAlpha;
		mAnimHoldFrames = holdFrames;
		startAnimation(frames, frameDelay);
	}

	private void startAnimation(int frames, int frameDelay)
	{
		mAnimFrame = 0;
		// Frames are at least 1, so the progress division in onDraw never divides by zero.
		mAnimFrames = Math.max(1, frames);
		mAnimFrameDelay = frameDelay;
		mAnimating = true;
		// Any pending frame is removed before posting, so only one runnable runs at a time even
		// when a step is restarted.
		mAnimHandler.removeCallbacks(mAnimFrameRunnable);
		mAnimHandler.postDelayed(mAnimFrameRunnable, mAnimFrameDelay);
		invalidate();
	}

	private void finishAnimation()
	{
		// The flag is cleared before the hook, so a hook that starts a new step sets it back to
		// true.
		mAnimating = false;
		if (gameSpecificGetNextAnimation())
			return;
		// With no animated square, onDraw draws the floater in its square's layer again.
		mAnimSquare = null;
		// The move is made, the state refreshed and only then is the activity told.
		gameSpecificMakeMove(true);
		postAnimationRefreshBoardState(false);
		if (mActivityHandler != null)
			mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_GRIDBASE_ANIMATION_FINISHED));
	}

	public boolean isAnimating()
	{
		return mAnimating;
	}

	public void handlerCleanUp()
	{
		// Removes every post on the animation handler but leaves the animation fields as they are,
		// unlike clearAllDraggingAndAnimation.
		mAnimHandler.removeCallbacksAndMessages(null);
	}

	public void clearAllDraggingAndAnimation()
	{
		// Stops without finishAnimation, so no move, refresh or finished message follows.
		mAnimHandler.removeCallbacks(mAnimFrameRunnable);
		mAnimating = false;
		mAnimSquare = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Only a press in normal mode, while nothing animates and the game allows input, is passed
		// on; the coordinates are cut to shorts. The return value ignores whether the game used
		// the press.
		if (event.getAction() == MotionEvent.ACTION_DOWN && viewAccessMode == 0 && !mAnimating && !inputNotAllowInEndGame())
			selectPieceFromPointer((short) event.getX(), (short) event.getY());
		return mTouchBooleanOnConsume;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (gridDefinition == null)
			return;
		if (mBackgroundImage != null)
		{
			GridSquareBase first = gridDefinition[0][0];
			GridSquareBase[] lastRow = gridDefinition[gridDefinition.length - 1];
			GridSquareBase last = lastRow[lastRow.length - 1];
			// The background spans from the first cell's corner to the far corner of the last cell
			// of the last row.
			mRect.set(first.posX, first.posY, last.posX + last.sizeX, last.posY + last.sizeY);
			canvas.drawBitmap(mBackgroundImage, null, mRect, mPaint);
		}
		// Each layer is drawn across all cells before the next, so overlays and extras cover
		// neighbours' floaters. The animated floater is skipped here and drawn last, over
		// everything.
		for (int layer = 0; layer < 4; layer++)
			for (GridSquareBase[] row : gridDefinition)
				for (GridSquareBase square : row)
				{
					Bitmap image = layer == 0 ? square.baseImage : layer == 1 ? square.floaterImage : layer == 2 ? square.overlayImage : square.extraImage;
					if (image != null && !(layer == 1 && square == mAnimSquare))
						drawImage(canvas, image, square, 0, 0, 255);
				}
		if (mAnimSquare != null && mAnimSquare.floaterImage != null)
		{
			// Progress stays 0 through the hold and reaches 1 on the final frame. With 10 frames
			// and 5 hold, frame 3 gives 0 and frame 10 gives 0.5. Fading 255→128→0 at progress
			// 0.25 gives round(255 − 127 × 0.5) = 192.
			float progress = Math.max(0, mAnimFrame - mAnimHoldFrames) / (float) mAnimFrames;
			int alpha = 255;
			if (mAnimIsAlpha)
				alpha = progress < 0.5f ? Math.round(mAnimAlphaFrom + (mAnimAlphaMid - mAnimAlphaFrom) * progress * 2)
						: Math.round(mAnimAlphaMid + (mAnimAlphaTo - mAnimAlphaMid) * (progress - 0.5f) * 2);
			drawImage(canvas, mAnimSquare.floaterImage, mAnimSquare, mAnimStartDx + mAnimDx * progress, mAnimStartDy + mAnimDy * progress, alpha);
		}
	}

	private void drawImage(Canvas canvas, Bitmap image, GridSquareBase square, float dx, float dy, int alpha)
	{
		// Only the origin is offset and rounded; the drawn size stays the square's size.
		mRect.set(Math.round(square.posX + dx), Math.round(square.posY + dy), Math.round(square.posX + dx) + square.sizeX, Math.round(square.posY + dy) + square.sizeY);
		mPaint.setAlpha(alpha);
		canvas.drawBitmap(image, null, mRect, mPaint);
		// Alpha is restored because the same paint also draws the background and the other layers.
		mPaint.setAlpha(255);
	}
}
