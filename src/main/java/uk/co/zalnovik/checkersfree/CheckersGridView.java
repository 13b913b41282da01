/*
 * Shows a checkers board and turns touch and D-pad input into moves, while a native engine (the
 * eng_ methods, loaded in initView) holds the position, legal moves, history and result. Input
 * goes through processSquareSelection, which matches taps against the engine's legal move list,
 * collects capture hops in m_jumpMoves and starts an animation with setupMoveAnim; the base view's
 * hooks gameSpecificGetNextAnimation and gameSpecificMakeMove then chain further hops and play the
 * finished move in the engine. AI moves and hints are searched on a worker thread that posts
 * MESSAGE_CHECKERS_AI_MOVE_FOUND, and playAIMove fetches and animates the engine's chosen move.
 * Moves travel as int arrays with start square, end square and jump count at indices 0 to 2 and
 * the jumped squares at 5, 8, 11 and so on. initView must run first, as it loads the engine
 * library, allocates the save buffer and starts a match; cleanUpGridBaseView stops the worker and
 * drops the handler.
 */
package uk.co.zalnovik.checkersfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;

import uk.co.zalnovik.fireballUI.GridBaseView3;
import uk.co.zalnovik.fireballUI.GridSquareBase;

////////////////////////////////////////////////////////////////////////////////////////
///
/// The CheckersGridView class manages the graphical view of the game board and
///  handles user interactions (touch, DPAD etc).  Moves are checked against the
///  list of legal moves received from the native engine, and completed moves are
///  handed to the engine to be played.
///
///////////////////////////////////////////////////////////////////////////////////////

public class CheckersGridView extends GridBaseView3
{
	/// Handler Messages
	////////////////////////////////////////////////////////////////	

	/// Game has become Over
	public static final int MESSAGE_CHECKERS_GAME_OVER    = 101;	
	public static final int MESSAGE_CHECKERS_MATCH_OVER   = 102;	
	/// tell the activity to play a piece sound effect
	public static final int MESSAGE_CHECKERS_PIECE_SFX    = 103;	
	public static final int MESSAGE_CHECKERS_READY_FOR_ACTION = 104;
	/// gets sent by the AI worker thread when the AI has calculated their move
	public static final int MESSAGE_CHECKERS_AI_MOVE_FOUND = 105;
	/// send message to prompt a swoosh sound	
	public static final int MESSAGE_CHECKERS_SWISH_SFX     = 106;
	/// send message when the board is touched while paused after the game end
	public static final int MESSAGE_CHECKERS_FINISH_GAME    = 107;
	/// send message when a move has been played
	public static final int MESSAGE_CHECKERS_MOVE_PLAYED    = 108;
	/// send message when a move has been shown in view only mode
	public static final int MESSAGE_CHECKERS_MOVE_VIEWED    = 109;
	
	/// Piece types 0 - Black pawn, 1 - White pawn, 2 - Black King, 3 - White King, 4 - none
	public static final int EBlackPawn = 0;
	public static final int EWhitePawn = 1;
	public static final int EBlackKing = 2;
	public static final int EWhiteKing = 3;
	public static final int EPieceNone = 4;
	
	/**
	 * Results from eng_testGameState; Home results belong to player 0 and Opp results to player 1,
	 * which getWinner turns into 0, 1 or 2.
	 */
	public static final int EGameContinues          = 0;
	public static final int EGameHomeWin            = 1;
	public static final int EGameOppWin             = 2;
	public static final int EGameDraw               = 3;
	public static final int EGameHomeWinOnResign    = 4;
	public static final int EGameOppWinOnResign     = 5;
	///EGameHomeWin_Cancelled, EGameOppWin_Cancelled and EGame_Cancelled refer to multiplayer only 
	public static final int EGameHomeWin_Cancelled_Multiplayer = 6;
	public static final int EGameOppWin_Cancelled_Multiplayer  = 7;
	public static final int EGame_Cancelled_Multiplayer        = 8;
	public static final int EGameExpired_Multiplayer           = 9;
	public static final int EGame_InviteDeclined_Multiplayer     = 10;
	public static final int EGame_InviteExpired_Multiplayer      = 11;

	public static final int KResign                = 33; // not really a move more a number used for resign.

	public static final int MAX_BOARD_SQUARES = 64;
	public static final int PLAYER_HUMAN = 0;
	public static final int PLAYER_CPU = 1;
	/**
	 * RestoreSavedGame refuses any save whose version byte is above this, and reads the five
	 * multiplayer ints only from version 3 on.
	 */
	public static final byte SAVE_VERSION_NUMBER_GAME = 3;

	/// Number of bitmaps that our game requires
    @Override	  public  int  getMaxBitmaps()           {  return 100;             }    

	@Override
	public int gameSpecificDragFunction(short startX, short startY) {
		return 1;
	}

	@Override
	public boolean gameSpecificIsLegalDragTarget(int originatingID) {
		return false;		
	}


	
	public int[]	     m_playerType = new int[2];               //Player 0 and player 1 Types-> 0=human, 1=AI
	public int[]         m_multiplayerOrder = new int[2];          //0=Player 0, 1=Player 1, 2 for both when not a multiplayer game
	public int[]         m_multiplayerReady = new int[2];          //1 once the player is ready
	public int           mMultiplayerMatchOver = 0;            //game over state set from outside in multiplayer games
	
	/// Variables that store AI strength and which style of AI
	public int       m_AIStrength;
	public int       m_AIStyle;
	public int       m_rules;
	
	private int      								m_boardType, m_pieceType;
	private boolean								    m_openings, m_coords, m_hideUndo, m_showAids, m_quickMoves, m_inactiveBoard, m_smallScreen;
	private int m_allowDraw;
	private TextView m_score1, m_score2, m_opening1;
	private LinearLayout                            m_info1, m_info2;
	private ImageView m_thinkingAnim;
	private ImageButton m_undoButton = null;
	private Button m_menuButton = null;
	private ImageButton m_endGameButton = null;
	private Button m_endMoveButton = null;
	private ImageView[] m_takenArray1 = null;
	private ImageView[] m_takenArray2 = null;
	public long mStartTime = 0;
	public long      mTimeIntoMove = 0;
	public long      mTargetThinkingTime = 0;

	// the following are the variables used for the animating midway and multi hop moves.
	private static final int ANIMATION_TYPE_STANDARD  = 0;
	private static final int ANIMATION_TYPE_PART_JUMP_AI = 1;
	private static final int ANIMATION_TYPE_PART_JUMP_UI = 2;
	private static final int ANIMATION_TYPE_HINT         = 3;
	private static final int ANIMATION_TYPE_PART_JUMP_HINT = 4;
	/**
	 * m_animateOriginal is the square the moving piece started on, m_currentMidPointSquare is
	 * where the user's piece sits during a capture chain, and m_animateJumpsDone counts the hops
	 * already made.
	 */
	public int m_animateOriginal, m_animateMoveTo, m_animateMoveType, m_animateJumpsDone, m_currentMidPointSquare, m_currentLegalMoveCount;	
	public int m_selectorX, m_selectorY;	
	/**
	 * Move array for the move being animated or checked, in the engine layout: from, to, jump
	 * count, then jumped squares at 5 + 3 * w.
	 */
	public int[] m_animateMoveInfo;
	public boolean m_animateHintPauseDone;
	/**
	 * Squares of the last hint move, drawn with the hint highlight until the next move or reset
	 * clears them to -1.
	 */
	public int m_hintSquare1, m_hintSquare2;
	
	public boolean m_EndGameAnim_InProgress = false;
	/**
	 * Allocated with 44000 bytes in initView; each move takes an 11-byte record of from, to, jump
	 * count and up to eight jumped squares, so it holds 4000 moves.
	 */
	public byte[] mMoveHistory ;
	public int[] mMoveData = new int[7 + 28];			/// buffer for holding the engine move data, with space for multi-hops	
	/**
	 * Start and end squares of the last move in history, set by refreshBoardState only when aids
	 * are shown or the board is inactive.
	 */
	public int mLastMoveSquare1 = -1;  
	public int mLastMoveSquare2 = -1; 
	public int[] mMidThinkMove;
	public int[] mMidThinkMove_Prev;
	public long mlastMidThinkUpdateTime;
	public boolean mFirstTimeRender = true;
	public int[] mTempBoard = new int[100];

	/**
	 * Starts locked; while locked, touches and keys are ignored and IsGameInterruptibleNow returns
	 * false.
	 */
	public boolean m_boardLocked = true;
	/**
	 * Written by both the UI thread and the AI worker thread; the worker polls the two stop flags
	 * between search steps.
	 */
	public boolean m_aiThinking = false;
	public boolean m_aiForceStop = false;
	public boolean m_abandonSearch = false;
	private Thread m_currentAIThread = null;
	Random randy = new Random();
	public short[] currentPositions = new short[8];
	public final short[] shifts = { 1, 11, 10, 9, -1, -11, -10, -9 };
	boolean isMultiplayerViewOnlyMove = false;

