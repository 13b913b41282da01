/*
 * Tests the board view's grid geometry and touch handling on a launched game. It checks how a
 * point maps to a square on the board, on the border, outside it and on a flipped board. It also
 * checks that a touched move animates first, is then played by the engine, and is answered by the
 * AI.
 */
package uk.co.zalnovik.fireballUI;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.co.zalnovik.checkersfree.CheckersActivity;
import uk.co.zalnovik.checkersfree.CheckersGridView;

/** The board's base view, through CheckersGridView as the game screen joins it. */
@RunWith(RobolectricTestRunner.class)
public class GridBaseView3Test {

    private CheckersActivity mActivity;
    private CheckersGridView mBoard;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(CheckersActivity.class).setup().get();
        // Three seconds of looper time let start-up finish before any square is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        mBoard = mActivity.getBoard();
    }

    /**
     * Sends down and up at one instant at the square's centre and does not idle the looper, so the
     * caller sees the state while a move is still animating.
     */
    private void press(GridSquareBase square) {
        long now = SystemClock.uptimeMillis();
        float x = square.posX + square.sizeX / 2f;
        float y = square.posY + square.sizeY / 2f;
        mBoard.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        mBoard.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void theSquareUnderAPointIsFoundInsideOnTheBorderAndFlipped() {
        // gridDefinition is indexed 0 to 9 in each direction with a border ring, so cells [0][0]
        // and [9][9] span the whole board.
        GridSquareBase corner = mBoard.gridDefinition[0][0];
        GridSquareBase last = mBoard.gridDefinition[9][9];
        int boardSize = last.posX + last.sizeX - corner.posX;
        assertEquals(boardSize, last.posY + last.sizeY - corner.posY, 1);
        assertTrue(boardSize <= Math.min(mBoard.mControlWidth, mBoard.mControlHeight));
        // 12 of 632 units are border
        assertEquals(boardSize * 12 / 632f, corner.sizeX, 1);

        GridSquareBase square21 = mBoard.getSquare(21);
        assertEquals(3, square21.gridPosX);
        assertEquals(6, square21.gridPosY);
        assertEquals(21, mBoard.getSquareFromPointer(square21.posX + square21.sizeX / 2, square21.posY + square21.sizeY / 2).id);
        // A point in the border gives a square with id -1, and a point off the board gives null;
        // last.posX + last.sizeX is the first pixel past the right edge.
        assertEquals(-1, mBoard.getSquareFromPointer(corner.posX + 1, corner.posY + corner.sizeY * 5).id);
        assertNull(mBoard.getSquareFromPointer(corner.posX - 1, corner.posY + 10));
        assertNull(mBoard.getSquareFromPointer(last.posX + last.sizeX, last.posY));

        // Once the view is rebuilt flipped, grid cell [8][7] holds square 0 and square 10 sits at
        // square 21's former x.
        mBoard.reInitViewMidGame(new ImageView[12], new ImageView[12], null, null, true, true, false);
        GridSquareBase bottomRight = mBoard.gridDefinition[8][7];
        assertEquals(0, mBoard.getSquareFromPointer(bottomRight.posX + 2, bottomRight.posY + 2).id);
        assertEquals(square21.posX, mBoard.getSquare(10).posX);
    }

    @Test
    public void aMoveAnimatesThenTheEnginePlaysItAndTheActivityIsTold() {
        press(mBoard.getSquare(21));
        assertEquals(CheckersGridView.EBlackPawn, mBoard.getSquare(21).floaterTypeID);
        assertNotNull(mBoard.getSquare(21).baseImage);
        // The engine has not yet played the move when the animation starts.
        press(mBoard.getSquare(17));
        assertTrue(mBoard.isAnimating());
        assertEquals(0, mBoard.eng_getTotalMovesInHistory());
        // a press while the piece is moving is ignored
        press(mBoard.getSquare(22));

        // 30 frames of 15 ms
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(30 * 15 + 50));
        // Once the animation ends, the engine records the move and the pawn's floater moves from
        // 21 to 17.
        assertEquals(1, mBoard.eng_getTotalMovesInHistory());
        assertEquals(CheckersGridView.EBlackPawn, mBoard.getSquare(17).floaterTypeID);
        assertEquals(-1, mBoard.getSquare(21).floaterTypeID);
        // told of the move, the activity has the AI answer it
        for (int i = 0; i < 100 && mBoard.eng_getTotalMovesInHistory() < 2; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            SystemClock.sleep(10);
        }
        assertEquals(2, mBoard.eng_getTotalMovesInHistory());
    }
}
