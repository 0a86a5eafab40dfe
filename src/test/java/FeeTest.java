/*
 * Plays the game by keys through GameDriver to check the paid parts. The first test lets the free
 * rounds run out, checks that the payment screen holds without payment, that the count is stored,
 * and that a paid new game goes on. The second test buys a custom hand through SMS billing and
 * checks that the dealt hand follows its pattern.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FeeTest {
    @Test
    public void theFreeRoundsPassThenPaymentIsAskedAndUnpaidChangesNothing() {
        GameDriver.mainMenu();
        // One short of the free-round count, so the end of this round reaches it.
        FeeManager.purchaseCount = FeeManager.counts[3] - 1;
        GameDriver.startRound();
        GameDriver.drawnGame();
        GameDriver.waitFor("her lines", () -> GameScreen.gameState == 21);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor("the payment screen", () -> GameScreen.gameState == 19);
        assertEquals(FeeManager.counts[3], FeeManager.purchaseCount);
        // Without payment, FIRE leaves the payment screen in place and charges nothing.
        GameDriver.key(GameDriver.FIRE);
        assertEquals(19, GameScreen.gameState);
        assertEquals(0, FeeManager.paidAmount);
        // the count survives a restart
        FeeManager.purchaseCount = 0;
        FeeManager.loadRecord();
        assertEquals(FeeManager.counts[3], FeeManager.purchaseCount);
        back();
        // a new game is stopped before its first round; paid, it goes on
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor("character select", () -> GameScreen.gameState == 9);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor("the payment screen", () -> GameScreen.gameState == 19);
        // From here on SMS billing reports success.
        SmsBilling.setPaid(true);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor("the round", GameDriver::playerToAct);
        // The payment made is the amount in counts[1].
        assertEquals(FeeManager.counts[1], FeeManager.paidAmount);
    }

    private static void back() {
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.waitFor("the main menu", () -> MahjongCanvas.gameState == 1);
    }

    @Test
    public void anUnboughtCustomHandIsSoldBySmsThenDealt() {
        GameDriver.mainMenu();
        // Marks the first custom hand as not bought.
        FeeManager.purchaseStates[0] = 0;
        // One DOWN moves the cursor to 1, or straight to 2 when continue is skipped; the loop
        // covers the first case.
        GameDriver.key(GameDriver.DOWN);
        while (MahjongCanvas.menuCursor != 2) {
            GameDriver.key(GameDriver.DOWN);
        }
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor("the custom hands", () -> MahjongCanvas.gameState == 3);
        while (MenuScreen.selected != 0) {
            GameDriver.key(GameDriver.RIGHT);
        }
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor("the purchase screen", () -> GameScreen.gameState == 20 && MahjongCanvas.gameState == 9);
        GameDriver.key(GameDriver.FIRE);
        assertEquals(20, GameScreen.gameState);
        assertEquals(0, FeeManager.purchaseStates[0]);
        SmsBilling.setPaid(true);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor("the custom hands", () -> MahjongCanvas.gameState == 3);
        assertEquals(1, FeeManager.purchaseStates[0]);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor("character select", () -> GameScreen.gameState == 9 && MahjongCanvas.gameState == 9);
        assertTrue(MenuScreen.started);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor("the round", GameDriver::playerToAct);
        // at least the first nine tiles of 大三元 are dealt
        int[] left = new int[34];
        for (int i = 0; i < 13; i++) {
            left[MahjongRules.handPatternTable[0][i]]++;
        }
        int matched = 0;
        for (int i = 0; i < 13; i++) {
            // Each dealt tile counts only while an unmatched copy of it is left in the pattern, so
            // duplicates are not counted twice.
            if (left[GameScreen.handA.hand[i]]-- > 0) {
                matched++;
            }
        }
        assertTrue(matched >= 9);
    }
}
