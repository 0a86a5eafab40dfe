/*
 * Drives the running game with GameDriver key presses and waits, checking the state each screen
 * sets: the main menu entries, the in-game menu, and a tutorial hand played to its end. choose
 * presses DOWN until the cursor reaches an entry, then fires; back presses the right soft key and
 * waits for a given state. Screens are told apart by MahjongCanvas.gameState, for example 3 for
 * the custom hands, 7 for the tutorial and 4 for the settings.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class MenuTest {
    private static void choose(int entry) {
        // There is no bound on this loop: it ends only when DOWN presses bring the cursor to
        // entry.
        while (MahjongCanvas.menuCursor != entry) {
            GameDriver.key(GameDriver.DOWN);
        }
        GameDriver.key(GameDriver.FIRE);
    }

    private static void back(int state) {
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.waitFor("state " + state, () -> MahjongCanvas.gameState == state);
    }

    @Test
    public void eachEntryOpensItsScreenAndComesBack() {
        GameDriver.mainMenu();
        choose(2);
        GameDriver.waitFor("the custom hands", () -> MahjongCanvas.gameState == 3);
        // One RIGHT press on the custom hands must leave MenuScreen.selected at 1.
        GameDriver.key(GameDriver.RIGHT);
        assertEquals(1, MenuScreen.selected);
        back(1);
        choose(3);
        GameDriver.waitFor("the tutorial", () -> MahjongCanvas.gameState == 7);
        back(1);
        // The current value is read first so the test works from either setting; FIRE on the
        // settings must flip it.
        boolean sound = MahjongCanvas.soundOn;
        choose(4);
        GameDriver.waitFor("the settings", () -> MahjongCanvas.gameState == 4);
        GameDriver.key(GameDriver.FIRE);
        assertNotEquals(sound, MahjongCanvas.soundOn);
        back(1);
        choose(5);
        // Waiting for pageCount above 1 as well makes sure there is a second page before FIRE
        // turns to page 1.
        GameDriver.waitFor("the help", () -> MahjongCanvas.gameState == 5 && MahjongCanvas.pageCount > 1);
        GameDriver.key(GameDriver.FIRE);
        assertEquals(1, MahjongCanvas.pageNo);
        back(1);
        choose(6);
        GameDriver.waitFor("the about screen", () -> MahjongCanvas.gameState == 6);
        back(1);
    }

    @Test
    public void theInGameMenuOpensHelpAndSettingsAndReturnsToTheGame() {
        GameDriver.mainMenu();
        GameDriver.startRound();
        GameDriver.key(GameDriver.LEFT_SOFT);
        GameDriver.waitFor("the in-game menu", () -> GameScreen.menuOpen);
        // Each step is one DOWN and FIRE, after a back to state 9: the first opens help, the next
        // opens the settings, and the third closes the menu with GameScreen.gameState at 1. The
        // sequence only passes if the menu's cursor keeps its place across each back.
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor("the help", () -> MahjongCanvas.gameState == 5);
        back(9);
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor("the settings", () -> MahjongCanvas.gameState == 4);
        back(9);
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor("the game", () -> !GameScreen.menuOpen);
        assertEquals(1, GameScreen.gameState);
    }

    @Test
    public void aTutorialHandIsHandedItsTileAndEndsWon() {
        GameDriver.mainMenu();
        choose(3);
        GameDriver.waitFor("the tutorial", () -> MahjongCanvas.gameState == 7);
        // 字一色, the third 64-fan hand
        for (int i = 0; i < 8; i++) {
            // Eight RIGHT presses from the first hand reach the one the asserts below expect:
            // option 1 with index64 2, dealt from small hand 2.
            GameDriver.key(GameDriver.RIGHT);
        }
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor("character select", () -> MahjongCanvas.gameState == 9 && GameScreen.gameState == 9);
        assertTrue(MahjongCanvas.started);
        assertEquals(1, MahjongCanvas.option);
        assertEquals(2, MahjongCanvas.index64);
        // randomIndex must be even and below 56; it is then set to 0 before FIRE starts the hand.
        assertTrue(MahjongCanvas.randomIndex % 2 == 0 && MahjongCanvas.randomIndex < 56);
        MahjongCanvas.randomIndex = 0;
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor("the first draw", GameDriver::playerToAct);
        assertEquals(MahjongRules.smallHandScores[2], GameScreen.handA.pendingTile);
        // Both sides are sorted before comparing, so the dealt tiles only need to hold the
        // pattern's tiles in any order.
        int[] dealt = Arrays.copyOf(GameScreen.handA.hand, 13);
        int[] pattern = MahjongRules.smallHandPatterns[2].clone();
        Arrays.sort(dealt);
        Arrays.sort(pattern);
        assertTrue(Arrays.equals(pattern, dealt));
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor("胡", () -> GameScreen.handA.state == 4);
        GameDriver.fireUntil("the end of the tutorial hand", () -> MahjongCanvas.gameState == 10);
        // The end of a tutorial hand is gameState 10 with confirmStep 3; one more FIRE returns to
        // the tutorial list with started false.
        assertEquals(3, MahjongCanvas.confirmStep);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor("the tutorial", () -> MahjongCanvas.gameState == 7);
        assertFalse(MahjongCanvas.started);
    }
}
