/*
 * The checkers engine behind CheckersGridView's native eng_* methods: rules, move
 * generation, history, game state, openings and the AI search.
 *
 * Squares are the board's ids 0..31 (row 1 holds ids 0-3, row 8 ids 28-31); the
 * standard square number is 32 - id.  Player 0 (Black) moves first, toward row 1;
 * player 1 (White) moves toward row 8.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>

#define BLACK_PAWN 0
#define WHITE_PAWN 1
#define BLACK_KING 2
#define WHITE_KING 3
#define NO_PIECE 4
#define RESIGN 33
#define MOVE_LEN 35
#define MAX_JUMPS 10
#define MAX_MOVES 128
#define MAX_HISTORY 4000
#define DRAW_PLIES 80
#define WIN_SCORE 100000

/* move data: [0] from, [1] to, [2] jumps n, [3] moving piece, [4] crowned,
   then per jump k: [5+3k] jumped square, [6+3k] landing square, [7+3k] captured piece */
typedef struct { signed char d[MOVE_LEN]; } Move;
typedef struct { signed char sq[32]; int side; } Pos;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
/* diagonal neighbours: 0 up-left, 1 up-right, 2 down-left, 3 down-right, -1 off the board */
static int g_nb[32][4];
static int g_nbReady = 0;

static Pos g_pos;
static Move g_hist[MAX_HISTORY];
static int g_total, g_cur;
static int g_taken[32], g_takenCount[2];
static int g_quiet, g_resigned;
static int g_rules, g_allowDraw;
static unsigned int g_rand = 1;
static Move g_legal[MAX_MOVES];
static int g_legalCount;
static char g_opening[64];

/* the AI search works on its own copy of the position */
static Pos g_aiPos;
static Move g_aiRoot[MAX_MOVES];
static int g_aiRootCount, g_aiDepth, g_aiMaxDepth;
static Move g_aiMove;

static void init_neighbours(void)
{
    int id, d;
    for (id = 0; id < 32; id++) {
        int r = id / 4 + 1;
        int c = (r % 2 == 1) ? 2 * (id % 4) + 2 : 2 * (id % 4) + 1;
        for (d = 0; d < 4; d++) {
            int rr = r + (d < 2 ? -1 : 1);
            int cc = c + (d % 2 == 0 ? -1 : 1);
            if (rr < 1 || rr > 8 || cc < 1 || cc > 8)
                g_nb[id][d] = -1;
            else
                g_nb[id][d] = (rr - 1) * 4 + ((rr % 2 == 1) ? (cc - 2) / 2 : (cc - 1) / 2);
        }
    }
    g_nbReady = 1;
}

static int owner(int piece) { return piece == BLACK_PAWN || piece == BLACK_KING ? 0 : 1; }
static int is_king(int piece) { return piece == BLACK_KING || piece == WHITE_KING; }

static int crowns_on(int piece, int sq)
{
    if (piece == BLACK_PAWN) return sq < 4;
    if (piece == WHITE_PAWN) return sq >= 28;
    return 0;
}

static int can_go(int piece, int dir)
{
    if (is_king(piece)) return 1;
    return piece == BLACK_PAWN ? dir < 2 : dir >= 2;
}

static void add_move(Move *out, int *n, const Move *m)
{
    if (*n < MAX_MOVES)
        out[(*n)++] = *m;
}

static void jump_chain(Pos *p, int piece, int at, Move *cur, int depth, Move *out, int *n, signed char *used)
{
    int dir, any = 0;
    for (dir = 0; dir < 4 && depth < MAX_JUMPS; dir++) {
        int over, land;
        if (!can_go(piece, dir)) continue;
        over = g_nb[at][dir];
        if (over < 0 || p->sq[over] == NO_PIECE || owner(p->sq[over]) == owner(piece) || used[over]) continue;
        land = g_nb[over][dir];
        if (land < 0 || p->sq[land] != NO_PIECE) continue;
        any = 1;
        cur->d[5 + 3 * depth] = over;
        cur->d[6 + 3 * depth] = land;
        cur->d[7 + 3 * depth] = p->sq[over];
        used[over] = 1;
        if (crowns_on(piece, land)) {
            /* a pawn crowned during a capture stops there */
            cur->d[1] = land; cur->d[2] = depth + 1; cur->d[4] = 1;
            add_move(out, n, cur);
        } else {
            jump_chain(p, piece, land, cur, depth + 1, out, n, used);
        }
        used[over] = 0;
    }
    if (!any && depth > 0) {
        cur->d[1] = at; cur->d[2] = depth; cur->d[4] = 0;
        add_move(out, n, cur);
    }
}