	/**
	 * Board cells as [row][column] on a 10 by 10 grid; the outer ring is -1, the 32 playable
	 * squares carry IDs 0 to 31, and each unplayable inner cell has its own negative ID, so any ID
	 * of -1 or below marks a cell that cannot hold a piece.
	 */
	public final short[][] basicBoardIDs = {
			{ -1,  -1,  -1,  -1,  -1,  -1,  -1,  -1,  -1, -1 },
			{ -1, -32,   0, -33,   1,  -2,   2,  -3,   3, -1 },
			{ -1,   4,  -4,   5,  -5,   6,  -6,   7,  -7, -1 },
			{ -1,  -8,   8,  -9,   9, -10,  10, -11,  11, -1 },
			{ -1,  12, -12,  13, -13,  14, -14,  15, -15, -1 },
			{ -1, -16,  16, -17,  17, -18,  18, -19,  19, -1 },
			{ -1,  20, -20,  21, -21,  22, -22,  23, -23, -1 },
			{ -1, -24,  24, -25,  25, -26,  26, -27,  27, -1 },
			{ -1,  28, -28,  29, -29,  30, -30,  31, -31, -1 },
			{ -1,  -1,  -1,  -1,  -1,  -1,  -1,  -1,  -1, -1 } };
	/**
	 * The same board turned 180 degrees: ID 0 moves from row 1, column 2 to row 8, column 7, and
	 * likewise for every square.
	 */
	public final short[][] basicBoardIDs_Flip = {
			{ -1,  -1,  -1,  -1,  -1,  -1,  -1,  -1,  -1, -1 },
			{ -1, -31,  31, -30,  30, -29,  29, -28,  28, -1 },
			{ -1,  27, -27,  26, -26,  25, -25,  24, -24, -1 },
			{ -1, -23,  23, -22,  22, -21,  21, -20,  20, -1 },
			{ -1,  19, -19,  18, -18,  17, -17,  16, -16, -1 },
			{ -1, -15,  15, -14,  14, -13,  13, -12,  12, -1 },
			{ -1,  11, -11,  10, -10,   9,  -9,   8,  -8, -1 },
			{ -1,  -7,   7,  -6,   6,  -5,   5,  -4,   4, -1 },
			{ -1,   3,  -3,   2,  -2,   1, -33,   0, -32, -1 },
			{ -1,  -1,  -1,  -1,  -1,  -1,  -1,  -1,  -1, -1 } };
	/**
	 * Horizontal extents per cell passed to defineGrid: 12 for the border columns and 76 for each
	 * board column; the Y table does the same for rows.
	 */
	public final short[][] basicBoardEstateX = {
			{ 12, 76, 76, 76, 76, 76, 76, 76, 76, 12 },
			{ 12, 76, 76, 76, 76, 76, 76, 76, 76, 12 },
			{ 12, 76, 76, 76, 76, 76, 76, 76, 76, 12 },
			{ 12, 76, 76, 76, 76, 76, 76, 76, 76, 12 },
			{ 12, 76, 76, 76, 76, 76, 76, 76, 76, 12 },
			{ 12, 76, 76, 76, 76, 76, 76, 76, 76, 12 },
			{ 12, 76, 76, 76, 76, 76, 76, 76, 76, 12 },
			{ 12, 76, 76, 76, 76, 76, 76, 76, 76, 12 },
			{ 12, 76, 76, 76, 76, 76, 76, 76, 76, 12 },
			{ 12, 76, 76, 76, 76, 76, 76, 76, 76, 12 } };
	public final short[][] basicBoardEstateY = {
			{ 12, 12, 12, 12, 12, 12, 12, 12, 12, 12 },
			{ 76, 76, 76, 76, 76, 76, 76, 76, 76, 76 },
			{ 76, 76, 76, 76, 76, 76, 76, 76, 76, 76 },
			{ 76, 76, 76, 76, 76, 76, 76, 76, 76, 76 },
			{ 76, 76, 76, 76, 76, 76, 76, 76, 76, 76 },
			{ 76, 76, 76, 76, 76, 76, 76, 76, 76, 76 },
			{ 76, 76, 76, 76, 76, 76, 76, 76, 76, 76 },
			{ 76, 76, 76, 76, 76, 76, 76, 76, 76, 76 },
			{ 76, 76, 76, 76, 76, 76, 76, 76, 76, 76 },
			{ 12, 12, 12, 12, 12, 12, 12, 12, 12, 12 } };
	
	/// Coordinate overlay images for the 32 playable squares
	public static final int[] coords     =    { R.drawable.coords_01, R.drawable.coords_02, R.drawable.coords_03, R.drawable.coords_04, R.drawable.coords_05, R.drawable.coords_06, R.drawable.coords_07, R.drawable.coords_08, 
												R.drawable.coords_09, R.drawable.coords_10, R.drawable.coords_11, R.drawable.coords_12, R.drawable.coords_13, R.drawable.coords_14, R.drawable.coords_15, R.drawable.coords_16,
												R.drawable.coords_17, R.drawable.coords_18, R.drawable.coords_19, R.drawable.coords_20, R.drawable.coords_21, R.drawable.coords_22, R.drawable.coords_23, R.drawable.coords_24,
												R.drawable.coords_25, R.drawable.coords_26, R.drawable.coords_27, R.drawable.coords_28, R.drawable.coords_29, R.drawable.coords_30, R.drawable.coords_31, R.drawable.coords_32 };

	/// Piece images indexed by piece type 0 - Black pawn, 1 - White pawn, 2 - Black King, 3 - White King
	public static final int[] pieceImages_1 =      { R.drawable.piece_b, R.drawable.piece_w, R.drawable.piece_bk, R.drawable.piece_wk };
	public static final int[] pieceImages_2 =      { R.drawable.alt_piece_b, R.drawable.alt_piece_w, R.drawable.alt_piece_bk, R.drawable.alt_piece_wk };
	public static final int[] pieceImages_3 =      { R.drawable.piece_b_03, R.drawable.piece_w_03, R.drawable.piece_bk_03, R.drawable.piece_wk_03 };
	public static final int[] pieceImages_4 =      { R.drawable.piece_b_04, R.drawable.piece_w_04, R.drawable.piece_bk_04, R.drawable.piece_wk_04 };
	public static final int[] pieceImages_5 =      { R.drawable.piece_b_05, R.drawable.piece_w_05, R.drawable.piece_bk_05, R.drawable.piece_wk_05 };
	public static final int[] pieceImages_6 =      { R.drawable.piece_b_06, R.drawable.piece_w_06, R.drawable.piece_bk_06, R.drawable.piece_wk_06 };
	/**
	 * Jumped square IDs chosen so far in the user's current capture chain, indexed by hop number.
	 */
	public int[] m_jumpMoves = new int[10];

    public int[] GetPieces()
	{
		// Piece sets 1 to 5 select the alternative images; 0 or any other value falls back to the
		// first set.
		int[] Pieces =  pieceImages_1;
		if (m_pieceType == 1)
			Pieces = pieceImages_2;
		else if (m_pieceType == 2)
			Pieces = pieceImages_3;
		else if (m_pieceType == 3)
			Pieces = pieceImages_4;
		else if (m_pieceType == 4)
			Pieces = pieceImages_5;
		else if (m_pieceType == 5)
			Pieces = pieceImages_6;
		
		return Pieces;
	}

	public boolean          m_landscape = false;    
    public boolean          m_finishedAnimating = false;    

	public CheckersGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CheckersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * For controlling jump path arrows which direction
	 */
	public int GetArrowToDisplay(int first, int second)    
	{
		// Picks the arrow by the sign of the column and row steps; a step of zero counts as left
		// or up, so from (3,4) to (4,5) gives arrow_br and from (3,4) to (2,3) gives arrow_tl.
		short originX = getSquare(first).gridPosX;
		short originY = getSquare(first).gridPosY;
		short destX   = getSquare(second).gridPosX;
		short destY   = getSquare(second).gridPosY;
		 
	    if (destX - originX > 0)
	    {
	         if (destY - originY > 0)
	             return R.drawable.arrow_br;
	         return R.drawable.arrow_tr;
	    }
	    else
	    {
	         if (destY - originY > 0) 
	             return R.drawable.arrow_bl;
	         return R.drawable.arrow_tl;
	    }    
	}

	/**
	 * For calc the ID of landing square when jumping through ID jumpOver from ID origin, or -1 if off the board
	 */
	public int GetLandingSquareID(int origin, int jumpOver)
	{
		// The landing square is the jumped square plus the same step again: origin at column 2,
		// row 1 over column 3, row 2 lands on column 4, row 3.
		short originX = getSquare(origin).gridPosX;
		short originY = getSquare(origin).gridPosY;
		short overX   = getSquare(jumpOver).gridPosX;
	    short overY   = getSquare(jumpOver).gridPosY;
		 
		int landX = overX + (overX - originX);				
		int landY = overY + (overY - originY); /// doubling the distance to determine the landing square from the origin and the jumped over square
	    if (landX > 0 && landY > 0 && landX < 9 && landY < 9)   /// landing square must be on the board
	    	return gridDefinition[landY][landX].id;
	    return -1;
	}

	/**
	 * True if either side has no pieces left on the board.
	 */
	public boolean playerHasLostAllPieces()
	{
		// Black pieces count for the home side and white pieces for the opponent, across all 32
		// squares.
		int homeCount = 0;
		int oppCount = 0;
		for (int i=0; i < 32; i++)
		{
			switch (eng_getPieceOnBoard(i))
			{
				case EBlackPawn: case EBlackKing: homeCount++; break;
				case EWhitePawn: case EWhiteKing: oppCount++;  break;
				case EPieceNone: default: break;
			}	        
		}
		return (homeCount == 0 || oppCount == 0);

	}

	@Override
    public int gameSpecificFinishDrag(short destX, short destY)
    {
		return 0;    
	}
	
	/// For cleaning up all view resources, called when quitting a game. 
	@Override
	public void cleanUpGridBaseView()
	{
		// Animations, the base handler and bitmaps go first, then the worker is told to stop and
		// its field cleared before the interrupt, so no later call sees the stopping thread.
		clearAllDraggingAndAnimation();
		handlerCleanUp();    
		clearAllBitmaps();
		if (m_currentAIThread != null)
		{
			forceAIStop();
			Thread tempThread = m_currentAIThread;
			m_currentAIThread = null;
			tempThread.interrupt(); 
			m_aiThinking = false;
		}
		if (mActivityHandler != null)
		{
			// Pending messages are dropped before the handler reference is nulled, so none of them
			// is delivered after the game is left.
			mActivityHandler.removeMessages(MESSAGE_GRIDBASE_ANIMATION_FINISHED);
			mActivityHandler.removeMessages(1);    
			mActivityHandler.removeMessages(2);
			mActivityHandler.removeMessages(3);
			mActivityHandler.removeMessages(MESSAGE_CHECKERS_GAME_OVER);
			mActivityHandler.removeMessages(MESSAGE_CHECKERS_MATCH_OVER);
			mActivityHandler.removeMessages(MESSAGE_CHECKERS_PIECE_SFX);
			mActivityHandler.removeMessages(MESSAGE_CHECKERS_READY_FOR_ACTION);
			mActivityHandler.removeMessages(MESSAGE_CHECKERS_AI_MOVE_FOUND);
			mActivityHandler.removeMessages(MESSAGE_CHECKERS_SWISH_SFX);
			mActivityHandler.removeMessages(MESSAGE_CHECKERS_FINISH_GAME);
			mActivityHandler.removeMessages(MESSAGE_CHECKERS_MOVE_PLAYED);
			mActivityHandler.removeMessages(MESSAGE_CHECKERS_MOVE_VIEWED);
		}
		mActivityHandler = null;
		m_undoButton = null;
		m_endMoveButton = null;
	}
	
	@Override
    public void postRefreshGridPositionsSpecific(int controlWidth, int controlHeight)
    {
    }
    
