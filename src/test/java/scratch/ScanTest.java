package scratch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import uk.co.zalnovik.checkersfree.*;
import uk.co.zalnovik.fireballUI.GridSquareBase;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    int idAt(CheckersGridView b, int x, int y) { if (x<1||y<1||x>8||y>8) return -1; return b.gridDefinition[y][x].id; }
    @Test
    public void scan() throws Exception {
        CheckersActivity a = Robolectric.buildActivity(CheckersActivity.class).setup().get();
        CheckersGridView b = a.getBoard();
        boolean foundKingBack = false, foundStop = false;
        for (int seed = 1; seed <= 60 && !(foundKingBack && foundStop); seed++) {
            b.setUpNewMatch(2, 30, 0, 0);
            b.eng_initNewGame(seed, 0, 0);
            int plies = 0;
            while (b.eng_testGameState() == 0 && plies < 200) {
                int n = b.eng_generateLegalMoves();
                for (int i = 0; i < n; i++) {
                    int[] m = b.eng_getMoveData(i);
                    if (m[0] == 33 || m[2] == 0) continue;
                    boolean king = m[3] >= 2;
                    boolean back = (m[3] == 2 && m[1] > m[0]) || (m[3] == 3 && m[1] < m[0]);
                    if (king && back && !foundKingBack && m[2]==1) { foundKingBack = true; System.out.println("KINGBACK seed " + seed + " prefix " + b.getMultiplayerMatchString() + " move " + java.util.Arrays.toString(m)); }
                    if (m[4] == 1 && !foundStop) {
                        // could a king continue from m[1]?
                        GridSquareBase land = b.getSquare(m[1]);
                        int me = m[3] % 2;
                        for (int dx = -1; dx <= 1; dx += 2) for (int dy = -1; dy <= 1; dy += 2) {
                            int over = idAt(b, land.gridPosX + dx, land.gridPosY + dy);
                            int to = idAt(b, land.gridPosX + 2*dx, land.gridPosY + 2*dy);
                            if (over < 0 || to < 0) continue;
                            int po = b.eng_getPieceOnBoard(over);
                            boolean jumpedAlready = false;
                            for (int k = 0; k < m[2]; k++) if (m[5+3*k] == over) jumpedAlready = true;
                            boolean toFree = b.eng_getPieceOnBoard(to) == 4 || to == m[0];
                            if (po != 4 && po % 2 != me && !jumpedAlready && toFree && !foundStop) { foundStop = true; System.out.println("STOP seed " + seed + " prefix " + b.getMultiplayerMatchString() + " move " + java.util.Arrays.toString(m)); }
                        }
                    }
                }
                b.eng_generateAIMove_Start(plies % 2 == 0 ? 12 : 4, 0);
                while (!b.eng_generateAIMove_Continue()) {}
                b.eng_playUserMove(b.eng_getMoveData(-1));
                plies++;
            }
        }
    }
}