/* Every move of the side to move; captures first. Under rules 0 a capture must be taken. */
static int generate(Pos *p, Move *out, int rules)
{
    int n = 0, captures, from, dir;
    signed char used[32];
    Move m;
    memset(used, 0, sizeof(used));
    for (from = 0; from < 32; from++) {
        int piece = p->sq[from];
        if (piece == NO_PIECE || owner(piece) != p->side) continue;
        memset(&m, 0, sizeof(m));
        m.d[0] = from; m.d[3] = piece;
        p->sq[from] = NO_PIECE;
        jump_chain(p, piece, from, &m, 0, out, &n, used);
        p->sq[from] = piece;
    }
    captures = n;
    if (rules == 0 && captures > 0)
        return n;
    for (from = 0; from < 32; from++) {
        int piece = p->sq[from];
        if (piece == NO_PIECE || owner(piece) != p->side) continue;
        for (dir = 0; dir < 4; dir++) {
            int to = g_nb[from][dir];
            if (!can_go(piece, dir) || to < 0 || p->sq[to] != NO_PIECE) continue;
            memset(&m, 0, sizeof(m));
            m.d[0] = from; m.d[1] = to; m.d[3] = piece; m.d[4] = crowns_on(piece, to);
            add_move(out, &n, &m);
        }
    }
    return n;
}

static void apply(Pos *p, const Move *m)
{
    int piece = p->sq[m->d[0]], k;
    p->sq[m->d[0]] = NO_PIECE;
    for (k = 0; k < m->d[2]; k++)
        p->sq[m->d[5 + 3 * k]] = NO_PIECE;
    if (crowns_on(piece, m->d[1]))
        piece = piece == BLACK_PAWN ? BLACK_KING : WHITE_KING;
    p->sq[m->d[1]] = piece;
    p->side ^= 1;
}

/* Plays a move on the shown position, keeping the taken trays and the draw count */
static void apply_game(const Move *m)
{
    int k, mover = g_pos.side;
    if (m->d[0] == RESIGN) {
        g_resigned = mover;
        return;
    }
    for (k = 0; k < m->d[2]; k++)
        if (g_takenCount[mover] < 16)
            g_taken[16 * mover + g_takenCount[mover]++] = g_pos.sq[m->d[5 + 3 * k]];
    if (m->d[2] > 0 || !is_king(g_pos.sq[m->d[0]]))
        g_quiet = 0;
    else
        g_quiet++;
    apply(&g_pos, m);
}

static void setup_start(void)
{
    int i;
    for (i = 0; i < 32; i++)
        g_pos.sq[i] = i < 12 ? WHITE_PAWN : (i >= 20 ? BLACK_PAWN : NO_PIECE);
    g_pos.side = 0;
    for (i = 0; i < 32; i++)
        g_taken[i] = -1;
    g_takenCount[0] = g_takenCount[1] = 0;
    g_quiet = 0;
    g_resigned = -1;
}

static void replay(int n)
{
    int i;
    setup_start();
    for (i = 0; i < n; i++)
        apply_game(&g_hist[i]);
    g_cur = n;
}

static int game_state(void)
{
    Move moves[MAX_MOVES];
    if (g_resigned >= 0)
        return g_resigned == 1 ? 4 : 5;
    if (generate(&g_pos, moves, g_rules) == 0)
        return g_pos.side == 1 ? 1 : 2;
    if (g_allowDraw && g_quiet >= DRAW_PLIES)
        return 3;
    return 0;
}