	/**
	 * Save layout: one version byte, then big-endian four-byte ints for the two player types, AI
	 * strength, AI style, rules, the five multiplayer values and the move count, then the whole
	 * history buffer.
	 */
	public boolean RestoreSavedGame(InputStream savePoint)
	{		
		try
		{
			/// 1 byte for version number */
			byte[] bytes = new byte[4];
			byte[] version = new byte[1];
			// A read that returns fewer bytes leaves the rest of the array as it was; the return
			// values are not checked here.
			savePoint.read(version);
			if (version[0] > SAVE_VERSION_NUMBER_GAME)
			   return false; /// this is from a newer version, code doesnt support, so return failure
			/// player types and setup vars */
			savePoint.read(bytes);
			m_playerType[0] = byteArrayToInt(bytes);         
			savePoint.read(bytes);
			m_playerType[1] = byteArrayToInt(bytes);	        
			savePoint.read(bytes);
			m_AIStrength = byteArrayToInt(bytes);
			savePoint.read(bytes);
			m_AIStyle = byteArrayToInt(bytes);
			savePoint.read(bytes);
			m_rules = byteArrayToInt(bytes);
			/// multiplayer state, stored from version 3 on
			if (version[0] > 2)
			{
				savePoint.read(bytes);
				m_multiplayerOrder[0] = byteArrayToInt(bytes);
				savePoint.read(bytes);
				m_multiplayerOrder[1] = byteArrayToInt(bytes);
				savePoint.read(bytes);
				m_multiplayerReady[0] = byteArrayToInt(bytes);
				savePoint.read(bytes);
				m_multiplayerReady[1] = byteArrayToInt(bytes);	
				savePoint.read(bytes);
				mMultiplayerMatchOver = byteArrayToInt(bytes);	
			}
			/// number of moves in history
			savePoint.read(bytes);
			int numMoves = byteArrayToInt(bytes);
			// Restoring only proceeds when both player types are 0 or 1, the move count is between
			// 0 and 44000, and the history buffer can hold 11 bytes per move. For example, 100
			// moves need 1100 bytes of the 44000-byte buffer. Each player type is bounded on both
			// sides, so a save with any other type is refused.
			if (m_playerType[0] >= 0 && m_playerType[1] >= 0 && m_playerType[0] <= 1 && m_playerType[1] <= 1 && numMoves >= 0 && numMoves <= 44000 && numMoves * 11 <= mMoveHistory.length)
			{
				if (numMoves > 0)
				{
					// Reads into the whole 44000-byte buffer, matching SaveCurrentGame, which
					// writes the whole buffer.
					savePoint.read(mMoveHistory);
				}			        
				// The engine is reset to the start and every saved move is replayed, so the
				// position is rebuilt from history rather than stored.
				setUpNewGame();

			    for (int i=0; i < numMoves; i++)
			    {
					// Record i starts at byte i * 11: for move 2 the header is bytes 22 to 24 and
					// the jumped squares follow from byte 25.
					mMoveData[0] = mMoveHistory[i * 11 + 0];
			        mMoveData[1] = mMoveHistory[i * 11 + 1];
			        mMoveData[2] = mMoveHistory[i * 11 + 2];
			        
			        // At most 8 jumps fit after the 3 header bytes; a count of 8 writes index 26
			        // of the 35-entry move buffer, so a negative or larger count ends the restore
			        // with failure.
			        if (mMoveData[2] < 0 || mMoveData[2] > 11 - 3 || 5 + (mMoveData[2] - 1) * 3 >= mMoveData.length)
			        	return false;
			        
			        for (int w=0; w < mMoveData[2]; w++)
			        	mMoveData[5 + w * 3 + 0] = mMoveHistory[i * 11 + 3 + w];
			        
			        // A move the engine refuses stops the restore part way and returns false.
			        if (!eng_playUserMove(mMoveData))
			        	return false;
			    }
			    // No piece is left selected after a restore.
			    mPieceSelected = false;
			    return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
        return false;
	}
	
	/// for attempting to save the game.
	public boolean SaveCurrentGame(OutputStream saveGame)
	{
		try
		{
	        /// version number */
	        saveGame.write(CheckersGridView.SAVE_VERSION_NUMBER_GAME);	        
			/// player types and setup vars */
	        saveGame.write(intToByteArray(m_playerType[0]));	        
	        saveGame.write(intToByteArray(m_playerType[1]));	        
	        saveGame.write(intToByteArray(m_AIStrength));
	        saveGame.write(intToByteArray(m_AIStyle));
	        saveGame.write(intToByteArray(m_rules));	        
	        saveGame.write(intToByteArray(m_multiplayerOrder[0]));
	        saveGame.write(intToByteArray(m_multiplayerOrder[1]));
	        saveGame.write(intToByteArray(m_multiplayerReady[0]));
	        saveGame.write(intToByteArray(m_multiplayerReady[1]));
	        saveGame.write(intToByteArray(mMultiplayerMatchOver));	        
	        /// number of moves in history*/
	        int numMoves = eng_getCurrentMoveInHistory();
	        saveGame.write(intToByteArray(numMoves));	        
	        /// move history, 11 bytes per move   */
	        for (int i=0; i < numMoves; i++)
	        {
		        // Each move is packed into its 11-byte record: header bytes, then one byte per
		        // jumped square; the byte casts hold square IDs 0 to 31 and counts up to 8.
		        mMoveData = eng_getMoveFromHistory(i);
	    		mMoveHistory[i * 11 + 0] = (byte)mMoveData[0];
		        mMoveHistory[i * 11 + 1] = (byte)mMoveData[1];
		        mMoveHistory[i * 11 + 2] = (byte)mMoveData[2];
		        
		        for (int w=0; w < mMoveData[2]; w++)
		        	mMoveHistory[i * 11 + 3 + w] = (byte)mMoveData[5 + w * 3 + 0];
	        }
	        
	        // The full buffer is written whatever the move count, so RestoreSavedGame can read it
	        // back at a fixed size.
	        if (eng_getCurrentMoveInHistory() > 0)
				saveGame.write(mMoveHistory);
	        
		} catch (IOException e) {
			e.printStackTrace();
			// A save that failed part way is reported, so the caller does not keep it.
			return false;
		}
        return true;  
	}
	
	public boolean	IsGameSavableNow()
	{
		// Only the normal access mode 0 allows saving.
		if (this.viewAccessMode != 0)
			return false;

		return true; 
	}
	
	public boolean	IsGameInterruptibleNow()
	{
		if (this.viewAccessMode != 0)
			return false;
		
		// A locked board also blocks interruption, unlike the multiplayer check below.
		if (this.isBoardLocked())
			return false;
		
		return true; 
	}
	
	public boolean	IsGameInterruptibleNow_Multiplayer()
	{
		if (this.viewAccessMode != 0)
			return false;
		
		return true; 
	}

 	/// Plays the animated move in the engine once its animation has finished
	@Override
    public boolean gameSpecificMakeMove(boolean isLocalGame)
    {    	
		// Read before the move is played, so it is the mover's index, used as the owner of the
		// piece image in the part-jump branch.
		int player = eng_getCurrentPlayer();
		
		int pieceImages[] =  GetPieces();
		
		// A STANDARD animation ends the turn: the move is played in the engine, the activity is
		// told, and selection and hop state are reset.
		if (m_animateMoveType == ANIMATION_TYPE_STANDARD)
		{
			if (m_animateMoveInfo[0] != -1)  /// -1 marks a hint that must not be played
			{
				if (eng_playUserMove(m_animateMoveInfo))
		        {	    			    	
		        	if (!isMultiplayerViewOnlyMove)
		    			mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_CHECKERS_MOVE_PLAYED));
		        	else
		    			mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_CHECKERS_MOVE_VIEWED));
		    		isMultiplayerViewOnlyMove = false;
		    		mHighlightedID = -1;
		    		m_animateJumpsDone = 0;
		    		mTimeIntoMove = 0;
			    	m_hintSquare1 = -1; m_hintSquare2 = -1;  
			    	
			    	// A jump count above zero means a capture, which gets the piece sound.
			    	if (m_animateMoveInfo[2] > 0)
			    		mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_CHECKERS_PIECE_SFX));
		    		   
