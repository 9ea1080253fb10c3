/*
 * MNLogInKeyboardEngine: the Hangul composer behind com.QuanoTra.MNLogInKeyboard.MNAutomataEngine.
 *
 * The composer keeps the syllable being typed (initial, medial, final) and a stack of its earlier
 * states, so backspace takes it apart one key at a time. It reports through the Java callbacks:
 * onUpdateChar(ch) / onUpdateCharEx(c0, c1) show the composition, onCommitChar(0) commits it,
 * onCommitChar(ch) commits a plain character and onBackspace(ch) removes the last composing one.
 *
 * Key-code contract (what each Korean key of the layouts sends):
 *  - Two-set keyboards (types 1 two-set QWERTY, 3 new type, and the QWERTY layout shown in
 *    landscape): Hangul Compatibility Jamo, consonants U+3131..U+314E and vowels U+314F..U+3163.
 *    The shifted layout sends the double consonants and vowels (U+3132 ㄲ, U+3138 ㄸ, U+3143 ㅃ,
 *    U+3146 ㅆ, U+3149 ㅉ, U+3152 ㅒ, U+3156 ㅖ).
 *  - Three-set keyboards (types 2, 7 391 final, 8 new modified): Hangul Jamo, initials
 *    U+1100..U+1112, medials U+1161..U+1175, finals U+11A8..U+11C2. Pressing an initial twice
 *    doubles it where Hangul has the double (ᄀᄀ = ᄁ).
 *  - Cheonjiin (type 4): 0xE101 ㅣ, 0xE102 ㆍ, 0xE103 ㅡ (vowels are built from these strokes),
 *    0xE104 ㄱㅋㄲ, 0xE105 ㄴㄹ, 0xE106 ㄷㅌㄸ, 0xE107 ㅂㅍㅃ, 0xE108 ㅅㅎㅆ, 0xE109 ㅈㅊㅉ,
 *    0xE10A ㅇㅁ (pressing a consonant key again steps through its letters while multi-tap is on).
 *  - Naratgeul (type 5): 0xE201 ㄱ, 0xE202 ㄴ, 0xE203 ㄹ, 0xE204 ㅁ, 0xE205 ㅅ, 0xE206 ㅇ,
 *    0xE207 ㅏ/ㅓ, 0xE208 ㅗ/ㅜ (pressed again they switch), 0xE209 ㅣ, 0xE20A ㅡ, 0xE20B add a
 *    stroke (ㄱ→ㅋ, ㄴ→ㄷ→ㅌ, ㅁ→ㅂ→ㅍ, ㅅ→ㅈ→ㅊ, ㅇ→ㅎ, ㅏ→ㅑ, ㅓ→ㅕ, ㅗ→ㅛ, ㅜ→ㅠ),
 *    0xE20C double the consonant (ㄱ→ㄲ, ㄷ→ㄸ, ㅂ→ㅃ, ㅅ→ㅆ, ㅈ→ㅉ).
 *  - Sky (type 6): 0xE301 ㄱㅋㄲ, 0xE302 ㄴㄹ, 0xE303 ㄷㅌㄸ, 0xE304 ㅂㅍㅃ, 0xE305 ㅅㅎㅆ,
 *    0xE306 ㅈㅊㅉ, 0xE307 ㅇㅁ, 0xE308 ㅏㅑ, 0xE309 ㅓㅕ, 0xE30A ㅗㅛ, 0xE30B ㅜㅠ (pressed again
 *    a key steps to its next letter), 0xE30C ㅡ, 0xE30D ㅣ; ㅣ after a vowel makes ㅐ ㅔ ㅒ ㅖ.
 *  - Any other code (letters, digits, space 32, enter 10) is not Hangul: At commits the
 *    composition and returns 0 so the caller handles the key, except a space that only commits
 *    when commit-by-space is set. Delete is -5: At takes one key off the composition and returns
 *    1, or returns 0 when nothing is composing.
 */
#include <jni.h>
#include <string.h>

#define MAX_DEPTH 32

typedef struct {
    int cho;        /* initial index 0..18, -1 none */
    int jung;       /* medial index 0..20, -1 none */
    int jong;       /* final index 1..27, 0 none */
    char vs[8];     /* Cheonjiin strokes of this syllable's vowel */
    char ns[8];     /* Cheonjiin strokes waiting for the next syllable's vowel */
    int last;       /* the jamo (compatibility code) added last */
} State;