static unsigned int next_rand(void)
{
    g_rand ^= g_rand << 13;
    g_rand ^= g_rand >> 17;
    g_rand ^= g_rand << 5;
    return g_rand;
}

static int evaluate(const Pos *p)
{
    int i, score = 0;
    for (i = 0; i < 32; i++) {
        int piece = p->sq[i], value;
        if (piece == NO_PIECE) continue;
        if (is_king(piece))
            value = 160;
        else
            value = 100 + 2 * (piece == BLACK_PAWN ? 7 - i / 4 : i / 4);
        score += owner(piece) == p->side ? value : -value;
    }
    return score;
}

static int negamax(const Pos *p, int depth, int alpha, int beta, int ply)
{
    Move moves[MAX_MOVES];
    int n, i;
    if (depth == 0)
        return evaluate(p);
    n = generate((Pos *) p, moves, g_rules);
    if (n == 0)
        return -WIN_SCORE + ply;
    for (i = 0; i < n; i++) {
        Pos q = *p;
        int score;
        apply(&q, &moves[i]);
        score = -negamax(&q, depth - 1, -beta, -alpha, ply + 1);
        if (score > alpha) {
            alpha = score;
            if (alpha >= beta) break;
        }
    }
    return alpha;
}

static jintArray to_java(JNIEnv *env, const Move *m)
{
    jint out[MOVE_LEN];
    int i;
    jintArray array = (*env)->NewIntArray(env, MOVE_LEN);
    for (i = 0; i < MOVE_LEN; i++)
        out[i] = m ? m->d[i] : (i < 2 ? -1 : 0);
    (*env)->SetIntArrayRegion(env, array, 0, MOVE_LEN, out);
    return array;
}

#define ENGINE(type, name) JNIEXPORT type JNICALL Java_uk_co_zalnovik_checkersfree_CheckersGridView_eng_1##name

ENGINE(jboolean, initNewGame)(JNIEnv *env, jobject self, jint randSeed, jint rules, jint allowDraw)
{
    pthread_mutex_lock(&g_lock);
    if (!g_nbReady)
        init_neighbours();
    g_rules = rules;
    g_allowDraw = allowDraw;
    g_rand = (unsigned int) randSeed ? (unsigned int) randSeed : 1;
    g_total = 0;
    g_legalCount = 0;
    replay(0);
    pthread_mutex_unlock(&g_lock);
    return JNI_TRUE;
}

ENGINE(jint, generateLegalMoves)(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&g_lock);
    g_legalCount = 0;
    if (game_state() == 0) {
        g_legalCount = generate(&g_pos, g_legal, g_rules);
        memset(&g_legal[g_legalCount], 0, sizeof(Move));
        g_legal[g_legalCount].d[0] = RESIGN;
        g_legal[g_legalCount].d[1] = RESIGN;
        g_legalCount++;
    }
    pthread_mutex_unlock(&g_lock);
    return g_legalCount;
}

ENGINE(jintArray, getMoveData)(JNIEnv *env, jobject self, jint pos)
{
    Move m;
    int found = 1;
    pthread_mutex_lock(&g_lock);
    if (pos == -1)
        m = g_aiMove;
    else if (pos >= 0 && pos < g_legalCount)
        m = g_legal[pos];
    else
        found = 0;
    pthread_mutex_unlock(&g_lock);
    return to_java(env, found ? &m : NULL);
}

