import static org.junit.Assert.fail;

import org.microemu.app.Headless;

/**
 * Runs the real MIDlet headless in this JVM (once) and drives it by keys.
 */
public final class GameDriver {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, HASH = 35;

    interface Condition {
        boolean holds();
    }

    private static boolean started;

    // starts the MIDlet if needed and brings it to the main menu of a new install
    static void mainMenu() {
        if (!started) {
            started = true;
            // In-memory record stores, so every JVM starts as a new install, on the 240×320 screen
            // the canvas draws for.
            Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--quiet",
                "--resizableDevice", "240", "320", "MaJiang"});
            waitFor("the main menu", () -> MaJiang.canvas != null && MahjongCanvas.gameState == 1);
        }
        // Reset under the canvas lock, which tick holds, so no frame sees half of it.
        synchronized (MaJiang.canvas) {
            MahjongCanvas.startPlayHelper();
            GameScreen.menuOpen = false;
            MahjongCanvas.setState(1);
            MahjongCanvas.menuCursor = 0;
            FeeManager.purchaseCount = 0;
            FeeManager.paidAmount = 0;
            SmsBilling.setPaid(false);
        }
    }

    private static String state() {
        return " (canvas " + MahjongCanvas.gameState + ", game " + GameScreen.gameState + ")";
    }

    static void key(int keyCode) {
        // Press and release reach the same tick. The 200 ms wait spans over two 80 ms frames, so
        // the next key is read on a later tick instead of being ORed with this one.
        MaJiang.canvas.keyPressed(keyCode);
        MaJiang.canvas.keyReleased(keyCode);
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
        }
    }

    static void waitFor(String what, Condition condition) {
        // Polls every 5 ms for up to 60 s, under the canvas lock, so the condition sees the state
        // between ticks.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            if (MaJiang.canvas != null) {
                synchronized (MaJiang.canvas) {
                    if (condition.holds()) {
                        return;
                    }
                }
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
            }
        }
        fail("timed out waiting for " + what + state());
    }

    // from the main menu: 开始游戏, the first character, until the round is dealt and the player is to discard
    static void startRound() {
        key(FIRE);
        waitFor("character select", () -> GameScreen.gameState == 9);
        key(FIRE);
        fireUntil("the player's discard", GameDriver::playerToDiscard);
    }

    static boolean playerToDiscard() {
        // Turn 0 is the player.
        return GameScreen.gameState == 1 && GameScreen.turn == 0 && GameScreen.handA.state == 2;
    }

    // the round is on and the player has drawn
    static boolean playerToAct() {
        return GameScreen.gameState == 1 && GameScreen.turn == 0
                && (GameScreen.handA.state == 1 || GameScreen.handA.state == 2);
    }

    // plays on: presses fire whenever the game waits, until the condition holds; what the deal offers
    // the player by chance (杠 碰 吃 胡) is declined: left moves the cursor past it to 返回 or 出牌
    static void fireUntil(String what, Condition condition) {
        long end = System.currentTimeMillis() + 90000;
        long lastKey = System.currentTimeMillis();
        int moved = 0;
        while (System.currentTimeMillis() < end) {
            synchronized (MaJiang.canvas) {
                if (condition.holds()) {
                    return;
                }
                // pressed under the lock, so the next tick takes it before the condition is read again
                if (System.currentTimeMillis() - lastKey > 300) {
                    int offered = 0;
                    // Offers are counted only while gameState is 1 and handA.state is 1; e.g. two
                    // offers give LEFT, LEFT, then FIRE.
                    for (int i = 0; i < 4 && GameScreen.gameState == 1 && GameScreen.handA.state == 1; i++) {
                        offered += GameScreen.handA.actionFlags[i] ? 1 : 0;
                    }
                    int keyCode = moved < offered ? LEFT : FIRE;
                    // Resets after each fire, so the next offer is counted afresh.
                    moved = keyCode == LEFT ? moved + 1 : 0;
                    MaJiang.canvas.keyPressed(keyCode);
                    MaJiang.canvas.keyReleased(keyCode);
                    lastKey = System.currentTimeMillis();
                }
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
            }
        }
        fail("timed out pressing fire for " + what + state());
    }

    // the player's discard is the 57th, which ends the round
    static void drawnGame() {
        synchronized (MaJiang.canvas) {
            // One below 57, so the player's next discard is the 57th.
            GameScreen.discardCount = 56;
        }
        key(FIRE);
    }

    // before hand's next draw: give it a ready hand and make tile its draw
    static void readyHand(TileHand hand, int[] thirteen, int tile) {
        for (int i = 0; i < 13; i++) {
            hand.hand[i] = thirteen[i];
        }
        hand.handCount = 13;
        // With no melds, all thirteen tiles are concealed.
        hand.meldCount = 0;
        hand.pendingTile = tile;
        GameScreen.tilePicked = true;
    }
}
