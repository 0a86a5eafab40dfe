/*
 * Runs the whole MIDlet on one canvas. A thread loop, about every 80 ms, takes the key bits
 * gathered by keyPressed and keyReleased, and tick then clears the screen and dispatches on
 * gameState to a menu screen, or to GameScreen for the game itself in state 9. Settings, progress
 * and screen state live in static fields shared with GameScreen, MenuScreen, FeeManager and
 * TextRenderer, and setState is where screens switch and cached text layout is dropped. Progress
 * is one RMS record that saveGame writes and loadSave reads back in the same field order. Also
 * holds drawing helpers for outlined, paged and scrolling text, the animation frames, the tile
 * wall and tone playback.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The canvas that runs every screen: its loop and keys, the shared game state, the drawing
 * helpers, saving and sound. GameScreen runs the game itself inside canvas state 9.
 */
public class MahjongCanvas extends GameCanvas implements Runnable {
    // canvas states: 1 main menu, 2 stage select, 3 custom hands, 4 settings, 5 help, 6 about,
    // 7 tutorial chooser, 9 the game, 10 the end of a tutorial hand
    public static int gameState = 1;
    /**
     * The canvas's own off-screen Graphics, which the static text helpers draw on whatever
     * Graphics tick was given.
     */
    public static Graphics screenGraphics;
    public static GameScreen gameModel;
    private static MaJiang midlet;
    private static boolean running = true;
    private static final Random random = new Random();

    /**
     * Reset to 1 with freshGame true by resetGame for every new game.
     */
    public static int round = 1;
    public static boolean freshGame = true;
    public static boolean started = false;
    public static int option;
    public static int index88;
    public static int index64;
    public static int randomIndex;
    /**
     * Starting coins; resetGame puts them back to 1000 and saveGame stores them.
     */
    public static int money = 1000;
    public static int targetScore;
    /**
     * One target per stage; resetGame starts at the first.
     */
    public static int[] targetScores = {3000, 5000, 8000};
    public static int selectedItem = 0;
    public static int savedMode = -1;
    public static int[] prices = {500, 1000, 1500, 1000, 1500, 2500, 1500, 2500, 4000};
    /**
     * Per-stage value drawn after texts[12] on the stage select for each unlocked stage, and saved
     * with it.
     */
    public static int[] counts = new int[3];
    /**
     * Only stage 0 is open in a new game; updateStageSelect refuses to enter a locked stage.
     */
    public static boolean[] unlocked = {true, false, false};
    /**
     * One count per item, in the same order as itemPrices and itemDescriptions (five each).
     */
    public static int[] buyCounts = new int[5];
    public static int[] itemPrices = {200, 300, 200, 100, 100};
    public static String[] itemDescriptions = {
        "换牌：和对手交换一张牌，把你想要的牌换过来。",
        "换手：和对手交换整副手牌，坏牌变好牌。",
        "选牌：下一张摸什么牌由你决定。",
        "加倍：这一局胡牌得分翻倍。",
        "透视：看清对手手里的每一张牌。"
    };
    public static String[] characterProfiles = {
        "郭可心：刚学会打麻将的邻家女孩，输了也会笑着说再来一局。",
        "李可儿：大学里的麻将社社长，出牌又快又准。",
        "吴美美：爱笑的舞蹈老师，喜欢做大牌。",
        "金喜善：从首尔来的留学生，打牌很有耐心。",
        "何晴儿：神秘的雀馆老板娘，据说从来没输过。"
    };
    public static Image[] images = new Image[11];
    private static final String[] labelKeys = {"MIDlet-Name", "MIDlet-Version", "MIDlet-Vendor",
        "MicroEdition-Profile", "MicroEdition-Configuration", "MaJiang-SMS"};
    /**
     * Filled from the application properties in labelKeys order; an entry is null when the
     * property is not defined.
     */
    public static String[] labels = new String[6];

    public static int pageNo;
    public static int pageCount;
    public static Vector textLines;
    public static int scrollPos;
    public static int frameIndex;
    public static boolean bought;
    public static boolean recordExists;
    public static int startMode;
    public static boolean helpFromGame;
    public static int confirmStep;
    public static int extraMoney;
    public static boolean winnable;
    public static boolean soundOn = true;
    /**
     * 136 tiles, four copies of each of 34 kinds once initWall has run.
     */
    public static int[] wall = new int[136];