/* Plays the move if it is legal (under rules 1 also a legal capture cut short) */
ENGINE(jboolean, playUserMove)(JNIEnv *env, jobject self, jintArray moveData)
{
    jint m[MOVE_LEN];
    Move moves[MAX_MOVES], played;
    int n, i, k, ok = 0;
    if ((*env)->GetArrayLength(env, moveData) < MOVE_LEN)
        return JNI_FALSE;
    (*env)->GetIntArrayRegion(env, moveData, 0, MOVE_LEN, m);
    if (m[2] < 0 || m[2] > MAX_JUMPS)
        return JNI_FALSE;
    pthread_mutex_lock(&g_lock);
    if (game_state() == 0 && g_total < MAX_HISTORY) {
        if (m[0] == RESIGN && m[1] == RESIGN && m[2] == 0) {
            memset(&played, 0, sizeof(played));
            played.d[0] = played.d[1] = RESIGN;
            played.d[3] = g_pos.side;
            ok = 1;
        }
        n = generate(&g_pos, moves, g_rules);
        for (i = 0; i < n && !ok; i++) {
            const Move *l = &moves[i];
            if (l->d[0] != m[0] || l->d[2] < m[2]) continue;
            for (k = 0; k < m[2] && l->d[5 + 3 * k] == m[5 + 3 * k]; k++);
            if (k < m[2]) continue;
            if (l->d[2] == m[2] && l->d[1] == m[1]) {
                played = *l;
                ok = 1;
            } else if (g_rules == 1 && m[2] > 0 && l->d[6 + 3 * (m[2] - 1)] == m[1]) {
                played = *l;
                played.d[1] = m[1];
                played.d[2] = m[2];
                played.d[4] = crowns_on(l->d[3], m[1]);
                memset(&played.d[5 + 3 * m[2]], 0, MOVE_LEN - 5 - 3 * m[2]);
                ok = 1;
            }
        }
        if (ok) {
            /* a move played from a reviewed position replaces the rest of the record */
            g_total = g_cur;
            g_hist[g_total++] = played;
            apply_game(&played);
            g_cur = g_total;
        }
    }
    pthread_mutex_unlock(&g_lock);
    return ok ? JNI_TRUE : JNI_FALSE;
}

ENGINE(jint, testGameState)(JNIEnv *env, jobject self)
{
    int state;
    pthread_mutex_lock(&g_lock);
    state = game_state();
    pthread_mutex_unlock(&g_lock);
    return state;
}

ENGINE(jint, getCurrentPlayer)(JNIEnv *env, jobject self)
{
    return g_pos.side;
}

ENGINE(jint, getPieceOnBoard)(JNIEnv *env, jobject self, jint id)
{
    return id >= 0 && id < 32 ? g_pos.sq[id] : NO_PIECE;
}

ENGINE(jintArray, getTakenPieces)(JNIEnv *env, jobject self)
{
    jint out[32];
    int i;
    jintArray array = (*env)->NewIntArray(env, 32);
    pthread_mutex_lock(&g_lock);
    for (i = 0; i < 32; i++)
        out[i] = g_taken[i];
    pthread_mutex_unlock(&g_lock);
    (*env)->SetIntArrayRegion(env, array, 0, 32, out);
    return array;
}

ENGINE(jint, getCurrentMoveInHistory)(JNIEnv *env, jobject self)
{
    return g_cur;
}

ENGINE(jint, getTotalMovesInHistory)(JNIEnv *env, jobject self)
{
    return g_total;
}

ENGINE(jintArray, getMoveFromHistory)(JNIEnv *env, jobject self, jint pos)
{
    Move m;
    int found = 0;
    pthread_mutex_lock(&g_lock);
    if (pos >= 0 && pos < g_total) {
        m = g_hist[pos];
        found = 1;
    }
    pthread_mutex_unlock(&g_lock);
    return to_java(env, found ? &m : NULL);
}

ENGINE(void, jumpToGivenMove)(JNIEnv *env, jobject self, jint moveNum)
{
    pthread_mutex_lock(&g_lock);
    replay(moveNum < 0 ? 0 : (moveNum > g_total ? g_total : moveNum));
    pthread_mutex_unlock(&g_lock);
}

ENGINE(void, rewindSingleMove)(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&g_lock);
    if (g_cur > 0) {
        g_total = g_cur - 1;
        replay(g_total);
    }
    pthread_mutex_unlock(&g_lock);
}

