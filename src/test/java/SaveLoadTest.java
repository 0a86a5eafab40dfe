/*
 * Checks that leaving a game from the in-game menu writes a save and that Continue reads it back.
 * Four values are set before leaving, zeroed afterwards, and must return to the set values once
 * the second main menu entry is fired; the restored unlock then lets the second stage be chosen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveLoadTest {
    @Test
    public void leavingAGameSavesAndContinueLoadsIt() {
        GameDriver.mainMenu();
        GameDriver.startRound();
        // The values are written while holding the canvas's lock.
        synchronized (MaJiang.canvas) {
            MahjongCanvas.money = 1234;
            MahjongCanvas.buyCounts[4] = 3;
            MahjongCanvas.counts[0] = 2;
            MahjongCanvas.unlocked[1] = true;
        }
        GameDriver.key(GameDriver.LEFT_SOFT);
        GameDriver.waitFor("the in-game menu", () -> GameScreen.menuOpen);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor("the main menu", () -> MahjongCanvas.gameState == 1);
        synchronized (MaJiang.canvas) {
            // Zeroing after the save means the values asserted below can only come from loading
            // it.
            MahjongCanvas.money = 0;
            MahjongCanvas.buyCounts[4] = 0;
            MahjongCanvas.counts[0] = 0;
            MahjongCanvas.unlocked[1] = false;
        }
        GameDriver.key(GameDriver.DOWN);
        assertEquals(1, MahjongCanvas.menuCursor);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor("stage select", () -> MahjongCanvas.gameState == 2);
        assertTrue(MahjongCanvas.recordExists);
        assertEquals(1234, MahjongCanvas.money);
        assertEquals(3, MahjongCanvas.buyCounts[4]);
        assertEquals(2, MahjongCanvas.counts[0]);
        assertTrue(MahjongCanvas.unlocked[1]);
        // the second stage is open: fire on it goes to character select
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor("character select", () -> MahjongCanvas.gameState == 9 && GameScreen.gameState == 9);
        // selectedItem 1 records the second stage as the one chosen.
        assertEquals(1, MahjongCanvas.selectedItem);
    }
}