static const jchar CHO[19] = {0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139, 0x3141, 0x3142, 0x3143,
    0x3145, 0x3146, 0x3147, 0x3148, 0x3149, 0x314A, 0x314B, 0x314C, 0x314D, 0x314E};
static const jchar JONG[28] = {0, 0x3131, 0x3132, 0x3133, 0x3134, 0x3135, 0x3136, 0x3137, 0x3139, 0x313A,
    0x313B, 0x313C, 0x313D, 0x313E, 0x313F, 0x3140, 0x3141, 0x3142, 0x3144, 0x3145, 0x3146, 0x3147,
    0x3148, 0x314A, 0x314B, 0x314C, 0x314D, 0x314E};
/* compound finals: first, second, compound */
static const jchar FINALS[11][3] = {{0x3131, 0x3145, 0x3133}, {0x3134, 0x3148, 0x3135},
    {0x3134, 0x314E, 0x3136}, {0x3139, 0x3131, 0x313A}, {0x3139, 0x3141, 0x313B},
    {0x3139, 0x3142, 0x313C}, {0x3139, 0x3145, 0x313D}, {0x3139, 0x314C, 0x313E},
    {0x3139, 0x314D, 0x313F}, {0x3139, 0x314E, 0x3140}, {0x3142, 0x3145, 0x3144}};
/* compound vowels by medial index; the last six only on the 12-key keyboards */
static const int VOWELS[13][3] = {{8, 0, 9}, {8, 1, 10}, {8, 20, 11}, {13, 4, 14}, {13, 5, 15},
    {13, 20, 16}, {18, 20, 19}, {0, 20, 1}, {4, 20, 5}, {2, 20, 3}, {6, 20, 7}, {9, 20, 10}, {14, 20, 15}};
/* Cheonjiin strokes (I ㅣ, D ㆍ, E ㅡ) to medial index; -2 and -3 are one and two dots */
static const struct { const char *s; int v; } STROKES[] = {{"I", 20}, {"ID", 0}, {"IDD", 2}, {"IDI", 1},
    {"IDDI", 3}, {"D", -2}, {"DD", -3}, {"DI", 4}, {"DDI", 6}, {"DII", 5}, {"DDII", 7}, {"DE", 8},
    {"DDE", 12}, {"DEI", 11}, {"DEID", 9}, {"DEIDI", 10}, {"E", 18}, {"ED", 13}, {"EDD", 17},
    {"EI", 19}, {"EDI", 16}, {"EDDI", 14}, {"EDDII", 15}};
/* multi-tap cycles of the 12-key consonant keys (Cheonjiin 0xE104.., Sky 0xE301..) */
static const jchar CYCLES[7][3] = {{0x3131, 0x314B, 0x3132}, {0x3134, 0x3139, 0}, {0x3137, 0x314C, 0x3138},
    {0x3142, 0x314D, 0x3143}, {0x3145, 0x314E, 0x3146}, {0x3148, 0x314A, 0x3149}, {0x3147, 0x3141, 0}};
/* Naratgeul: stroke and double steps */
static const jchar STROKE_STEP[][2] = {{0x3131, 0x314B}, {0x3134, 0x3137}, {0x3137, 0x314C},
    {0x3141, 0x3142}, {0x3142, 0x314D}, {0x3145, 0x3148}, {0x3148, 0x314A}, {0x3147, 0x314E},
    {0x314F, 0x3151}, {0x3153, 0x3155}, {0x3157, 0x315B}, {0x315C, 0x3160}};
static const jchar DOUBLE_STEP[][2] = {{0x3131, 0x3132}, {0x3137, 0x3138}, {0x3142, 0x3143},
    {0x3145, 0x3146}, {0x3148, 0x3149}};
/* physical keyboard A..Z in the standard two-set arrangement, and with shift */
static const jchar HW[26] = {0x3141, 0x3160, 0x314A, 0x3147, 0x3137, 0x3139, 0x314E, 0x3157, 0x3151,
    0x3153, 0x314F, 0x3163, 0x3161, 0x315C, 0x3150, 0x3154, 0x3142, 0x3131, 0x3134, 0x3145, 0x3155,
    0x314D, 0x3148, 0x314C, 0x315B, 0x314B};