/* Openings in standard numbering, longest first */
static const struct { int moves; int sq[4]; const char *name; } OPENINGS[] = {
    { 2, { 11, 15, 22, 18 }, "Single Corner" },
    { 2, { 11, 15, 23, 18 }, "Cross" },
    { 2, { 11, 15, 24, 19 }, "Second Double Corner" },
    { 2, { 11, 15, 24, 20 }, "Ayrshire Lassie" },
    { 2, { 11, 15, 21, 17 }, "Switcher" },
    { 1, { 9, 13 }, "Edinburgh" },
    { 1, { 9, 14 }, "Double Corner" },
    { 1, { 10, 14 }, "Denny" },
    { 1, { 10, 15 }, "Kelso" },
    { 1, { 11, 15 }, "Old Faithful" },
    { 1, { 11, 16 }, "Bristol" },
    { 1, { 12, 16 }, "Dundee" },
};

ENGINE(jbyteArray, getOpening)(JNIEnv *env, jobject self)
{
    int i, k, len;
    jbyteArray array;
    pthread_mutex_lock(&g_lock);
    g_opening[0] = 0;
    for (i = 0; i < (int) (sizeof(OPENINGS) / sizeof(OPENINGS[0])) && !g_opening[0]; i++) {
        if (g_total < OPENINGS[i].moves) continue;
        for (k = 0; k < OPENINGS[i].moves; k++)
            if (g_hist[k].d[2] != 0 || g_hist[k].d[0] != 32 - OPENINGS[i].sq[2 * k] || g_hist[k].d[1] != 32 - OPENINGS[i].sq[2 * k + 1])
                break;
        if (k == OPENINGS[i].moves)
            strcpy(g_opening, OPENINGS[i].name);
    }
    len = strlen(g_opening);
    pthread_mutex_unlock(&g_lock);
    array = (*env)->NewByteArray(env, len + 1);
    (*env)->SetByteArrayRegion(env, array, 0, len + 1, (const jbyte *) g_opening);
    return array;
}

ENGINE(jint, getCharacterCount)(JNIEnv *env, jobject self)
{
    return strlen(g_opening);
}

/* Starts a search on a copy of the shown position; depth grows with difficulty */
ENGINE(jboolean, generateAIMove_1Start)(JNIEnv *env, jobject self, jint difficultyLevel, jint levelType)
{
    pthread_mutex_lock(&g_lock);
    g_aiPos = g_pos;
    g_aiRootCount = generate(&g_aiPos, g_aiRoot, g_rules);
    g_aiDepth = 0;
    g_aiMaxDepth = 1 + difficultyLevel / 4;
    if (g_aiRootCount > 0)
        g_aiMove = g_aiRoot[next_rand() % g_aiRootCount];
    pthread_mutex_unlock(&g_lock);
    return g_aiRootCount > 0 ? JNI_TRUE : JNI_FALSE;
}

/* One more depth of the search; true when it is done */
ENGINE(jboolean, generateAIMove_1Continue)(JNIEnv *env, jobject self)
{
    int i, best = -WIN_SCORE * 2, ties = 0, scores[MAX_MOVES];
    if (g_aiRootCount <= 1 || g_aiDepth >= g_aiMaxDepth)
        return JNI_TRUE;
    g_aiDepth++;
    for (i = 0; i < g_aiRootCount; i++) {
        Pos q = g_aiPos;
        apply(&q, &g_aiRoot[i]);
        scores[i] = -negamax(&q, g_aiDepth - 1, -WIN_SCORE * 2, -(best - 1), 1);
        if (scores[i] > best)
            best = scores[i];
    }
    for (i = 0; i < g_aiRootCount; i++)
        if (scores[i] == best)
            ties++;
    pthread_mutex_lock(&g_lock);
    ties = next_rand() % ties;
    for (i = 0; i < g_aiRootCount; i++)
        if (scores[i] == best && ties-- == 0)
            g_aiMove = g_aiRoot[i];
    pthread_mutex_unlock(&g_lock);
    return g_aiDepth >= g_aiMaxDepth ? JNI_TRUE : JNI_FALSE;
}
