/*
 * Plays whole rounds to their end: a player win, two computer wins that drain the coins to game
 * over, and a round run out by discards. Wins are forced by readyHand with READY waiting on 31;
 * scorePages then waits through the score pages and returns the coins moved, 50 per point. The
 * asserts follow the coins, the stage target, an item won, which lines the character speaks
 * through MenuScreen.menuChoice, and whether a save record exists after game over and after a new
 * game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RoundTest {
    // three sequences and 东×3, waiting for 中
    static final int[] READY = {0, 1, 2, 9, 10, 11, 18, 19, 20, 27, 27, 27, 31};

    // the score pages: fire through them; returns the coins the round moved
    private static int scorePages(TileHand winner) {
        GameDriver.waitFor("the score pages", () -> GameScreen.gameState == 4);
        // Points are read on the first score page; for example 8 points move 8 × 50 = 400 coins.
        int points = winner.scoreState.points;
        assertTrue(points > 0);
        GameDriver.fireUntil("the end of the score pages", () -> GameScreen.roundEnded || GameScreen.gameState != 4);
        return points * 50;
    }

    @Test
    public void playerWinsThenTheCharacterTalksAndTheNextRoundStarts() {
        GameDriver.mainMenu();
        GameDriver.startRound();
        int money = MahjongCanvas.money;
        GameDriver.fireUntil("the player's next draw", () -> {
            if (GameScreen.turn == 0 && GameScreen.handA.state == 3) {
                GameDriver.readyHand(GameScreen.handA, READY, 31);
                return true;
            }
            return false;
        });
        GameDriver.waitFor("胡 offered", () -> GameScreen.handA.state == 1);
        GameDriver.key(GameDriver.FIRE);
        int won = scorePages(GameScreen.handA);
        // The player's win adds its coins to money and takes the same amount off the first stage's
        // target.
        assertEquals(money + won, MahjongCanvas.money);
        assertEquals(MahjongCanvas.targetScores[0] - won, MahjongCanvas.targetScore);
        // as if in the second stage with 1000 coins won toward its target: its first item is won
        synchronized (MaJiang.canvas) {
            MahjongCanvas.selectedItem = 1;
            MahjongCanvas.savedMode = 2;
            MahjongCanvas.targetScore = MahjongCanvas.targetScores[1] - 1000;
        }
        GameDriver.waitFor("the item won", () -> GameScreen.gameState == 7);
        // counts[1] at 1 is the won item. The tests expect menuChoice 0 after a win, 1 after a
        // loss and 2 after a drawn game.
        assertEquals(1, MahjongCanvas.counts[1]);
        GameDriver.waitFor("her lines", () -> GameScreen.gameState == 21);
        assertEquals(0, MenuScreen.menuChoice);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor("the touch screen", () -> GameScreen.gameState == 18);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor("her answer to a touch", () -> MenuScreen.handState == 0);
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.waitFor("the next round", () -> GameScreen.gameState == 1 && GameScreen.discardCount == 0);
        assertEquals(2, FeeManager.purchaseCount);
    }

    @Test
    public void lossesCostCoinsAndTheLastCoinsEndTheGame() {
        GameDriver.mainMenu();
        GameDriver.startRound();
        for (int round = 0; round < 2; round++) {
            int money = MahjongCanvas.money;
            GameDriver.fireUntil("the computer's win", () -> {
                // readyHand is applied at the computer's draw; the loop ends at gameState 2, where
                // handB must be in state 4.
                if (GameScreen.turn == 1 && GameScreen.handB.state == 3) {
                    GameDriver.readyHand(GameScreen.handB, READY, 31);
                }
                return GameScreen.gameState == 2;
            });
            assertEquals(4, GameScreen.handB.state);
            int lost = scorePages(GameScreen.handB);
            // Money is floored at 0: once it has been cut to 1 coin, the second loss leaves 0.
            assertEquals(Math.max(0, money - lost), MahjongCanvas.money);
            if (round == 0) {
                GameDriver.waitFor("her lines", () -> GameScreen.gameState == 21);
                assertEquals(1, MenuScreen.menuChoice);
                GameDriver.key(GameDriver.FIRE);
                GameDriver.waitFor("the next round", () -> GameScreen.gameState == 1 && GameScreen.discardCount == 0);
                // The save is written while money is still whole, then money is cut to 1 so the
                // next loss ends the game.
                MahjongCanvas.saveGame();
                MahjongCanvas.money = 1;
            }
        }
        // out of coins: game over, back to the main menu, the save removed
        GameDriver.waitFor("game over", () -> GameScreen.gameState == 16);
        GameDriver.waitFor("the main menu", () -> MahjongCanvas.gameState == 1);
        // Loading after game over finds no record.
        MahjongCanvas.loadSave();
        assertFalse(MahjongCanvas.recordExists);
        // a new game's save is found again
        GameDriver.startRound();
        // Leaving a new game through the in-game menu writes a save again, which the load then
        // finds.
        GameDriver.key(GameDriver.LEFT_SOFT);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor("the main menu", () -> MahjongCanvas.gameState == 1);
        MahjongCanvas.loadSave();
        assertTrue(MahjongCanvas.recordExists);
    }

    @Test
    public void fiftySixDiscardsEndInADrawnGame() {
        GameDriver.mainMenu();
        GameDriver.startRound();
        // drawnGame plays the round out, and the wait then sees gameState 3.
        GameDriver.drawnGame();
        GameDriver.waitFor("流局", () -> GameScreen.gameState == 3);
        GameDriver.waitFor("her lines", () -> GameScreen.gameState == 21);
        assertEquals(2, MenuScreen.menuChoice);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor("the next round", () -> GameScreen.gameState == 1 && GameScreen.discardCount == 0);
    }
}
