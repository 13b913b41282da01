package scratch;

import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import uk.co.zalnovik.checkersfree.*;

@RunWith(RobolectricTestRunner.class)
public class SelfPlayTest {
    @Test
    public void selfPlay() throws Exception {
        CheckersActivity a = Robolectric.buildActivity(CheckersActivity.class).setup().get();
        CheckersGridView b = a.getBoard();
        for (int seed = 1; seed <= 6; seed++) {
            b.setUpNewMatch(2, 30, 0, 0);
            b.eng_initNewGame(seed, 0, 1);
            long worst = 0;
            int plies = 0;
            while (b.eng_testGameState() == 0 && plies < 300) {
                long t = System.nanoTime();
                b.eng_generateAIMove_Start(plies % 2 == 0 ? 30 : 8, 0);
                while (!b.eng_generateAIMove_Continue()) {}
                worst = Math.max(worst, System.nanoTime() - t);
                int[] m = b.eng_getMoveData(-1);
                if (!b.eng_playUserMove(m)) throw new AssertionError("illegal " + java.util.Arrays.toString(m));
                plies++;
            }
            System.out.println("seed " + seed + " state " + b.eng_testGameState() + " plies " + plies + " worstms " + worst / 1000000 + " match " + b.getMultiplayerMatchString());
        }
    }
}
