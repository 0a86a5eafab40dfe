/*
 * Checks HandAnalyzer.calculateFan by building a fourteen-tile hand from thirteen tiles plus a
 * winning tile, then reading both the returned total and the per-fan flags left in a ScoreState.
 * The helper fan builds these hands for most tests; one test builds its own hand and concealed set
 * to score exposed pungs. The kong counters and the discard count are static, so they are zeroed
 * before every test and each hand is scored from the same shared state. Hand tables come from
 * MahjongRules, and fan values come from GameScreen.fanScores.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class HandAnalyzerTest {
    // the fan each tutorial hand is named for, in MenuScreen.patternNames order
    private static final int[] NAMED_FAN = {0, 1, 2, 3, 5, 6, 8, 9, 10, 11, 12, 7};

    /**
     * JUnit runs this before every test; the fields are static and outlive a test, so without it
     * one test's kongs or discards would reach the next hand's scoring.
     */
    @Before
    public void noKongs() {
        HandAnalyzer.exposedKongCount = 0;
        HandAnalyzer.concealedKongCount = 0;
        HandAnalyzer.kongCount = 0;
        GameScreen.discardCount = 0;
    }

    /**
     * Both arrays get the thirteen tiles plus tile in slot 13, and the count passed is 14, so
     * every tile is in the concealed set. The score is cleared first so flags from an earlier call
     * on the same ScoreState do not linger.
     */
    private static int fan(int[] thirteen, int tile, ScoreState score) {
        int[] hand = new int[14];
        int[] set = new int[14];
        for (int i = 0; i < 13; i++) {
            hand[i] = thirteen[i];
            set[i] = thirteen[i];
        }
        hand[13] = tile;
        set[13] = tile;
        score.clear();
        return HandAnalyzer.calculateFan(hand, set, 14, false, false, score);
    }

    @Test
    public void tutorialHandsWinWithTheirTileAndTheirFanOnly() {
        // Custom hands 0 to 5 are the big-hand patterns and 6 to 11 the small ones. For example, i
        // = 7 uses smallHandPatterns[1] with tile smallHandScores[1] and must set
        // fanAwarded[NAMED_FAN[7]], which is fan 8.
        for (int i = 0; i < 12; i++) {
            int[] pattern = i < 6 ? MahjongRules.bigHandPatterns[i] : MahjongRules.smallHandPatterns[i - 6];
            int waited = i < 6 ? MahjongRules.bigHandScores[i] : MahjongRules.smallHandScores[i - 6];
            // This compares references, so the table must hold the very same arrays, not equal
            // copies.
            assertTrue("custom hand " + i + " is the tutorial hand", MahjongRules.handPatternTable[i] == pattern);
            ScoreState score = new ScoreState();
            assertTrue("hand " + i + " wins", fan(pattern.clone(), waited, score) > 0);
            assertTrue("hand " + i + " scores its fan", score.fanAwarded[NAMED_FAN[i]]);
            // 五条 completes none of them
            assertEquals("hand " + i + " with a wrong tile", 0, fan(pattern.clone(), 22, new ScoreState()));
        }
    }

    @Test
    public void sevenPairsAndThirteenOrphans() {
        ScoreState score = new ScoreState();
        // Six pairs plus a lone 33 that the drawn 33 completes; fan 18 must be among those
        // awarded.
        assertTrue(fan(new int[] {0, 0, 4, 4, 11, 11, 20, 20, 27, 27, 31, 31, 33}, 33, score) > 0);
        assertTrue(score.fanAwarded[18]);
        // thirteen orphans: any orphan pairs up; a middle tile does not
        int[] orphans = MahjongRules.bigHandPatterns[5];
        score = new ScoreState();
        // Drawing 0 makes the orphans' pair and the total is exactly 88; drawing 4 returns 0,
        // which these tests read as no win.
        assertEquals(88, fan(orphans.clone(), 0, score));
        assertTrue(score.fanAwarded[6]);
        assertEquals(0, fan(orphans.clone(), 4, new ScoreState()));
    }

    @Test
    public void aFanExcludedByMarkFanIsNotCounted() {
        ScoreState score = new ScoreState();
        // Drawing 16 completes big hand 0, so its own fan 0 is set.
        int total = fan(MahjongRules.bigHandPatterns[0].clone(), 16, score);
        // 大三元 excludes 双箭刻 (53) and 箭刻 (58) although the hand holds them
        assertTrue(score.fanAwarded[0]);
        assertFalse(score.fanAwarded[53]);
        assertFalse(score.fanAwarded[58]);
        // The total must equal the sum of GameScreen.fanScores over the flags left set, so an
        // excluded fan adds nothing.
        int sum = 0;
        for (int i = 0; i < 81; i++) {
            if (score.fanAwarded[i]) {
                sum += GameScreen.fanScores[i];
            }
        }
        assertEquals(sum, total);
    }

    @Test
    public void allFiveKindsScore五门齐() {
        ScoreState score = new ScoreState();
        // Three chows in different suits, a pung of 27 and a pair of 33; fan 50 is set and fan 51
        // is not.
        assertTrue(fan(new int[] {0, 1, 2, 9, 10, 11, 18, 19, 20, 27, 27, 27, 33}, 33, score) > 0);
        assertTrue(score.fanAwarded[50]);
        assertFalse(score.fanAwarded[51]);
    }

    @Test
    public void fansOfTheMeldsAndTilesThatMakeTheHand() {
        ScoreState score = new ScoreState();
        // four chows: 平和, counted once though both checks form the melds
        fan(new int[] {0, 1, 2, 3, 4, 5, 10, 11, 12, 20, 21, 22, 15}, 15, score);
        assertTrue(score.fanAwarded[62]);
        // 一 to 九万: 清龙, where 连六 is not counted again
        fan(new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 31}, 31, score);
        assertTrue(score.fanAwarded[27]);
        assertFalse(score.fanAwarded[70]);
        // 白 is no simple (断幺)
        fan(new int[] {1, 2, 3, 10, 10, 10, 22, 23, 24, 4, 4, 4, 33}, 33, score);
        assertFalse(score.fanAwarded[67]);
        // two exposed pungs, two concealed and a pair: 碰碰和
        int[] hand = {0, 0, 0, 10, 10, 10, 20, 20, 20, 27, 27, 27, 31, 31};
        // Only the last eight tiles are passed as concealed, with count 8, so the pungs of 0 and
        // 10 are not among the concealed tiles.
        int[] concealed = {20, 20, 20, 27, 27, 27, 31, 31};
        score.clear();
        assertTrue(HandAnalyzer.calculateFan(hand, concealed, 8, false, false, score) > 0);
        assertTrue(score.fanAwarded[47]);
    }

    @Test
    public void aSettledWinSurvivesLaterChecks() {
        ScoreState score = new ScoreState();
        // The returned total is stored before settle, which sets points and flags[11]. The later
        // call on the same score uses a hand that 31 does not complete: points and flags[11] must
        // stay, while fanAwarded[11] is not set.
        score.totalFan = fan(MahjongRules.smallHandPatterns[3].clone(), 32, score);
        score.settle();
        int points = score.points;
        assertTrue(score.flags[11]);
        fan(new int[] {0, 1, 2, 9, 10, 11, 18, 19, 20, 27, 28, 29, 30}, 31, score);
        assertEquals(points, score.points);
        assertTrue(score.flags[11]);
        assertFalse(score.fanAwarded[11]);
    }
}