static const jchar HW_SHIFT[26] = {0, 0, 0, 0, 0x3138, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x3152, 0x3156, 0x3143,
    0x3132, 0, 0x3146, 0, 0, 0x3149, 0, 0, 0};

static State stack[MAX_DEPTH];
static int depth = 0;
static int lastKey = 0;
static int automataType = 1;
static int passMode = 0;
static int multiTap = 1;
static int commitBySpace = 0;
static int qwertyOnLandscape = 0;
static int rooted = 0;
static int hwShift = 0;
static unsigned char hwConsumed[512];

static JNIEnv *env;
static jobject engine;

static void callback1(const char *name, jchar c) {
    if ((*env)->ExceptionCheck(env)) return;
    jclass cls = (*env)->GetObjectClass(env, engine);
    jmethodID m = (*env)->GetMethodID(env, cls, name, "(C)V");
    if (m) (*env)->CallVoidMethod(env, engine, m, c);
}

static void callback2(const char *name, jchar c0, jchar c1) {
    if ((*env)->ExceptionCheck(env)) return;
    jclass cls = (*env)->GetObjectClass(env, engine);
    jmethodID m = (*env)->GetMethodID(env, cls, name, "(CC)V");
    if (m) (*env)->CallVoidMethod(env, engine, m, c0, c1);
}

static int indexOf(const jchar *table, int n, jchar c) {
    for (int i = 0; i < n; i++) if (table[i] == c) return i;
    return -1;
}

static int isVowel(jchar c) { return c >= 0x314F && c <= 0x3163; }

static State empty(void) {
    State s;
    memset(&s, 0, sizeof s);
    s.cho = -1;
    s.jung = -1;
    return s;
}

static int composing(void) { return depth > 0; }

static State current(void) { return depth > 0 ? stack[depth - 1] : empty(); }

static void push(State s) {
    if (depth == MAX_DEPTH) {
        memmove(stack, stack + 1, sizeof(State) * (MAX_DEPTH - 1));
        depth--;
    }
    stack[depth++] = s;
}

static int dots(const char *strokes) {
    for (unsigned i = 0; i < sizeof STROKES / sizeof STROKES[0]; i++)
        if (strcmp(STROKES[i].s, strokes) == 0) return STROKES[i].v;
    return -1;
}

static jchar dotChar(const char *strokes) {
    int v = strokes[0] ? dots(strokes) : 0;
    return v == -2 ? 0x318D : v == -3 ? 0x11A2 : 0;
}

/* The characters a state shows: the syllable or single jamo, then a pending dot if any. */
static void display(State s, jchar *c0, jchar *c1) {
    jchar dot = dotChar(s.ns[0] ? s.ns : s.vs);
    if (s.cho >= 0 && s.jung >= 0) *c0 = (jchar) (0xAC00 + (s.cho * 21 + s.jung) * 28 + s.jong);
    else if (s.cho >= 0) *c0 = CHO[s.cho];
    else if (s.jung >= 0) *c0 = (jchar) (0x314F + s.jung);
    else *c0 = 0;
    *c1 = 0;
    if (dot) {
        if (*c0) *c1 = dot;
        else *c0 = dot;
    }
}

static void show(State s) {
    jchar c0, c1;
    display(s, &c0, &c1);
    if (c1) callback2("onUpdateCharEx", c0, c1);
    else callback1("onUpdateChar", c0);
}

/* Commits what is composing; the Java side then resets the composer. */
static void commit(void) {
    if (composing()) callback1("onCommitChar", 0);
    depth = 0;
}

static void startWith(State s) {
    push(s);
    show(s);
}

static int combineVowel(int a, int b, int extended) {
    for (int i = 0; i < (extended ? 13 : 7); i++)
        if (VOWELS[i][0] == a && VOWELS[i][1] == b) return VOWELS[i][2];
    return -1;
}

static jchar combineFinal(jchar a, jchar b) {
    for (int i = 0; i < 11; i++)
        if (FINALS[i][0] == a && FINALS[i][1] == b) return FINALS[i][2];
    return 0;
}

