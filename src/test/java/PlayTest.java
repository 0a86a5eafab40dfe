/*
 * Plays parts of a round through GameDriver to check claims and items: the player's 碰 on a
 * computer discard, buying and using the tile-swap item, adding to an exposed pung, and a tile
 * picked with an item after a declined kong. Three of the tests wait with fireUntil for a turn
 * point and rewrite the hand's tiles, melds and pending tile inside the predicate at the moment it
 * first holds, so the next step meets a hand set up for it. The checks then read TileHand fields
 * such as state, meldCount, meldState and the hand array.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class PlayTest {
    @Test
    public void thePlayerTakesA碰OnTheComputersDiscard() {
        GameDriver.mainMenu();
        GameDriver.startRound();
        GameDriver.fireUntil("the computer's discard", () -> {
            // The computer's turn in state 2 with nothing selected yet: its pending tile is set to
            // 31, and at that moment the player's hand is given a pair of 31.
            if (GameScreen.turn == 1 && GameScreen.handB.state == 2 && GameScreen.handB.selectedIndex == -1) {
                GameScreen.handB.pendingTile = 31;
                int[] pair = {0, 1, 2, 9, 10, 11, 18, 19, 20, 5, 14, 31, 31};
                for (int i = 0; i < 13; i++) {
                    GameScreen.handA.hand[i] = pair[i];
                }
                GameScreen.handA.handCount = 13;
                // With meldCount reset to 0, the claimed 31s must become meld 0 to 2, and the hand
                // keeps 13 − 2 = 11 tiles.
                GameScreen.handA.meldCount = 0;
                return true;
            }
            return false;
        });
        GameDriver.waitFor("碰 offered", () -> GameScreen.handA.state == 1);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor("the claim", () -> GameScreen.handA.meldCount == 3);
        assertEquals(31, GameScreen.handA.meld[0]);
        assertEquals(11, GameScreen.handA.handCount);
        GameDriver.waitFor("the discard after the claim", () -> GameScreen.handA.state == 2);
    }

    @Test
    public void anItemIsBoughtWithCoinsAndUsed() {
        GameDriver.mainMenu();
        GameDriver.startRound();
        GameDriver.fireUntil("the player's discard", () -> GameScreen.turn == 0 && GameScreen.handA.state == 2
                && !GameScreen.handA.readyDeclared);
        // Money is read before buying: the purchase must take exactly itemPrices[0] and raise
        // buyCounts[0] to 1.
        int money = MahjongCanvas.money;
        GameDriver.key(GameDriver.HASH);
        GameDriver.waitFor("the items", () -> MahjongCanvas.gameModel.selectingTile);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor("the buy prompt", () -> MahjongCanvas.gameModel.needMoney);
        GameDriver.key(GameDriver.FIRE);
        assertEquals(money - MahjongCanvas.itemPrices[0], MahjongCanvas.money);
        assertEquals(1, MahjongCanvas.buyCounts[0]);
        // The test waits for bought to clear, then RIGHT_SOFT leaves the buy prompt and FIRE
        // starts the item, shown by keyHeld[1].
        GameDriver.waitFor("the purchase saved", () -> !MahjongCanvas.bought);
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor("the swap-a-tile item in use", () -> MahjongCanvas.gameModel.keyHeld[1]);
        // The first tile on each side is recorded so the swap can be checked both ways; using the
        // item must bring buyCounts[0] back to 0.
        int mine = GameScreen.handA.hand[0];
        int theirs = GameScreen.handB.hand[0];
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor("the swap", () -> !MahjongCanvas.gameModel.keyHeld[1]);
        assertEquals(theirs, GameScreen.handA.hand[0]);
        assertEquals(mine, GameScreen.handB.hand[0]);
        assertEquals(0, MahjongCanvas.buyCounts[0]);
    }

    @Test
    public void theHandTileChosenToAddToAnExposedPungIsAdded() {
        GameDriver.mainMenu();
        GameDriver.startRound();
        TileHand hand = GameScreen.handA;
        GameDriver.fireUntil("the player's next draw", () -> {
            // At the player's draw (state 3) the hand becomes seven tiles plus six meld tiles, 7 +
            // 6 = 13, with melds 0 to 2 of tile 5 and melds 3 to 5 of tile 14, and 14 drawn. Each
            // meld tile gets meldState −1, which the asserts below compare against.
            if (GameScreen.turn == 0 && hand.state == 3) {
                // 六万 in the hand and 六饼 drawn, each the fourth of an exposed pung
                int[] tiles = {5, 0, 1, 2, 20, 21, 30};
                for (int i = 0; i < 7; i++) {
                    hand.hand[i] = tiles[i];
                }
                for (int i = 0; i < 6; i++) {
                    hand.meld[i] = i < 3 ? 5 : 14;
                    hand.meldState[i] = -1;
                }
                hand.handCount = 7;
                hand.meldCount = 6;
                hand.pendingTile = 14;
                GameScreen.tilePicked = true;
                return true;
            }
            return false;
        });
        GameDriver.waitFor("杠 offered", () -> hand.state == 1);
        // the two kongs are shown in turn: the hand tile's is the first
        GameDriver.waitFor("the drawn tile's kong shown", () -> hand.groupIndex == 1);
        GameDriver.waitFor("the hand tile's kong shown", () -> hand.groupIndex == 0);
        // FIRE while groupIndex is 0 takes the hand tile's kong, so meldState[0] becomes 1 and
        // meldState[3] stays −1.
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor("the kong", () -> hand.meldState[0] == 1 || hand.meldState[3] == 1);
        assertEquals(1, hand.meldState[0]);
        assertEquals(-1, hand.meldState[3]);
    }

    @Test
    public void aTilePickedAfterADeclinedKongIsJudgedAsAFreshDraw() {
        GameDriver.mainMenu();
        GameDriver.startRound();
        TileHand hand = GameScreen.handA;
        GameDriver.fireUntil("the player's next draw", () -> {
            if (GameScreen.turn == 0 && hand.state == 3) {
                // three 五万 in the hand and the fourth drawn; no tile but 五万 makes a kong or a win
                GameDriver.readyHand(hand, new int[] {4, 4, 4, 0, 9, 18, 27, 28, 29, 30, 31, 32, 33}, 4);
                // readyDeclared is set false after readyHand, so the hand plays on with no ready
                // declaration.
                hand.readyDeclared = false;
                return true;
            }
            return false;
        });
        GameDriver.waitFor("杠 offered", () -> hand.state == 1);
        // LEFT then FIRE on the offer declines the kong, and the hand goes on to discard (state
        // 2).
        GameDriver.key(GameDriver.LEFT);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor("出牌", () -> hand.state == 2);
        // One of item 2 is granted directly; two RIGHT presses on the item list reach it, and
        // keyHeld[3] marks it in use.
        MahjongCanvas.buyCounts[2] = 1;
        GameDriver.key(GameDriver.HASH);
        GameDriver.waitFor("the items", () -> MahjongCanvas.gameModel.selectingTile);
        GameDriver.key(GameDriver.RIGHT);
        GameDriver.key(GameDriver.RIGHT);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor("选牌 in use", () -> MahjongCanvas.gameModel.keyHeld[3]);
        // When dealPos is 4, one RIGHT press moves the pick before FIRE takes the tile.
        if (GameScreen.dealPos == 4) {
            GameDriver.key(GameDriver.RIGHT);
        }
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor("the picked tile judged", () -> !MahjongCanvas.gameModel.keyHeld[3] && !GameScreen.tilePicked);
        // After the pick, the hand is back at state 2 and actionFlags[0] must be false.
        assertEquals(2, hand.state);
        assertFalse(hand.actionFlags[0]);
        // The count is read before FIRE so the wait can see it grow.
        int discards = GameScreen.discardCount;
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor("the discard", () -> GameScreen.discardCount > discards);
        // the computer's turn runs to its end: the player's next turn, or the round over
        GameDriver.fireUntil("the player's next turn", () -> GameScreen.gameState != 1 || GameDriver.playerToDiscard());
    }
}
