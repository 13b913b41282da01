/*
 * Checks the checkers engine's rules on the board of a launched game by loading match strings and
 * reading back legal moves, pieces, the side to move and the game state. Each test begins with
 * newMatch, which calls setUpNewMatch with a rules value of 0 or 1 and then replays a string.
 * loadMultiplayerMatchFromString returns false when the string holds a move the engine refuses.
 * That makes a refused string the test for an illegal move, and an accepted one the way to reach a
 * position.
 */
package uk.co.zalnovik.checkersfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's rules, through CheckersGridView as the program uses it. */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {

    /** White (to move) has a double jump from 9 over 14 and 22 to 25. */
    static final String DOUBLE_JUMP = "94#!-1#!4-$1!*1$-!<9#!14#!81$4!";
    /** Black (to move) captures from 9 over 6 onto 2 and is crowned; a king could jump on. */
    static final String CROWNING_CAPTURE = "94#!,0#!:5#!09$4!=4$9!-2#!>:#!29$5!<5$9!+/#!B>#!'+#!A<#!),#!51#!,5$1!:1$5!.2#!1-#!*1$-!4-$1!26#!<9#!#'#!83#!/8$3!;4$8!(,#!95#!%)#!52#!,0#!41#!+/#!1,#!03#!70$3!&*#!";
    /** A game in which White, to move, has no piece or move left. */
    static final String BLACK_WINS = "83#!,0#!3,$0!)0$,!;8#!%)#!83#!(,#!:5#!#(#!@;#!-2#!51#!,5$1!3#%0(!26#!92$5!.5$2!73#!+/#!;7#!/8$3!<3$8!*.#!=:#!6=$:!A1%=5!),#!1($,!$+$(!3/#!+0#!?;#!&*#!B=#!*-#!#(#!.2#!(,#!04#!,1#!26#!1*$-!'+#!/($+!6:#!>5$:!49#!=4$9!";

    /**
     * Board view of a freshly launched activity, driven through its eng_ methods.
     */
    private CheckersGridView mBoard;

    @Before
    public void setUp() {
        // GameDriver.launch builds the activity and idles the main looper until no animation or AI
        // search is left, so each test starts from a quiet board.
        mBoard = GameDriver.launch().get().getBoard();
    }

    /**
     * Copying only the first eight entries of each move's data gives every list element its own
     * fixed-length array, so assertArrayEquals compares just those entries.
     */
    private List<int[]> legalMoves() {
        List<int[]> moves = new ArrayList<int[]>();
        int count = mBoard.eng_generateLegalMoves();
        for (int i = 0; i < count; i++) {
            moves.add(Arrays.copyOf(mBoard.eng_getMoveData(i), 8));
        }
        return moves;
    }

    /**
     * A refused move anywhere in the string fails the test here, so later assertions always see
     * the whole string played.
     */
    private void newMatch(int rules, String match) {
        mBoard.setUpNewMatch(0, 30, 0, rules);
        assertTrue(mBoard.loadMultiplayerMatchFromString(match));
    }

    @Test
    public void aCaptureIsForcedUnderRules0AndOptionalUnderRules1() {
        String opening = GameDriver.plainMoves("11-15 22-18");
        newMatch(0, opening);
        List<int[]> moves = legalMoves();
        // With a capture on the board, the only entries under rules 0 are the jump and the resign
        // entry, which is listed last.
        assertEquals(2, moves.size());
        assertArrayEquals(new int[] { 17, 10, 1, 0, 0, 14, 10, CheckersGridView.EWhitePawn }, moves.get(0));
        assertEquals(CheckersGridView.KResign, moves.get(1)[0]);
        // Playing the quiet 9-13 instead of the capture is refused under rules 0.
        assertFalse(mBoard.loadMultiplayerMatchFromString(opening + GameDriver.plainMoves("9-13")));

        // Under rules 1 the same quiet move is accepted.
        newMatch(1, opening + GameDriver.plainMoves("9-13"));
        assertEquals(CheckersGridView.EBlackPawn, mBoard.eng_getPieceOnBoard(19));
    }

    @Test
    public void aMultiJumpMustBeCompletedUnderRules0AndMayStopUnderRules1() {
        newMatch(0, DOUBLE_JUMP);
        // Stopping after the first jump is refused under rules 0, while the full jump to 25 is
        // accepted and clears both jumped squares, 14 and 22.
        assertFalse(mBoard.loadMultiplayerMatchFromString(DOUBLE_JUMP + ",5$1!"));
        assertTrue(mBoard.loadMultiplayerMatchFromString(DOUBLE_JUMP + ",<%19!"));
        assertEquals(CheckersGridView.EWhitePawn, mBoard.eng_getPieceOnBoard(25));
        assertEquals(CheckersGridView.EPieceNone, mBoard.eng_getPieceOnBoard(14));
        assertEquals(CheckersGridView.EPieceNone, mBoard.eng_getPieceOnBoard(22));

        // Under rules 1 the single jump is accepted: the white pawn stops on 18, the pawn on 22
        // stays and the turn passes to player 0.
        newMatch(1, DOUBLE_JUMP + ",5$1!");
        assertEquals(CheckersGridView.EWhitePawn, mBoard.eng_getPieceOnBoard(18));
        assertEquals(CheckersGridView.EBlackPawn, mBoard.eng_getPieceOnBoard(22));
        assertEquals(0, mBoard.eng_getCurrentPlayer());
    }

    @Test
    public void aPawnCrownedDuringACaptureStopsThereAndKingsCaptureBackward() {
        newMatch(0, CROWNING_CAPTURE);
        List<int[]> moves = legalMoves();
        // The expected first move is the capture that ends on square 2.
        assertArrayEquals(new int[] { 9, 2, 1, CheckersGridView.EBlackPawn, 1, 6, 2, CheckersGridView.EWhitePawn }, moves.get(0));
        assertTrue(mBoard.loadMultiplayerMatchFromString(CROWNING_CAPTURE + ",%$)!"));
        // A pawn crowned on its landing square stops its capture there.
        assertEquals(CheckersGridView.EBlackKing, mBoard.eng_getPieceOnBoard(2));


        // The king on 23 captures backward onto 14, clearing 18.
        newMatch(0, SelfPlayGames.KING_CAPTURE);
        assertEquals(CheckersGridView.EWhiteKing, mBoard.eng_getPieceOnBoard(23));
        assertTrue(mBoard.loadMultiplayerMatchFromString(SelfPlayGames.KING_CAPTURE + ":1$5!"));
        assertEquals(CheckersGridView.EWhiteKing, mBoard.eng_getPieceOnBoard(14));
        assertEquals(CheckersGridView.EPieceNone, mBoard.eng_getPieceOnBoard(18));
    }

    @Test
    public void theGameEndsWhenASideHasNoMoveOrResigns() {
        // White has no move left, so the game is a home win for player 0. Not even the resign
        // entry is generated.
        newMatch(0, BLACK_WINS);
        assertEquals(CheckersGridView.EGameHomeWin, mBoard.getGameOverState());
        assertEquals(0, mBoard.getWinner());
        assertEquals(0, mBoard.eng_generateLegalMoves());
        assertTrue(mBoard.userWonVsAI());

        // Resigning at the start of a fresh match ends it as an opponent win and marks the last
        // move as a resignation.
        mBoard.setUpNewMatch(0, 30, 0, 0);
        mBoard.playUserResignMove();
        assertEquals(CheckersGridView.EGameOppWinOnResign, mBoard.getGameOverState());
        assertTrue(mBoard.getLastMoveWasResign());
        assertTrue(mBoard.userLostVsAI());
    }

    @Test
    public void fortyQuietMovesEachDrawOnlyWhenDrawsAreAllowed() {
        newMatch(0, SelfPlayGames.DRAWN);
        assertEquals(CheckersGridView.EGameDraw, mBoard.getGameOverState());
        // A winner of 2 goes with the draw state.
        assertEquals(2, mBoard.getWinner());

        // With this set of flags, replaying the same drawn game leaves it running, so the draw is
        // not applied.
        mBoard.initView(mBoard.mActivityHandler, null, null, null, null, null, null, null, null, null, null,
                true, false, false, true, true, false, false, false, false, 0, 0, 0, false);
        assertTrue(mBoard.loadMultiplayerMatchFromString(SelfPlayGames.DRAWN));
        assertEquals(CheckersGridView.EGameContinues, mBoard.getGameOverState());
    }

    @Test
    public void illegalMovesAreRefusedAndChangeNothing() {
        newMatch(0, GameDriver.plainMoves("11-15"));
        int[] move = new int[35];
        move[0] = 10; move[1] = 18; // White, two rows at once
        // Each of the three refused moves leaves the history at one move and the same side to
        // move, as the assertions after them check.
        assertFalse(mBoard.eng_playUserMove(move));
        move[0] = 22; move[1] = 17; // Black moving out of turn
        assertFalse(mBoard.eng_playUserMove(move));
        move[0] = 10; move[1] = 14; move[2] = 1; move[5] = 13; // a jump over an empty square
        assertFalse(mBoard.eng_playUserMove(move));
        assertEquals(1, mBoard.eng_getTotalMovesInHistory());
        assertEquals(1, mBoard.eng_getCurrentPlayer());
        // A string whose first move belongs to the wrong side is refused.
        assertFalse(mBoard.loadMultiplayerMatchFromString(GameDriver.plainMoves("22-18")));
    }

    @Test
    public void theOpeningIsNamedByTheLongestMatch() {
        // "11-15" alone names no opening here, so each name comes from the longest listed sequence
        // of moves the game begins with.
        String[][] cases = {
                { "11-15 22-18", "Single Corner" }, { "11-15 24-20", "Ayrshire Lassie" }, { "11-15 22-17", "Old Faithful" },
                { "9-14", "Double Corner" }, { "12-16 21-17", "Dundee" } };
        for (String[] opening : cases) {
            newMatch(0, GameDriver.plainMoves(opening[0]));
            assertEquals(opening[1], new String(mBoard.eng_getOpening(), 0, mBoard.eng_getCharacterCount()));
        }
        // "0" is the string of a match with no moves, as getMultiplayerMatchString shows after
        // setUpNewMatch, and its opening name is empty, starting with char 0.
        newMatch(0, "0");
        assertEquals(0, mBoard.eng_getOpening()[0]);
    }

    @Test
    public void takenPiecesAreListedPerCapturer() {
        newMatch(0, DOUBLE_JUMP + ",<%19!");
        int[] taken = mBoard.eng_getTakenPieces();
        // Black took two white pawns, White three black pawns, the last two in its double jump
        int[] expected = new int[32];
        // Unused slots of the 32 hold -1. Black's two captures fill indexes 0 and 1, and White's
        // three fill 16 to 18.
        Arrays.fill(expected, -1);
        expected[0] = expected[1] = CheckersGridView.EWhitePawn;
        expected[16] = expected[17] = expected[18] = CheckersGridView.EBlackPawn;
        assertArrayEquals(expected, taken);
    }

    @Test
    public void theAISearchReturnsALegalMoveNeverResign() {
        newMatch(0, DOUBLE_JUMP);
        mBoard.eng_generateAIMove_Start(30, 0);
        long start = System.nanoTime();
        // The search is polled until eng_generateAIMove_Continue returns true and must finish
        // within 1000 ms.
        while (!mBoard.eng_generateAIMove_Continue()) {
        }
        assertTrue((System.nanoTime() - start) / 1000000 < 1000);
        // Index -1 reads the move the search chose, which must equal the first legal move and so
        // is never KResign, which the list puts last.
        int[] found = Arrays.copyOf(mBoard.eng_getMoveData(-1), 8);
        assertArrayEquals(legalMoves().get(0), found);
    }

    @Test
    public void aSavedGameAndAMatchStringGiveTheSameGameBack() {
        newMatch(0, DOUBLE_JUMP + ",<%19!");
        String match = mBoard.getMultiplayerMatchString();
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The same position is saved in binary and as a match string. After a reset to "0",
        // restoring the save must give back that string and the pawn on 25.
        assertTrue(mBoard.SaveCurrentGame(saved));

        mBoard.setUpNewMatch(0, 30, 0, 0);
        assertEquals("0", mBoard.getMultiplayerMatchString());
        assertTrue(mBoard.RestoreSavedGame(new ByteArrayInputStream(saved.toByteArray())));
        assertEquals(match, mBoard.getMultiplayerMatchString());
        assertEquals(CheckersGridView.EWhitePawn, mBoard.eng_getPieceOnBoard(25));

        byte[] newer = saved.toByteArray();
        // A save whose first byte is past SAVE_VERSION_NUMBER_GAME is refused.
        newer[0] = CheckersGridView.SAVE_VERSION_NUMBER_GAME + 1;
        assertFalse(mBoard.RestoreSavedGame(new ByteArrayInputStream(newer)));

        // a save that fails part way, as on a full disk, is reported
        OutputStream full = new OutputStream() {
            // The stream takes 20 bytes and throws on the 21st write, when mRoom has counted down
            // to 0. SaveCurrentGame must report this by returning false.
            private int mRoom = 20;

            @Override
            public void write(int b) throws IOException {
                if (mRoom-- == 0) {
                    throw new IOException("No space left on device");
                }
            }
        };
        assertFalse(mBoard.SaveCurrentGame(full));
    }
}