static int addConsonant(jchar c) {
    State s = current();
    int cho = indexOf(CHO, 19, c);
    State n = empty();
    n.cho = cho;
    n.last = c;
    if (s.jung >= 0 && s.cho >= 0 && !s.ns[0] && dotChar(s.vs) == 0) {
        if (s.jong == 0) {
            int jong = indexOf(JONG, 28, c);
            if (jong > 0) {
                s.jong = jong;
                s.last = c;
                startWith(s);
                return 1;
            }
        } else {
            jchar compound = combineFinal(JONG[s.jong], c);
            if (compound) {
                s.jong = indexOf(JONG, 28, compound);
                s.last = c;
                startWith(s);
                return 1;
            }
        }
    }
    commit();
    if (cho < 0) {
        callback1("onCommitChar", c);
        return 1;
    }
    startWith(n);
    return 1;
}

/* A vowel after a final consonant takes the final (or its second part) into the next syllable. */
static void moveFinal(State s, State next) {
    jchar fin = JONG[s.jong];
    State old = s;
    old.jong = 0;
    for (int i = 0; i < 11; i++)
        if (FINALS[i][2] == fin) {
            old.jong = indexOf(JONG, 28, FINALS[i][0]);
            fin = FINALS[i][1];
        }
    old.ns[0] = 0;
    show(old);
    commit();
    State first = empty();
    first.cho = indexOf(CHO, 19, fin);
    first.last = fin;
    push(first);
    next.cho = first.cho;
    startWith(next);
}

static int addVowel(int v, int extended) {
    State s = current();
    State n = empty();
    n.jung = v;
    n.last = 0x314F + v;
    if (!composing() || (s.jung < 0 && s.cho >= 0)) {
        s = composing() ? s : empty();
        s.jung = v;
        s.last = n.last;
        startWith(s);
    } else if (s.jong == 0) {
        int compound = combineVowel(s.jung, v, extended);
        if (compound >= 0) {
            s.jung = compound;
            s.last = n.last;
            startWith(s);
        } else {
            commit();
            startWith(n);
        }
    } else {
        moveFinal(s, n);
    }
    return 1;
}

static int addJamo(jchar c, int extended) {
    return isVowel(c) ? addVowel(c - 0x314F, extended) : addConsonant(c);
}

/* Replaces the jamo added last (a multi-tap step, an added stroke, a double). */
static int replaceLast(jchar c, int extended) {
    if (depth > 0) depth--;
    return addJamo(c, extended);
}

static jchar step(const jchar table[][2], int n, jchar c) {
    for (int i = 0; i < n; i++) if (table[i][0] == c) return table[i][1];
    return 0;
}

static int threeSet(int key) {
    State s = current();
    if (key >= 0x1100 && key <= 0x1112) {
        int cho = key - 0x1100;
        static const int doubles[5][2] = {{0, 1}, {3, 4}, {7, 8}, {9, 10}, {12, 13}};
        if (composing() && s.jung < 0 && lastKey == key)
            for (int i = 0; i < 5; i++)
                if (doubles[i][0] == s.cho) return replaceLast(CHO[doubles[i][1]], 0);
        commit();
        State n = empty();
        n.cho = cho;
        n.last = CHO[cho];
        startWith(n);
        return 1;
    }
    if (key >= 0x1161 && key <= 0x1175) {
        if (s.jong == 0) return addVowel(key - 0x1161, 0);
        /* three-set: a final stays where it was typed */
        commit();
        State n = empty();
        n.jung = key - 0x1161;
        n.last = 0x314F + n.jung;
        startWith(n);
        return 1;
    }
    int jong = key - 0x11A7;
    if (s.cho >= 0 && s.jung >= 0) {
        jchar c = JONG[jong];
        if (s.jong == 0 || (c = combineFinal(JONG[s.jong], JONG[jong])) != 0) {
            s.jong = indexOf(JONG, 28, c);
            s.last = JONG[jong];
            startWith(s);
            return 1;
        }
    }
    commit();
    callback1("onCommitChar", JONG[jong]);
    return 1;
}

