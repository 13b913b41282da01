package scratch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import uk.co.zalnovik.checkersfree.*;
import java.io.*;

@RunWith(RobolectricTestRunner.class)
public class GenTest {
    @Test
    public void gen() throws Exception {
        CheckersActivity a = Robolectric.buildActivity(CheckersActivity.class).setup().get();
        CheckersGridView b = a.getBoard();
        b.setUpNewMatch(2, 30, 0, 0);
        b.eng_initNewGame(1, 0, 1);
        int plies = 0;
        while (b.eng_testGameState() == 0 && plies < 300) {
            b.eng_generateAIMove_Start(plies % 2 == 0 ? 30 : 8, 0);
            while (!b.eng_generateAIMove_Continue()) {}
            b.eng_playUserMove(b.eng_getMoveData(-1));
            plies++;
        }
        String drawn = b.getMultiplayerMatchString();
        b.eng_initNewGame(1, 0, 0);
        String king = null;
        plies = 0;
        while (b.eng_testGameState() == 0 && plies < 200 && king == null) {
            int n = b.eng_generateLegalMoves();
            for (int i = 0; i < n; i++) {
                int[] m = b.eng_getMoveData(i);
                if (m[0] != 33 && m[2] == 1 && ((m[3] == 2 && m[1] > m[0]) || (m[3] == 3 && m[1] < m[0]))) king = b.getMultiplayerMatchString() + "|" + m[0] + "," + m[1] + "," + m[5];
            }
            b.eng_generateAIMove_Start(plies % 2 == 0 ? 12 : 4, 0);
            while (!b.eng_generateAIMove_Continue()) {}
            b.eng_playUserMove(b.eng_getMoveData(-1));
            plies++;
        }
        try (PrintWriter w = new PrintWriter("/tmp/games.txt")) { w.println(drawn); w.println(king); }
    }
}
