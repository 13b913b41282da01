/*
 * Launches the game activity and runs the main looper for three seconds of simulated time. It then
 * checks the start position and that the game screen is active and unlocked. Last, it draws the
 * whole window into a bitmap and writes it as a PNG file.
 */
package uk.co.zalnovik.checkersfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** The README's start command: launches the game and writes target/checkers-start.png. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    @Test
    public void launchShowsTheBoardAndWritesAScreenshot() throws Exception {
        ActivityController<CheckersActivity> controller = Robolectric.buildActivity(CheckersActivity.class).setup();
        CheckersActivity activity = controller.get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));

        CheckersGridView board = activity.getBoard();
        // Only pawns are counted, so twelve of each shows the start position.
        int black = 0, white = 0;
        for (int id = 0; id < 32; id++) {
            int piece = board.eng_getPieceOnBoard(id);
            if (piece == CheckersGridView.EBlackPawn) black++;
            if (piece == CheckersGridView.EWhitePawn) white++;
        }
        assertEquals(12, black);
        assertEquals(12, white);
        assertEquals(AIF_LinearLayout.STATE_ACTIVE, ((AIF_LinearLayout) activity.findViewById(R.id.game_layout)).getLayoutState());
        assertTrue(!board.isBoardLocked());

        View root = activity.getWindow().getDecorView();
        // The decor view's size after layout sets the bitmap size, so the image holds the whole
        // window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target directory does not exist, which fails the test.
        try (FileOutputStream out = new FileOutputStream(new File("target", "checkers-start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
