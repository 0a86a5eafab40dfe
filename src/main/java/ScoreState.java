/**
 * One hand's result: what HandAnalyzer found in the last check, and the last winning result.
 */
public class ScoreState {
    public int pairCount;
    public int tripletCount;
    public int sequenceCount;
    // indexed by fan number (GameScreen.fanNames): -1 excludes the fan from the rest of the check
    public byte[] fanTable = new byte[81];
    public boolean[] fanAwarded = new boolean[81];
    public int totalFan;
    // the settled win, kept through the checks that follow
    public int points;
    public boolean[] flags = new boolean[81];

    public void clear() {
        pairCount = 0;
        tripletCount = 0;
        sequenceCount = 0;
        totalFan = 0;
        for (int i = 0; i < 81; i++) {
            fanTable[i] = 0;
            fanAwarded[i] = false;
        }
    }

    public void settle() {
        points = totalFan;
        for (int i = 0; i < 81; i++) {
            flags[i] = fanAwarded[i];
        }
    }
}