/* A 12-key consonant key: pressed again it steps to the next letter while multi-tap is on. */
static int cycleConsonant(int key, const jchar *cycle) {
    State s = current();
    if (multiTap && lastKey == key && composing())
        for (int i = 0; i < 3 && cycle[i]; i++)
            if (cycle[i] == s.last) return replaceLast(cycle[(i + 1 < 3 && cycle[i + 1]) ? i + 1 : 0], 1);
    return addConsonant(cycle[0]);
}

static int cheonjiin(int key) {
    if (key >= 0xE104) return cycleConsonant(key, CYCLES[key - 0xE104]);
    char k = key == 0xE101 ? 'I' : key == 0xE102 ? 'D' : 'E';
    State s = current();
    char strokes[8];
    int pending = s.jong != 0 || s.ns[0];
    strcpy(strokes, pending ? s.ns : s.vs);
    size_t len = strlen(strokes);
    if (len < sizeof strokes - 1) {
        strokes[len] = k;
        strokes[len + 1] = 0;
    }
    int v = dots(strokes);
    if (v == -1) {
        commit();
        State n = empty();
        n.vs[0] = k;
        n.jung = dots(n.vs) >= 0 ? dots(n.vs) : -1;
        startWith(n);
        return 1;
    }
    if (pending) {
        State n = empty();
        strcpy(n.vs, strokes);
        n.jung = v >= 0 ? v : -1;
        if (v >= 0 && s.jong) {
            s.ns[0] = 0;
            moveFinal(s, n);
        } else if (v >= 0) {
            commit();
            startWith(n);
        } else {
            strcpy(s.ns, strokes);
            startWith(s);
        }
        return 1;
    }
    strcpy(s.vs, strokes);
    s.jung = v >= 0 ? v : -1;
    startWith(s);
    return 1;
}

static int naratgeul(int key) {
    static const jchar consonants[6] = {0x3131, 0x3134, 0x3139, 0x3141, 0x3145, 0x3147};
    State s = current();
    if (key <= 0xE206) return addConsonant(consonants[key - 0xE201]);
    if (key == 0xE207 || key == 0xE208) {
        jchar a = key == 0xE207 ? 0x314F : 0x3157, b = key == 0xE207 ? 0x3153 : 0x315C;
        if (lastKey == key && composing() && (s.last == a || s.last == b)) return replaceLast(s.last == a ? b : a, 1);
        return addVowel(a - 0x314F, 1);
    }
    if (key == 0xE209) return addVowel(20, 1);
    if (key == 0xE20A) return addVowel(18, 1);
    if (!composing()) return 1;
    jchar next = key == 0xE20B ? step(STROKE_STEP, 12, s.last) : step(DOUBLE_STEP, 5, s.last);
    if (!next && key == 0xE20B) {
        /* the last stroke of a cycle goes back to its plain letter: ㅌ→ㄴ, ㅍ→ㅁ, ㅊ→ㅅ, ㅋ→ㄱ, ㅎ→ㅇ */
        static const jchar back[][2] = {{0x314C, 0x3134}, {0x314D, 0x3141}, {0x314A, 0x3145},
            {0x314B, 0x3131}, {0x314E, 0x3147}, {0x3151, 0x314F}, {0x3155, 0x3153}, {0x315B, 0x3157}, {0x3160, 0x315C}};
        next = step(back, 9, s.last);
    }
    return next ? replaceLast(next, 1) : 1;
}

static int sky(int key) {
    if (key <= 0xE307) return cycleConsonant(key, CYCLES[key - 0xE301]);
    State s = current();
    if (key <= 0xE30B) {
        static const jchar pairs[4][2] = {{0x314F, 0x3151}, {0x3153, 0x3155}, {0x3157, 0x315B}, {0x315C, 0x3160}};
        const jchar *p = pairs[key - 0xE308];
        if (lastKey == key && composing() && (s.last == p[0] || s.last == p[1]))
            return replaceLast(s.last == p[0] ? p[1] : p[0], 1);
        return addVowel(p[0] - 0x314F, 1);
    }
    return addVowel(key == 0xE30C ? 18 : 20, 1);
}

static int backspace(void) {
    if (depth > 1) {
        depth--;
        show(current());
        return 1;
    }
    if (depth == 1) {
        jchar c0, c1;
        display(current(), &c0, &c1);
        depth = 0;
        callback1("onBackspace", c0);
        return 1;
    }
    return 0;
}