    static int menuCursor;
    private static int tutorialCursor;
    private static int pendingPressed;
    private static int pendingReleased;
    /**
     * Snapshots taken from the pending bits at the start of each tick, so a press is seen by
     * exactly one tick.
     */
    private static int pressedKeys;
    private static int releasedKeys;

    // animation groups: {actions, frames}; /res/anim<group>.png holds a row of frames per action
    private static final int[][] groupSizes = {{0, 0}, {6, 13}, {11, 4}, {7, 3}, {0, 0}, {5, 1},
        {0, 0}, {1, 1}, {1, 3}, {6, 6}, {2, 1}};
    private static AnimFrame[][] groups = new AnimFrame[11][];
    /**
     * Animation frames are drawn with no extra offset.
     */
    private static final short[] noOffset = new short[2];
    // tones for playSound: 2 a win, 3 吃, 4 碰, 5 杠, 6 胡, 7 自摸, 8 听, 9 a discard
    private static final int[] tones = {60, 62, 84, 64, 65, 67, 72, 76, 69, 57};

    /**
     * Loads every image before the game screen is built, so GameScreen is constructed last, after
     * the images, the FeeManager record and the save have been read.
     */
    public MahjongCanvas(MaJiang midlet) {
        super(false);
        setFullScreenMode(true);
        MahjongCanvas.midlet = midlet;
        screenGraphics = getGraphics();
        for (int i = 0; i < labelKeys.length; i++) {
            labels[i] = midlet.getAppProperty(labelKeys[i]);
        }
        try {
            // Groups whose action count is 0 (0, 4 and 6) are skipped and stay null, so drawing
            // them would fail.
            for (int i = 0; i < groups.length; i++) {
                if (groupSizes[i][0] == 0) {
                    continue;
                }
                Image img = Image.createImage("/res/anim" + i + ".png");
                // Each action is one horizontal row of the strip: group 1 has 6 actions, so a
                // 600-pixel-high image gives six 100-pixel rows, each cut into 13 equal frames.
                int height = img.getHeight() / groupSizes[i][0];
                groups[i] = new AnimFrame[groupSizes[i][0]];
                for (int a = 0; a < groups[i].length; a++) {
                    groups[i][a] = new AnimFrame(Image.createImage(img, 0, a * height, img.getWidth(), height, 0),
                            groupSizes[i][1]);
                }
            }
            AnimFrame.frames = new AnimFrame[6];
            for (int i = 0; i < 5; i++) {
                AnimFrame.frames[i] = new AnimFrame(Image.createImage("/res/girl" + i + ".png"), 3);
            }
            AnimFrame.frames[5] = new AnimFrame(Image.createImage("/res/select.png"), 5);
            images[10] = Image.createImage("/res/bg.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        FeeManager.loadRecord();
        loadSave();
        gameModel = new GameScreen(this);
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            // The same lock guards keyPressed and keyReleased, so no key bit is lost between the
            // copy and the reset; tests also lock the canvas to read state between ticks.
            synchronized (this) {
                pressedKeys = pendingPressed;
                pendingPressed = 0;
                releasedKeys = pendingReleased;
                pendingReleased = 0;
                tick(screenGraphics);
            }
            flushGraphics();
            // Aims at one tick every 80 ms: a tick that took 50 ms sleeps 30, and a slow tick
            // still sleeps 10 so other threads get to run.
            long rest = 80 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 10 ? rest : 10);
            } catch (InterruptedException e) {
            }
        }
    }

    private void tick(Graphics g) {
        // The whole 240 by 320 screen is cleared each tick, and the clip is reset in case a helper
        // narrowed it.
        g.setClip(0, 0, 240, 320);
        g.setFont(TextRenderer.font);
        g.setColor(0x004000);
        g.fillRect(0, 0, 240, 320);
        switch (gameState) {
            case 1:
                updateMainMenu(g);
                break;
            case 2:
                updateStageSelect(g);
                break;
            case 3:
                MenuScreen.updateMenu();
                MenuScreen.drawHint(g);
                break;
            case 4:
                // 0x1010 is FIRE (16) plus key 5 (1 << 12) and 0x100000 is the left soft key (-6),
                // per keyMask; 2097152 below is 1 << 21, the right soft key (-7).
                if (isHeld(0x1010 | 0x100000)) {
                    soundOn = !soundOn;
                } else if (isHeld(2097152)) {
                    // Settings opened from the in-game menu go back to the game, otherwise to the
                    // main menu.
                    setState(GameScreen.menuOpen ? 9 : 1);
                }
                drawLabel(FeeManager.texts[soundOn ? 14 : 15], 0, 0xffffff, 120, 140, g);
                drawLabel(FeeManager.texts[16], 0, 0xffff00, 120, 180, g);
                TextRenderer.drawButtons(g, true, true);
                break;
            case 5:
                if (isHeld(0x1010 | 0x100000)) {
                    // Wraps to the first page after the last: with 3 pages, page 2 goes back to 0;
                    // before the first draw pageCount is 0, so pageNo stays 0.
                    pageNo = pageNo + 1 < pageCount ? pageNo + 1 : 0;
                } else if (isHeld(2097152)) {
                    setState(helpFromGame ? 9 : 1);
                    helpFromGame = false;
                    TextRenderer.fromGame = false;
                    // Leaves without drawing, because setState has already dropped the text
                    // layout.
                    break;
                }
                drawPagedText(FeeManager.texts[17], 0xffffff, 40, 8, 220);
                TextRenderer.drawButtons(g, true, true);
                break;
            case 6:
                if (isHeld(2097152)) {
                    setState(1);
                }
                drawLabel(labels[0] != null ? labels[0] : FeeManager.texts[7], 0, 0xffff00, 120, 80, g);
                // Stops at the first missing property, so later ones are not shown even if
                // present.
                for (int i = 1; i < 5 && labels[i] != null; i++) {
                    drawLabel((i == 1 ? FeeManager.texts[18] : "") + labels[i], 0, 0xffffff, 120, 100 + 20 * i, g);
                }
                drawPagedText(FeeManager.texts[19], 0xffffff, 230, 4, 200);
                TextRenderer.drawButtons(g, false, true);
                break;
            case 7:
                updateTutorialChooser(g);
                break;
            case 9:
                gameModel.handleInput();
                gameModel.updateState();
                gameModel.paint(g);
                break;
            case 10:
                if (isHeld(0x1010 | 0x100000)) {
                    // Clearing started ends tutorial mode before returning to the chooser.
                    started = false;
                    setState(7);
                }
                drawPagedText(FeeManager.texts[confirmStep == 3 ? 23 : 22], 0xffffff, 130, 4, 200);
                drawLabel(FeeManager.texts[24], 0, 0xffff00, 120, 220, g);
                break;
        }
        // In game state 18, any key release clears MenuScreen's keys.
        if (GameScreen.gameState == 18 && releasedKeys != 0) {
            MenuScreen.clearKeys();
        }
        // A purchase is saved once, on the tick after it happens.
        if (bought) {
            saveGame();
            bought = false;
        }
    }

    private void updateMainMenu(Graphics g) {
        // 513 is UP (1) plus key 2 (1 << 9); 32770 below is DOWN (2) plus key 8 (1 << 15).
        if (isHeld(513)) {
            do {
                // Adding 7 modulo 8 steps back one place and wraps 0 to 7; item 1 (continue) is
                // skipped while there is no save, so from 2 the cursor goes to 0.
                menuCursor = (menuCursor + 7) % 8;
            } while (menuCursor == 1 && !canContinue());
        } else if (isHeld(32770)) {
            do {
                menuCursor = (menuCursor + 1) % 8;
            } while (menuCursor == 1 && !canContinue());
        } else if (isHeld(0x1010 | 0x100000)) {
            switch (menuCursor) {
                case 0:
                    resetGame();
                    startPlayHelper();
                    characterSelect();
                    break;
                case 1:
                    // Re-reads the save so the continued game starts from what is stored, not from
                    // what is in memory.
                    loadSave();
                    TextRenderer.loadScore();
                    startPlayHelper();
                    setState(2);
                    break;
                case 2:
                    setState(3);
                    break;
                case 7:
                    if (canContinue()) {
                        // Saves on exit only when a save already exists, so a first session that
                        // never saved leaves no record.
                        saveGame();
                    }
                    running = false;
                    // running is cleared first so the loop ends after its current tick.
                    midlet.notifyDestroyed();
                    break;
                default:
                    // 3 教学馆 → 7, 4 设置, 5 游戏帮助, 6 关于游戏
                    setState(menuCursor == 3 ? 7 : menuCursor);
            }
            return;
        }
        drawLabel(FeeManager.texts[7], 0, 0xffff00, 120, 40, g);
        for (int i = 0; i < MenuScreen.menuItems.length; i++) {
            int y = 80 + 24 * i;
            if (i == menuCursor) {
                g.setColor(0x00ad00);
                g.fillRoundRect(70, y - 10, 100, 20, 6, 6);
            }
            drawLabel(MenuScreen.menuItems[i], 0, i != 1 || canContinue() ? 0xffffff : 0x808080, 120, y, g);
        }
        drawLabel(FeeManager.texts[25], 0, 0xc0c0c0, 120, 280, g);
        TextRenderer.drawButtons(g, true, false);
    }

    // a save exists: read at start, or written since (startMode 1)
    private static boolean canContinue() {
        return recordExists || startMode == 1;
    }

    private void updateStageSelect(Graphics g) {
        if (isHeld(513)) {
            // Adding 2 modulo 3 steps back one stage, with wrapping.
            selectedItem = (selectedItem + 2) % 3;
        } else if (isHeld(32770)) {
            selectedItem = (selectedItem + 1) % 3;
        } else if (isHeld(0x1010 | 0x100000) && unlocked[selectedItem]) {
            characterSelect();
            return;
        } else if (isHeld(2097152)) {
            setState(1);
            return;
        }
        drawLabel(FeeManager.texts[8], 0, 0xffff00, 120, 40, g);
        for (int i = 0; i < 3; i++) {
            int y = 110 + 50 * i;
            if (i == selectedItem) {
                g.setColor(0x00ad00);
                g.fillRoundRect(40, y - 20, 160, 40, 6, 6);
            }
            drawLabel(FeeManager.texts[9 + i], 0, 0xffffff, 120, y - 8, g);
            drawLabel(unlocked[i] ? FeeManager.texts[12] + counts[i] : FeeManager.texts[13], 0,
                    unlocked[i] ? 0xffff00 : 0x808080, 120, y + 8, g);
        }
        TextRenderer.drawButtons(g, true, true);
    }

    private void updateTutorialChooser(Graphics g) {
        // 8200 is RIGHT (8) plus key 6 (1 << 13); 2052 is LEFT (4) plus key 4 (1 << 11).
        if (isHeld(8200)) {
            tutorialCursor = (tutorialCursor + 1) % 12;
        } else if (isHeld(2052)) {
            tutorialCursor = (tutorialCursor + 11) % 12;
        } else if (isHeld(0x1010 | 0x100000)) {
            startPlayHelper();
            started = true;
            // Twelve patterns in two sets of six: cursor 8 gives option 1 and index 2 for both
            // indexes.
            option = tutorialCursor < 6 ? 0 : 1;
            index88 = tutorialCursor % 6;
            index64 = tutorialCursor % 6;
            // the player draws at even discard numbers
            randomIndex = 2 * ((random.nextInt() & 0x7fffffff) % 10);
            characterSelect();
            return;
        } else if (isHeld(2097152)) {
            setState(1);
            return;
        }
        drawLabel(FeeManager.texts[20], 0, 0xffff00, 120, 60, g);
        drawLabel(MenuScreen.patternNames[tutorialCursor], 0, 0xffffff, 120, 160, g);
        drawLabel(FeeManager.texts[21], 0, 0xc0c0c0, 120, 240, g);
        TextRenderer.drawButtons(g, true, true);
    }

    private static void characterSelect() {
        // Both the game's state and the canvas state become 9: the game starts at character
        // select.
        GameScreen.gameState = 9;
        setState(9);
    }

    public static void setState(int state) {
        // Saves only when a real game (not a tutorial) is left from its open in-game menu.
        if (state == 1 && gameState == 9 && GameScreen.menuOpen && !started) {
            // the player leaves a game for the main menu
            saveGame();
        }
        gameState = state;
        // Every screen change drops the paging and the wrapped text, so the next drawPagedText
        // wraps its own text afresh.
        pageNo = 0;
        pageCount = 0;
        textLines = null;
        TextRenderer.resetLayout();
    }

    protected synchronized void keyPressed(int keyCode) {
        pendingPressed |= keyMask(keyCode);
    }

    protected synchronized void keyReleased(int keyCode) {
        pendingReleased |= keyMask(keyCode);
    }

    private int keyMask(int keyCode) {
        // Digit keys come first, so a digit that is also a game action on the device maps to its
        // digit bit; this is why the menu masks include both a direction and a digit.
        if (keyCode >= 48 && keyCode <= 57) {
            // Digits 0 to 9 take bits 7 to 16: key 5 gives 1 << 12.
            return 1 << (7 + keyCode - 48);
        }
        switch (keyCode) {
            case 42:
                return 1 << 17;
            case 35:
                return 1 << 18;
            case -6:
                return 1 << 20;
            case -7:
                return 1 << 21;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 4;
            case RIGHT:
                return 8;
            case FIRE:
                return 16;
        }
        // Unmapped keys set no bit and so are ignored.
        return 0;
    }

    // a key in mask was pressed since the last tick
    public static boolean isHeld(int mask) {
        return (pressedKeys & mask) != 0;
    }

    // a key in mask was released since the last tick
    public static boolean isReleased(int mask) {
        return (releasedKeys & mask) != 0;
    }

    public void resetGame() {
        money = 1000;
        selectedItem = 0;
        savedMode = -1;
        targetScore = targetScores[0];
        for (int i = 0; i < 3; i++) {
            counts[i] = 0;
            // Only the first stage is unlocked again.
            unlocked[i] = i == 0;
        }
        for (int i = 0; i < 5; i++) {
            buyCounts[i] = 0;
        }
        round = 1;
        freshGame = true;
        extraMoney = 0;
        gameModel.needMoney = false;
        gameModel.showPayPrompt = false;
        gameModel.selectingTile = false;
        GameScreen.menuOpen = false;
    }

    // leaves the custom-hand and tutorial modes
    public static void startPlayHelper() {
        MenuScreen.started = false;
        started = false;
    }

    public static void saveGame() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Record layout, 43 bytes: money, selectedItem, then an int and a boolean for each of
            // the 3 stages, then the 5 item counts; loadSave reads the same order, so the two must
            // change together.
            out.writeInt(money);
            out.writeInt(selectedItem);
            for (int i = 0; i < 3; i++) {
                out.writeInt(counts[i]);
                out.writeBoolean(unlocked[i]);
            }
            for (int i = 0; i < 5; i++) {
                out.writeInt(buyCounts[i]);
            }
            writeRecord("majiang18Save", bytes);
            // Marks that a save now exists, which enables continue on the main menu.
            startMode = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadSave() {
        recordExists = false;
        try {
            DataInputStream in = readRecord("majiang18Save");
            money = in.readInt();
            selectedItem = in.readInt();
            for (int i = 0; i < 3; i++) {
                counts[i] = in.readInt();
                unlocked[i] = in.readBoolean();
            }
            for (int i = 0; i < 5; i++) {
                buyCounts[i] = in.readInt();
            }
            recordExists = true;
        } catch (Exception e) {
            // no save yet
        }
    }

    // writes bytes as the one record of the named store
    static void writeRecord(String storeName, ByteArrayOutputStream bytes) throws RecordStoreException {
        byte[] data = bytes.toByteArray();
        RecordStore store = RecordStore.openRecordStore(storeName, true);
        try {
            // The first record added to a new store gets ID 1, which readRecord and setRecord rely
            // on.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } finally {
            store.closeRecordStore();
        }
    }

    // the one record of the named store; throws when there is none
    static DataInputStream readRecord(String storeName) throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore(storeName, false);
        byte[] data;
        try {
            // Opening with create false throws when the store does not exist, which loadSave
            // treats as no save.
            data = store.getRecord(1);
        } finally {
            store.closeRecordStore();
        }
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    // removes the saved progress; the store goes with it, so the next save is record 1 again
    public void deleteRecord(int recordId) {
        try {
            RecordStore.deleteRecordStore("majiang18Save");
        } catch (Exception e) {
        }
        // After this, continue depends only on a save read at start.
        startMode = 0;
    }

    public static void initWall() {
        for (int i = 0; i < 136; i++) {
            // Tiles are numbered by kind: wall[0..3] are kind 0 and wall[132..135] kind 33.
            wall[i] = i / 4;
        }
    }

    public static void shuffleWall() {
        // Fisher-Yates: each position i swaps with a random position from 0 to i, so every order
        // is equally likely; it shuffles whatever the wall holds, so initWall must come first.
        for (int i = 135; i > 0; i--) {
            int j = (random.nextInt() & 0x7fffffff) % (i + 1);
            int tile = wall[i];
            wall[i] = wall[j];
            wall[j] = tile;
        }
    }

    // starts the next round
    public static void dealHands() {
        GameScreen.gameState = 5;
    }

    public static void playSound(int sound) {
        if (soundOn) {
            try {
                // Plays the tone as a MIDI note number for 80 ms at volume 80; a failure is
                // ignored, so the game goes on silent.
                Manager.playTone(tones[sound], 80, 80);
            } catch (Exception e) {
            }
        }
    }

    // 2: the player has won a round
    public static void handleAction(int action) {
        playSound(action);
    }

    // wraps text ('^' breaks a line) into textLines once, and draws page pageNo
    public static void drawPagedText(String text, int color, int y, int linesPerPage, int width) {
        if (textLines == null) {
            // Wrapping runs once per screen; the cached lines are reused until setState clears
            // them, so changing the text on the same screen does not rewrap it.
            textLines = new Vector();
            int begin = 0;
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == '^') {
                    textLines.addElement(text.substring(begin, i));
                    begin = i + 1;
                } else if (TextRenderer.font.substringWidth(text, begin, i + 1 - begin) > width) {
                    textLines.addElement(text.substring(begin, i));
                    begin = i;
                }
            }
            textLines.addElement(text.substring(begin));
            // Pages are rounded up: 9 lines at 4 per page give 3 pages.
            pageCount = (textLines.size() + linesPerPage - 1) / linesPerPage;
        }
        screenGraphics.setColor(color);
        for (int i = 0; i < linesPerPage && pageNo * linesPerPage + i < textLines.size(); i++) {
            screenGraphics.drawString((String) textLines.elementAt(pageNo * linesPerPage + i),
                    120 - width / 2, y + i * TextRenderer.lineHeight, Graphics.LEFT | Graphics.TOP);
        }
    }

    // one line that scrolls sideways through the box at (x, y)
    public static void drawScrollText(String text, int width, int x, int y) {
        screenGraphics.setClip(x, y, width, TextRenderer.lineHeight);
        // The text starts at the right edge of the box and moves 2 pixels left each call;
        // scrollPos is shared by every caller.
        drawText(text, x + width - scrollPos, y, 0xffffff, 0);
        screenGraphics.setClip(0, 0, 240, 320);
        scrollPos += 2;
        // Restarts once the text has fully passed out of the left side of the box.
        if (scrollPos > width + TextRenderer.font.stringWidth(text)) {
            scrollPos = 0;
        }
    }

    // outlineColor -1: no outline
    public static void drawText(String text, int x, int y, int color, int outlineColor) {
        drawOutlined(screenGraphics, text, x, y, Graphics.LEFT | Graphics.TOP, color, outlineColor);
    }

    // centred on (x, y)
    public static void drawLabel(String text, int outlineColor, int color, int x, int y, Graphics g) {
        // Lifts the text by half a line so that y is its vertical centre; note that here the
        // outline colour comes before the text colour.
        drawOutlined(g, text, x, y - TextRenderer.lineHeight / 2, Graphics.HCENTER | Graphics.TOP, color, outlineColor);
    }

    private static void drawOutlined(Graphics g, String text, int x, int y, int anchor, int color, int outlineColor) {
        // The outline is the text drawn four times, 1 pixel left, right, up and down, with the
        // text colour drawn on top.
        if (outlineColor != -1) {
            g.setColor(outlineColor);
            g.drawString(text, x - 1, y, anchor);
            g.drawString(text, x + 1, y, anchor);
            g.drawString(text, x, y - 1, anchor);
            g.drawString(text, x, y + 1, anchor);
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    // the coins, bottom left at (x, y)
    public static void drawMoney(int y, int x) {
        // y is the bottom, so the text is drawn one line height higher.
        drawText("金币:" + money, x, y - TextRenderer.lineHeight, 0xffff00, 0);
    }

    // the coins still to win in this stage, bottom left at (x, y)
    public static void drawScore(int y, int x) {
        drawText("目标:" + targetScore, x, y - TextRenderer.lineHeight, 0xffff00, 0);
    }

    public static void drawFrame(Graphics g, int group, int action, int frame, short[] screenSizes) {
        // Centred on the middle of the given screen size.
        groups[group][action].draw(g, frame, noOffset, screenSizes[0] / 2, screenSizes[1] / 2, false);
    }

    public static void drawGroup(Graphics g, int group, int action, int frame, int x, int y) {
        groups[group][action].draw(g, frame, noOffset, x, y, false);
    }

    // moves frameIndex on, back to 0 after the action's last frame
    public static void nextFrame(int group, int action, int step) {
        frameIndex += step;
        // Resets rather than wraps: with 4 frames, frame 3 and a step of 2 gives 0, not 1.
        if (frameIndex >= groups[group][action].frameCount) {
            frameIndex = 0;
        }
    }
}