					/// See if this move end the game
		    		if (isGameOver() ) 
		    		{ 
		            	updateScoresAndStats();    
		            	// The game-over message is sent 200 ms later, after the board has been
		            	// redrawn below.
		            	mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(MESSAGE_CHECKERS_GAME_OVER), 200);                                                  
	                }
	 
		            refreshBoardState(false);

				    return true; 
		        }
		    }
		}
		else if (m_animateMoveType == ANIMATION_TYPE_PART_JUMP_UI)
		{
			mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_CHECKERS_PIECE_SFX));

			// m_animateJumpsDone was already raised in processSquareSelection, so index 5 + (done
			// - 1) * 3 is the square just jumped; after the first hop that is index 5.
			m_currentMidPointSquare = GetLandingSquareID(m_currentMidPointSquare, m_animateMoveInfo[5 + (m_animateJumpsDone - 1) * 3]);
			int animationType = eng_getPieceOnBoard(m_animateOriginal);
			
			refreshBoardState(false);            
			// The engine still shows the piece on its start square, so after the redraw the image
			// is cleared there and drawn at the midpoint instead.
			loadFloaterImage(m_animateOriginal, -1, (short)-1, Bitmap.Config.ARGB_8888); 
		    loadFloaterImage(m_currentMidPointSquare, pieceImages[animationType], (short)player, Bitmap.Config.ARGB_8888);
		}
		
		// False means no move was played in the engine.
		return false;
	}
	
	public int getGameOverState()
	{
		// In multiplayer a match-over value set from outside overrides the engine's result.
		if (isMultiplayerGame() && mMultiplayerMatchOver > 0)
			return mMultiplayerMatchOver;
		
		return eng_testGameState();
	}
	
	/**
	 * Redraws the board, pieces, highlights and the attached widgets from the current engine state.
	 */
	@Override
	public void refreshBoardState(boolean animationInProgress)
	{
		int i=0;
		clearGridSquareTempData();
	    // Board images 0 to 11 map to the board drawables; any other value loads no background.
	    if (m_boardType == 0)
        	loadBackgroundImage(R.drawable.board);
	    else if (m_boardType == 1)
        	loadBackgroundImage(R.drawable.alt_board);
	    else if (m_boardType == 2)
        	loadBackgroundImage(R.drawable.board_03);
	    else if (m_boardType == 3)
        	loadBackgroundImage(R.drawable.board_04);
	    else if (m_boardType == 4)
        	loadBackgroundImage(R.drawable.board_05);
	    else if (m_boardType == 5)
        	loadBackgroundImage(R.drawable.board_06);
	    else if (m_boardType == 6)
        	loadBackgroundImage(R.drawable.board_07);
	    else if (m_boardType == 7)
        	loadBackgroundImage(R.drawable.board_08);
	    else if (m_boardType == 8)
        	loadBackgroundImage(R.drawable.board_09);
	    else if (m_boardType == 9)
        	loadBackgroundImage(R.drawable.board_10);
	    else if (m_boardType == 10)
        	loadBackgroundImage(R.drawable.board_11);
	    else if (m_boardType == 11)
        	loadBackgroundImage(R.drawable.board_12);

	    // Kept for the move aids below and for processSquareSelection.
	    m_currentLegalMoveCount = eng_generateLegalMoves();
	    mLastMoveSquare1 = -1;  
	    mLastMoveSquare2 = -1;
	    int histNum = eng_getCurrentMoveInHistory() - 1;
		// Last-move highlights need at least one move in history and are hidden in demos.
		if (histNum >= 0 && !isDemo() && (m_showAids || m_inactiveBoard))
    	{
			int[] lastMove = eng_getMoveFromHistory(histNum);
    		mLastMoveSquare1 = lastMove[0];
    		mLastMoveSquare2 = lastMove[1];
    	}
	    	    
    	int[] pieces = GetPieces();	    
	    for (i=0; i < 32; i++)
	    {
	    	int currVal = eng_getPieceOnBoard(i);

	    	if (currVal != EPieceNone)
	    	{	    	
	    		// The piece type is passed as the floater type, so the square records what it
	    		// holds.
	    		loadFloaterImage(i, pieces[currVal] , (short)currVal, Bitmap.Config.ARGB_8888);
            	if (mHighlightedID == i)
    	    		loadBaseImage(i, R.drawable.highlight_sq_b, Bitmap.Config.ARGB_8888);
            }
	    	
            // A hint highlight takes priority over the last-move highlight, but not over the
            // selected piece.
            if ((i == m_hintSquare1 || i == m_hintSquare2) && mHighlightedID != i)
		    	loadBaseImage(i, R.drawable.highlight_hint, Bitmap.Config.ARGB_8888);
            else if (i == mLastMoveSquare1 || i == mLastMoveSquare2)
                loadBaseImage(i, R.drawable.highlight_last_move, Bitmap.Config.ARGB_8888);
 
	    	if (m_coords && !isDemo())
	    	{
	    		// Coordinate images are taken in reverse order: square 0 shows the 32nd image.
	    		loadOverlayImage(i, coords[31 - i], Bitmap.Config.ARGB_4444);
	    	}
    	}
    	
		/// Show the available moves of the highlighted piece
		if (m_showAids && !isDemo() && !isAIMove())
		{
			if (mHighlightedID != -1)
	        {
		        for (i = 0; i < m_currentLegalMoveCount; i++)
		        {
			    	mMoveData = eng_getMoveData(i);
					if (mMoveData[0] == mHighlightedID)     //legal moves from the highlighted square only
			    	{
				    	// Plain destinations are shown only while the midpoint is still the
				    	// selected square, that is, before any hop has been made.
				    	if (mMoveData[2] == 0 && mMoveData[0] == m_currentMidPointSquare)
						{
				    		loadFloaterImage(mMoveData[1], R.drawable.highlight_legal_move , (short)-1, Bitmap.Config.ARGB_8888);
						}
						else if (mMoveData[2] > m_animateJumpsDone)
						{
							// Only capture moves whose earlier hops match m_jumpMoves are offered;
							// index 2 + k * 3 + 3 is the same jumped-square slot as 5 + 3 * k.
							int k = 0;
							for (k=0; k < m_animateJumpsDone; k++)
					    	{
						    	if (mMoveData[2 + k * 3 + 3] != m_jumpMoves[k])  /// built up from what has been done in m_jumpMoves[]
						    		break;
					    	}
							if (k >= m_animateJumpsDone)
	                        {
		                        // The landing square for the next hop gets the move marker and the
		                        // piece to be jumped gets an arrow pointing away from the
		                        // midpoint.
		                        int landingSq = GetLandingSquareID(m_currentMidPointSquare, mMoveData[2 + m_animateJumpsDone * 3 + 3]);		                        
		                        loadFloaterImage(landingSq, R.drawable.highlight_legal_move , (short)-1, Bitmap.Config.ARGB_8888);
		                        loadExtraImage(mMoveData[2 + m_animateJumpsDone * 3 + 3], GetArrowToDisplay(m_currentMidPointSquare, mMoveData[2 + m_animateJumpsDone * 3 + 3]), Bitmap.Config.ARGB_8888);
	                        }
	                    }
				    }
				}
			}
		}
	    
		if (m_takenArray1 != null && m_takenArray2 != null)
		{
			// Entries 0 to 11 fill the first panel and 16 to 27 the second; a non-negative entry
			// is a piece type and is packed into the next free image slot.
			int[] takenArray = eng_getTakenPieces();
			for  (i=0; i < 12; i++)
			{
				if (m_takenArray1[i] != null) m_takenArray1[i].setImageDrawable(null);
				if (m_takenArray2[i] != null) m_takenArray2[i].setImageDrawable(null);
			}

			int displayNum = 0;    //at pos 0
			int startNum = 0;
		    for  (i=startNum; i < 12 + startNum; i++)
			{
		    	if (takenArray[i] >= 0 && m_takenArray1[displayNum] != null)
		    	{
			    	m_takenArray1[displayNum].setImageResource(pieces[takenArray[i]]);
			    	displayNum++;
		    	}
			}
			displayNum = 0; //at pos 0
			startNum = 16;
		    for  (i=startNum; i < 12 + startNum; i++)
			{
		    	if (takenArray[i] >= 0 && m_takenArray2[displayNum] != null)
		    	{
			    	m_takenArray2[displayNum].setImageResource(pieces[takenArray[i]]);
			    	displayNum++;
		    	}
			}
		}
		
		// shadow under the info panel of the player not on move
		if (m_info1 != null && m_info2 != null)
		{
			// The panel of the player to move has no background; the other panel gets the shadow
			// for the screen size and orientation.
			if (eng_getCurrentPlayer() == 0)
			{
				m_info1.setBackgroundDrawable(null);
				if (m_smallScreen)
					m_info2.setBackgroundResource(R.drawable.player_info_lores_shadow);
				else
					if (m_landscape)            
						m_info2.setBackgroundResource(R.drawable.player_info_landscape_shadow);
					else            
						m_info2.setBackgroundResource(R.drawable.player_info_shadow);
			}
			else
			{
				m_info2.setBackgroundDrawable(null);
				if (m_smallScreen)
					m_info1.setBackgroundResource(R.drawable.player_info_lores_shadow);
				else
					if (m_landscape)            
						m_info1.setBackgroundResource(R.drawable.player_info_landscape_shadow);
					else            
						m_info1.setBackgroundResource(R.drawable.player_info_shadow);
			}
			
			// Opening names are shown only under rules 0, with openings on and m_finishedAnimating
			// set.
			if (m_openings && m_rules == 0 && m_finishedAnimating)
			{
				m_opening1.setText(" ");
				m_opening1.setVisibility(View.VISIBLE);
			    byte[] openArray = eng_getOpening();
			    // A first byte of 0 means no opening; otherwise len bytes are decoded as UTF-8,
			    // and if decoding fails the text is hidden.
			    int len = eng_getCharacterCount();
			    
			    String openingAsString = null;
				if (openArray[0] != 0)  /// an empty opening starts with 0
				{
					try {
						openingAsString = new String(openArray, 0, len, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			    
				if (openingAsString != null)
			    	m_opening1.setText("Opening:\n" + openingAsString);
				else
					m_opening1.setVisibility(View.INVISIBLE);
			}
			else
				m_opening1.setVisibility(View.INVISIBLE);
		}
		
	    if (m_menuButton != null )
	    {
		    if (isGameOver())
		    {
		    	m_menuButton.setVisibility(View.INVISIBLE);
		    }
		    else
		    {
		    	m_menuButton.setVisibility(View.VISIBLE);
		    }	        
	    }
	    
	    if (m_endGameButton != null )
	    {
		    if (isGameOver())
		    {
		    	m_endGameButton.setVisibility(View.VISIBLE);
		    }
		    else
		    {
		    	m_endGameButton.setVisibility(View.INVISIBLE); 
		    }	        
	    }
	    
	    if (m_undoButton != null )
	    {    	
	    	// Undo is offered only in access mode 0, with moves in history, not hidden, and
	    	// outside multiplayer, where m_multiplayerOrder[0] is 2.
	    	boolean validUndoButton = viewAccessMode == 0 && eng_getCurrentMoveInHistory() > 0 && !m_hideUndo && m_multiplayerOrder[0] >= 2;
	    	m_undoButton.setVisibility(validUndoButton ? View.VISIBLE : View.INVISIBLE);
	    	m_undoButton.setEnabled(validUndoButton);
	    }

	    if (m_endMoveButton != null)
	    {
	    	// The button that ends a capture chain early is shown only under rules 1, with a piece
	    	// selected and at least one hop made.
	    	boolean validEndMoveButton = mHighlightedID != -1 && m_animateJumpsDone > 0 && m_rules == 1;
	    	m_endMoveButton.setVisibility(validEndMoveButton ? View.VISIBLE : View.INVISIBLE);
	    	m_endMoveButton.setEnabled(validEndMoveButton);
	    }
	    
	    /// D-pad selector
	    if (mHasFocus && !isGameOver())
	    	loadBaseImage(gridDefinition[m_selectorY][m_selectorX].id, R.drawable.highlight_dpad_light, Bitmap.Config.ARGB_8888);
	    	    
	    invalidate();
	}

	@Override
	public boolean gameSpecificGetNextAnimation()
	{			
		// Returning true starts another animation segment; false ends the sequence.
		switch (m_animateMoveType)
		{
			case ANIMATION_TYPE_PART_JUMP_AI:
			case ANIMATION_TYPE_PART_JUMP_HINT:
			{			
		        mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_CHECKERS_PIECE_SFX));
	
		        // One hop of an AI or hint capture has finished.
		        m_animateJumpsDone++;        
				if (m_animateJumpsDone < m_animateMoveInfo[2])
				{
					int previousMoveTo = m_animateMoveTo;
					// The next landing square follows from the square just reached and the next
					// jumped square in the move.
					m_animateMoveTo = GetLandingSquareID(m_animateMoveTo, m_animateMoveInfo[5 + m_animateJumpsDone * 3]);
	
					// Before the final hop the type switches, so that when this animation ends an
					// AI move is played as STANDARD and a hint stops at HINT; for a three-jump
					// move this happens after the second hop.
					if (m_animateJumpsDone + 1 == m_animateMoveInfo[2])
					{
						if (m_animateMoveType == ANIMATION_TYPE_PART_JUMP_AI)
							m_animateMoveType = ANIMATION_TYPE_STANDARD;
						else
							m_animateMoveType = ANIMATION_TYPE_HINT;
					}
					
					GridSquareBase nextSquare = getSquare(m_animateMoveTo);
					GridSquareBase midSquare = getSquare(previousMoveTo);
					GridSquareBase originSquare = getSquare(m_animateOriginal);
					// The floater still belongs to the start square, so both offsets are measured
					// from it: first to the square reached, then on to the next landing square.
					setupAnimation(midSquare.posX - originSquare.posX, 
		                           midSquare.posY - originSquare.posY,
		                           nextSquare.posX - midSquare.posX,
		                           nextSquare.posY - midSquare.posY, 0, 0, 30, 15);

					return true;		
				}
			}
			break;
		
			case ANIMATION_TYPE_HINT:
		    {
		        // After a hint's slide one alpha-only segment is added as a pause, and the move's
		        // start is set to -1 so it cannot be played.
		        if (!m_animateHintPauseDone)
		        {
		        	m_animateMoveInfo[0] = -1;   /// stops the hint move being played
		        	setupAnimation_Alpha(255, 255, 0, 20, 0, 20, false);
		        	m_animateHintPauseDone = true;
		        	return true;
		        }
		    }
		    break;
		}
		
        return false;        
	}

	public void updateScoresAndStats()
	{
		isGameOver();
	}
	
	/// For converting int to byte array
	public static final byte[] intToByteArray(int value) {
	    // Big-endian: 300 becomes {0, 0, 1, 44}.
	    return new byte[] {
	            (byte)(value >>> 24),
	            (byte)(value >>> 16),
	            (byte)(value >>> 8),
	            (byte)value};
	}
	 
	/// For converting byte array back to integer
	public static final int byteArrayToInt(byte [] b) {
	    // Only the first byte keeps its sign: {0, 0, 1, 44} gives 256 + 44 = 300, and {-1, -1, -1,
	    // -1} gives -1.
	    return (b[0] << 24)
	            + ((b[1] & 0xFF) << 16)
	            + ((b[2] & 0xFF) << 8)
	            + (b[3] & 0xFF);
	}
	
	@Override
	public boolean inputNotAllowInEndGame()
	{
		return false;
	}  
	
	public boolean isBoardInactive()
	{
		return m_inactiveBoard;
	}

	@Override
	public boolean selectPieceFromPointer(short startX, short startY) 
	{	
	    // Touching the board while the finished game waits for the user asks the activity to
	    // finish; the check below then rejects the touch.
	    if (isGameOver() && !isBoardLocked() && !m_inactiveBoard && !isDemo())
        {
			mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_CHECKERS_FINISH_GAME));
        }
	    
	    if (isGameOver() || isBoardLocked() || m_inactiveBoard) return false;

	    // A touch during a hint search abandons it, so its result is not posted.
	    if (isHintThinkingInProgress())
	    { abandonAISearch(); }

		GridSquareBase actionSquare = getSquareFromPointer(startX, startY);
		
		/// touch landed on an unplayable square, move the point onto a neighbouring square
		if (actionSquare != null && actionSquare.id <= -1)
		{
			// A touch on an unplayable cell is moved to the neighbour across the nearest edge: in
			// a 76-unit cell, a point at (60, 10) goes up, (60, 70) down and (70, 30) right.
			short w = actionSquare.sizeX;
			short h = actionSquare.sizeY;
			int x = startX - actionSquare.posX;
			int y = startY - actionSquare.posY;
			if (x > (w / 2))
			{
				if (y > x)
					startY += h;
				else if (h - y > x)
					startY -= h;
				else
					startX += w;
			}
			else
			{
				if (y < x)
					startY -= h;
				else if (h - y < x)
					startY += h;
				else
					startX -= w;
			}    
			
			actionSquare = getSquareFromPointer(startX, startY); 
		}
		
		// A touch that selects or moves nothing clears the selection and any hops made.
		if (processSquareSelection(actionSquare))
		{
			return true;
		}
		else
		{
			m_animateJumpsDone = 0; 
    		mHighlightedID = -1;
			refreshBoardState(false);
		}
		return false;
	}
	
	public boolean isHumanPieceMove()
	{
		if (!isGameOver() && !isAIMove())
			return true;
		return false;
	}
	
	public void playUserResignMove()
	{
	    // A resign is offered by the engine as a legal move whose start is KResign, so it is
	    // played like any other move.
	    if (isHumanPieceMove())
	    {
	        /// get legal moves from the engine
	        int numMoves = eng_generateLegalMoves();
	        for (int g=0; g < numMoves; g++)
	        {
	        	m_animateMoveInfo  = eng_getMoveData(g);
		    	if (m_animateMoveInfo[0] == KResign)
		    	{  
		    		if (eng_playUserMove(m_animateMoveInfo))
		    		{
		    			mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_CHECKERS_MOVE_PLAYED));
			    		
						/// See if this move end the game
		    			if (isGameOver() ) 
		    			{ 
		            		updateScoresAndStats();    
		            		mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(MESSAGE_CHECKERS_GAME_OVER), 200);                                                  
			        	    refreshBoardState(false);
		    				return;
	            		}
	        	    }
		    		return;
	            } 
	        }
	    }
	    return;
	}       
	
	public boolean reInitViewMidGame(ImageView[] takenArray1, ImageView[] takenArray2, LinearLayout info1, LinearLayout info2, boolean inv, boolean setupGreat, boolean removedShieldedScreen)
	{
		// When the shielded screen is gone the panels are dropped, so refreshBoardState skips the
		// taken-piece and info updates.
		if (removedShieldedScreen)
		{
			m_takenArray1 = null;
			m_takenArray2 = null;	
			m_info1 = null;
			m_info2 = null;
		}
		else
		{
			m_takenArray1 = takenArray1;
			m_takenArray2 = takenArray2;	
			m_info1 = info1;
			m_info2 = info2;
		}
		
		// Board orientation comes from inv here, and positions are recomputed only when setupGreat
		// is set.
		defineGrid(inv ? basicBoardIDs_Flip : basicBoardIDs,  basicBoardEstateX, basicBoardEstateY);
		if (setupGreat)
		{
			this.refreshGridPositions(mControlWidth, mControlHeight);
			refreshBoardState(false);
		}
		return true;
	}
	
	public boolean initView(Handler activityHandler, Button menuButton, ImageButton endGameButton, ImageButton undoButton, ImageView thinkingAnim, 
							ImageView[] takenArray1, ImageView[] takenArray2, TextView opening1, LinearLayout info1, LinearLayout info2, Button endMoveButton,
							boolean openingType, boolean coords, boolean hideUndo, boolean showAids, boolean quickMoves, boolean invert, boolean flipBoard, final boolean smallScreen, 
							boolean inactiveBoard, int boardType, int pieceType, int allowDraw, final boolean landscape)
	{
		// The base view gets the handler first; the engine library must be loaded before any eng_
		// call, including the one inside setUpNewMatch below.
		InitGridBaseView(activityHandler);
        System.loadLibrary("checkersfree-engine");        
        mMoveHistory = new byte[44000];
		m_boardLocked = true; 
		   
		m_takenArray1 = takenArray1;
		m_takenArray2 = takenArray2;
		
		m_menuButton = menuButton;
		m_endGameButton = endGameButton;
		m_undoButton = undoButton;
		m_endMoveButton = endMoveButton;
		
		m_info1 = info1;
		m_info2 = info2;
		m_landscape = landscape;
		
		m_showAids = showAids;
		m_quickMoves = quickMoves;
		m_thinkingAnim = thinkingAnim;
		m_inactiveBoard = inactiveBoard;
		m_boardType = boardType;
		m_pieceType = pieceType;
		m_openings = openingType;
		m_coords = coords;
		m_hideUndo = hideUndo;
		m_smallScreen = smallScreen;
		m_allowDraw = allowDraw; 
		m_opening1 = opening1;
				
		// flipBoard picks the turned ID table, so square 0 shows at the opposite corner.
		defineGrid(flipBoard ? basicBoardIDs_Flip : basicBoardIDs,  basicBoardEstateX, basicBoardEstateY);
	
		mViewInitialised = true;
		mKeepSelectionAfterPointerPress = true; 
		mTouchBooleanOnConsume = false;
		
		// Starts human against CPU at strength 30, style 0 and rules 0.
		setUpNewMatch(0, 30, 0, 0);						
		return true;
	}
			
	public boolean inGameOverPausedState()
	{
		// The same condition under which a board touch posts MESSAGE_CHECKERS_FINISH_GAME.
		if ( isGameOver() && !m_boardLocked && !m_inactiveBoard && !isDemo())
			return true;
		return false;
	}
	
	public boolean processSquareSelection(GridSquareBase actionSquare)
	{
		if (actionSquare == null || !isHumanPieceMove())
		{
			return false;
		}
		
		// The legal move list is rebuilt on each selection and read back by index through
		// eng_getMoveData.
		m_currentLegalMoveCount = eng_generateLegalMoves();
		int pickedJ = -1;
		if (mHighlightedID >= 0)
		{
			// During a chain, tapping the square the piece stands on changes nothing and counts as
			// handled.
			if (m_animateJumpsDone > 0 && actionSquare.id == m_currentMidPointSquare)
				return true;

			// Tapping the selected square again clears the selection, but only with fewer than
			// three hops made.
			if (mHighlightedID == actionSquare.id && m_animateJumpsDone < 3)
			{
	    		mHighlightedID = -1;
				refreshBoardState(false);
				return true;
			}	

			/// see if the selection continues the jumps made so far from the highlighted piece
			boolean playedJumpedMove = false;
			// Looks for a capture from the selected piece whose earlier hops match m_jumpMoves and
			// whose next jumped square was tapped; the first such move records one hop.
			for (int i = 0; i < m_currentLegalMoveCount && !playedJumpedMove; i++)
			{
				m_animateMoveInfo = eng_getMoveData(i);

				if (m_animateMoveInfo[0] == mHighlightedID && m_animateMoveInfo[2] > m_animateJumpsDone)
				{
					int j;
					for (j=0; j < m_animateJumpsDone; j++)
		        	{
				    	if (m_animateMoveInfo[5 + j * 3] != m_jumpMoves[j])  /// built up from what has been done in m_jumpMoves[]
				    		break;
		        	}
					if (j >= m_animateJumpsDone)
					{
						/// a touch on the empty landing square counts as a touch on the jumped piece
	            		GridSquareBase dasquare = actionSquare;
	            		// The landing square over J from the midpoint M is 2J - M, so an empty
	            		// tapped square that lands back on M from J is the landing square and is
	            		// replaced by J.
	            		if (actionSquare.floaterTypeID == -1 && GetLandingSquareID(actionSquare.id, m_animateMoveInfo[5 + m_animateJumpsDone * 3]) == m_currentMidPointSquare)
	            			dasquare = getSquare(m_animateMoveInfo[5 + m_animateJumpsDone * 3]);
						if (m_animateMoveInfo[5 + m_animateJumpsDone * 3] == dasquare.id)
						{
		    				// The hop is stored by the jumped square's ID, the same value the
		    				// engine uses at 5 + 3 * w.
		    				m_jumpMoves[m_animateJumpsDone] = dasquare.id;			   
					    	m_animateJumpsDone++;
				    		playedJumpedMove = true;
						}
					}
				}
			}

			// Counts the moves still matching all recorded hops; more than one means the chain can
			// go on in different ways.
			int highlightedIDIsJumper = 0;
			if (playedJumpedMove)   
	    	{
				/// count the moves that still match the jumps made so far
			    for (int i = 0; i < m_currentLegalMoveCount; i++)
	        	{
			    	m_animateMoveInfo = eng_getMoveData(i);
			    	if (m_animateMoveInfo[0] == mHighlightedID && m_animateMoveInfo[2] >= m_animateJumpsDone)
			    	{
			    		boolean captureJumpOk = true;
			    		for (int j=0; j < m_animateJumpsDone; j++)
	                    {
	                        if (m_animateMoveInfo[5 + j * 3] != m_jumpMoves[j])  /// built up from what has been done in m_jumpMoves[]
	                        {
	                        	captureJumpOk = false; 
	                			break; 
	                		}
	                    }
			    	    if (captureJumpOk)
			    	    	highlightedIDIsJumper++;
	        		}
		    	}
			}
	
		    for (int i = 0; i < m_currentLegalMoveCount; i++)
        	{
		    	m_animateMoveInfo = eng_getMoveData(i);
		    	if (m_animateMoveInfo[0] == mHighlightedID)
		    	{
		    		m_animateMoveType = ANIMATION_TYPE_STANDARD;

		    		/// plain move to the selected square
		    		if (m_animateMoveInfo[1] == actionSquare.id && m_animateMoveInfo[2] == 0)
		    		{
		    			// A plain move to the tapped square ends the turn, so it animates as
		    			// STANDARD and is played when done.
		    			setupMoveAnim(true, false, false, mHighlightedID, m_animateMoveInfo[1]);
		    			return true;
		    		}

		    		// After a recorded hop, the first move in the engine's list that still matches
		    		// gives the hop to animate.
		    		if (playedJumpedMove && m_animateMoveInfo[2] >= m_animateJumpsDone)
		    		{		    			
		    			boolean captureJumpOk = true;
		    			for (int j=0; j < m_animateJumpsDone; j++)
	                    {
	                        if (m_animateMoveInfo[5 + j * 3] != m_jumpMoves[j])  /// built up from what has been done in m_jumpMoves[]
	                        {
	                        	captureJumpOk = false;
	                			break;
	                		}
	                    }

		    			if (captureJumpOk)
		    			{
				    		// On the first hop the selected square becomes the origin of the piece
				    		// image.
				    		if (m_animateJumpsDone - 1 == 0)
	    					{
				    			m_animateOriginal = mHighlightedID;
	    					}
		            		// The animation runs from the current midpoint to the square beyond
		            		// the jumped piece just recorded.
		            		int jumpFrom = m_currentMidPointSquare;
		            		int jumpTo = GetLandingSquareID(jumpFrom, m_animateMoveInfo[5 + (m_animateJumpsDone - 1) * 3]);
			    
		            		/// the turn only ends when this was the last jump and no other move continues from here
		            		boolean isEndOfTurnMove = m_animateJumpsDone >= m_animateMoveInfo[2] && highlightedIDIsJumper <= 1;
		            		setupMoveAnim(isEndOfTurnMove, false, false, jumpFrom, jumpTo);
		            		return true;
		    			}
		    		}
				}
			}
		}

		int availX = 0;
		if (m_quickMoves)
		{
			/// auto-move when only one legal move starts or ends on the selected square
			for (int j = 0; j < m_currentLegalMoveCount; j++)
        	{
        		m_animateMoveInfo = eng_getMoveData(j);
        		
		    	if (m_animateMoveInfo[0] == actionSquare.id)
	            {
		    		availX++;
		    		pickedJ = j;
	            }        
        	}
			// Quick moves first look for a single move starting on the tapped square and, only if
			// none start there, one ending there; a piece with two legal moves is selected
			// instead.
			if (availX == 0)
			{
				for (int j = 0; j < m_currentLegalMoveCount; j++)
	        	{
	        		m_animateMoveInfo = eng_getMoveData(j);
	        		
			    	if (m_animateMoveInfo[1] == actionSquare.id)
		            {
			    		availX++;
			    		pickedJ = j;
		            }        
	        	}
			}
		}
			
		// Quick moves animate with the origin-is-centre flag, so a multi-jump runs as PART_JUMP_AI
		// and its hops chain like an AI move.
		if (availX == 1)
        {
			m_animateMoveInfo = eng_getMoveData(pickedJ);
			m_animateJumpsDone = 0;
			
			if (m_animateMoveInfo[2] == 0)
			{
	    		setupMoveAnim(true, true, false, m_animateMoveInfo[0], m_animateMoveInfo[1]);  
			}
			else
			{
				m_animateOriginal = m_animateMoveInfo[0];
				m_animateMoveTo = GetLandingSquareID(m_animateOriginal, m_animateMoveInfo[5]);              					
        		
			    // A single jump ends the turn at once; longer chains start with the first hop.
			    setupMoveAnim(m_animateMoveInfo[2] <= 1, true, false, m_animateMoveInfo[0], m_animateMoveTo);
        	}
			return true;
        }

		/// select the piece if it has a legal move
    	for (int j = 0; j < m_currentLegalMoveCount; j++)
    	{
			m_animateMoveInfo = eng_getMoveData(j);
			
	    	if (m_animateMoveInfo[0] == actionSquare.id)
		    {
	    		m_animateJumpsDone = 0;
	    		mHighlightedID = actionSquare.id;
            	m_animateOriginal = actionSquare.id;
				// A fresh selection starts a chain at the piece's own square.
				m_currentMidPointSquare = m_animateOriginal;
				refreshBoardState(false);
		    	return true;  /* Found the/a piece to play from so stop looking now */                
        	}
    	}
		
		return false;
	}
	
	
	public void setupMoveAnim(boolean isEndOfTurnMove, boolean originIsCentre, boolean hintOnTarget, int fromID, int toID)
    {       
		// End of turn gives STANDARD, or HINT for a hint; otherwise hints chain as PART_JUMP_HINT,
		// origin-is-centre moves as PART_JUMP_AI, and user hops as PART_JUMP_UI.
		m_animateMoveType = ANIMATION_TYPE_STANDARD;
		if (hintOnTarget)
		{
			m_animateMoveType = ANIMATION_TYPE_HINT;
		}
		if (!isEndOfTurnMove)
        { 
	    	if (hintOnTarget)
	    	{
	    		m_animateMoveType = ANIMATION_TYPE_PART_JUMP_HINT;
	    	}
	    	else if (originIsCentre)
	    	{
	    		m_animateMoveType = ANIMATION_TYPE_PART_JUMP_AI;
	    	}
	    	else
	    	{
	    		m_animateMoveType = ANIMATION_TYPE_PART_JUMP_UI;
	    	}
        }
		setupAnimation_Auto(fromID, toID, 0, 0, 30, 15);
		
		/// swish sound only for short moves
		int gap = fromID - toID;
		if (gap < 0) gap = -gap;
		// The gap is between square IDs: a move from 9 to 13 has gap 4 and plays the swish, one
		// from 9 to 18 has gap 9 and does not.
		if (gap <= 6)
			mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_CHECKERS_SWISH_SFX));
   }	
	
	public void updateBaseImagesOnly()
	{    		
		/// calculate how many legit moves there are
		m_currentLegalMoveCount = eng_generateLegalMoves();
		
		int i =0;
		// Clears the base layer of every cell, border included, so that moving the selector leaves
		// no old highlight while piece images stay.
		for  (i=0; i < gridDefinition.length; i++)
	    {
			for  (int j = 0; j < gridDefinition[i].length; j++)
		    {
				loadBaseImage(gridDefinition[i][j].id, -1, Bitmap.Config.ARGB_8888);
			}
		}
				
    	for  (i=0; i < 32; i++)
		{
    		if (eng_getPieceOnBoard(i) != EPieceNone)
    		{
    			if (mHighlightedID == i)
    				loadBaseImage(i, R.drawable.highlight_sq_b, Bitmap.Config.ARGB_8888);
    		}
    		
        	if ((i == m_hintSquare1 || i == m_hintSquare2) && mHighlightedID != i)
		    	loadBaseImage(i, R.drawable.highlight_hint, Bitmap.Config.ARGB_8888);
            else if (i == mLastMoveSquare1 || i == mLastMoveSquare2)
                loadBaseImage(i, R.drawable.highlight_last_move, Bitmap.Config.ARGB_8888); 		
		}
    	
    	// The D-pad selector is drawn only while the view has focus and the game is running.
    	if (mHasFocus && !isGameOver())
    		loadBaseImage(gridDefinition[m_selectorY][m_selectorX].id, R.drawable.highlight_dpad_light, Bitmap.Config.ARGB_8888);
    	
        invalidate();
	}

	@Override
	public void onSizeChangedSpecific(int oldw, int oldh) {
		// Demos and inactive boards take no focus, so they get no D-pad input.
		if ((isDemo() || m_inactiveBoard))
			setFocusable(false);
	}
	
    @Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
	    mHasFocus = gainFocus;
	    invalidate();
		// The board is redrawn on focus change only when it can take input, which shows or hides
		// the selector.
		if (gridDefinition != null && this.viewAccessMode == 0 && !isBoardLocked())
			refreshBoardState(false);
	}
    
	// This method is a LISTENER for the arrow keys (keyboard, trackball, d-pad)
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Every key is swallowed outside access mode 0, after a key-up, or while play is blocked.
		if (this.viewAccessMode != 0) return true;
		
		if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
		
	    if (isGameOver() || isBoardLocked() || m_inactiveBoard)
	    {	    	
	    	return true;
	    }
		
	    if (isHintThinkingInProgress())
		{ 
	    	abandonAISearch(); 
	    }

		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
		{
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
			{
				// The selector stays within columns and rows 1 to 8; at an edge the key falls
				// through to the base View handling.
				if (m_selectorX > 1)
				{
					m_selectorX--;
					updateBaseImagesOnly();
					return true;
				}
			}
			else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
			{
				if (m_selectorX < 8)
				{
					m_selectorX++;
					updateBaseImagesOnly();
					return true;
				}
			}
			else if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
			{
				if (m_selectorY > 1)
				{
					m_selectorY--;
					updateBaseImagesOnly();
					return true;
				}
			}
			else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
			{
				if (m_selectorY < 8)
				{
					m_selectorY++;
					updateBaseImagesOnly();
					return true;
				}
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
		{
			// The centre key acts like a touch on the cell under the selector.
			GridSquareBase actionSquare = gridDefinition[m_selectorY][m_selectorX];
			if (processSquareSelection(actionSquare)) return true;
		}
	
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean isGameOver()
	{
		// A match-over value set from outside ends a multiplayer game whatever the engine reports.
		if (isMultiplayerGame() && mMultiplayerMatchOver > 0)
			return true;
		
		if (eng_testGameState() != EGameContinues)
			return true;
		
		return false;
	}
	
	public boolean isMultiplayerGame()
	{
		// setUpNewMatch sets both orders to 2 for every non-multiplayer match, so a sum of 4 means
		// not multiplayer; orders 0 and 1 sum to 1.
		if (m_multiplayerOrder[0] + m_multiplayerOrder[1] == 4)
			return false;
		
		return true;
	}
	
	public boolean getLastMoveWasResign()
	{
		int numMoves = eng_getCurrentMoveInHistory();
		if (numMoves - 1 >= 0)
		{
			// Replaces m_animateMoveInfo with the last history move as a side effect.
			m_animateMoveInfo = eng_getMoveFromHistory(numMoves - 1);
			if (m_animateMoveInfo[0] == KResign)
				return true;
		}

		return false;
	}
	
	public int getWinner()
	{
		// Returns 0 or 1 for the winning player, 2 for a draw, cancel or expiry, and -1 while the
		// game continues or for a declined or expired invite.
		switch (getGameOverState())
		{
			case EGameHomeWin:
				case EGameHomeWinOnResign:
				case EGameHomeWin_Cancelled_Multiplayer:
					return 0;
			case EGameOppWin:
				case EGameOppWinOnResign:
				case EGameOppWin_Cancelled_Multiplayer:
					return 1;
			case EGameDraw:
				case EGame_Cancelled_Multiplayer: 
				case EGameExpired_Multiplayer:
					return 2;
		}
		
		return -1;
	}
	
	public int getMultiplayerPlayerReady(int playerIndex)
	{
		return m_multiplayerReady[playerIndex];
	}
	
	public boolean getMultiplayerBothPlayersReady()
	{
		return m_multiplayerReady[0] + m_multiplayerReady[1] == 2;
	}
	
	public int getMultiplayerTurn()
	{
		// A player not yet ready gets the turn first; once both are ready the turn follows the
		// engine's current player, so orders {0, 1} with player 1 to move give 1.
		if (m_multiplayerReady[0] == 0)
			return 0;
		if (m_multiplayerReady[1] == 0)
			return 1;
		return m_multiplayerOrder[eng_getCurrentPlayer()];
	}
		
	public int getMultiplayerTurnIndex(int playerIndex)
	{
		return m_multiplayerOrder[playerIndex];
	}
	
	public void setMultiplayerPlayerReady(int playerIndex)
	{
		m_multiplayerReady[playerIndex] = 1;
	}
	
	public void setMultiplayerMatchOverState(int value)
	{
		mMultiplayerMatchOver = value;
	}		
	
	public boolean loadMultiplayerMatchFromString(String match)
	{
		setUpNewGame();
		
		// Reads the format written by getMultiplayerMatchString; "0" or an empty string leaves
		// just the fresh game and returns true.
		if (match != null && match.length() > 1)
		{		
			m_animateMoveInfo = new int[7 + 28];
			int p = match.indexOf('!', 0);
			int pStart = 0;		
			while (p != -1)
			{
				// Each segment before a '!' needs at least the three header characters; anything
				// after the last '!' is ignored.
				if (p - pStart < 3)
					return false;
				// Each character is a value plus 35: ",5$0" reads as a move from 9 to 18 with one
				// jump over 13.
				m_animateMoveInfo[0] = match.charAt(pStart + 0) - 35;
				m_animateMoveInfo[1] = match.charAt(pStart + 1) - 35;
				m_animateMoveInfo[2] = match.charAt(pStart + 2) - 35;
				
				int jumpCount = m_animateMoveInfo[2];
				// The jump count must fit the characters in the segment and the move buffer, or
				// the load fails.
				if (jumpCount < 0 || jumpCount > p - pStart - 3 || 5 + (jumpCount - 1) * 3 >= m_animateMoveInfo.length)
					return false;
		        
		        for (int w=0; w < m_animateMoveInfo[2]; w++)
		        	m_animateMoveInfo[5 + w * 3 + 0] = match.charAt(pStart + 3 + w) - 35;
		
		        if (!eng_playUserMove(m_animateMoveInfo))
		        	return false;
		        
		        // The next segment starts after the '!' just read; a refused move fails the load
		        // with the engine holding the moves played so far.
		        pStart = p + 1;
		        p = match.indexOf('!', pStart);
			}
		}

        return true;
	}
	
	public boolean lastMoveWasAHint()
	{
		if (m_animateMoveType == ANIMATION_TYPE_HINT)
			return true;
		return false;	
	}
	
	public void resetAfterHint()
	{
		// Clears all hint and selection state and gives the view focus again.
		m_animateJumpsDone = 0;
		mHighlightedID = -1;
		mPieceSelected = false;
		refreshBoardState(false);
		resetDpadSelection();
	}
	
	public void resetDpadSelection()
	{
		if (!isDemo())
		{
			setFocusable(true);          /// allow this object to get focus and DPAD events
			requestFocus();
		}
	}
	
	public void lockBoard()
	{
		m_boardLocked = true;   
	}
	
	public void unlockBoard()
	{
		m_boardLocked = false;       
	}
	
	public boolean isBoardLocked()
	{
		return m_boardLocked;   
	}
	
	public boolean isSinglePlayerGame()
	{
		// Player types are 0 for human and 1 for CPU, so a sum of 1 means one of each and 0 means
		// two humans.
		if (m_playerType[0] + m_playerType[1] == 1)
		{
			return true;
		}

		return false;
	}
	
	public boolean isTwoPlayerGame()
	{
		if (m_playerType[0] + m_playerType[1] == 0)
		{
			return true;
		}

		return false;
	}
	
	public boolean isDemo()
	{
		// A demo has both sides played by the CPU.
		if (m_playerType[0] == PLAYER_CPU && m_playerType[1] == PLAYER_CPU)
		{
			return true;
		}

		return false;
	}

    public boolean isHumanPlayer(int player)
    {
    	if (m_playerType[player] != PLAYER_CPU)
    		return true;
    	
    	return false;
    }
	
	public boolean isAIMove()
	{
		// In a demo every move counts as an AI move.
		if (isDemo()) return true;
		
		int currentPlayer = eng_getCurrentPlayer();
		
		if (m_playerType[currentPlayer] == PLAYER_CPU)
		{
			return true;
		}

		return false;
	}
	
	public boolean isAIThinking()
	{
		return m_aiThinking;
	}
	
	public boolean isHintThinkingInProgress()
	{
		// True only while a search started as a hint is running on a human's turn.
		if (m_aiThinking && isHumanPieceMove() && m_animateMoveType == ANIMATION_TYPE_HINT)
			return true;
		
		return false;
	}
	
	public boolean isMatchOver()
	{
		return isGameOver();
	}
	
	public boolean userWonVsAI()
	{
		if (isSinglePlayerGame())
		{
			int gameOverState = eng_testGameState();
			// When the human is player 1, an opponent win is the human's win; the checks read the
			// engine state, not the multiplayer override.
			if (m_playerType[1] == PLAYER_HUMAN && (gameOverState == EGameOppWin || gameOverState == EGameOppWinOnResign))
				return true;
			if (m_playerType[0] == PLAYER_HUMAN && (gameOverState == EGameHomeWin || gameOverState == EGameHomeWinOnResign))
				return true;
		}
		
		return false;
	}

	public boolean userDrawVsAI()
	{
		if (isSinglePlayerGame())
		{
			int gameOverState = eng_testGameState();
			if (gameOverState == EGameDraw)
				return true;
		}
		
		return false;
	}
	
	public boolean userLostVsAI()
	{
		if (isSinglePlayerGame())
		{
			int gameOverState = eng_testGameState();
			if (m_playerType[0] == PLAYER_HUMAN && (gameOverState == EGameOppWin || gameOverState == EGameOppWinOnResign))
				return true;
			if (m_playerType[1] == PLAYER_HUMAN && (gameOverState == EGameHomeWin || gameOverState == EGameHomeWinOnResign))
				return true;
		}
		
		return false;
	}

 	public boolean findAIMove(boolean hint)
	{		
 		/// hint is requested by the user, otherwise this is an AI move
 		if (!isAIMove() && (isAIMove() || !hint))
			return false;

		mHighlightedID = -1;
		m_animateJumpsDone = 0;
	    m_hintSquare1 = -1;
	    m_hintSquare2 = -1;
		mPieceSelected = false;
		m_animateMoveType = ANIMATION_TYPE_STANDARD;
		int tStrength = m_AIStrength;
		int tStyle = m_AIStyle;
		// Hints search at strength 15 and style 0 whatever the AI settings, and mark the animation
		// type so playAIMove shows them as a hint.
		if (hint)
		{
			refreshBoardState(true);       
			m_animateHintPauseDone = false;
			m_animateMoveType = ANIMATION_TYPE_HINT;
			tStrength = 15;
			tStyle = 0;
		}
	
		/// no DPAD input while the AI is searching
		setFocusable(false);
		
		// The thinking animation is shown only for strengths of 10 or more.
		if (m_thinkingAnim != null && tStrength >= 10)
		{			
			m_thinkingAnim.setVisibility(VISIBLE);
			AnimationDrawable frameAnimation = (AnimationDrawable) m_thinkingAnim.getDrawable();
			if (frameAnimation != null)
			{			
				frameAnimation.stop();
				frameAnimation.start();
			}
		}	

	    	final int strength_final = tStrength;
	    	final int style_final = tStyle;
	    	// The stop flags are reset before the thread starts, so a stop or an abandon asked for
	    	// before it runs is kept.
	    	m_aiThinking = true;
	    	m_aiForceStop = false;
	    	m_abandonSearch = false;
	    	m_currentAIThread = new Thread() 
	    	{
	    		public void run() 
	    		{
	    			// The search runs in steps: Start once, then Continue until it returns true or
	    			// a stop flag is seen.
	    			eng_generateAIMove_Start(strength_final, style_final);
	    			
	    			while (!eng_generateAIMove_Continue())
				    {
	    				if (m_aiForceStop) break;
	    				if (m_aiForceStop) 		break;
	    				if (m_abandonSearch) 	break;
				    }

	    			// A forced stop still posts the result; only an abandoned search posts
	    			// nothing.
	    			m_aiThinking = false; 
	    			m_aiForceStop = false;
	    			
					// An abandoned search posts no result, so a cancelled hint is never shown. The
					// handler is read once, as cleanup may set it to null at any time.
					Handler activityHandler = mActivityHandler;
					if (activityHandler != null && !m_abandonSearch)
    					activityHandler.sendMessage(activityHandler.obtainMessage(MESSAGE_CHECKERS_AI_MOVE_FOUND));
	    			
	    			m_abandonSearch = false;
    		    }
				
	    	};
	    	m_currentAIThread.start();

		return true;
	   	         	    	
	}
 	
 	public void forceAIStop()
 	{
 		// The worker sees the flag between search steps and ends its loop.
 		m_aiForceStop = true;
 	}
 	
 	public void abandonAISearch()
 	{
 		// Also hides the thinking animation, as no result will come.
 		m_abandonSearch = true;
 		
		if (m_thinkingAnim != null)
		{
			AnimationDrawable frameAnimation = (AnimationDrawable)m_thinkingAnim.getDrawable();
			if (frameAnimation != null)
			{			
				frameAnimation.stop();
				m_thinkingAnim.setVisibility(INVISIBLE);
			}
		}
 	}
	
	/// plays the jumps made so far as the complete move
	public void acceptMoveSoFar()
	{
		// Builds a move from the selected piece to the midpoint with only the hops made so far and
		// hands it to the engine.
		mMoveData[0] = mHighlightedID;
		mMoveData[1] = m_currentMidPointSquare;
		mMoveData[2] = m_animateJumpsDone;
        
        for (int w=0; w < m_animateJumpsDone; w++)
        	mMoveData[5 + w * 3 + 0] = m_jumpMoves[w];

        eng_playUserMove(mMoveData);
       	mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_CHECKERS_MOVE_PLAYED));
        m_animateJumpsDone = 0;
        mHighlightedID = -1;
        refreshBoardState(false);
	}

	public void animateLastMoveInHistory()
	{
		// The engine is moved to the last history index, and that move is animated as view-only,
		// so playing it at the end posts MESSAGE_CHECKERS_MOVE_VIEWED.
		eng_jumpToGivenMove(eng_getTotalMovesInHistory() - 1);
		m_animateMoveInfo = eng_getMoveFromHistory(eng_getTotalMovesInHistory() - 1);
		playAIMove(true);
	}
		
	public boolean playAIMove(boolean getMidPlayMove)
	{
		isMultiplayerViewOnlyMove = false;
		
		if (!getMidPlayMove)
		{
			// Index -1 fetches the move found by the last AI search.
			m_animateMoveInfo = eng_getMoveData(-1);
		}
		else
		{
			m_animateMoveType = ANIMATION_TYPE_STANDARD;
			isMultiplayerViewOnlyMove = true;
		}
				
		m_hintSquare1 = -1;
		m_hintSquare2 = -1;
		// A hint keeps its start and end squares highlighted after its animation.
		if (m_animateMoveType == ANIMATION_TYPE_HINT)
		{
			m_hintSquare1 = m_animateMoveInfo[0];
			m_hintSquare2 = m_animateMoveInfo[1];
		}
			
		if (m_thinkingAnim != null)
		{
			AnimationDrawable frameAnimation = (AnimationDrawable)m_thinkingAnim.getDrawable();
			if (frameAnimation != null)
			{			
				frameAnimation.stop();
				m_thinkingAnim.setVisibility(INVISIBLE);
			}
		}
		
		if (!isDemo() && !m_inactiveBoard)
		{
			setFocusable(true);          /// allow this object to get focus and DPAD events
		}
		
		m_animateJumpsDone = 0;
		// Plain moves animate in one step; captures start with the first hop, and
		// gameSpecificGetNextAnimation chains the rest.
		if (m_animateMoveInfo[2] == 0)
		{
    		setupMoveAnim(true, true, m_animateMoveType == ANIMATION_TYPE_HINT, m_animateMoveInfo[0], m_animateMoveInfo[1]);
		}
		else
		{
			m_animateOriginal = m_animateMoveInfo[0];
			m_animateMoveTo = GetLandingSquareID(m_animateOriginal, m_animateMoveInfo[5]);              					
        		
		    setupMoveAnim(m_animateMoveInfo[2] <= 1, true, m_animateMoveType == ANIMATION_TYPE_HINT, m_animateMoveInfo[0], m_animateMoveTo);
		}
		
		return true;
	}

	@Override
	public void postAnimationRefreshBoardState(boolean animationInProgress)
	{
		// After a user hop the piece image has been moved by hand, and a full redraw would put it
		// back on its start square.
		if (m_animateMoveType != ANIMATION_TYPE_PART_JUMP_UI)
			refreshBoardState(animationInProgress);
	}

	public void repositionGameInReview(int moveNum)
	{
		// Moves the engine to the given history position and redraws; nothing is animated.
		eng_jumpToGivenMove(moveNum);
		refreshBoardState(false);
	}
		
	public void rewindSingleMove(boolean animButtonHit)
	{
		if (viewAccessMode != 0) return;
		
		if (eng_getCurrentMoveInHistory() > 0)
		{
			if (m_animateJumpsDone > 0) /// first undo only drops the jumps made so far
		    {
	    		m_animateJumpsDone = 0;
	    		mHighlightedID = -1;
		        refreshBoardState(false);
		        return;
			}

	    	if (animButtonHit)
	    	{
	    		m_animateJumpsDone = 0;
	    		mHighlightedID = -1;
	    	}

	    	// A running search is abandoned, so its result is not posted for a position that no
	    	// longer exists.
	    	if (m_aiThinking)
	    		abandonAISearch();

        	// Rewinds at least once, then again while the side to move is the AI: human against
        	// CPU with two moves made goes back to move 0, and a demo goes back to the start.
        	do
	        {
				eng_rewindSingleMove();
		        refreshBoardState(false);
	    		mHighlightedID = -1;
	    		m_animateJumpsDone = 0;
			    m_hintSquare1 = -1;
			    m_hintSquare2 = -1;
				mPieceSelected = false;
				// Set on each pass, so a search running or started meanwhile posts no move.
				m_abandonSearch = true;
				resetDpadSelection();
			} while (isAIMove() && eng_getCurrentMoveInHistory() > 0);	
	    }
	}

	public void setUpNewGame()
	{
		// The engine is seeded from elapsed time and takes the current rules and draw setting.
		eng_initNewGame((int) SystemClock.elapsedRealtime(), m_rules, m_allowDraw);
	 
	    m_hintSquare1 = -1;
	    m_hintSquare2 = -1;
		mHighlightedID = -1;
		m_animateJumpsDone = 0;
		mPieceSelected = false;
        mTimeIntoMove = 0;
        
        // The D-pad selector starts at column 4, row 4 of the inner board.
        m_selectorX = 4;
        m_selectorY = 4;        
	}
	
	public void setUpNewMatch(int opponent, int aiStrength, int aiStyle, int rules)
	{
		// -1 makes both sides CPU for a demo; 0 puts the human on player 0, 1 puts the human on
		// player 1, and any other value, 3 included, gives two humans.
		if (opponent != -1)
		if (opponent == 0)
		{
			m_playerType[0] = PLAYER_HUMAN;
			m_playerType[1] = PLAYER_CPU;
		}
		else
		if (opponent == 1)
		{
			m_playerType[1] = PLAYER_HUMAN;
			m_playerType[0] = PLAYER_CPU;
		}
		else
		{
			m_playerType[0] = PLAYER_HUMAN;
			m_playerType[1] = PLAYER_HUMAN;
		}
		else
		{
			m_playerType[0] = PLAYER_CPU;
			m_playerType[1] = PLAYER_CPU;
		}

		// Only opponent 3 sets up multiplayer, with orders 0 and 1 and neither player ready; all
		// other matches get orders 2 and both ready.
		if (opponent == 3)
		{
			m_multiplayerOrder[0] = 0;
			m_multiplayerOrder[1] = 1;
			m_multiplayerReady[0] = 0;
			m_multiplayerReady[1] = 0;
		}
		else
		{
	  		m_multiplayerOrder[0] = 2;
	  		m_multiplayerOrder[1] = 2;
			m_multiplayerReady[0] = 1;
			m_multiplayerReady[1] = 1;
		}
		mMultiplayerMatchOver = 0;
		      
		m_AIStrength = aiStrength;
		m_AIStyle = aiStyle;		 
		m_rules = rules;

		setUpNewGame();		
	}

	/// Move history encoded as characters offset by 35, each move ended by '!'
    public String getMultiplayerMatchString()
    {
    	String match = "";
    	int num = eng_getTotalMovesInHistory();
    	// An empty history is written as "0", which loadMultiplayerMatchFromString reads as no
    	// moves.
    	if (num == 0)
    		return "0";
		for (int j=0; j < num; j++)
		{
	        mMoveData = eng_getMoveFromHistory(j);
	        
	        // Each value is offset by 35: a move from 9 to 18 jumping 13 is written ",5$0!".
	        match = match + (char)(mMoveData[0] + 35);
	        match = match + (char)(mMoveData[1] + 35);
	        match = match + (char)(mMoveData[2] + 35);
	        
	        for (int w=0; w < mMoveData[2]; w++)
	        	match = match + (char)(mMoveData[5 + w * 3 + 0] + 35);
	        
        	match = match + "!";
		}

		return match;
    }

	public void setTextView(TextView view)
	{
	}

	/**
	 * Implemented by the checkersfree-engine library loaded in initView; calling any of these
	 * before the load throws UnsatisfiedLinkError.
	 */
	public native boolean eng_playUserMove(int[] moveData);
	/**
	 * Index -1 is used for the AI's found move; other indices follow the order from the last
	 * eng_generateLegalMoves call.
	 */
	public native int[] eng_getMoveData(int pos);
	
	public native boolean eng_isMoveLegal(int[] moveData);

	public native byte[] eng_getOpening();    /// text of the current opening
	public native int eng_getCharacterCount();
	
	public native boolean eng_initNewGame(int randSeed, int rules, int allowDraw);
	public native boolean eng_generateAIMove_Start(int difficultyLevel, int levelType);
	public native boolean eng_generateAIMove_Continue();
	
	public native void eng_playAIMove();
	
	public native int eng_testGameState();
	public native int eng_generateLegalMoves();
	
	public native int eng_getCurrentPlayer();
	public native int eng_getGameStage();

	/**
	 * Squares 0 to 31; the result is a piece type from EBlackPawn to EPieceNone.
	 */
	public native int eng_getPieceOnBoard(int pieceLocationOnBoard);
	public native int[] eng_getTakenPieces();

	public native int eng_getCurrentMoveInHistory();
	public native int eng_getTotalMovesInHistory();
	
	/**
	 * Returns a move array in the same layout as eng_getMoveData.
	 */
	public native int[] eng_getMoveFromHistory(int pos);
	
	public native void eng_jumpToGivenMove(int moveNum);   // for jumping back in time multiple moves
	
	public native void eng_rewindSingleMove();
}