static int isHangulKey(int key) {
    return (key >= 0x3131 && key <= 0x3163) || (key >= 0x1100 && key <= 0x1112) || (key >= 0x1161 && key <= 0x1175)
        || (key >= 0x11A8 && key <= 0x11C2) || (key >= 0xE101 && key <= 0xE10A) || (key >= 0xE201 && key <= 0xE20C)
        || (key >= 0xE301 && key <= 0xE30D);
}

static int press(int key) {
    int handled;
    if (key == -5) {
        handled = backspace();
    } else if (!isHangulKey(key)) {
        handled = key == 32 && commitBySpace && composing();
        commit();
    } else if (passMode) {
        commit();
        callback1("onCommitChar", (jchar) key);
        handled = 1;
    } else if (key >= 0x3131 && key <= 0x3163) {
        handled = addJamo((jchar) key, 0);
    } else if (key < 0x11C3) {
        handled = threeSet(key);
    } else if (key < 0xE200) {
        handled = cheonjiin(key);
    } else if (key < 0xE300) {
        handled = naratgeul(key);
    } else {
        handled = sky(key);
    }
    lastKey = isHangulKey(key) ? key : 0;
    return handled;
}

#define ENGINE(name) Java_com_QuanoTra_MNLogInKeyboard_MNAutomataEngine_##name
#define ENTER(e, o) (env = (e), engine = (o))

JNIEXPORT void JNICALL ENGINE(init)(JNIEnv *e, jobject o, jobject context, jint isRooted) {
    ENTER(e, o);
    rooted = isRooted;
    depth = 0;
    lastKey = 0;
}

/* The device check made at init: false on a rooted device. */
JNIEXPORT jboolean JNICALL ENGINE(cfm)(JNIEnv *e, jobject o) {
    return rooted != 1;
}

JNIEXPORT void JNICALL ENGINE(resetComposer)(JNIEnv *e, jclass c) {
    depth = 0;
    lastKey = 0;
}

JNIEXPORT void JNICALL ENGINE(setAutomataType)(JNIEnv *e, jobject o, jint type) {
    automataType = type;
}

JNIEXPORT jint JNICALL ENGINE(At)(JNIEnv *e, jobject o, jint key, jboolean released) {
    ENTER(e, o);
    if (released) return isHangulKey(key) || (key == -5 && composing());
    return press(key);
}

JNIEXPORT jboolean JNICALL ENGINE(isComposing)(JNIEnv *e, jobject o) {
    return composing();
}

/* Called by the short-commit timer: what has been composed so far is committed. */
JNIEXPORT void JNICALL ENGINE(commitOnNext)(JNIEnv *e, jobject o) {
    ENTER(e, o);
    commit();
    lastKey = 0;
}

/* 1 when the count characters from offset are all complete Hangul syllables. */
JNIEXPORT jint JNICALL ENGINE(ver2)(JNIEnv *e, jobject o, jobject text, jint offset, jint count) {
    jclass cls = (*e)->GetObjectClass(e, text);
    jmethodID charAt = (*e)->GetMethodID(e, cls, "charAt", "(I)C");
    for (int i = offset; i < offset + count; i++) {
        jchar c = (*e)->CallCharMethod(e, text, charAt, i);
        if (c < 0xAC00 || c > 0xD7A3) return 0;
    }
    return count > 0;
}

JNIEXPORT void JNICALL ENGINE(setPassMode)(JNIEnv *e, jclass c, jboolean flag) {
    passMode = flag;
}

JNIEXPORT void JNICALL ENGINE(setMAType)(JNIEnv *e, jobject o, jboolean flag) {
    multiTap = flag;
}

JNIEXPORT void JNICALL ENGINE(setSettingCommitBySpace)(JNIEnv *e, jobject o, jboolean flag) {
    commitBySpace = flag;
}

JNIEXPORT void JNICALL ENGINE(SetNeedQwertyOnLandscape)(JNIEnv *e, jobject o, jboolean flag) {
    qwertyOnLandscape = flag;
}

/* false marks a layout change: the next press of the same key starts over instead of stepping. */
JNIEXPORT void JNICALL ENGINE(setAi)(JNIEnv *e, jobject o, jboolean flag) {
    if (!flag) lastKey = 0;
}

