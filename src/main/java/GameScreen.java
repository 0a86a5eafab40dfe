/*
 * Runs a two-player tile table: updateState advances a tick-driven state machine held in the
 * static gameState, paint draws the current state, and handleInput sends key masks to that state's
 * handler or to an item effect in progress. reset refills a pool of 34 kinds with four copies
 * each, clears the discard log, builds a new handA beside the long-lived handB and deals both.
 * recordTile logs discards, flips turn and ends play after 57. Once a hand reaches state 4,
 * confirming the last result page settles coins once, after which updateState checks stage
 * thresholds and picks the next screen.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tables used unqualified below, such as probabilityPairs, taskTexts, hintTexts, tipTexts,
 * winTaunts, dialogLines and screenSizes, are not declared in this class, so they come in through
 * the MahjongRules interface it implements.
 */
public class GameScreen implements MahjongRules {

    /**
     * Index-aligned with fanScores: buildScoreText prints entry i together with fanScores[i]
     * whenever flag i is set. Both arrays hold 81 entries. That matches the 81-slot tileNames copy
     * made in loadImages and the loop bound in buildScoreText, so adding an entry means growing
     * all of them together.
     */
    public static String[] fanNames = {"\u5927\u4e09\u5143", "\u5927\u56db\u559c", "\u7eff \u4e00 \u8272",
            "\u4e5d\u83b2\u5b9d\u706f", "\u56db \u6760", "\u8fde \u4e03 \u5bf9", "\u5341 \u4e09 \u5e7a",
            "\u6e05 \u5e7a \u4e5d", "\u5c0f \u56db \u559c", "\u5c0f \u4e09 \u5143", "\u5b57 \u4e00 \u8272",
            "\u56db \u6697 \u523b", "\u4e00\u8272\u53cc\u9f99\u4f1a", "\u4e00\u8272\u56db\u540c\u987a",
            "\u4e00\u8272\u56db\u8282\u9ad8", "\u4e00\u8272\u56db\u6b65\u9ad8", "\u4e09 \u6760", "\u6df7 \u5e7a \u4e5d",
            "\u4e03 \u5bf9", "\u4e03\u661f\u4e0d\u9760", "\u5168 \u53cc \u523b", "\u6e05 \u4e00 \u8272",
            "\u4e00\u8272\u4e09\u540c\u987a", "\u4e00\u8272\u4e09\u8282\u9ad8", "\u5168 \u5927", "\u5168 \u4e2d",
            "\u5168 \u5c0f", "\u6e05 \u9f99", "\u4e09\u8272\u53cc\u9f99\u4f1a", "\u4e00\u8272\u4e09\u6b65\u9ad8",
            "\u5168 \u5e26 \u4e94", "\u4e09 \u540c \u523b", "\u4e09 \u6697 \u523b", "\u5168 \u4e0d \u9760",
            "\u7ec4 \u5408 \u9f99", "\u5927 \u4e8e \u4e94", "\u5c0f \u4e8e \u4e94", "\u4e09 \u98ce \u523b",
            "\u82b1 \u9f99", "\u63a8 \u4e0d \u5012", "\u4e09\u8272\u4e09\u540c\u987a", "\u4e09\u8272\u4e09\u8282\u9ad8",
            "\u65e0 \u756a \u548c", "\u5999\u624b\u56de\u6625", "\u6d77\u5e95\u635e\u6708", "\u6760\u4e0a\u5f00\u82b1",
            "\u62a2 \u6760 \u548c", "\u78b0 \u78b0 \u548c", "\u6df7 \u4e00 \u8272", "\u4e09\u8272\u4e09\u6b65\u9ad8",
            "\u4e94 \u95e8 \u9f50", "\u5168 \u6c42 \u4eba", "\u53cc \u6697 \u6760", "\u53cc \u7bad \u523b",
            "\u5168 \u5e26 \u5e7a", "\u4e0d \u6c42 \u4eba", "\u53cc \u660e \u6760", "\u548c \u7edd \u5f20",
            "\u7bad \u523b", "\u5708 \u98ce \u523b", "\u95e8 \u98ce \u523b", "\u95e8 \u524d \u6e05", "\u5e73 \u548c",
            "\u56db \u5f52\u4e00", "\u53cc \u540c \u523b", "\u53cc \u6697 \u523b", "\u6697 \u6760", "\u65ad \u5e7a",
            "\u4e00 \u822c \u9ad8 ", "\u559c \u76f8 \u9022", "\u8fde \u516d ", "\u8001 \u5c11 \u526f",
            "\u5e7a \u4e5d \u523b", "\u660e \u6760", "\u7f3a \u4e00 \u95e8", "\u65e0 \u5b57", "\u8fb9 \u5f20",
            "\u574e \u5f20", "\u5355 \u9493", "\u81ea \u6478", "\u82b1 \u724c"};
    /**
     * Score for each entry of fanNames, at the same index, running from 88 down to 1 across the 81
     * slots. buildScoreText prints these next to each set flag but takes the total it shows from
     * its caller rather than summing this table.
     */
    public static int[] fanScores = {88, 88, 88, 88, 88, 88, 88, 64, 64, 64, 64, 64, 64, 48, 48, 32, 32, 32, 24, 24, 24, 24,
            24, 24, 24, 24, 24, 16, 16, 16, 16, 16, 16, 12, 12, 12, 12, 12, 8, 8, 8, 8, 8, 8, 8, 8, 8, 6, 6, 6, 6, 6, 6,
            6, 4, 4, 4, 4, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    /**
     * Shared generator: the constructor passes it to handB, reset passes it to each new handA, and
     * drawTile and rollChance draw from it, so dealing and chance rolls all come from one
     * sequence.
     */
    public Random random;
    /**
     * Current screen state code, read by updateState, paint and handleInput. It is static and
     * public, so it is shared across instances; it is distinct from MahjongCanvas.gameState, which
     * this class also writes.
     */
    public static int gameState;
    public static MahjongCanvas game;
    /**
     * The 34 tile faces cut from mj.png in a 9-column grid of 15x20 cells; reset also uses a null
     * check on this array to decide whether to load images.
     */
    private Image[] tileImages;
    /**
     * A second set of the same 34 faces, cut 85 pixels lower in the sheet; paintTile uses it for
     * frame styles 2 and 3.
     */
    private Image[] tileImagesAlt;
    private Image tileBack;
    private Image tileSide;
    private Image tileFrameA;
    private Image bonusTile;
    private Image tileFrameB;
    private Image tileFrameC;
    private Image cursorImage;
    /**
     * winImage and lostImage are loaded on first use by paintWin and paintLost and set back to
     * null by updateState on every state-1 tick, so each result screen loads them again.
     */
    public static Image winImage;
    public static Image lostImage;
    /**
     * Same lazy pattern for the state-3 image drawn by paintLiuju; it is also cleared during state
     * 1.
     */
    private Image liujuImage;
    private Image[] buttonImages;
    /**
     * Two 11x16 frames from arrow.png; paintOptionArrow alternates between them and paintArrow
     * picks one by its flag.
     */
    public static Image[] arrowImages;
    /**
     * Copy of fanNames, filled in loadImages and read by buildScoreText.
     */
    private static String[] tileNames;
    public boolean busy;
    /**
     * Five flags marking an item effect in progress. handleBuy sets keyHeld[(c+1)%5] for chosen
     * item c. While keyHeld[1], [2], [3] or [4] is set in state 1, handleInput sends keys to
     * handleSwapTile, swapHands, handlePickTile or handleDouble, which clear their flag on confirm
     * or cancel. keyHeld[0] has no handler; it is cleared when a hand finishes and by reset, and
     * any set flag stops startPlay from opening the menu.
     */
    public boolean[] keyHeld;
    /**
     * Set when item 3 is applied in handleBuy. Before settlement buildScoreText shows the result
     * times two; at settlement handleInput doubles handA.scoreState.points. Cleared by reset and
     * after the stage checks in updateState.
     */
    public boolean doubled;
    private int swapCount;
    /**
     * Which hand row the swap-tile cursor is on; handleSwapTile assigns the pair together, so
     * exactly one of them is true.
     */
    public boolean cursorOnOpp = false;
    public boolean cursorOnSelf = true;
    /**
     * Tile indexes into handA.hand and handB.hand for the swap-tile item; handleBuy zeroes both
     * when that item starts.
     */
    public int selfCursor;
    public int oppCursor;
    /**
     * While true, state-1 input goes to handleCursor and handleMenuAction, and paint draws the
     * menu over the table.
     */
    public static boolean menuOpen;
    /**
     * True while the five-entry item chooser is shown; cursor then ranges 0..4 and confirm goes to
     * handleBuy.
     */
    public boolean selectingTile;
    /**
     * Set when the chosen item has no stock; paint shows the purchase panel and handleInput routes
     * keys to handlePurchase.
     */
    public boolean needMoney;
    /**
     * Set by handlePurchase when money does not cover the price; shows paintPayPrompt and routes
     * keys to handlePayPrompt.
     */
    public boolean showPayPrompt;
    /**
     * Set when the chooser is opened through mask 262144; closing the chooser then leaves the menu
     * closed instead of returning to it.
     */
    public boolean autoMode;
    /**
     * Shared selection index: 0..cursorMax-1 in the in-game menu, 0..4 in the item chooser, 0..3
     * in the purchase panel. When handleBuy finds no stock it leaves cursor unchanged, so the
     * purchase panel opens on the item that was chosen.
     */
    public int cursor;
    /**
     * Upper bound for the menu cursor in handleCursor; set to 4 by startPlay on turn 0 and by the
     * chooser shortcut in handleInput.
     */
    private int cursorMax;
    /**
     * Copies of each of the 34 tile kinds still in the pool, 4 each after resetArrays (136 in
     * total). drawTile, consumeTile and handlePickTile take from it; paintPickTile and handleBuy
     * read it to skip kinds that have run out.
     */
    private int[] tileCounts;
    /**
     * Discards in recording order, with -1 marking an empty or removed slot. recordTile flips turn
     * after every entry and reset starts with turn 0, so as long as turn changes only there, even
     * slots hold discards made on turn 0 and odd slots those made on turn 1; paintBottomDiscards
     * and paintTopDiscards split them that way.
     */
    private int[] discardLog;
    /**
     * Number of log slots used; zeroed by resetArrays and not lowered by removeLastTile.
     */
    public static int discardCount;
    public int lastDiscard;
    /**
     * 0 lets handA advance in state 1, 1 lets handB; recordTile toggles it and reset sets it to 0.
     */
    public static int turn;
    /**
     * handA is rebuilt by every reset, while handB is built once in the constructor and has its
     * fields cleared in reset. swapHands exchanges their hand and meld arrays by reference.
     */
    public static TileHand handA;
    public static TileHand handB;
    /**
     * Set by handleInput for four key masks in states that have no other handler; updateState
     * clears all five at the end of each tick, so a flag lasts until the next updateState.
     */
    public boolean[] menuFlags;
    private int arrowPhase;
    private int timer;
    public final int firstPlayer = 1;
    public final int maxTurns = 10;
    /**
     * Set when a settlement crosses a stage threshold, which sends updateState to state 7; cleared
     * when state 7 is left by timer or by key.
     */
    public boolean winnable;
    public static boolean specialRoll;
    /**
     * Frame count of the deal animation: paint in state 12 increments it, and updateState leaves
     * state 12 and zeroes it once it equals 35.
     */
    public static int animTimer;
    /**
     * Shake effect: while shakeFlag is set, each state-1 paint offsets drawing vertically by
     * bounceDir pixels and flips its sign, counting shakeTimer down.
     */
    public int bounceDir;
    public static boolean shakeFlag;
    public int shakeTimer;
    /**
     * Frames the started-mode hint panel has been shown; zeroed when the deal animation ends, so
     * the panel shows for 30 frames per deal.
     */
    public int blinkCounter;
    /**
     * firstRound and firstFrames drive a 20-frame intro bubble at the start of state 1; firstRound
     * is set again when the deal animation ends or when state 10 is confirmed.
     */
    public static boolean firstRound = true;
    public static int firstFrames = 0;
    public String hintText;
    /**
     * Six suffixes each, picked by MahjongCanvas.index64 and index88 and appended to hintText in
     * paint, so those indexes must stay within 0..5.
     */
    private String[] neededTiles64;
    private String[] neededTiles88;
    /**
     * Separate generator used only to choose between two bubble texts in paint.
     */
    public Random coins;
    /**
     * showRevealed and revealFrames time the 20-frame bubble that paint shows after handA enters
     * state 5.
     */
    public static boolean showRevealed = false;
    public static int revealFrames = 0;
    /**
     * Result summary rebuilt by buildScoreText on every state-4 frame; resetRound drops it.
     */
    public StringBuffer resultBuffer;
    public String resultText;
    /**
     * Set once the last result page is confirmed and coins are settled. It keeps that settlement
     * from repeating and starts the 20-tick countdown in updateState state 4; resetRound clears
     * it.
     */
    public static boolean roundEnded;
    /**
     * Used as a frame counter for the item animations in paintBuy and paintBuyItem; reset to 0
     * when the chooser or purchase flow closes and by resetRound.
     */
    private int stake;
    private int dealCount;
    /**
     * -1 until a chooser move is made; handleCursor sets 1 after stepping down and 0 after
     * stepping up, and closing the chooser sets it back to -1.
     */
    public int menuCursor;
    /**
     * Tile kind (0..33) under the pick-tile cursor; static, so it carries over between rounds
     * unless handlePickTile or the purchase cancel sets it to 0.
     */
    public static int dealPos;
    public static boolean tilePicked;
    public static boolean hintShown = false;
    public static boolean dialogShown = false;
    public static int idleTicks = 0;

    /**
     * Allocates the fixed-size tables and creates handB with player id 1 and the shared generator;
     * handA is created later, by reset. hintText and the two neededTiles arrays are joined in
     * paint to form the started-mode hint.
     */
    public GameScreen(MahjongCanvas game) {
        menuCursor = -1;
        this.hintText = "\u5c31\u60a8\u76ee\u524d\u7684\u724c\u578b\u6765\u770b\uff0c\u60a8\u8fd8\u9700\u8981\u4e00\u5f20";
        this.bounceDir = 3;
        this.shakeTimer = 4;
        this.neededTiles64 = new String[]{"\u3010\u4e09\u4e07\u3011\u624d\u53ef\u4ee5\u80e1\u724c", "\u3010\u56db\u4e07\u6216\u8005\u767d\u677f\u3011\u624d\u53ef\u4ee5\u80e1\u724c",
            "\u3010\u767d\u677f\u3011\u624d\u53ef\u4ee5\u80e1\u724c", "\u3010\u53d1\u8d22\u3011\u624d\u53ef\u4ee5\u80e1\u724c", "\u3010\u4e5d\u997c\u3011\u624d\u53ef\u4ee5\u80e1\u724c", "\u3010\u4e5d\u997c\u3011\u624d\u53ef\u4ee5\u80e1\u724c"};
        this.neededTiles88 = new String[]{"\u3010\u516b\u997c\u3011\u624d\u53ef\u4ee5\u80e1\u724c", "\u3010\u4e09\u4e07\u3011\u624d\u53ef\u4ee5\u80e1\u724c", "\u3010\u53d1\u8d22\u3011\u624d\u53ef\u4ee5\u80e1\u724c",
            "\u3010\u4e00\u4e07\u5230\u4e5d\u4e07\u5176\u4e2d\u4efb\u610f\u4e00\u5f20\u3011\u624d\u53ef\u4ee5\u80e1\u724c", "\u3010\u4e03\u6761\u3011\u624d\u53ef\u4ee5\u80e1\u724c", "\u3010\u4efb\u610f\u4e00\u5f20\u5e7a\u4e5d\u724c\u6216\u8005\u5b57\u724c\u3011\u624d\u53ef\u4ee5\u80e1\u724c"};
        this.coins = new Random();
        GameScreen.game = game;
        this.tileCounts = new int[34];
        // 110 slots; recordTile leaves play for state 3 once 57 discards are logged.
        this.discardLog = new int[110];
        this.menuFlags = new boolean[5];
        this.busy = false;
        this.random = new Random();
        this.keyHeld = new boolean[5];
        handB = new TileHand(this, 1, this.random);
    }

    /**
     * Prepares a new round: loads images on first use, refills the pool and clears the discard
     * log, builds a fresh handA, rolls specialRoll, then deals handA before handB. Afterwards both
     * hands' states and ready flags are zeroed, doubling is cancelled and every item flag is
     * cleared.
     */
    public void reset() {
        if (tileImages == null) {
            this.loadImages();
        }
        this.resetArrays();
        discardCount = 0;
        this.lastDiscard = -1;
        turn = 0;
        this.arrowPhase = 0;
        this.needMoney = false;
        this.showPayPrompt = false;
        this.selectingTile = false;
        menuOpen = false;
        // A new handA each round, while handB is kept; that is why handB's state and flags are
        // cleared explicitly below.
        handA = new TileHand(this, 0, this.random);
        // specialRoll is fixed for the round before either hand is dealt.
        this.rollChance();
        handA.deal();
        handB.deal();
        handB.state = 0;
        handA.state = 0;
        handA.canWin = false;
        handA.readyDeclared = false;
        handB.canWin = false;
        handB.readyDeclared = false;
        this.doubled = false;
        for (int i = 0; i < this.keyHeld.length; ++i) {
            this.keyHeld[i] = false;
        }
    }

    private void collectGarbage() {
        System.gc();
    }

    /**
     * Sets specialRoll with a chance taken from probabilityPairs for the current
     * MahjongCanvas.selectedItem. Masking with 0x7fffffff clears the sign bit, so the remainder
     * lies in 0..99. The test is <=, so a threshold t passes t+1 of the 100 values: 30 gives a 31%
     * chance, and 99 or more always passes.
     */
    public void rollChance() {
        specialRoll = false;
        int score = (this.random.nextInt() & 0x7fffffff) % 100;
        if (score <= probabilityPairs[MahjongCanvas.selectedItem][0]) {
            specialRoll = true;
        }
    }

    /**
     * Cuts every tile graphic from /res/mj.png and the two arrows from /res/arrow.png. Tile kind a
     * sits at column a%9 and row a/9 of 15x20 cells, so kind 27 is at (0,60) and its alternate
     * face at (0,145). Any exception is printed and the images not yet cut stay null.
     */
    private void loadImages() {
        this.tileImages = new Image[34];
        this.tileImagesAlt = new Image[34];
        this.buttonImages = new Image[6];
        arrowImages = new Image[2];
        GameScreen.tileNames = new String[81];
        // The arrays are allocated before the try, so after an exception tileImages is not null
        // and reset will not call this again.
        try {
            Image imgA = Image.createImage("/res/mj.png");
            for (int a = 0; a < 34; ++a) {
                this.tileImages[a] = Image.createImage(imgA, a % 9 * 15, a / 9 * 20, 15, 20, 0);
            }
            for (int a = 0; a < 34; ++a) {
                this.tileImagesAlt[a] = Image.createImage(imgA, a % 9 * 15, a / 9 * 20 + 85, 15, 20, 0);
            }
            // Fixed sub-rectangles of the same sheet hold the tile back, side view, three frame
            // styles, the bonus frame and the cursor.
            this.tileBack = Image.createImage(imgA, 0, 205, 14, 29, 0);
            this.bonusTile = Image.createImage(imgA, 99, 197, 26, 40, 0);
            this.tileSide = Image.createImage(imgA, 14, 205, 14, 29, 0);
            this.tileFrameA = Image.createImage(imgA, 31, 204, 16, 31, 0);
            this.tileFrameB = Image.createImage(imgA, 48, 204, 16, 31, 0);
            this.cursorImage = Image.createImage(imgA, 37, 130, 16, 27, 0);
            this.tileFrameC = Image.createImage(imgA, 64, 204, 16, 32, 0);
            for (int a = 0; a < fanNames.length; ++a) {
                GameScreen.tileNames[a] = fanNames[a];
            }
            // Two 11x16 arrow frames side by side, at x 0 and 11.
            Image imgC = Image.createImage("/res/arrow.png");
            for (int a = 0; a < 2; ++a) {
                arrowImages[a] = Image.createImage(imgC, 11 * a, 0, 11, 16, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refills the pool to four copies of each of the 34 kinds, marks all 110 log slots empty and
     * zeroes the discard count, last discard and shared timer.
     */
    private void resetArrays() {
        for (int i = 0; i < 34; ++i) {
            this.tileCounts[i] = 4;
        }
        for (int i = 0; i < 110; ++i) {
            this.discardLog[i] = -1;
        }
        discardCount = 0;
        this.lastDiscard = -1;
        this.timer = 0;
    }

    /**
     * Advances the screen by one tick according to gameState. Several states are timed by the
     * shared timer field and move on when it reaches a limit; states 8, 10 and 17 wait for
     * handleInput instead, and state 12 waits on animTimer, which paint advances. menuFlags are
     * cleared at the end whatever the state.
     */
    public void updateState() {
        // Deal animation: once paint has pushed animTimer to 35, both hands are sorted and play
        // (state 1) starts with the intro bubble and hint counter reset.
        if (GameScreen.gameState == 12) {
            if (GameScreen.animTimer == 35) {
                GameScreen.animTimer = 0;
                TextRenderer.resetLayout();
                firstRound = true;
                GameScreen.gameState = 1;
                handA.sortHand();
                handB.sortHand();
                this.blinkCounter = 0;
            }
        } else if (GameScreen.gameState == 1) {
            winImage = null;
            lostImage = null;
            this.liujuImage = null;
            if (handA.state != 4 && handB.state != 4) {
                if (turn == 0) {
                    handA.advance();
                } else {
                    handB.advance();
                }
            } else {
                // A hand reached state 4: MahjongCanvas.handleAction(2) runs only for handA, then
                // the result screen (state 2) follows, the round is counted, the score saved, and
                // keyHeld[0] and the shared action step cleared.
                if (handA.state == 4) {
                    MahjongCanvas.handleAction(2);
                }
                GameScreen.gameState = 2;

                ++MahjongCanvas.round;
                TextRenderer.saveScore();
                this.keyHeld[0] = false;
                TileHand.actionStep = 0;
            }
        } else if (GameScreen.gameState != 10) {
            // State 3, set by recordTile after 57 discards, lasts 40 ticks. Then outside started
            // mode the screen goes to state 21 with a fresh text layout, while in started mode
            // MahjongCanvas takes over with its state 10 and confirmStep 1.
            if (GameScreen.gameState == 3) {
                if (++this.timer == 40) {
                    if (!MahjongCanvas.started) {
                        TextRenderer.resetLayout();
                        GameScreen.gameState = 21;
                    } else {
                        MahjongCanvas.gameState = 10;
                        MahjongCanvas.confirmStep = 1;
                    }
                    this.timer = 0;
                    ++MahjongCanvas.round;
                    TextRenderer.saveScore();
                }
            } else if (GameScreen.gameState == 2) {
                if (++this.timer >= 30) {
                    GameScreen.gameState = 4;
                    this.timer = 0;
                }
            } else if (GameScreen.gameState == 4) {
                if (roundEnded) {
                    ++this.timer;
                }
                if (this.timer == 20 && roundEnded) {
                    this.timer = 0;
                    // handA won. Outside started mode the stage checks below run; in started mode
                    // control passes to MahjongCanvas state 10 with confirmStep 3.
                    if (handA.state == 4) {
                        if (!MahjongCanvas.started) {
                            if (MahjongCanvas.targetScore >= 0 && roundEnded) {
                                // each stage has three score thresholds; reaching one awards an item and advances savedMode
                                if (MahjongCanvas.selectedItem == 0) {
                                    // targetScores[0] - targetScore is the progress made in stage
                                    // 0. For example with a target of 10000, 7000 still needed and
                                    // prices[0] of 2000, progress is 3000 and savedMode moves from
                                    // -1 to 0. The checks run in order and each needs the
                                    // savedMode left by the one before, so one large win can pass
                                    // several thresholds in a single settlement.
                                    if (MahjongCanvas.targetScores[0] - MahjongCanvas.targetScore >= MahjongCanvas.prices[0] && MahjongCanvas.savedMode == -1) {
                                        ++MahjongCanvas.savedMode;
                                        // counts is raised only if it still equals the threshold's
                                        // position, so each threshold adds at most one to
                                        // counts[selectedItem].
                                        if (MahjongCanvas.counts[MahjongCanvas.selectedItem] == 0) {
                                            ++MahjongCanvas.counts[MahjongCanvas.selectedItem];
                                        }
                                        this.winnable = true;
                                    }
                                    if (MahjongCanvas.targetScores[0] - MahjongCanvas.targetScore >= MahjongCanvas.prices[1] + MahjongCanvas.prices[0] && MahjongCanvas.savedMode == 0) {
                                        ++MahjongCanvas.savedMode;
                                        if (MahjongCanvas.counts[MahjongCanvas.selectedItem] == 1) {
                                            ++MahjongCanvas.counts[MahjongCanvas.selectedItem];
                                        }
                                        this.winnable = true;
                                    }
                                    if (MahjongCanvas.targetScores[0] - MahjongCanvas.targetScore >= MahjongCanvas.prices[0] + MahjongCanvas.prices[1] + MahjongCanvas.prices[2] && MahjongCanvas.savedMode == 1) {
                                        ++MahjongCanvas.savedMode;
                                        if (MahjongCanvas.counts[MahjongCanvas.selectedItem] == 2) {
                                            ++MahjongCanvas.counts[MahjongCanvas.selectedItem];
                                        }
                                        this.winnable = true;
                                    }
                                } else if (MahjongCanvas.selectedItem == 1) {
                                    if (MahjongCanvas.targetScores[1] - MahjongCanvas.targetScore >= MahjongCanvas.prices[3] && MahjongCanvas.savedMode == 2) {
                                        ++MahjongCanvas.savedMode;
                                        if (MahjongCanvas.counts[MahjongCanvas.selectedItem] == 0) {
                                            ++MahjongCanvas.counts[MahjongCanvas.selectedItem];
                                        }
                                        this.winnable = true;
                                    }
                                    if (MahjongCanvas.targetScores[1] - MahjongCanvas.targetScore >= MahjongCanvas.prices[3] + MahjongCanvas.prices[4] && MahjongCanvas.savedMode == 3) {
                                        ++MahjongCanvas.savedMode;
                                        if (MahjongCanvas.counts[MahjongCanvas.selectedItem] == 1) {
                                            ++MahjongCanvas.counts[MahjongCanvas.selectedItem];
                                        }
                                        this.winnable = true;
                                    }
                                    if (MahjongCanvas.targetScores[1] - MahjongCanvas.targetScore >= MahjongCanvas.prices[3] + MahjongCanvas.prices[4] + MahjongCanvas.prices[5] && MahjongCanvas.savedMode == 4) {
                                        ++MahjongCanvas.savedMode;
                                        if (MahjongCanvas.counts[MahjongCanvas.selectedItem] == 2) {
                                            ++MahjongCanvas.counts[MahjongCanvas.selectedItem];
                                        }
                                        this.winnable = true;
                                    }
                                }
                                // Stage 2 uses prices[6..8] and moves savedMode from 5 up to 8.
                                // This is a separate if rather than an else-if, but selectedItem
                                // does not change inside these blocks, so at most one stage block
                                // runs.
                                if (MahjongCanvas.selectedItem == 2) {
                                    if (MahjongCanvas.targetScores[2] - MahjongCanvas.targetScore >= MahjongCanvas.prices[6] && MahjongCanvas.savedMode == 5) {
                                        ++MahjongCanvas.savedMode;
                                        if (MahjongCanvas.counts[MahjongCanvas.selectedItem] == 0) {
                                            ++MahjongCanvas.counts[MahjongCanvas.selectedItem];
                                        }
                                        this.winnable = true;
                                    }
                                    if (MahjongCanvas.targetScores[2] - MahjongCanvas.targetScore >= MahjongCanvas.prices[6] + MahjongCanvas.prices[7] && MahjongCanvas.savedMode == 6) {
                                        ++MahjongCanvas.savedMode;
                                        if (MahjongCanvas.counts[MahjongCanvas.selectedItem] == 1) {
                                            ++MahjongCanvas.counts[MahjongCanvas.selectedItem];
                                        }
                                        this.winnable = true;
                                    }
                                    if (MahjongCanvas.targetScores[2] - MahjongCanvas.targetScore >= MahjongCanvas.prices[6] + MahjongCanvas.prices[7] + MahjongCanvas.prices[8] && MahjongCanvas.savedMode == 7) {
                                        ++MahjongCanvas.savedMode;
                                        if (MahjongCanvas.counts[MahjongCanvas.selectedItem] == 2) {
                                            ++MahjongCanvas.counts[MahjongCanvas.selectedItem];
                                        }
                                        this.winnable = true;
                                    }
                                }
                                // These run on every handA settlement outside started mode:
                                // savedMode 2, reached at stage 0's third threshold, unlocks entry
                                // 1, and savedMode 5, reached at stage 1's third, unlocks entry 2.
                                if (MahjongCanvas.savedMode == 2) {
                                    MahjongCanvas.unlocked[1] = true;
                                }
                                if (MahjongCanvas.savedMode == 5) {
                                    MahjongCanvas.unlocked[2] = true;
                                }
                                // Crossing any threshold goes to state 7; otherwise the wall is
                                // rebuilt and shuffled and state 17 follows, which paint turns
                                // into state 19 or 21.
                                if (this.winnable) {
                                    GameScreen.gameState = 7;
                                } else {
                                    GameScreen.gameState = 17;
                                    MahjongCanvas.initWall();
                                    MahjongCanvas.shuffleWall();
                                }
                                this.doubled = false;
                            }
                        } else {
                            MahjongCanvas.gameState = 10;
                            MahjongCanvas.confirmStep = 3;
                        }
                        // Clears result paging, text and roundEnded before the next screen uses
                        // them.
                        this.resetRound();
                    } else if (handB.state == 4) {
                        if (MahjongCanvas.money > 0) {
                            TextRenderer.resetLayout();
                            GameScreen.gameState = 21;
                        } else if (MahjongCanvas.money == 0) {
                            if ("true".equals(MahjongCanvas.labels[5])) {
                                GameScreen.gameState = 16;
                            } else {
                                GameScreen.gameState = 16;
                            }
                        }
                        this.resetRound();
                    }
                }
            } else if (GameScreen.gameState == 5) {
                if (++this.timer >= 20) {
                    MahjongCanvas.textLines = null;
                    this.reset();
                    GameScreen.gameState = 12;
                    turn = 0;
                }
            } else if (GameScreen.gameState == 7) {
                if (++this.timer > 58) {
                    this.timer = 0;
                    if (MahjongCanvas.savedMode == 2 || MahjongCanvas.savedMode == 5) {
                        ++MahjongCanvas.selectedItem;
                        MahjongCanvas.targetScore = MahjongCanvas.targetScores[MahjongCanvas.selectedItem];
                        MahjongCanvas.textLines = null;
                        GameScreen.gameState = 8;
                    } else if (MahjongCanvas.savedMode == 8) {
                        GameScreen.gameState = 15;
                    } else {
                        GameScreen.gameState = 17;
                        MahjongCanvas.initWall();
                        MahjongCanvas.shuffleWall();
                    }
                    this.winnable = false;
                }
            } else if (GameScreen.gameState == 15) {
                game.setState(1);
            } else if (GameScreen.gameState == 16) {
                if (++this.timer > 30) {
                    game.setState(1);
                    game.deleteRecord(1);
                    MahjongCanvas.recordExists = false;
                }
            } else if (GameScreen.gameState == 17 || GameScreen.gameState == 123) {
            }
        }
        // Flags raised by handleInput since the last tick are dropped here, whatever state ran.
        for (int i = 0; i < 5; ++i) {
            this.menuFlags[i] = false;
        }
    }

    /**
     * Logs a discard, remembers it as lastDiscard and passes the turn. The 57th entry makes
     * discardCount 57, which exceeds 56 and ends play with state 3 and MenuScreen.menuChoice 2,
     * beside the 0 and 1 that paint sets in state 2.
     */
    public void recordTile(int tileIndex) {
        this.lastDiscard = tileIndex;
        this.discardLog[discardCount] = tileIndex;
        ++discardCount;
        this.toggleTurn();
        if (discardCount > 56) {
            GameScreen.gameState = 3;
            MenuScreen.menuChoice = 2;
        }
    }

    /**
     * Empties the newest log slot without lowering discardCount, so later discards keep their even
     * or odd slot and the painters skip the -1. Needs discardCount of at least 1; with 0 the index
     * is -1 and the array access throws.
     */
    public void removeLastTile() {
        this.discardLog[discardCount - 1] = -1;
    }

    private void toggleTurn() {
        if (turn == 0) {
            turn = 1;
        } else {
            turn = 0;
        }
    }

    /**
     * Picks a random kind and retries until it has copies left, then takes one. Each kind with
     * copies is equally likely whatever its count, so a kind with 1 copy left is drawn as often as
     * one with 4. The loop needs at least one count above zero to finish.
     */
    public int drawTile() {
        int tileIdx;
        while (true) {
            if (this.tileCounts[tileIdx = (this.random.nextInt() & 0x7fffffff) % (this.tileCounts.length)] <= 0) continue;
            break;
        }
        --this.tileCounts[tileIdx];
        return tileIdx;
    }

    /**
     * Takes one copy of the given kind from the pool without checking its count; the index must be
     * in 0..33.
     */
    public void consumeTile(int tileIdx) {
        --this.tileCounts[tileIdx];
    }

    /**
     * Draws the current gameState from the hands, discards and MahjongCanvas helpers. Several
     * cases also advance counters or change state (17 picks 19 or 21, 12 advances animTimer, 7
     * runs the garbage collector), so how often paint runs affects timing.
     */
    public void paint(Graphics g) {
        System.out.println("游戏状态:" + gameState);
        switch (GameScreen.gameState) {
            // State 17 draws nothing: it loads the hand image if missing and moves to the payment
            // screen (19) when FeeManager.paidAmount is below counts[1] while purchaseCount has
            // reached counts[3], otherwise to state 21.
            case 17: {
                if (MenuScreen.handImage == null) {
                    try {
                        MenuScreen.handImage = Image.createImage("/res/hand.png");
                    } catch (Exception ex2) {
                    }
                }
                if (FeeManager.paidAmount < FeeManager.counts[1] && FeeManager.purchaseCount >= FeeManager.counts[3]) {
                    TextRenderer.resetLayout();
                    GameScreen.gameState = 19;
                    break;
                }
                TextRenderer.resetLayout();
                GameScreen.gameState = 21;
                break;
            }
            case 18: {
                MenuScreen.drawHand(g);
                break;
            }
            case 19: {
                FeeManager.paintPayment(g);
                break;
            }
            case 20: {
                FeeManager.paintResult(g);
                break;
            }
            case 21: {
                MenuScreen.drawPattern(g);
                break;
            }
            case 9: {
                MenuScreen.drawConfirm(g);
                break;
            }
            // Main table. A new Random each frame picks pose 1 or 2: nextInt() % 2 is -1, 0 or 1,
            // and abs plus 1 gives 1 or 2.
            case 1: {
                Random luck = new Random();
                int pose;
                // shakeTimer is compared before it is decremented, so the first shake, starting at
                // 4, lasts five frames (4, 3, 2, 1, 0) and later ones, restarted at 8, last nine.
                // bounceDir flips sign each frame, offsetting drawing by +3 then -3 pixels in
                // turn.
                if (GameScreen.shakeFlag) {
                    g.translate(0, this.bounceDir);
                    this.bounceDir = -this.bounceDir;
                    if (this.shakeTimer-- == 0) {
                        this.shakeTimer = 8;
                        GameScreen.shakeFlag = false;
                    }
                }
                AnimFrame enterAnim = AnimFrame.frames[MenuScreen.handIndex];
                pose = 1 + Math.abs(luck.nextInt() % 2);
                enterAnim.draw(g, pose, MenuScreen.offsets, 240 >> 1, 320 >> 1, false);
                g.setColor(0);
                if (!this.needMoney) {
                    g.drawString(MenuScreen.characterNames[MenuScreen.handIndex], 14, 14, 0);
                }
                MahjongCanvas.drawMoney(47, 70);
                MahjongCanvas.drawScore(310, 107);
                // Scrolling task line in started mode, chosen by MahjongCanvas.option: 0 uses
                // taskTexts[index88], 1 uses hintTexts[index64]; hidden while the item chooser is
                // open.
                if (!this.selectingTile && MahjongCanvas.started) {
                    if (MahjongCanvas.option == 0) {
                        MahjongCanvas.drawScrollText(taskTexts[MahjongCanvas.index88], 152, 24, 297);
                    } else if (MahjongCanvas.option == 1) {
                        MahjongCanvas.drawScrollText(hintTexts[MahjongCanvas.index64], 152, 24, 297);
                    }
                }
                // Drawing order sets layering: bottom discard rows, then handB, then top discard
                // rows, then handA on top.
                this.paintBottomDiscards(g);
                handB.paintBoard(g);
                this.paintTopDiscards(g);
                handA.paintBoard(g);
                // showRevealed is raised further down when handA is in state 5, so the bubble
                // starts on the next frame and runs 20 frames, with text 27 or 28 chosen at random
                // each frame.
                if (GameScreen.showRevealed) {
                    if (GameScreen.revealFrames++ < 20) {
                        AnimFrame proceedAnim = AnimFrame.frames[MenuScreen.handIndex];
                        proceedAnim.draw(g, 0, MenuScreen.offsets, 240 >> 1, 320 >> 1, false);
                        TextRenderer.drawWrappedText(g, FeeManager.texts[27 + Math.abs(this.coins.nextInt() % 2)], 32, 167, 175, 74, (byte) 0, 0);
                    } else {
                        GameScreen.revealFrames = 0;
                        GameScreen.showRevealed = false;
                    }
                }
                // Action animation for whichever hand is in state 5, handA checked first; only
                // handA's case raises the bubble.
                if (handA.state == 5) {
                    GameScreen.showRevealed = true;
                    MahjongCanvas.drawFrame(MahjongCanvas.screenGraphics, 9, TileHand.lastAction, MahjongCanvas.frameIndex, screenSizes);
                    MahjongCanvas.nextFrame(9, TileHand.lastAction, 1);
                } else if (handB.state == 5) {
                    MahjongCanvas.drawFrame(MahjongCanvas.screenGraphics, 9, TileHand.lastAction, MahjongCanvas.frameIndex, screenSizes);
                    MahjongCanvas.nextFrame(9, TileHand.lastAction, 1);
                }
                // Ready markers for each hand, using frames 5 and 4 of group 1.
                if (handA.readyDeclared) {
                    MahjongCanvas.drawFrame(MahjongCanvas.screenGraphics, 1, 5, 0, screenSizes);
                }
                if (handB.readyDeclared) {
                    MahjongCanvas.drawFrame(MahjongCanvas.screenGraphics, 1, 4, 0, screenSizes);
                }
                // Overlays come after the table so they draw over it; if more than one flag is
                // set, each overlay draws in the same frame.
                if (GameScreen.menuOpen) {
                    this.paintMenu(this.cursor, g);
                }
                if (this.selectingTile) {
                    this.paintBuyItem(this.cursor, g);
                }
                if (this.needMoney) {
                    this.paintBuy(g);
                }
                if (this.showPayPrompt) {
                    this.paintPayPrompt();
                }
                // In started mode the hint panel shows for the first 30 frames; blinkCounter is
                // incremented only when started is true, because && stops early otherwise.
                if (MahjongCanvas.started && this.blinkCounter++ < 30) {
                    MahjongCanvas.drawFrame(MahjongCanvas.screenGraphics, 5, 4, 0, screenSizes);
                    if (MahjongCanvas.option == 0) {
                        MahjongCanvas.drawPagedText(this.hintText + this.neededTiles88[MahjongCanvas.index88], 16777215, 120, 8, 140);
                    }
                    if (MahjongCanvas.option == 1) {
                        MahjongCanvas.drawPagedText(this.hintText + this.neededTiles64[MahjongCanvas.index64], 16777215, 120, 8, 140);
                    }
                }
                MahjongCanvas.textLines = null;
                // Intro bubble with texts[29] for the first 20 frames after each deal animation,
                // then firstRound and its counter are reset.
                if (!GameScreen.firstRound) {
                    break;
                }
                if (GameScreen.firstFrames++ < 20) {
                    AnimFrame variedEnterAnim = AnimFrame.frames[MenuScreen.handIndex];
                    variedEnterAnim.draw(g, 0, MenuScreen.offsets, 240 >> 1, 320 >> 1, false);
                    TextRenderer.drawWrappedText(g, FeeManager.texts[29], 32, 167, 175, 74, (byte) 0, 0);
                    break;
                }
                GameScreen.firstRound = false;
                GameScreen.firstFrames = 0;
                break;
            }
            // Between-round banner: the round number is placed between two fixed strings and drawn
            // centred.
            case 5: {
                AnimFrame defaultAnim = AnimFrame.frames[MenuScreen.handIndex];
                defaultAnim.draw(g, 1, MenuScreen.offsets, 240 >> 1, 320 >> 1, false);
                MahjongCanvas.drawScore(310, 107);
                MahjongCanvas.drawMoney(47, 70);
                game.drawLabel("\u7b2c" + MahjongCanvas.round + "\u5708", 255, 16752384, 240 / 2, 320 / 2, g);
                break;
            }
            // Result screen with both hands face-up: menuChoice 0 with the win image when handA is
            // in state 4, otherwise 1 with the loss image.
            case 2: {
                AnimFrame proceedAnim = AnimFrame.frames[MenuScreen.handIndex];
                proceedAnim.draw(g, 2, MenuScreen.offsets, 240 >> 1, 320 >> 1, false);
                MahjongCanvas.drawScore(310, 107);
                MahjongCanvas.drawMoney(47, 70);
                handB.paintHand(160, g);
                this.paintBottomDiscards(g);
                this.paintTopDiscards(g);
                handA.paintHand(320 - 85, g);
                if (handA.state == 4) {
                    MenuScreen.menuChoice = 0;
                    GameScreen.paintWin(g);
                    break;
                }
                MenuScreen.menuChoice = 1;
                GameScreen.paintLost(g);
                break;
            }
            // Screen entered from recordTile after 57 discards: both hands, both discard areas and
            // the state-3 image, with handA at y 216 (320-19-85).
            case 3: {
                int i = 85;
                int defaultVertical = 30;
                MahjongCanvas.drawScore(310, 107);
                MahjongCanvas.drawMoney(47, 70);
                handB.paintHand(defaultVertical, g);
                this.paintBottomDiscards(g);
                this.paintTopDiscards(g);
                handA.paintHand(320 - 19 - i, g);
                this.paintLiuju(g);
                break;
            }
            // Breakdown for the winning hand, rebuilt each frame: coins shown are points*50, so 8
            // points show 400, or 800 while doubled applies and roundEnded is false.
            case 4: {
                int i = 85;
                if (handA.state == 4) {
                    MahjongCanvas.drawFrame(g, 7, 0, 0, screenSizes);
                    g.setColor(0);
                    g.drawString(MenuScreen.characterNames[MenuScreen.handIndex], 14, 14, 0);
                    handA.paintHand(320 - i, g);
                    this.buildScoreText(handA.scoreState.flags, handA.scoreState.points, handA.scoreState.points * 50, true);
                } else {
                    MahjongCanvas.drawFrame(g, 7, 0, 0, screenSizes);
                    g.setColor(0);
                    g.drawString(MenuScreen.characterNames[MenuScreen.handIndex], 14, 14, 0);
                    handB.paintHand(320 - i, g);
                    this.buildScoreText(handB.scoreState.flags, handB.scoreState.points, handB.scoreState.points * 50, false);
                }
                MahjongCanvas.drawScore(310, 107);
                MahjongCanvas.drawMoney(47, 70);
                break;
            }
            // State 7 draws nothing here; updateState or handleInput moves it on.
            case 7: {
                this.collectGarbage();
                break;
            }
            // Background plus a taunt picked at random on each frame.
            case 8: {
                Random luck = new Random();
                g.drawImage(MahjongCanvas.images[10], 0, 0, 0);
                MahjongCanvas.drawPagedText(winTaunts[Math.abs(luck.nextInt() % winTaunts.length)], 33023, 170, 5, 140);
                break;
            }
            case 12: {
                AnimFrame menuAnim = AnimFrame.frames[MenuScreen.handIndex];
                menuAnim.draw(g, 2, MenuScreen.offsets, 240 >> 1, 320 >> 1, false);
                g.setColor(0);
                g.drawString(MenuScreen.characterNames[MenuScreen.handIndex], 14, 14, 0);
                MahjongCanvas.drawMoney(47, 70);
                MahjongCanvas.drawScore(310, 107);
                int startX = 5;
                int displayY1 = 268;
                int displayY2 = 147;
                // animTimer advances here, once per painted frame; updateState leaves this state
                // when it reaches 35.
                int cycles = animTimer++ / 8;
                // deal three tiles every eight frames, up to a full hand of 13
                int dealt = cycles * 3 <= 12 ? cycles * 3 : 13;
                // With animTimer 0..7 three tiles show, 8..15 six, 16..23 nine, and from 24 on
                // twelve; updateState leaves this state at 35, so cycles peaks at 4.
                for (int i = 0; i < dealt; ++i) {
                    // Own tiles face-up from x 5 in 14-pixel steps at y 268, with the same number
                    // of backs for the opponent at y 147.
                    this.paintTile(startX + 14 * i, displayY1, handA.hand[i], 0, g);
                }
                for (int i = 0; i < dealt; ++i) {
                    this.paintTileBack(5 + 14 * i, displayY2, g);
                }
                break;
            }
            // End dialogs: state 15 shows dialogLines[3] and state 16 dialogLines[4], each over
            // the same two frames.
            case 15: {
                MahjongCanvas.drawFrame(g, 3, 6, 0, screenSizes);
                MahjongCanvas.drawFrame(g, 3, 3, 2, screenSizes);
                MahjongCanvas.drawPagedText(dialogLines[3], 33023, 170, 4, 140);
                break;
            }
            case 16: {
                MahjongCanvas.drawFrame(g, 3, 6, 0, screenSizes);
                MahjongCanvas.drawFrame(g, 3, 3, 2, screenSizes);
                MahjongCanvas.drawPagedText(dialogLines[4], 33023, 170, 4, 140);
                break;
            }
            // Prompt state; handleInput resets the game here on mask 2097152.
            case 123: {
                this.paintExitConfirm(g);
                break;
            }
        }
    }

    /**
     * Draws a prompt: a centred bold line with two labels at x 35 and 173 below it. Anchor 17 is
     * Graphics.HCENTER|TOP.
     */
    private void paintExitConfirm(Graphics g) {
        MahjongCanvas.drawFrame(MahjongCanvas.screenGraphics, 5, 4, 0, screenSizes);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(16777215);
        g.drawString("\u60a8\u8981\u4e0a\u4f20\u79ef\u5206\u5417\uff1f", 240 >> 1, 130, 17);
        MahjongCanvas.drawText("\u786e\u5b9a", 35, (320 >> 1) + 43, 33023, -1);
        MahjongCanvas.drawText("\u53d6\u6d88", 173, (320 >> 1) + 43, 33023, -1);
    }

    /**
     * Draws tip 1 and an arrow centred 6 pixels right of xPos: with the 11-pixel arrow images,
     * arrowX is xPos+6-5, that is xPos+1. flipArrow selects arrow frame 0 instead of 1; anchor 20
     * is TOP|LEFT.
     */
    public void paintArrow(int xPos, int yPos, Graphics g, boolean flipArrow) {
        MahjongCanvas.drawFrame(MahjongCanvas.screenGraphics, 5, 1, 0, screenSizes);
        MahjongCanvas.drawPagedText(tipTexts[1], 33023, 125, 4, 140);
        if (!flipArrow) {
            int arrowX = xPos + 6 - GameScreen.arrowImages[1].getWidth() / 2;
            g.drawImage(GameScreen.arrowImages[1], arrowX, yPos, 20);
        } else {
            int arrowX = xPos + 6 - GameScreen.arrowImages[0].getWidth() / 2;
            g.drawImage(GameScreen.arrowImages[0], arrowX, yPos, 20);
        }
    }

    /**
     * Tip 3 and the kind under dealPos, drawn at the panel centre. If that kind has run out,
     * dealPos moves on by one kind per frame until it finds stock.
     */
    public void paintPickTile(Graphics g) {
        MahjongCanvas.drawFrame(MahjongCanvas.screenGraphics, 5, 1, 0, screenSizes);
        MahjongCanvas.drawGroup(MahjongCanvas.screenGraphics, 5, 2, 0, (240 >> 1) - 10, 218);
        MahjongCanvas.drawGroup(MahjongCanvas.screenGraphics, 5, 3, 0, (240 >> 1) + 13, 218);
        MahjongCanvas.drawPagedText(tipTexts[3], 33023, 125, 4, 140);
        if (this.tileCounts[dealPos] == 0) {
            ++dealPos;
            if (dealPos == 33) {
                dealPos = 0;
            }
        }
        this.paintTile((240 >> 1) - 4, 209, dealPos, 0, g);
    }

    public void paintDoubleHint() {
        MahjongCanvas.drawFrame(MahjongCanvas.screenGraphics, 5, 1, 0, screenSizes);
        MahjongCanvas.drawPagedText(tipTexts[4], 33023, 125, 4, 140);
    }

    public void paintSwapHands(Graphics g) {
        MahjongCanvas.drawFrame(MahjongCanvas.screenGraphics, 5, 1, 0, screenSizes);
        MahjongCanvas.drawPagedText(tipTexts[2], 33023, 125, 4, 140);
    }

    /**
     * Draws one tile: frame styles 0 and 2 use tileFrameA, 1 and 3 tileFrameB, 5 the larger bonus
     * frame; 2 and 3 take the alternate face. Other style numbers draw nothing. An index outside
     * 0..33 throws inside the try, so it is printed and that tile is skipped.
     */
    public void paintTile(int xPos, int yPos, int tileValue, int frameIndex, Graphics g) {
        try {
            if (frameIndex == 0) {
                g.drawImage(this.tileFrameA, xPos, yPos, 20);
                g.drawImage(this.tileImages[tileValue], xPos, yPos + 8, 20);
            } else if (frameIndex == 2) {
                g.drawImage(this.tileFrameA, xPos, yPos, 20);
                g.drawImage(this.tileImagesAlt[tileValue], xPos + 2, yPos + 4, 20);
            } else if (frameIndex == 1) {
                g.drawImage(this.tileFrameB, xPos, yPos, 20);
                g.drawImage(this.tileImages[tileValue], xPos + 1, yPos + 2, 20);
            } else if (frameIndex == 3) {
                g.drawImage(this.tileFrameB, xPos, yPos, 20);
                g.drawImage(this.tileImagesAlt[tileValue], xPos + 1, yPos + 2, 20);
            } else if (frameIndex == 5) {
                g.drawImage(this.bonusTile, xPos, yPos, 20);
                g.drawImage(this.tileImages[tileValue], xPos + 4, yPos + 13, 20);
            }
        } catch (Exception e) {
            System.out.print(tileValue);
            e.printStackTrace();
        }
    }

    public void paintTileBack(int xPos, int yPos, Graphics g) {
        g.drawImage(this.tileBack, xPos, yPos, 20);
    }

    public void paintTileFront(int xPos, int yPos, Graphics g) {
        g.drawImage(this.tileSide, xPos, yPos, 20);
    }

    /**
     * Points at a tile slot in the hand row at y 283 (320-37). handIndex -1 or a slot total of 13
     * puts it at x 225, the separate slot on the right; otherwise x is
     * 5+14*(meldCount+handIndex)-2, so 3 and 2 give 73. Frames 0 and 1 alternate per call.
     */
    public void paintOptionArrow(int meldCount, int handIndex, Graphics g) {
        int arrowY = 320 - 19 - 10 - 8;
        int arrowX = handIndex == -1 ? 240 - 15 : (meldCount + handIndex != 13 ? 5 + 14 * (meldCount + handIndex) - 2 : 240 - 15);
        g.drawImage(GameScreen.arrowImages[this.arrowPhase++], arrowX, arrowY, 20);
        if (this.arrowPhase == 2) {
            this.arrowPhase = 0;
        }
    }

    /**
     * Draws the selected tile raised at y 255 in style 5: x is 195 for index -1, else
     * 5+14*(meldCount+selectedIndex), so 0 and 4 give 61.
     */
    public void paintRaisedTile(int meldCount, int selectedIndex, int tileValue, Graphics g) {
        int tileY = 320 - 65;
        int tileX = selectedIndex == -1 ? 240 - 45 : 5 + 14 * (meldCount + selectedIndex);
        this.paintTile(tileX, tileY, tileValue, 5, g);
    }

    /**
     * Draws the action panel: a base frame, a marker per available action, then the highlight for
     * the current one. Flags and action codes map to marker and highlight frames as 0 to 3 and 9,
     * 1 to 2 and 8, 2 to 1 and 7, 3 to 4 and 10, 4 or 5 to 6 and 12, 6 to 5 and 11. actionFlags
     * needs at least 7 entries; action codes outside 0..6 draw no highlight.
     */
    public void paintActionOptions(boolean[] actionFlags, int action, Graphics g) {
        int displayY = 20;
        int displayX = 320 - 45;
        MahjongCanvas.drawFrame(MahjongCanvas.screenGraphics, 1, 2, 0, screenSizes);
        if (actionFlags[0]) {
            MahjongCanvas.drawFrame(MahjongCanvas.screenGraphics, 1, 2, 3, screenSizes);
        }
        if (actionFlags[1]) {
            MahjongCanvas.drawFrame(MahjongCanvas.screenGraphics, 1, 2, 2, screenSizes);
        }
        if (actionFlags[2]) {
            MahjongCanvas.drawFrame(MahjongCanvas.screenGraphics, 1, 2, 1, screenSizes);
        }
        if (actionFlags[3]) {
            MahjongCanvas.drawFrame(MahjongCanvas.screenGraphics, 1, 2, 4, screenSizes);
        }
        if (actionFlags[4] || actionFlags[5]) {
            MahjongCanvas.drawFrame(MahjongCanvas.screenGraphics, 1, 2, 6, screenSizes);
        }
        if (actionFlags[6]) {
            MahjongCanvas.drawFrame(MahjongCanvas.screenGraphics, 1, 2, 5, screenSizes);
        }
        switch (action) {
            case 0: {
                MahjongCanvas.drawFrame(MahjongCanvas.screenGraphics, 1, 2, 9, screenSizes);
                break;
            }
            case 1: {
                MahjongCanvas.drawFrame(MahjongCanvas.screenGraphics, 1, 2, 8, screenSizes);
                break;
            }
            case 2: {
                MahjongCanvas.drawFrame(MahjongCanvas.screenGraphics, 1, 2, 7, screenSizes);
                break;
            }
            case 3: {
                MahjongCanvas.drawFrame(MahjongCanvas.screenGraphics, 1, 2, 10, screenSizes);
                break;
            }
            case 4:
            case 5: {
                MahjongCanvas.drawFrame(MahjongCanvas.screenGraphics, 1, 2, 12, screenSizes);
                break;
            }
            case 6: {
                MahjongCanvas.drawFrame(MahjongCanvas.screenGraphics, 1, 2, 11, screenSizes);
            }
        }
    }

    /**
     * Lays out even log slots 14 per row from x 5, each row 30 pixels above the last starting at y
     * 243. count grows by 2 per drawn tile, so count/2 is the tile's position: the 15th drawn
     * tile, position 14, goes to row 1, column 0, at (5, 213). Empty -1 slots are skipped without
     * taking a position.
     */
    private void paintBottomDiscards(Graphics g) {
        int xSpacing = 5;
        int verticalGap = 30;
        int rowY = 243;
        int count = 0;
        for (int idx = 0; idx < discardCount; ++idx) {
            if (idx % 2 != 0) continue;
            if (this.discardLog[idx] != -1) {
                int rowIndex = (count / 2) / 14;
                int columnIndex = (count / 2) % 14;
                int xPos = xSpacing + columnIndex * 14;
                int yPos = rowY - rowIndex * verticalGap;
                this.paintTile(xPos, yPos, this.discardLog[idx], 1, g);
                count += 2;
            }
        }
    }

    /**
     * Mirror of paintBottomDiscards for odd slots: columns run leftward from x 210 and rows stack
     * downward from y 179, so position 14 lands at (210, 209).
     */
    private void paintTopDiscards(Graphics g) {
        int xSpacing = 210;
        int verticalGap = 30;
        int rowY = 179;
        int count = 0;
        for (int idx = 0; idx < discardCount; ++idx) {
            if (idx % 2 != 1) continue;
            if (this.discardLog[idx] != -1) {
                int rowIndex = (count / 2) / 14;
                int columnIndex = (count / 2) % 14;
                int xPos = xSpacing - columnIndex * 14;
                int yPos = rowY + rowIndex * verticalGap;
                this.paintTile(xPos, yPos, this.discardLog[idx], 1, g);
                count += 2;
            }
        }
    }

    /**
     * Loads /res/win.png once and draws it centred on the 240x320 screen; anchor 3 is
     * HCENTER|VCENTER.
     */
    public static void paintWin(Graphics g) {
        if (GameScreen.winImage == null) {
            try {
                GameScreen.winImage = Image.createImage("/res/win.png");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        g.drawImage(GameScreen.winImage, 240 / 2, 320 / 2, 3);
    }

    /**
     * Same pattern as paintWin for the loss image, without printing load errors.
     */
    public static void paintLost(Graphics g) {
        if (GameScreen.lostImage == null) {
            try {
                GameScreen.lostImage = Image.createImage("/res/lost.png");
            } catch (Exception ex) {
            }
        }
        g.drawImage(GameScreen.lostImage, 240 / 2, 320 / 2, 3);
    }

    /**
     * Same lazy load for the state-3 image, which updateState clears during state 1.
     */
    private void paintLiuju(Graphics g) {
        if (this.liujuImage == null) {
            try {
                this.liujuImage = Image.createImage("/res/liuju.png");
            } catch (Exception ex) {
            }
        }
        g.drawImage(this.liujuImage, 240 / 2, 320 / 2, 3);
    }

    /**
     * Builds and pages the result summary: a line per set flag in patternFlags, which needs at
     * least 81 entries, with its name and fanScores value, then the total passed in as playerType,
     * then the coin amount. Entries are joined with '^' before drawPagedText; isWinner only picks
     * which closing text is used.
     */
    public void buildScoreText(boolean[] patternFlags, int playerType, int scoreValue, boolean isWinner) {
        this.resultBuffer = new StringBuffer();
        for (int i = 0; i < 81; ++i) {
            if (!patternFlags[i]) continue;
            this.resultBuffer = this.resultBuffer.append(GameScreen.tileNames[i]).append(" X ").append(GameScreen.fanScores[i]).append('^');
        }
        this.resultBuffer = this.resultBuffer.append("\u5408\u8ba1").append(": ").append(playerType).append('\u756a');
        // once confirmed, the win's points are already doubled
        if (this.doubled && !roundEnded) {
            this.resultBuffer = this.resultBuffer.append(" X 2");
            // For example 8 points arrive as scoreValue 400 and show as 800.
            scoreValue *= 2;
        }
        if (isWinner) {
            this.resultBuffer = this.resultBuffer.append("^\u4f60\u8d62\u4e86 :^").append("\u603b\u8ba1 :").append(scoreValue).append("\u94b1\u5e01");
        } else {
            this.resultBuffer = this.resultBuffer.append("^\u4f60\u8f93\u6389 :^").append("\u603b\u8ba1 :").append(scoreValue).append("\u94b1\u5e01");
        }
        this.resultText = this.resultBuffer.toString();
        MahjongCanvas.drawPagedText(this.resultText, 33023, 70, 4, 100);
    }

    /**
     * Clears result paging and text, the item animation counter and roundEnded before the next
     * screen.
     */
    public void resetRound() {
        MahjongCanvas.pageNo = 0;
        this.resultBuffer = null;
        this.resultText = null;
        MahjongCanvas.textLines = null;
        this.stake = 0;
        roundEnded = false;
    }


    /**
     * Shows three of the four menu entries as a scrolling window: cursor 0..2 shows entries 0..2,
     * cursor 3 shows 1..3 (3-2 = 1). The highlight bar's y comes from yPositions, where every
     * index from 2 up is the third row, so the bar stays on the bottom line once the window
     * scrolls.
     */
    private void paintMenu(int menuIndex, Graphics g) {
        String[] fullOptions = new String[]{"\u4e3b \u83dc \u5355", "\u5e2e  \u52a9", "\u6e38\u620f\u8bbe\u7f6e", "\u8fd4\u56de\u6e38\u620f"};
        String[] displayedOptions = new String[3];
        MahjongCanvas.drawFrame(MahjongCanvas.screenGraphics, 8, 0, 0, screenSizes);
        if (menuIndex < 3 && menuIndex >= 0) {
            for (int i = 0; i < 3; ++i) {
                displayedOptions[i] = fullOptions[i];
            }
        } else if (menuIndex >= 3) {
            for (int i = 0; i < 3; ++i) {
                displayedOptions[i] = fullOptions[menuIndex - 2 + i];
            }
        }
        // Scroll indicators are drawn except at cursor 0 and cursor 4.
        if (menuIndex != 0 && menuIndex != 4) {
            MahjongCanvas.drawGroup(MahjongCanvas.screenGraphics, 8, 0, 1, 240 >> 1, 320 >> 1);
            MahjongCanvas.drawGroup(MahjongCanvas.screenGraphics, 8, 0, 2, 240 >> 1, 320 >> 1);
        }
        int[] yPositions = new int[]{(320 >> 1) - 20 + 1, (320 >> 1) - 20 + 18 + 1, (320 >> 1) - 20 + 36 + 1, (320 >> 1) - 20 + 36 + 1, (320 >> 1) - 20 + 36 + 1, (320 >> 1) - 20 + 36 + 1};
        MahjongCanvas.screenGraphics.setColor(44287);
        MahjongCanvas.screenGraphics.fillRoundRect((240 >> 1) - 38, yPositions[menuIndex], 76, 17, 4, 4);
        for (int i = 0; i < 3; ++i) {
            g.setColor(33023);
            g.drawString(displayedOptions[i], 240 >> 1, (320 >> 1) - 23 + 18 * i + 3, 17);
        }
    }

    /**
     * Pay prompt: when labels[5] is "true" it shows a confirm label and tip 7, otherwise tip 6
     * alone; the back label is shown in both cases.
     */
    private void paintPayPrompt() {
        MahjongCanvas.drawFrame(MahjongCanvas.screenGraphics, 5, 1, 0, screenSizes);
        if ("true".equals(MahjongCanvas.labels[5])) {
            MahjongCanvas.drawText("\u786e\u5b9a", 35, (320 >> 1) + 22, 16711935, -1);
            MahjongCanvas.drawPagedText(tipTexts[7], 33023, 123, 4, 140);
        } else {
            MahjongCanvas.drawPagedText(tipTexts[6], 33023, 123, 4, 140);
        }
        MahjongCanvas.drawText("\u8fd4\u56de", 169, (320 >> 1) + 22, 16711935, -1);
    }

    /**
     * Purchase panel for the item under cursor: its animated icon (group 2, frame cursor+6), owned
     * count, tip 5 with its price, two labels and arrows for moving between items. ++stake % 4
     * steps the animation phase every frame through 1, 2, 3, 0.
     */
    private void paintBuy(Graphics g) {
        MahjongCanvas.drawFrame(MahjongCanvas.screenGraphics, 5, 4, 0, screenSizes);
        int frameIndex = this.cursor + 6;
        int phase = ++this.stake % 4;
        MahjongCanvas.drawGroup(g, 2, frameIndex, phase, (240 >> 1) - 10, (320 >> 1) + 20);
        MahjongCanvas.drawText("X" + MahjongCanvas.buyCounts[this.cursor], (240 >> 1) + 8, (320 >> 1) + 20 - 17, 33023, 16711935);
        MahjongCanvas.drawPagedText(tipTexts[5] + "\u6b64\u9053\u5177\u4ef7\u683c" + MahjongCanvas.itemPrices[this.cursor] + "\u5143", 33023, 93, 4, 140);
        MahjongCanvas.drawText("\u8d2d\u4e70", 35, (320 >> 1) + 42, 16711935, -1);
        MahjongCanvas.drawText("\u53d6\u6d88", 169, (320 >> 1) + 42, 16711935, -1);
        g.setColor(16776960);
        g.drawString("\u2190", 35, 168, 0);
        g.drawString("\u2192", 190, 168, 0);
    }

    /**
     * Chooser detail: the item's icon and count, a second icon from frame itemIndex+1 and a
     * scrolling description. stake is advanced twice per call and divided by 4, so the phase
     * changes every two calls and cycles every eight: calls one and two use phase 0, call three
     * phase 1.
     */
    private void paintBuyItem(int itemIndex, Graphics g) {
        MahjongCanvas.drawGroup(MahjongCanvas.screenGraphics, 5, 4, 0, 240 >> 1, 180);
        int phase = this.stake++ / 4 % 4;
        MahjongCanvas.drawGroup(g, 2, itemIndex + 6, phase, 240 >> 1, 320 >> 1);
        MahjongCanvas.drawText("X" + MahjongCanvas.buyCounts[itemIndex], (240 >> 1) + 15, (320 >> 1) - 15, 33023, 16711935);
        phase = this.stake++ / 4 % 4;
        MahjongCanvas.drawGroup(g, 2, itemIndex + 1, phase, 240 >> 1, (320 >> 1) + 20);
        MahjongCanvas.drawScrollText(MahjongCanvas.itemDescriptions[itemIndex], 203, 37, 221);
    }

    /**
     * Moves cursor for the open menu or chooser. In the menu 513 and 32770 step it down and up
     * within 0..cursorMax-1 without wrapping; in the chooser 2052 and 8200 step it within 0..4 and
     * restart the description scroll, and 2097152 closes the chooser.
     */
    private void handleCursor() {
        if (menuOpen) {
            if (MahjongCanvas.isHeld(513)) {
                this.cursor = this.cursor != 0 ? this.cursor - 1 : 0;
            } else if (MahjongCanvas.isHeld(32770)) {
                this.cursor = this.cursor != this.cursorMax - 1 ? this.cursor + 1 : this.cursorMax - 1;
            }
        } else if (this.selectingTile) {
            if (MahjongCanvas.isHeld(2052)) {
                this.menuCursor = 1;
                MahjongCanvas.scrollPos = 0;
                if (--this.cursor < 0) {
                    this.cursor = 0;
                }
            } else if (MahjongCanvas.isHeld(8200)) {
                this.menuCursor = 0;
                MahjongCanvas.scrollPos = 0;
                if (++this.cursor > 4) {
                    this.cursor = 4;
                }
            } else if (MahjongCanvas.isHeld(2097152)) {
                this.selectingTile = false;
                if (!this.autoMode) {
                    menuOpen = true;
                } else {
                    menuOpen = false;
                }
                this.stake = 0;
                this.cursor = 0;
                this.menuCursor = -1;
                this.dealCount = 0;
            }
        }
    }

    /**
     * Applies the chosen item c when it has stock: c becomes cursor (c+1)%5 and sets that keyHeld
     * flag, unless that effect is already running. Item 3 sets doubled at once, item 4 uses up its
     * stock at once, and item 2 moves dealPos to a kind with copies for the picker. Without stock
     * the purchase panel opens instead, with cursor still on c.
     */
    private void handleBuy() {
        if (MahjongCanvas.buyCounts[this.cursor] > 0) {
            if (!this.keyHeld[(this.cursor + 1) % 5]) {
                switch (this.cursor) {
                    case 2: {
                        this.cursor = 3;
                        break;
                    }
                    case 1: {
                        this.cursor = 2;
                        break;
                    }
                    case 0: {
                        this.selfCursor = 0;
                        this.oppCursor = 0;
                        this.cursor = 1;
                        break;
                    }
                    case 3: {
                        this.cursor = 4;
                        break;
                    }
                    case 4: {
                        this.cursor = 0;
                    }
                }
                // The flag index is the mapped cursor: item 2 becomes cursor 3 and sets
                // keyHeld[3], after which handleInput routes keys to handlePickTile, which takes
                // one from buyCounts[2].
                this.keyHeld[this.cursor] = true;
                if (this.cursor == 4) {
                    this.doubled = true;
                } else if (this.cursor == 0) {
                    if (MahjongCanvas.buyCounts[4] > 0) {
                        --MahjongCanvas.buyCounts[4];
                    }
                } else if (this.cursor == 3) {
                    // Searches forward from dealPos for a kind with copies left, so the picker
                    // opens on an available tile.
                    while (this.tileCounts[dealPos] == 0) {
                        ++dealPos;
                        if (dealPos != 33) continue;
                        dealPos = 0;
                    }
                }
            }
            // When the effect just started, cursor 0 here means item 4 was chosen; when it was
            // already running cursor is unchanged, so choosing item 0 also arrives here with
            // cursor 0.
            if (this.cursor == 0) {
                GameScreen.shakeFlag = true;
            }
            this.selectingTile = false;
            this.stake = 0;
            this.menuCursor = -1;
            this.cursor = 0;
        } else {
            this.needMoney = true;
        }
    }

    /**
     * 2097152 closes the prompt; the confirm mask closes it only when labels[5] is "true",
     * matching the confirm label paintPayPrompt shows.
     */
    private void handlePayPrompt() {
        if (MahjongCanvas.isHeld(2097152)) {
            this.showPayPrompt = false;
            MahjongCanvas.textLines = null;
        }
        if (MahjongCanvas.isHeld(0x1010 | 0x100000)) {
            if ("true".equals(MahjongCanvas.labels[5])) {
                this.showPayPrompt = false;
            }
        }
    }

    /**
     * Purchase panel keys. Confirm buys the item under cursor when MahjongCanvas.bought is false
     * and money covers the price: 300 coins and a price of 200 leave 100 and add one to buyCounts.
     * If the price exceeds money the pay prompt replaces this panel. 2097152 closes it; 2052 (4 |
     * 0x800) and 8200 (8 | 0x2000) cycle cursor through 0..3.
     */
    private void handlePurchase() {
        if (MahjongCanvas.isHeld(0x1010 | 0x100000)) {
            // bought is also set when a round is settled in handleInput; while it is true and
            // money suffices, confirm does nothing.
            if (!MahjongCanvas.bought && MahjongCanvas.money - MahjongCanvas.itemPrices[this.cursor] >= 0) {
                MahjongCanvas.bought = true;
                MahjongCanvas.money -= MahjongCanvas.itemPrices[this.cursor];
                ++MahjongCanvas.buyCounts[this.cursor];
                return;
            }
            if (MahjongCanvas.money - MahjongCanvas.itemPrices[this.cursor] < 0) {
                this.showPayPrompt = true;
                this.needMoney = false;
                MahjongCanvas.textLines = null;
            }
        } else if (MahjongCanvas.isHeld(2097152)) {
            this.needMoney = false;
            dealPos = 0;
            MahjongCanvas.textLines = null;
        } else if (MahjongCanvas.isHeld(4 | 0x800)) {
            if (--this.cursor < 0) {
                this.cursor = 3;
            }
        } else if (MahjongCanvas.isHeld(8 | 0x2000)) {
            if (++this.cursor > 3) {
                this.cursor = 0;
            }
        }
    }

    /**
     * Double item: confirm ends the prompt and uses one stock of item 3, while 2097152 ends it
     * without using stock. doubled was already set by handleBuy and stays set either way.
     */
    private void handleDouble() {
        if (MahjongCanvas.isHeld(4112)) {
            this.keyHeld[4] = false;
            MahjongCanvas.textLines = null;
            if (MahjongCanvas.buyCounts[3] > 0) {
                --MahjongCanvas.buyCounts[3];
            }
        } else if (MahjongCanvas.isHeld(2097152)) {
            this.keyHeld[4] = false;
            MahjongCanvas.textLines = null;
        }
    }

    /**
     * Pick-tile item: 2052 and 8200 move dealPos down or up through 0..33 with wrap-around,
     * skipping kinds with no copies. Confirm uses one stock of item 2 and, if handA.pendingTile is
     * not -1 and the kind has copies, removes one copy and gives it to handA as pendingTile with
     * state 3, clearing its selection and groupCount.
     */
    private void handlePickTile() {
        if (MahjongCanvas.isHeld(2052)) {
            do {
                --dealPos;
                if (dealPos != -1) continue;
                dealPos = 33;
            } while (this.tileCounts[dealPos] == 0);
        } else if (MahjongCanvas.isHeld(8200)) {
            do {
                ++dealPos;
                if (dealPos != 34) continue;
                dealPos = 0;
            } while (this.tileCounts[dealPos] == 0);
        } else if (MahjongCanvas.isHeld(4112)) {
            if (MahjongCanvas.buyCounts[2] > 0) {
                --MahjongCanvas.buyCounts[2];
            }
            if (handA.pendingTile != -1 && this.tileCounts[dealPos] > 0) {
                --this.tileCounts[dealPos];
                this.keyHeld[3] = false;
                MahjongCanvas.textLines = null;
                handA.state = 3;
                handA.pendingTile = dealPos;
                handA.selectedIndex = -1;
                GameScreen.tilePicked = true;
                dealPos = 0;
                handA.groupCount = 0;
            }
        } else if (MahjongCanvas.isHeld(2097152)) {
            this.keyHeld[3] = false;
            MahjongCanvas.textLines = null;
        }
    }

    /**
     * Swap-hands item: on confirm handA and handB exchange their hand, meld, meldState and
     * meldFlipped arrays by reference, plus their meld and hand counts, using one stock of item 1;
     * 2097152 cancels without swapping.
     */
    private void swapHands() {
        if (MahjongCanvas.isHeld(4112)) {
            int[] handATileTable = handB.hand;
            int[] handAMeld = handB.meld;
            byte[] handAMeldState = handB.meldState;
            boolean[] handAMeldFlipped = handB.meldFlipped;
            int handAMeldCount = handB.meldCount;
            int handAHandCount = handB.handCount;
            int handASelectedIndex = handB.selectedIndex;
            handB.hand = handA.hand;
            handB.meld = handA.meld;
            handB.meldState = handA.meldState;
            handB.meldFlipped = handA.meldFlipped;
            handB.meldCount = handA.meldCount;
            handB.handCount = handA.handCount;
            handA.hand = handATileTable;
            handA.meld = handAMeld;
            handA.meldState = handAMeldState;
            handA.meldFlipped = handAMeldFlipped;
            handA.meldCount = handAMeldCount;
            handA.handCount = handAHandCount;
            this.keyHeld[2] = false;
            MahjongCanvas.textLines = null;
            if (MahjongCanvas.buyCounts[1] > 0) {
                --MahjongCanvas.buyCounts[1];
            }
        } else if (MahjongCanvas.isHeld(2097152)) {
            this.keyHeld[2] = false;
            MahjongCanvas.textLines = null;
        }
    }

    /**
     * Swap-tile item: 513 and 32770 choose the opponent or own row, and 8200 and 2052 move that
     * row's index with wrap-around, so with 13 tiles index 12 steps to 0 and 0 back to 12. Confirm
     * exchanges handB.hand[oppCursor] with handA.hand[selfCursor] and uses one stock of item 0.
     */
    private void handleSwapTile() {
        if (MahjongCanvas.isHeld(513)) {
            this.cursorOnOpp = true;
            this.cursorOnSelf = false;
        } else if (MahjongCanvas.isHeld(32770)) {
            this.cursorOnOpp = false;
            this.cursorOnSelf = true;
        } else if (MahjongCanvas.isHeld(8200)) {
            if (this.cursorOnSelf) {
                this.selfCursor = this.selfCursor >= handA.handCount - 1 ? 0 : this.selfCursor + 1;
            } else if (this.cursorOnOpp) {
                this.oppCursor = this.oppCursor >= handB.handCount - 1 ? 0 : this.oppCursor + 1;
            }
        } else if (MahjongCanvas.isHeld(2052)) {
            if (this.cursorOnSelf) {
                this.selfCursor = this.selfCursor != 0 ? this.selfCursor - 1 : handA.handCount - 1;
            } else if (this.cursorOnOpp) {
                this.oppCursor = this.oppCursor != 0 ? this.oppCursor - 1 : handB.handCount - 1;
            }
        } else if (MahjongCanvas.isHeld(4112)) {
            int tempTile = handB.hand[this.oppCursor];
            handB.hand[this.oppCursor] = handA.hand[this.selfCursor];
            handA.hand[this.selfCursor] = tempTile;
            if (MahjongCanvas.buyCounts[0] > 0) {
                --MahjongCanvas.buyCounts[0];
            }
            this.swapCount = 0;
            this.keyHeld[1] = false;
            MahjongCanvas.textLines = null;
        } else if (MahjongCanvas.isHeld(2097152)) {
            this.keyHeld[1] = false;
            MahjongCanvas.textLines = null;
        }
    }

    /**
     * Confirm in the menu: entry 0 leaves for the canvas's state 1, ending started mode, zeroing
     * the round and setting startMode 1 when no record exists; entry 1 opens canvas state 5 marked
     * as coming from the game; entry 2 opens canvas state 4; entry 3 closes the menu. In the
     * chooser entries 0..4 go to handleBuy.
     */
    private void handleMenuAction() {
        if (GameScreen.menuOpen) {
            switch (this.cursor) {
                case 0: {
                    game.setState(1);
                    GameScreen.menuOpen = false;
                    if (MahjongCanvas.started) {
                        MahjongCanvas.started = false;
                    }
                    MahjongCanvas.round = 0;
                    if (MahjongCanvas.recordExists) break;
                    MahjongCanvas.startMode = 1;
                    break;
                }
                case 1: {
                    TextRenderer.fromGame = true;
                    game.setState(5);
                    MahjongCanvas.helpFromGame = true;
                    break;
                }
                case 2: {
                    game.setState(4);
                    break;
                }
                case 3: {
                    GameScreen.menuOpen = false;
                }
            }
        } else if (this.selectingTile) {
            switch (this.cursor) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    this.handleBuy();
                    break;
                default:
            }
        }
    }

    /**
     * Opens the in-game menu at cursor 0 unless a purchase panel, pay prompt or item effect is
     * active. In this method cursorMax is set only when turn is 0; otherwise it keeps its previous
     * value.
     */
    public void startPlay() {
        if (GameScreen.turn == 0) {
            this.cursorMax = 4;
        }
        this.cursor = 0;
        if (!this.needMoney && !this.showPayPrompt && !this.keyHeld[0] && !this.keyHeld[1] && !this.keyHeld[2] && !this.keyHeld[3] && !this.keyHeld[4]) {
            GameScreen.menuOpen = true;
        }
    }

    /**
     * Handles one input poll. The first two branches open the menu or the item chooser and return;
     * then state 4 handles result paging and settlement; the chain after that sends keys to the
     * handler for the current state, checking item effects in a fixed order (swap tile, swap
     * hands, pick tile, double) ahead of the purchase panel and pay prompt, so at most one of them
     * acts per call.
     */
    public void handleInput() {
        // Mask 1048576 opens the menu through startPlay only in state 1 with no menu, chooser or
        // keyHeld[1..3] effect open, handA.pendingTile not -1 and handA not in state 1.
        if (MahjongCanvas.isHeld(1048576) && !GameScreen.menuOpen && !this.selectingTile && !this.keyHeld[1] && !this.keyHeld[2] && !this.keyHeld[3] && GameScreen.gameState == 1 && handA.pendingTile != -1 && handA.state != 1) {
            this.startPlay();
            return;
        }
        // Mask 262144 opens the item chooser directly under the same state-1 checks, and also
        // needs started mode off, handA not in state 5 and no ready declaration on handA.
        if (MahjongCanvas.isHeld(262144) && !this.selectingTile && !GameScreen.menuOpen && GameScreen.gameState == 1 && handA.pendingTile != -1 && handA.state != 1 && !MahjongCanvas.started && handA.state != 5 && !handA.readyDeclared) {
            this.cursorMax = 4;
            this.cursor = 0;
            this.selectingTile = true;
            this.autoMode = true;
            return;
        }
        // Result breakdown: 4112 turns pages until the last one; on the last page coins are
        // settled once, guarded by roundEnded, and setting roundEnded starts updateState's
        // countdown.
        if (GameScreen.gameState == 4) {
            if (MahjongCanvas.isHeld(4112)) {
                if (MahjongCanvas.pageNo != MahjongCanvas.pageCount - 1) {
                    if (MahjongCanvas.pageCount > 0) {
                        ++MahjongCanvas.pageNo;
                    }
                } else {
                    if (!GameScreen.roundEnded) {
                        if (handA.state == 4) {
                            // In started mode a handA win settles nothing here.
                            if (!MahjongCanvas.started) {
                                MahjongCanvas.bought = true;
                                // Doubling is applied to the stored points, so 8 becomes 16,
                                // giving +800 money and -800 targetScore, with targetScore clamped
                                // at 0.
                                if (this.doubled) {
                                    handA.scoreState.points *= 2;
                                }
                                MahjongCanvas.money += handA.scoreState.points * 50;
                                MahjongCanvas.targetScore -= handA.scoreState.points * 50;
                                if (MahjongCanvas.targetScore < 0) {
                                    MahjongCanvas.targetScore = 0;
                                }
                            }
                        } else if (handB.state == 4) {
                            MahjongCanvas.bought = true;
                            MahjongCanvas.targetScore += handB.scoreState.points * 50;
                            MahjongCanvas.money -= handB.scoreState.points * 50;
                            if (MahjongCanvas.money < 0) {
                                MahjongCanvas.money = 0;
                            }
                        }
                    }
                    GameScreen.roundEnded = true;
                }
            }
        }
        // State 8 pages the stage text with the confirm mask. pageNo++ compares its old value, so
        // confirming on the last page starts the next round through state 5. 2097152 sets the
        // canvas's gameState to 2, not this screen's.
        if (GameScreen.gameState == 8) {
            if (MahjongCanvas.isHeld(2097152)) {
                MahjongCanvas.gameState = 2;
                MahjongCanvas.pageNo = 0;
                MahjongCanvas.textLines = null;
            } else if (MahjongCanvas.isHeld(0x1010 | 0x100000)) {
                if (MahjongCanvas.pageNo++ == MahjongCanvas.pageCount - 1) {
                    GameScreen.gameState = 5;
                    MahjongCanvas.textLines = null;
                    MahjongCanvas.pageNo = 0;
                }
            }
        } else if (GameScreen.gameState == 9) {
            MenuScreen.reset();
            MenuScreen.updateHand();
        } else if (GameScreen.gameState == 19) {
            FeeManager.onPaymentKey();
        } else if (GameScreen.gameState == 20) {
            FeeManager.onBuyKey();
        } else if (GameScreen.gameState == 18) {
            MenuScreen.updateInput();
        } else if (GameScreen.gameState == 21) {
            MenuScreen.handleChoice();
        } else {
            // Confirm skips the state-7 wait with the same branching updateState uses after 59
            // ticks.
            if (GameScreen.gameState == 7 && MahjongCanvas.isHeld(0x1010 | 0x100000)) {
                if (MahjongCanvas.savedMode == 2 || MahjongCanvas.savedMode == 5) {
                    ++MahjongCanvas.selectedItem;
                    MahjongCanvas.targetScore = MahjongCanvas.targetScores[MahjongCanvas.selectedItem];
                    MahjongCanvas.textLines = null;
                    GameScreen.gameState = 8;
                    this.winnable = false;
                } else {
                    if (MahjongCanvas.savedMode == 8) {
                        MahjongCanvas.textLines = null;
                        GameScreen.gameState = 15;
                        this.winnable = false;
                        return;
                    }
                    GameScreen.gameState = 17;
                    MahjongCanvas.initWall();
                    MahjongCanvas.shuffleWall();
                    this.winnable = false;
                }
                return;
            }
            if (GameScreen.gameState == 1 && this.keyHeld[1]) {
                this.handleSwapTile();
            } else if (GameScreen.gameState == 1 && this.keyHeld[2]) {
                this.swapHands();
            } else if (GameScreen.gameState == 1 && this.keyHeld[3]) {
                this.handlePickTile();
            } else if (GameScreen.gameState == 1 && this.keyHeld[4]) {
                this.handleDouble();
            } else if (GameScreen.gameState == 1 && this.needMoney) {
                this.handlePurchase();
            } else if (GameScreen.gameState == 1 && this.showPayPrompt) {
                this.handlePayPrompt();
            } else if (GameScreen.gameState == 10) {
                if (MahjongCanvas.isHeld(4112)) {
                    TextRenderer.resetLayout();
                    firstRound = true;
                    GameScreen.gameState = 1;
                }
            } else if (GameScreen.gameState == 1 && (GameScreen.menuOpen || this.selectingTile)) {
                if (GameScreen.menuOpen && MahjongCanvas.isHeld(2097152)) {
                    GameScreen.menuOpen = false;
                }
                if (MahjongCanvas.isHeld(0x100000 | 0x1010)) {
                    this.handleMenuAction();
                } else {
                    this.handleCursor();
                }
            } else if (GameScreen.gameState == 123) {
                if (MahjongCanvas.isHeld(2097152)) {
                    game.resetGame();
                    MahjongCanvas.startPlayHelper();
                    game.setState(1);
                }
            } else if (GameScreen.gameState == 17) {
                // left and right move coins between the purse and the next round's extra stake
                if (MahjongCanvas.isHeld(513) && MahjongCanvas.winnable) {
                    // Each press moves 100: money 350 and extraMoney 0 become 250 and 100, a
                    // second press gives 150 and 200, and with money below 100 nothing moves.
                    if (MahjongCanvas.money - 100 >= 0 && MahjongCanvas.money >= 100) {
                        MahjongCanvas.extraMoney += 100;
                        MahjongCanvas.money -= 100;
                    }
                } else if (MahjongCanvas.isHeld(32770) && MahjongCanvas.winnable) {
                    if (MahjongCanvas.extraMoney - 100 >= 0) {
                        MahjongCanvas.extraMoney -= 100;
                        MahjongCanvas.money += 100;
                    } else {
                        MahjongCanvas.extraMoney = 0;
                    }
                }
                // With a stake placed, confirm deals through MahjongCanvas; 2097152 returns any
                // stake to money and goes to state 5. Both need MahjongCanvas.winnable, not this
                // class's winnable field.
                if (MahjongCanvas.isHeld(0x1010 | 0x100000) && MahjongCanvas.winnable && MahjongCanvas.extraMoney > 0) {
                    MahjongCanvas.dealHands();
                } else if (MahjongCanvas.isHeld(2097152) && MahjongCanvas.winnable) {
                    if (MahjongCanvas.extraMoney > 0) {
                        MahjongCanvas.money += MahjongCanvas.extraMoney;
                        MahjongCanvas.extraMoney = 0;
                    }
                    GameScreen.gameState = 5;
                }
                // When the confirm mask is released with a stake placed, frame 1 of group 10 is
                // drawn straight to the screen graphics.
                if (MahjongCanvas.isReleased(0x1010 | 0x100000)) {
                    if (MahjongCanvas.extraMoney > 0) {
                        MahjongCanvas.drawFrame(MahjongCanvas.screenGraphics, 10, 1, 0, screenSizes);
                    }
                }
            } else if (GameScreen.gameState != 5) {
                if (MahjongCanvas.isHeld(513)) {
                    this.menuFlags[0] = true;
                } else if (MahjongCanvas.isHeld(2052)) {
                    this.menuFlags[2] = true;
                } else if (MahjongCanvas.isHeld(8200)) {
                    this.menuFlags[3] = true;
                } else if (MahjongCanvas.isHeld(4112)) {
                    this.menuFlags[4] = true;
                }
            }
        }
    }

}
