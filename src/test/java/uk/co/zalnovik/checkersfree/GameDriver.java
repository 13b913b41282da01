package uk.co.zalnovik.checkersfree;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import uk.co.zalnovik.fireballUI.GridSquareBase;

/** Drives the game screen as a user does: launch, touches, waiting for animations and the AI. */
final class GameDriver {

    private GameDriver() {
    }

    static ActivityController<CheckersActivity> launch() {
        ActivityController<CheckersActivity> controller = Robolectric.buildActivity(CheckersActivity.class).setup();
        settle(controller.get());
        return controller;
    }

    /** Idles the main looper until no animation, AI search or message is left. */
    static void settle(CheckersActivity activity) {
        // Up to 400 rounds of 100 ms of looper time (40 s). Stops after 5 quiet rounds in a row,
        // and any busy round resets the count.
        int quiet = 0;
        for (int i = 0; i < 400 && quiet < 5; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            CheckersGridView board = activity.getBoard();
            boolean busy = board.isAIThinking() || board.isAnimating() || !shadowOf(getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            try {
                // Lets real time pass as well, for work that the looper's clock does not drive.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A touch (down and up) at the centre of the square holding id. */
    static void touch(CheckersActivity activity, int id) {
        CheckersGridView board = activity.getBoard();
        GridSquareBase square = board.getSquare(id);
        float x = square.posX + square.sizeX / 2f;
        float y = square.posY + square.sizeY / 2f;
        long now = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up lands at the same point 10 ms after down, so the board sees one tap.
        board.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        settle(activity);
    }

    /** A match string of plain moves in standard numbering, "11-15 22-18". */
    static String plainMoves(String moves) {
        StringBuilder match = new StringBuilder();
        for (String move : moves.split(" ")) {
            String[] squares = move.split("-");
            // Each move gives four chars: both squares as 67 minus the number (11 gives 56, 15
            // gives 52), a fixed 35, then '!'. A move without "-" or a number throws.
            match.append((char) (32 - Integer.parseInt(squares[0]) + 35)).append((char) (32 - Integer.parseInt(squares[1]) + 35)).append((char) 35).append('!');
        }
        return match.toString();
    }

    static int countPieces(CheckersGridView board, int piece) {
        int count = 0;
        // Only ids 0 to 31 are counted.
        for (int id = 0; id < 32; id++) {
            if (board.eng_getPieceOnBoard(id) == piece) {
                count++;
            }
        }
        return count;
    }
}