/* Appends the composing text to result. */
JNIEXPORT jobject JNICALL ENGINE(gDf)(JNIEnv *e, jobject o, jobject result) {
    jclass cls = (*e)->GetObjectClass(e, result);
    jmethodID append = (*e)->GetMethodID(e, cls, "append", "(C)Ljava/lang/StringBuilder;");
    jchar c0, c1;
    if (!composing()) return result;
    display(current(), &c0, &c1);
    if (c0) (*e)->CallObjectMethod(e, result, append, c0);
    if (c1) (*e)->CallObjectMethod(e, result, append, c1);
    return result;
}

/* The long-press character of a key: the double of a two-set consonant or vowel, the last letter
 * of a 12-key consonant key, the digit of a letter on the top row; 0 when the key has none. */
JNIEXPORT jchar JNICALL ENGINE(getMappedLongKey)(JNIEnv *e, jobject o, jint key, jint keyboardMode,
        jint keyCodeValue, jint hangulLayout, jboolean usesHangulKeys) {
    static const char *top = "qwertyuiop";
    static const jchar doubles[7][2] = {{0x3131, 0x3132}, {0x3137, 0x3138}, {0x3142, 0x3143},
        {0x3145, 0x3146}, {0x3148, 0x3149}, {0x3150, 0x3152}, {0x3154, 0x3156}};
    if (key >= 0x3131 && key <= 0x3163) return step(doubles, 7, (jchar) key);
    if ((key >= 0xE104 && key <= 0xE10A) || (key >= 0xE301 && key <= 0xE307)) {
        const jchar *cycle = CYCLES[key >= 0xE301 ? key - 0xE301 : key - 0xE104];
        return cycle[2] ? cycle[2] : cycle[1];
    }
    if (key >= 'a' && key <= 'z' && strchr(top, key)) return (jchar) ("1234567890"[strchr(top, key) - top]);
    return 0;
}

static jchar hwJamo(int keyCode, int shift) {
    if (keyCode < 29 || keyCode > 54) return 0;
    jchar shifted = HW_SHIFT[keyCode - 29];
    return shift && shifted ? shifted : HW[keyCode - 29];
}

/* A physical key in the two-set arrangement (KEYCODE_A 29..KEYCODE_Z 54; shift 59/60, delete 67).
 * Returns 1 when the key was taken by the composer; its key up is then taken too. */
JNIEXPORT jint JNICALL ENGINE(handleHWKeyDown)(JNIEnv *e, jobject o, jint keyCode, jint style,
        jboolean skip, jboolean myk) {
    ENTER(e, o);
    if (keyCode == 59 || keyCode == 60) {
        hwShift = 1;
        return 0;
    }
    jchar jamo = hwJamo(keyCode, hwShift);
    int handled = 0;
    if (skip) {
        commit();
    } else if (jamo) {
        handled = press(jamo);
    } else if (keyCode == 67) {
        handled = backspace();
    } else {
        commit();
    }
    if (keyCode >= 0 && keyCode < 512) hwConsumed[keyCode] = (unsigned char) handled;
    return handled;
}

JNIEXPORT jint JNICALL ENGINE(handleHWKeyUp)(JNIEnv *e, jobject o, jint keyCode, jint style, jint meta,
        jboolean skip, jboolean myk) {
    if (keyCode == 59 || keyCode == 60) hwShift = 0;
    if (keyCode < 0 || keyCode >= 512 || !hwConsumed[keyCode]) return 0;
    hwConsumed[keyCode] = 0;
    return 1;
}

JNIEXPORT jint JNICALL ENGINE(resetHWKeyDown)(JNIEnv *e, jobject o, jint keyCode, jint style,
        jboolean skip, jboolean myk) {
    memset(hwConsumed, 0, sizeof hwConsumed);
    hwShift = 0;
    return 0;
}

/* The jamo a physical key types with the given meta state (shift is META_SHIFT_ON, 1), 0 for none. */
JNIEXPORT jint JNICALL ENGINE(gHWKey)(JNIEnv *e, jobject o, jint keyCode, jint style, jint meta,
        jboolean skip, jboolean myk) {
    return skip ? 0 : hwJamo(keyCode, meta & 1);
}
