/*
 * Holds one seat's mahjong tiles and runs that seat's turn as a state machine: a thirteen-slot
 * hand, a flat list of melded sets, and the tile just drawn. The controller calls deal() once per
 * round and then advance() repeatedly. State 0 reacts to the last discard with kong, pung, chow or
 * win offers. State 3 draws and looks for kongs, a ready hand or a self-drawn win, state 1 carries
 * out the chosen offer, state 2 handles the discard, and state 5 waits before routing on
 * lastAction. Win checks copy the hand and melds into arrays for HandAnalyzer.calculateFan and
 * leave results in scoreState. paintBoard draws the same fields and also cycles the highlighted
 * kong or chow choice that advance() later acts on.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class TileHand
{
    /**
     * Only the first handCount slots are live. compactHand and sortHand keep them packed and
     * ascending, with -1 in the slots freed by melding or discarding.
     */
    public int[] hand = new int[13];
    /**
     * Sets are stored flat, three entries each, so meldCount moves in steps of three. A kong also
     * stores only three entries and shows its fourth tile through meldState.
     */
    public int[] meld = new int[16];
    /**
     * Per meld entry: -1 means nothing, 1 marks the first entry of a set that became a kong, and 2
     * marks a concealed kong. The paint methods draw an extra tile over entries holding 1 or 2.
     */
    public byte[] meldState = new byte[16];
    public boolean[] meldFlipped = new boolean[16]; //是否翻过来
    /**
     * -1 when no drawn tile is held, as right after a pung or chow. A discard then removes a hand
     * slot instead of letting the drawn tile fill it.
     */
    public int pendingTile; //新摸的牌
    public int meldCount = 0; //鸣牌数量
    public int handCount = 0; 
    public int state = 0; //0.摸牌前 1.等待操作 2.出牌 3.摸牌 4.胡 5.操作后等待
    /**
     * Offers by index: 0 kong, 1 pung, 2 chow, 3 win, 4 cancel and draw, 5 discard, 6 declare
     * ready.
     */
    public boolean[] actionFlags = new boolean[7];
    /**
     * Position among the set actionFlags only, wrapping within optionCount.
     */
    private int cursor = 0;
    private int optionCount = 0;
    /**
     * Hand index picked for discard; -1 picks pendingTile instead.
     */
    public int selectedIndex = -1;
    private int animTicks = 0;
    /**
     * Highlighted kong option. Concealed groups come first in [0, groupCount), then add-to-pung
     * tiles for pungAddCount, then the drawn tile matching a melded pung. paintBoard cycles it and
     * the kong action acts on whichever is shown.
     */
    public int groupIndex = 0;
    /**
     * Up to four concealed-kong groups. Each holds the hand indices of four copies, or three
     * indices and -1 when the fourth copy is pendingTile.
     */
    private int[][] concealedKongGroups = new int[4][4];
    /**
     * One hand index per option where a held tile matches a melded pung.
     */
    private int[][] pungAddTiles = new int[4][1];
    public boolean canKong;
    /**
     * Set by a kong and kept until the next reset(), so the win checks on the replacement draw
     * pass true to calculateFan.
     */
    private boolean afterKong = false;
    private boolean canConcealedKong = false;
    public boolean canWin;//可以胡
    private boolean canAddToPung;
    public int concealedKongs;
    public int exposedKongs;
    public int groupCount = 0;
    private int pungAddCount;
    private int drawnKongCount;
    private int sequenceTotal;//吃牌组数量
    private int sequenceIndex;
    private int screenHeight;
    private int screenWidth;//屏幕宽度
    /**
     * 0 chow, 1 pung, 2 kong, 3 win on a discard, 4 self-drawn win, 5 ready; state 5 routes on
     * this value.
     */
    public static  int lastAction;//上一次操作
    public static int actionStep;



    public static int blinkTick;//闪动计数
    public boolean won;
    public static int hintTick;
    private boolean selfDrawnWin;
    private int mode;//0 玩家 1 电脑


    /**
     * Hand indices of the two tiles completing each chow found by findSequences. At most three
     * patterns exist, so three rows suffice, and sequenceIndex selects the highlighted one.
     */
    private int[][] sequenceSlots = new int[3][2];//吃牌组
    private Random random;
    private GameScreen controller;
    /**
     * While set, the pung, chow and kong offers are withheld and the ready check in state 3 is
     * skipped. Together with autoDiscard, the seat keeps throwing its drawn tile.
     */
    public boolean readyDeclared;
    public boolean autoDiscard;
    public ScoreState scoreState;

    /**
     * Runs one step for the current state; most steps only change state, so the next call carries
     * the turn on.
     */
    public void advance()
    {
        switch (state)
        {
        case 0: //摸牌前
            // checkWin tries every tile value, and false means the hand waits on nothing, which
            // voids a ready declaration. canWin ends false on both paths, so in the test below
            // modes 0 and 1 both take the option-gathering branch.
            canWin = checkWin();
            if (canWin)
            {
                canWin = false;
            }
            else
            {
                readyDeclared = false;
            }
            state = 3;
            // reset() sets pendingTile to -1, so the countEquals test below counts held tiles
            // only: three held copies plus the discard make a kong.
            reset();
            // -1 means there is no discard to claim; state stays 3 and the seat simply draws.
            if (controller.lastDiscard != -1)
                if (mode != 0 && (mode != 1 || canWin))
                {
                    if (tryWin(controller.lastDiscard, false))
                    {
                        state = 4;
                    }
                }
                else
                {
                    // Kong, pung and chow need started mode off and no ready declaration; the win
                    // offer below has neither condition.
                    if (countEquals(controller.lastDiscard, 3)
                            && !MahjongCanvas.started && !readyDeclared)
                    {
                        actionFlags[0] = true;
                        optionCount++;
                    }
                    if (hasPair(controller.lastDiscard)
                            && !MahjongCanvas.started && !readyDeclared)
                    {
                        actionFlags[1] = true;
                        optionCount++;
                    }
                    if (findSequences(controller.lastDiscard)
                            && !MahjongCanvas.started && !readyDeclared)
                    {
                        actionFlags[2] = true;
                        optionCount++;
                    }
                    if (tryWin(controller.lastDiscard, false))
                    {
                        actionFlags[3] = true;
                        optionCount++;
                    }
                    // Any offer adds cancel as flag 4; with no offer, state stays 3. Example: the
                    // discard matches only a held pair, giving flags 1 and 4 and optionCount 2.
                    if (actionFlags[0] || actionFlags[1] || actionFlags[2]
                            || actionFlags[3] || actionFlags[6])//带取消的 操作
                    {
                        actionFlags[4] = true;
                        optionCount++;
                        cursor = 0;
                        state = 1; //等待玩家操作
                    }
                }
            
            break;
        case 1:
            // The player moves the cursor with menuFlags 3 and 2 and confirms with 0 or 4. Without
            // input the state is kept until a later tick. The computer skips this and acts on
            // cursor 0, which is the lowest set flag.
            if (mode == 0) //玩家TURN
            {
                TextRenderer.resetLayout();
                if (controller.menuFlags[3])
                {
                    cursor--;
                    if (cursor < 0) cursor = optionCount - 1;
                    break;
                }
                else if (controller.menuFlags[2])
                {
                    cursor++;
                    if (cursor > optionCount - 1) cursor = 0;
                    break;
                }
                else if (!controller.menuFlags[0] && !controller.menuFlags[4])
                {
                    break;
                }
            }

            int action = currentAction();
            switch (action)
            {
            case 0: //杠
                MahjongCanvas.playSound(5);
                lastAction = 2;
                // The branch follows the kong option groupIndex highlights at confirmation. The
                // final else is a kong on the last discard.
                if (canConcealedKong && groupIndex < groupCount)
                {
                    concealedKongs++;
                    // With four held copies, the second copy's slot takes the drawn tile and
                    // addKong removes the other three. With three held plus the drawn copy, the
                    // drawn copy is written in and then removed along with the rest. Either way 13
                    // held tiles become 10.
                    hand[concealedKongGroups[groupIndex][1]] = pendingTile;//第二张牌换成新牌
                    pendingTile = -1;
                    addKong(hand[concealedKongGroups[groupIndex][0]]);
                    // addKong has just appended three entries. Hiding their faces and moving the
                    // state-1 mark to 2 records the set as concealed.
                    for (int i = meldCount - 3; i < meldCount; i++)
                    {
                        meldFlipped[i] = true;
                        if (meldState[i] == 1)
                        {
                            meldState[i] = 2;
                        }
                    }
                }
                else if (canKong && groupIndex >= groupCount + pungAddCount)
                {
                    exposedKongs++;
                    // The drawn tile extends a melded pung: the pung is marked, the tile is
                    // dropped, and the hand is untouched.
                    markMeldTile(pendingTile);
                    pendingTile = -1;
                }
                else if (canAddToPung && groupIndex - groupCount < pungAddCount)
                {
                    exposedKongs++;
                    // A held tile extends a melded pung; addToPung moves the drawn tile into that
                    // tile's slot.
                    addToPung(hand[pungAddTiles[groupIndex - groupCount][0]]);
                }
                else
                {
                    // The discard leaves the pile, and addKong then removes the three held copies.
                    controller.removeLastTile();
                    exposedKongs++;
                    addKong(controller.lastDiscard);
                }
                // State 5 leads to state 3 for a replacement draw, with afterKong still true.
                afterKong = true;
                canConcealedKong = false;
                canKong = false;
                canAddToPung = false;
                groupCount = 0;
                drawnKongCount = (pungAddCount = 0);
                state = 5;
                break;
            case 1: //碰
                MahjongCanvas.playSound(4);
                lastAction = 1;
                // addPung removes two held copies and pendingTile stays -1, so the state-2 discard
                // removes a hand slot. Preselecting the last hand tile starts the discard cursor
                // there.
                addPung(controller.lastDiscard);
                controller.removeLastTile();
                selectedIndex = handCount - 1;
                state = 5;
                break;
            case 2: //吃
                MahjongCanvas.playSound(3);
                won = true;
                lastAction = 0;
                // Uses the pattern sequenceIndex highlights at confirmation.
                addChow(controller.lastDiscard);
                controller.removeLastTile();
                selectedIndex = handCount - 1;
                state = 5;
                break;
            case 3: //胡
                GameScreen.shakeFlag = true;
                // selfDrawnWin is set only by state 3 finding a win on the drawn tile.
                if (selfDrawnWin) { //自摸
                    MahjongCanvas.playSound(7);
                    lastAction = 4;
                }else{
                    lastAction = 3; //胡
                    MahjongCanvas.playSound(6);
                }
                state = 5;
                break;
            case 4: //返回
                state = 3;
                break;
            // Discard without acting; the drawn tile is preselected.
            case 5: //出牌
                state = 2;
                selectedIndex = -1;
                canWin = false;
                break;
            // After this, discards turn automatic for as long as the hand still waits (see state
            // 2).
            case 6:
                MahjongCanvas.playSound(8);
                readyDeclared = true;
                canWin = false;
                lastAction = 5;
                state = 5;
            }
            
            // Clears every offer; optionCount is rebuilt where the next offers are gathered.
            for (int i = 0; i < actionFlags.length; i++)
            {
                actionFlags[i] = false;
            }
            
            break;
        case 2: //出牌  正常态～～
            // Computer discard by the current selectedIndex, where -1 throws the drawn tile. A
            // discarded held tile is replaced in place by the drawn one, or its slot is removed
            // when none is held, shrinking the hand by one.
            if (mode == 1)
            {
                state = 0;
                if (selectedIndex == -1)
                {
                    controller.recordTile(pendingTile);
                }
                else
                {
                    controller.recordTile(hand[selectedIndex]);
                    if (pendingTile == -1)
                    {
                        hand[selectedIndex] = -1;
                        handCount--;
                        compactHand();
                    }
                    else
                    {
                        hand[selectedIndex] = pendingTile; //与所选的牌换位置
                    }
                    sortHand();//其它牌排序
                }
                pendingTile = -1;
            }
            else//玩家
            {
                if (controller.menuFlags[2] && !MahjongCanvas.started && !autoDiscard)
                {
                    // Left wraps from 0 to the drawn tile (-1) when one is held, otherwise to the
                    // last tile, and from -1 to the last tile. Right wraps past the last tile to
                    // -1 or 0. Example: handCount 13 with a drawn tile and selectedIndex 12; right
                    // gives 13, which becomes -1.
                    if (selectedIndex > 0)
                    {
                        selectedIndex--;
                    }
                    else if (selectedIndex == 0)
                    {
                        if (pendingTile == -1)
                        {
                            selectedIndex = handCount - 1;
                        }
                        else
                        {
                            selectedIndex = -1;
                        }
                    }
                    else if (selectedIndex == -1)
                    {
                        selectedIndex = handCount - 1;
                    }
                }
                else if (controller.menuFlags[3] && !MahjongCanvas.started && !autoDiscard)
                {
                    selectedIndex++;
                    if (selectedIndex > handCount-1)
                    {
                        if (pendingTile == -1)
                        {
                            selectedIndex = 0;
                        }
                        else
                        {
                            selectedIndex = -1;
                        }
                    }
                }
                else if (autoDiscard || (controller.menuFlags[0] || controller.menuFlags[4]))//确定出牌
                {
                    // autoDiscard sets the confirm flags itself, so the drawn tile (selectedIndex
                    // -1) goes out with no input.
                    if (autoDiscard)
                    {
                        controller.menuFlags[0] = true;
                        controller.menuFlags[4] = true;
                    }
                    controller.keyHeld[0] = false;
                    state = 0;
                    if (selectedIndex == -1)
                    {
                        controller.recordTile(pendingTile);
                        MahjongCanvas.playSound(9);
                        sortHand();
                    }
                    else
                    {
                        MahjongCanvas.playSound(9);
                        controller.recordTile(hand[selectedIndex]);
                        if (pendingTile == -1)
                        {
                            hand[selectedIndex] = -1;
                            handCount--;
                            compactHand();
                        }
                        else
                        {
                            hand[selectedIndex] = pendingTile;
                        }
                        sortHand();
                    }
                    // The hand is back to thirteen tiles here. If it still waits and ready was
                    // declared, auto-discard continues; otherwise both flags clear.
                    canWin = checkWin();
                    if (canWin && readyDeclared)
                    {
                        autoDiscard = true;
                    }
                    else
                    {
                        readyDeclared = false;
                        autoDiscard = false;
                    }
                    selectedIndex = -1;
                    pendingTile = -1;
                }
            }
            break;
        case 3: //摸牌
            
            // In started mode, the draw whose discardCount equals randomIndex takes its tile from
            // bigHandScores or smallHandScores according to option. Other draws come from the wall
            // and are redrawn once if the value is 3.
            if (MahjongCanvas.started)
            {
                if (MahjongCanvas.option == 0)
                {
                    if (GameScreen.discardCount == MahjongCanvas.randomIndex)
                    {
                        pendingTile = MahjongRules.bigHandScores[MahjongCanvas.index88];
                    }
                    else
                    {
                        pendingTile = controller.drawTile();
                        if (pendingTile == 3)
                        {
                            pendingTile = controller.drawTile();
                        }
                    }
                }
                else if (MahjongCanvas.option == 1)
                {
                    if (GameScreen.discardCount == MahjongCanvas.randomIndex)
                    {
                        pendingTile = MahjongRules.smallHandScores[MahjongCanvas.index64];
                    }
                    else
                    {
                        pendingTile = controller.drawTile();
                        if (pendingTile == 3)
                        {
                            pendingTile = controller.drawTile();
                        }
                    }
                }
            }
            else if (!GameScreen.tilePicked)
            {
                pendingTile = controller.drawTile();
            }
            else
            {
                // tilePicked means pendingTile was set elsewhere; the flag is consumed and nothing
                // is drawn.
                GameScreen.tilePicked = false;
            }
            
            // The unsigned shift keeps the value non-negative, so %100 < 20 holds about one draw
            // in five. On those draws the computer may be offered ready, resolved in state 1 at
            // cursor 0.
            if (mode == 1 && (random.nextInt() >>> 1) % 100 < 20)
            {
                if (!readyDeclared) canWin = checkWin();
                if (canWin)
                {
                    actionFlags[6] = true;
                    optionCount++;
                    cursor = 0;
                    state = 1;
                    break;
                }
            }
            // With canWin false, as state 0 leaves it, modes 0 and 1 take the else branch.
            if (mode != 0 && (mode != 1 || canWin))
            {
                state = 2;
                if (tryWin(pendingTile, true))
                {
                    state = 4;
                }
            }
            else
            {
                int counter = 0;
                optionCount = 0;
                canConcealedKong = canKong = canAddToPung = false; //选牌换掉的那张牌的选项不留
                groupCount = drawnKongCount = pungAddCount = 0;
                // Each hand tile with four copies, counting the drawn one, records its index, and
                // a group closes at four entries. Example: 7s at indices 2, 3 and 4 plus a drawn 7
                // give the group {2, 3, 4, -1}.
                for (int j = 0; j < handCount; j++)
                {
                    if (countEquals(hand[j], 4) && !MahjongCanvas.started)
                    {
                        canConcealedKong = true;
                        concealedKongGroups[groupCount][counter] = j;
                        counter++;
                        if (counter == 3 && pendingTile == hand[j])
                        {
                            concealedKongGroups[groupCount][counter] = -1;
                            counter++;
                        }
                    }
                    if (counter == 4)
                    {
                        counter = 0;
                        groupCount++;
                    }
                }
                // The drawn tile matches a melded pung; counting it in drawnKongCount places it
                // last among the kong options.
                if (hasTriplet(pendingTile) && !MahjongCanvas.started && !readyDeclared)
                {
                    canKong = true;
                    drawnKongCount++;
                }
                // Only the player is offered adding a held tile to a melded pung. pungAddTiles
                // holds one slot per option, so each matching tile becomes its own option.
                if (mode == 0)
                {
                    counter = 0;
                    for (int k = 0; k < handCount; k++)
                    {
                        if (hasTriplet(hand[k]))
                        {
                            canAddToPung = true;
                            pungAddTiles[pungAddCount][counter] = k;
                            counter++;
                            if (counter == 1)
                            {
                                counter = 0;
                                pungAddCount++;
                            }
                        }
                    }
                }
                // A waiting player is offered ready (6) with discard (5) as the alternative. Flag
                // 5 is counted once across the three offers here.
                if (mode == 0)
                {
                    if (!readyDeclared) canWin = checkWin();
                    if (canWin)
                    {
                        actionFlags[6] = true;
                        optionCount++;
                        cursor = 0;
                        state = 1;
                        if (!actionFlags[5])
                        {
                            actionFlags[5] = true;
                            optionCount++;
                            cursor = 0;
                        }
                    }
                }
                if (canConcealedKong || canKong || canAddToPung)
                {
                    state = 1;
                    actionFlags[0] = true;
                    optionCount++;
                    cursor = 0;
                    groupIndex = 0;
                    if (!actionFlags[5])
                    {
                        actionFlags[5] = true;
                        optionCount++;
                        cursor = 0;
                    }
                }
                // A drawn tile that completes the hand offers win, marked as self-drawn.
                if (tryWin(pendingTile, true))
                {
                    state = 1;
                    actionFlags[3] = true;
                    selfDrawnWin = true;
                    optionCount++;
                    cursor = 0;
                    if (!actionFlags[5])
                    {
                        actionFlags[5] = true;
                        optionCount++;
                    }
                }
                // With no offers the seat goes straight to discarding, drawn tile preselected.
                if (optionCount == 0)
                {
                    selectedIndex = -1;
                    state = 2;
                }
            }
            break;
        case 5: //操作后等待
            // Waits until frameIndex reads 0. Then chow, pung and ready go to discard, a kong goes
            // to the replacement draw, and either win goes to state 4.
            if (MahjongCanvas.frameIndex == 0) {
                if (lastAction == 0 || lastAction == 1)
                {
                    state = 2;
                }
                else if (lastAction == 2)
                {
                    state = 3;
                }
                else if (lastAction == 3 || lastAction == 4)
                    state = 4;
                  else if(lastAction == 5)
                  {
                      state = 2;
                  }
                  
            }
            break;
        // A won hand stays here; advance does nothing further.
        case 4: //胡
            break;
        }
    }

    /**
     * Screen size is fixed at 240 by 320. Mode 0 is the player and 1 the computer.
     */
    public TileHand(GameScreen controller, int mode, Random random)
    {
        scoreState = new ScoreState();
        this.random = random;
        this.controller = controller;
        screenHeight = 320;
        screenWidth = 240;
        this.mode = mode;
    }

    /**
     * Fills the thirteen hand slots for a new round, taking each tile from a preset row or a
     * pattern table or from wall draws. Then clears melds and kong counts and sets state 0.
     */
    public void deal()
    {
        int opponentPattern = 0;
        int patternEnd = 0;
        int playerPattern = 0;
        if (MahjongCanvas.round > 3)
        {
            MahjongCanvas.freshGame = false;
        }

        // A roll from 0 to 9999, compared below against cumulative thresholds.
        int row = (random.nextInt() >>> 1) % 10000;

        // Player in the early rounds: a preset row from group 3 fills indices 0 to patternEnd,
        // which is 11 or 12 at even odds.
        if (MahjongCanvas.freshGame && mode== 0)
        {
            row = MahjongRules.tileIndexGroups[3][Math.abs(random.nextInt()) % MahjongRules.tileIndexGroups[3].length];
            patternEnd = (random.nextInt() & Integer.MAX_VALUE) % 100 < 50 ? 11 : 12;
            GameScreen.specialRoll = true;
            playerPattern = 1;
            opponentPattern = 0;
        }else {
            if (GameScreen.specialRoll)
            {
                // The first i whose threshold exceeds row selects group i. Example: thresholds
                // {3000, 7000, 10000} with row 4500 give group 1. If no threshold exceeds it, no
                // pattern is set and row stays the raw roll.
                for (int i = 0; i < MahjongRules.rewardTable[MahjongCanvas.selectedItem].length; i++)
                {
                    if (row < MahjongRules.rewardTable[MahjongCanvas.selectedItem][i])
                    {
                        int n = (random.nextInt() & Integer.MAX_VALUE) % MahjongRules.tileIndexGroups[i].length;
                        row = MahjongRules.tileIndexGroups[i][n];
                        int roll = (random.nextInt() & Integer.MAX_VALUE) % 100;
                        // patternEnd 8 or 10 means the first 9 or 11 tiles come from the table.
                        patternEnd = roll < 50 ? 8 : 10;
                        playerPattern = 1;
                        break;
                    }
                }
            }
            else
            {
                for (int i = 0; i < MahjongRules.stakeOptions[MahjongCanvas.selectedItem].length; i++)
                {
                    if (row < MahjongRules.stakeOptions[MahjongCanvas.selectedItem][i])
                    {
                        int n = (random.nextInt() & Integer.MAX_VALUE) % MahjongRules.tileIndexGroups[i].length;
                        row = MahjongRules.tileIndexGroups[i][n];
                        opponentPattern = 1;
                        break;
                    }
                }
            }
        }
        for (int idx2 = 0; idx2 < 13; idx2++)
        {
            if (mode == 0)
            {
                if (!MahjongCanvas.started)
                {
                    if (GameScreen.specialRoll && playerPattern != 0)
                    {
                        // Example: patternEnd 11 takes indices 0 to 11 from the table and draws
                        // only index 12. Each table tile is passed to consumeTile.
                        if (idx2 <= patternEnd)
                        {
                            // MenuScreen.started replaces the rolled row with MenuScreen.selected.
                            if (MenuScreen.started)
                            {
                                hand[idx2] = MahjongRules.handPatternTable[MenuScreen.selected][idx2];
                            }
                            else
                            {
                                hand[idx2] = MahjongRules.handPatternTable[row][idx2];
                            }
                            controller.consumeTile(hand[idx2]);
                        }
                        else
                        {
                            hand[idx2] = controller.drawTile();
                        }
                    }
                    else if (MenuScreen.started)
                    {
                        hand[idx2] = MahjongRules.handPatternTable[MenuScreen.selected][idx2];
                    }
                    else
                    {
                        hand[idx2] = controller.drawTile();
                    }
                }
                else if (MahjongCanvas.option == 0)
                {
                    hand[idx2] = MahjongRules.bigHandPatterns[MahjongCanvas.index88][idx2];
                    controller.consumeTile(hand[idx2]);
                }
                else
                {
                    hand[idx2] = MahjongRules.smallHandPatterns[MahjongCanvas.index64][idx2];
                    controller.consumeTile(hand[idx2]);
                }
            }
            else if (!MahjongCanvas.started)
            {
                // The computer gets a preset row only when specialRoll is off and its own pattern
                // was rolled.
                if (GameScreen.specialRoll || opponentPattern == 0)
                {
                    hand[idx2] = controller.drawTile();
                }
                else
                {
                    if (MenuScreen.started)
                    {
                        hand[idx2] = MahjongRules.handPatternTable[MenuScreen.selected][idx2];
                    }
                    else
                    {
                        hand[idx2] = MahjongRules.handPatternTable[row][idx2];
                    }
                    controller.consumeTile(hand[idx2]);
                }
            }
            else
            {
                hand[idx2] = controller.drawTile();
            }
        }
        handCount = 13;
        // pendingTile and the per-turn flags are left alone here; state 0 calls reset() before
        // using them.
        for (int i = 0; i < 16; i++)
        {
            meld[i] = -1;
            meldState[i] = -1;
            meldFlipped[i] = false;
        }
        concealedKongs = 0;
        exposedKongs = 0;
        meldCount = 0;
        state = 0;
    }

    /**
     * Clears the drawn tile, the offers, the kong and chow candidates and afterKong. Only state 0
     * calls it, once per turn.
     */
    private void reset()
    {
        won = false;
        selfDrawnWin = false;
        pendingTile = -1;
        optionCount = 0;
        for (int i = 0; i < 4; i++)
        {
            for (int j = 0; j < 4; j++)
            {
                concealedKongGroups[i][j] = -1;
            }
        }
        for (int i = 0; i < 4; i++)
        {
            for (int j = 0; j < 1; j++)
            {
                pungAddTiles[i][j] = -1;
            }
        }
        canKong = false;
        afterKong = false;
        canConcealedKong = false;
        groupCount = 0;
        pungAddCount = 0;
        drawnKongCount = 0;
        animTicks = 0;
        for (int i = 0; i < 3; i++)
        {
            sequenceSlots[i][0] = -1;
            sequenceSlots[i][1] = -1;
        }
        sequenceTotal = 0;
        sequenceIndex = 0;
    }

    /**
     * Returns the index of the cursor-th set flag, or 0 when none matches. Example: flags 1, 3 and
     * 4 set with cursor 2 give 4.
     */
    private int currentAction()
    {
        int n = cursor;
        for (int action = 0; action < 7; action++)
        {
            if (actionFlags[action])
            {
                if (n == 0)
                {
                    return action;
                }
                n--;
            }
        }
        return 0;
    }

    /**
     * Counts held copies plus the drawn tile and needs an exact match, so expected 3 fails when
     * four are present.
     */
    private boolean countEquals(int tile, int expected)
    {
        int matches = 0;
        for (int i = 0; i < handCount; i++)
        {
            if (hand[i] == tile)
            {
                matches++;
            }
        }
        if (pendingTile == tile)
        {
            matches++;
        }
        return matches == expected;
    }

    /**
     * True when three consecutive meld entries equal tile, read as a pung that one more copy can
     * extend.
     */
    private boolean hasTriplet(int tile)
    {
        for (int i = 0; i < meldCount - 2; i++)
        {
            if (meld[i] == tile  &&  meld[i + 1] == tile && meld[i + 2] == tile)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the first meld entry equal to tile state 1, so it is drawn with a fourth tile; nothing
     * else changes.
     */
    private void markMeldTile(int tile)
    {
        for (int i = 0; i < meldCount - 2; i++)
        {
            if (meld[i] == tile)
            {
                meldState[i] = 1;
                return;
            }
        }
    }

    /**
     * Removes every held copy of tile, then packs and sorts. cnt fixes the scan length because
     * handCount shrinks inside the loop. Appends three entries and marks the first one as a kong.
     */
    private void addKong(int tile)
    {
        int cnt = handCount;
        for (int i = 0; i < cnt; i++)
        {
            if (hand[i] == tile)
            {
                hand[i] = -1;
                handCount--;
            }
        }
        compactHand();
        sortHand();
        meldState[meldCount] = 1;
        for (int i = 0; i < 3; i++)
        {
            meld[meldCount++] = tile;
        }
    }

    /**
     * The drawn tile takes the slot of the held copy being added, so the hand size is unchanged.
     * Uses groupIndex - groupCount, which is valid only inside the add-to-pung range.
     */
    private void addToPung(int tile)
    {
        hand[pungAddTiles[groupIndex - groupCount][0]] = pendingTile;
        pendingTile = -1;
        compactHand();
        sortHand();
        for (int i = 0; i < meldCount - 2; i++)
        {
            if (meld[i] == tile)
            {
                meldState[i] = 1;
                return;
            }
        }
    }

    /**
     * At least two held copies; the drawn tile is not counted.
     */
    private boolean hasPair(int tile)
    {
        int count = 0;
        for (int i = 0; i < handCount; i++)
        {
            if (hand[i] == tile)
            {
                count++;
            }
        }
        return count >= 2;
    }

    /**
     * Clears the first two held copies, stopping at two, and reduces handCount by two before
     * packing, sorting and appending three entries.
     */
    private void addPung(int tile) //碰
    {
        int cnt = handCount;
        int removed = 0;
        for (int i = 0; i < cnt; i++)
        {
            if (hand[i] == tile)
            {
                removed++;
                hand[i] = -1;
            }
            if (removed == 2)
            {
                break;
            }
        }
        handCount -= 2;
        compactHand();
        sortHand();
        for (int i = 0; i < 3; i++)
        {
            meld[meldCount++] = tile;
        }
    }

    /**
     * Only values 0 to 26 form runs, and tile % 9 is the rank within a run of nine. Patterns are
     * tile+1 and +2 for ranks 0 to 6, tile-1 and +1 for ranks 1 to 7, and tile-1 and -2 for ranks
     * 2 to 8. Example: tile 9 (rank 0) checks only 10 and 11, while tile 13 (rank 4) checks all
     * three.
     */
    private boolean findSequences(int tile) //找吃
    {
        if (tile > 26) //1-9
        {
            return false;
        }
        
        int mod = tile % 9;
        int pairIdx;
        int tripletIdx;

        if (mod <= 6)
        {
            pairIdx = indexOfTile(tile + 1);
            tripletIdx = indexOfTile(tile + 2);
            if (pairIdx != -1 && tripletIdx != -1)
            {
                sequenceSlots[sequenceTotal][0] = pairIdx;
                sequenceSlots[sequenceTotal][1] = tripletIdx;
                sequenceTotal++;
            }
        }
        if (mod >= 1 && mod <= 7)
        {
            pairIdx = indexOfTile(tile - 1);
            tripletIdx = indexOfTile(tile + 1);
            if (pairIdx != -1 && tripletIdx != -1)
            {
                sequenceSlots[sequenceTotal][0] = pairIdx;
                sequenceSlots[sequenceTotal][1] = tripletIdx;
                sequenceTotal++;
            }
        }
        if (mod >= 2)
        {
            pairIdx = indexOfTile(tile - 1);
            tripletIdx = indexOfTile(tile - 2);
            if (pairIdx != -1 && tripletIdx != -1)
            {
                sequenceSlots[sequenceTotal][0] = pairIdx;
                sequenceSlots[sequenceTotal][1] = tripletIdx;
                sequenceTotal++;
            }
        }
        return sequenceTotal > 0;
    }

    /**
     * Both held tiles are read and cleared before compactHand shifts the indices. sortMeld then
     * orders only this set: tile 5 with held 4 and 3 is stored as 4, 3, 5 and becomes 3, 4, 5.
     */
    private void addChow(int tile)
    {
        if (sequenceTotal == 0)
        {
            return;
        }
        int i1 = sequenceSlots[sequenceIndex][0];
        int i2 = sequenceSlots[sequenceIndex][1];
        meld[meldCount++] = hand[i1];
        meld[meldCount++] = hand[i2];
        meld[meldCount++] = tile;
        hand[i1] = (hand[i2] = -1);
        handCount -= 2;
        compactHand();
        sortHand();
        sortMeld();
    }

    public int getConcealedKongCount()
    {
        return concealedKongs;
    }

    public int getExposedKongCount()
    {
        return exposedKongs;
    }

    /**
     * Total kongs, passed to HandAnalyzer by tryWin.
     */
    public int getKongCount()
    {
        return concealedKongs + exposedKongs;
    }

    /**
     * Tries each of the 34 tile values as a fourteenth tile and returns true at the first positive
     * calculateFan score. The fixed 14-slot array holds handCount + meldCount + 1 entries, which
     * fits when hand and melds total 13. Resets HandAnalyzer.fanTotal after a hit.
     */
    private boolean checkWin()
    {
        for (int tile = 0; tile < 34; tile++)
        {
            int[] handWithMeld = new int[14];
            for (int j = 0; j < handCount; j++)
            {
                handWithMeld[j] = hand[j];
            }
            for (int j = 0; j < meldCount; j++)
            {
                handWithMeld[handCount + j] = meld[j];
            }

            handWithMeld[handCount + meldCount] = tile;
            int[] handNoMeld = new int[handCount + 1];
            for (int j = 0; j < handCount; j++)
            {
                handNoMeld[j] = hand[j];
            }
            handNoMeld[handCount] = tile;
            scoreState.clear();

            int score = HandAnalyzer.calculateFan(handWithMeld, handNoMeld,
                    handCount + 1, false, afterKong, scoreState);//胡牌检查
            if (score > 0)
            {
                HandAnalyzer.fanTotal = 0;
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the same arrays with one given tile and sets HandAnalyzer's kong counts first. A
     * positive score is stored as totalFan and settled into scoreState, so a true result leaves
     * the hand's scoring there.
     */
    private boolean tryWin(int tile, boolean selfDrawn)
    {
        int[] handWithMeld = new int[14];
        for (int i = 0; i < handCount; i++)
        {
            handWithMeld[i] = hand[i];
        }
        for (int i = 0; i < meldCount; i++)
        {
            handWithMeld[handCount + i] = meld[i];
        }
        handWithMeld[handCount + meldCount] = tile;
        int[] handNoMeld = new int[handCount + 1];
        for (int i = 0; i < handCount; i++)
        {
            handNoMeld[i] = hand[i];
        }
        handNoMeld[handCount] = tile;
        scoreState.clear();
        HandAnalyzer.exposedKongCount = getExposedKongCount();
        HandAnalyzer.concealedKongCount = getConcealedKongCount();
        HandAnalyzer.kongCount = getKongCount();
        int score = HandAnalyzer.calculateFan(handWithMeld, handNoMeld,
                handCount + 1, selfDrawn, afterKong, scoreState);//胡牌检查
        if (score > 0)
        {
            scoreState.totalFan = score;
            scoreState.settle();
            return true;
        }
        return false;
    }

    /**
     * First matching index, or -1.
     */
    private int indexOfTile(int tile)
    {
        for (int i = 0; i < handCount; i++)
        {
            if (hand[i] == tile)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shifts the non-empty entries of all 13 slots to the front in order, filling the rest with
     * -1. Callers adjust handCount themselves. Example: 5, -1, 7 becomes 5, 7, -1.
     */
    private void compactHand()
    {
        int[] temp = new int[13];
        int idx = 0;
        for (int i = 0; i < 13; i++)
        {
            if (hand[i] != -1)
            {
                temp[idx++] = hand[i];
            }
        }
        for (int i = 0; i < 13; i++)
        {
            hand[i] = -1;
        }
        for (int i = 0; i < idx; i++)
        {
            hand[i] = temp[i];
        }
    }

    /**
     * Ascending bubble sort over the live slots only, stopping after a pass with no swap; the -1
     * slots past handCount stay untouched.
     */
    public void sortHand()
    {
        boolean swapped = true;
        for (int i = 0; i < handCount - 1 && swapped; i++)
        {
            swapped = false;
            int j = handCount - 1;
            for (int k = 0; k < j; k++)
            {
                int a = hand[k];
                int b = hand[k + 1];
                if (a > b)
                {
                    hand[k] = b;
                    hand[k + 1] = a;
                    swapped = true;
                }
            }
        }
    }

    /**
     * Bubble-sorts just the last three meld entries, the set addChow has just appended.
     */
    private void sortMeld()
    {
        boolean swapped = true;
        if (meldCount > 0)
        {
            for (int i = meldCount - 3; i < meldCount - 1 && swapped; i++)
            {
                swapped = false;
                int j = meldCount - 1;
                for (int k = meldCount - 3; k < j; k++)
                {
                    int a = meld[k];
                    int b = meld[k + 1];
                    if (a > b)
                    {
                        meld[k] = b;
                        meld[k + 1] = a;
                        swapped = true;
                    }
                }
            }
        }
    }

    /**
     * Draws melds from x 5 at a 14-pixel pitch with kong overlays, then the hand after an 8-pixel
     * gap. In state 4 it also shows the winning tile: the drawn tile, or the last discard when no
     * drawn tile is held.
     */
    public void paintHand(int y, Graphics g)
    {
        int x = 5;
        int idx = 1;
        for (int i = 0; i < meldCount; i++)
        {
            controller.paintTile(x + 14 * i, y, meld[i], idx, g);
        }
        for (int i = 0; i < 16; i++)
        {
            if (meldState[i] == 1)
            {
                controller.paintTileFront(x + 14 * i + 4, y, g);
            }
            if (meldState[i] == 2)
            {
                controller.paintTileFront(x + 12 * i + 8, y, g);
            }
        }
        x = meldCount * 14 + 8;
        for (int i = 0; i < handCount; i++)
        {
            controller.paintTile(x + 14 * i, y, hand[i], idx, g);
        }

        if (state == 4)
        {
            if (pendingTile != -1)
            {
                controller.paintTile(screenWidth - 25, y, pendingTile, idx, g);
            }
            else
            {
                controller.paintTile(screenWidth - 25, y, controller.lastDiscard, idx, g);
            }
        }
    }

    /**
     * Draws one seat per frame and also advances the blink, hint and option-highlight counters
     * that advance() relies on.
     */
    public void paintBoard(Graphics g)
    {
        int x = 5;
        int y = 268;
        if (mode == 0)
        {
            // hintTick restarts whenever no offer is pending, so each new offer replays its
            // opening frames.
            if (state != 1)
            {
                hintTick = 0;
            }
            for (int i = 0; i < meldCount; i++)
            {
                if (!meldFlipped[i])
                {
                    controller.paintTile(x + 14 * i, y, meld[i], 1, g);
                }
                else
                {
                    controller.paintTileFront(x + 14 * i, y, g);
                }
            }
            for (int i = 0; i < 14; i++)
            {
                if (meldState[i] == 1)
                {
                    controller.paintTileFront(x + 14 * i + 12, y - 6, g);
                }
                else if (meldState[i] == 2)
                {
                    controller.paintTile(x + 14 * i + 12, y - 6, meld[i], 1, g);
                }
            }
            int xx = x + meldCount * 14;
            if (!controller.keyHeld[1])
            {
                // Tiles from startIdx onward shift 8 pixels right to open a gap. In state 2 the
                // selected tile itself is skipped and drawn raised further down.
                if (selectedIndex != -1)
                {
                    int startIdx = state == 2 ? selectedIndex + 1 : selectedIndex;
                    for (int i = startIdx;i  < handCount; i++)
                    {
                        controller.paintTile(xx + 14 * i + 8, y, hand[i], 0, g);
                    }
                    for (int i = 0; i < selectedIndex; i++)
                    {
                        controller.paintTile(xx + 14 * i, y, hand[i], 0, g);
                    }
                    // After a pung or chow the preselected last hand tile is also drawn at the
                    // raised spot.
                    if (state == 5 && (lastAction == 0 || lastAction == 1))
                    {
                        controller.paintTile(screenWidth - 45, y - 8, hand[handCount - 1], 5, g);
                    }
                }
                else
                {
                    for (int i = 0; i < handCount; i++)
                    {
                        controller.paintTile(xx + 14 * i, y, hand[i], 0, g);
                    }
                }
            }
            else
            {
                for (int i = 0; i < handCount; i++)
                {
                    controller.paintTile(xx + 14 * i, y, hand[i], 0, g);
                }
            }
            // While keyHeld[3] is set, the drawn tile is skipped one frame in ten, since blinkTick
            // only advances here.
            if (controller.keyHeld[3] && blinkTick++ % 10 != 0)
            {
                if (pendingTile != -1)
                {
                    if (selectedIndex == -1)
                    {
                        if (!controller.keyHeld[1])
                        {
                            controller.paintTile(screenWidth - 25, y - 8, pendingTile, 5, g);
                        }
                        else
                        {
                            controller.paintTile(screenWidth - 17, y, pendingTile, 0, g);
                        }
                    }
                    else
                    {
                        controller.paintTile(screenWidth - 17, y, pendingTile, 0, g);
                    }
                }
            }
            else if (!controller.keyHeld[3])
            {
                if (pendingTile != -1)
                {
                    if (selectedIndex == -1)
                    {
                        if (!controller.keyHeld[1])
                        {
                            controller.paintTile(screenWidth - 25, y - 8, pendingTile, 5, g);
                        }
                        else
                        {
                            controller.paintTile(screenWidth - 17, y, pendingTile, 0, g);
                        }
                    }
                    else
                    {
                        controller.paintTile(screenWidth - 17, y, pendingTile, 0, g);
                    }
                }
            }
            if (state == 2)
            {
                if (selectedIndex == -1)
                {
                    if (!controller.keyHeld[1])
                    {
                        controller.paintTile(screenWidth - 25, y - 8, pendingTile, 5, g);
                    }
                    else
                    {
                        controller.paintTile(screenWidth - 17, y, pendingTile, 0, g);
                    }
                }
                else
                {
                    if (!controller.keyHeld[1])
                    {
                        controller.paintRaisedTile(meldCount, selectedIndex, hand[selectedIndex], g);
                    }
                }
            }
            else if (state == 1)
            {
                // The first 11 frames play frames hintTick / 4 % 3, giving 0, 0, 0, 1, 1, 1, 1, 2,
                // 2, 2, 2; then the offers are drawn.
                if (hintTick++ < 11)
                {
                    MahjongCanvas.drawFrame(MahjongCanvas.screenGraphics, 1,1, hintTick / 4 % 3, MahjongRules.screenSizes);
                }
                else
                {
                    controller.paintActionOptions(actionFlags, currentAction(), g);
                    if (currentAction() == 0)
                    {
                        if (canConcealedKong || canAddToPung || canKong)
                        {
                            // Arrows mark the tiles of the highlighted kong option. Every 11
                            // frames groupIndex moves on, wrapping after all three option ranges.
                            if (groupIndex < groupCount)
                            {
                                for (int i = 0; i < 4; i++)
                                {
                                    controller.paintOptionArrow(meldCount, concealedKongGroups[groupIndex][i], g);
                                }
                            }
                            else if (groupIndex - groupCount < pungAddCount)
                            {
                                for (int i = 0; i < 1; i++)
                                {
                                    controller.paintOptionArrow(meldCount, pungAddTiles[groupIndex -groupCount][i], g);
                                }
                            }
                            else if (groupIndex - groupCount - pungAddCount < drawnKongCount)
                            {
                                controller.paintOptionArrow(meldCount, handCount, g);
                            }
                            if (++animTicks > 10)
                            {
                                animTicks = 0;
                                groupIndex++;
                                if (groupIndex >= groupCount + pungAddCount + drawnKongCount)
                                {
                                    groupIndex = 0;
                                }
                            }
                        }
                    }
                    else if (currentAction() == 2)
                    {
                        // The two held tiles of the highlighted chow are marked, and the highlight
                        // moves on every 11 frames.
                        for (int i = 0; i < 2; i++)
                        {
                            controller.paintOptionArrow(meldCount, sequenceSlots[sequenceIndex][i], g);
                        }
                        if (++animTicks > 10)
                        {
                            animTicks = 0;
                            if (++sequenceIndex >= sequenceTotal)
                            {
                                sequenceIndex = 0;
                            }
                        }
                    }
                }
            }
            // Only one pick or swap hint is drawn, checked in this key order.
            if (controller.keyHeld[1])
            {
                controller.paintArrow(xx + 14 * controller.selfCursor, y - 16, g, controller.cursorOnSelf);
            }
            else if  (controller.keyHeld[3])
            {
                controller.paintPickTile(g);
            }
            else if (controller.keyHeld[2])
            {
                controller.paintSwapHands(g);
            }
            else if(controller.keyHeld[4])
            {
                controller.paintDoubleHint();
            } 
        }
        else //mode 1
        {
            int x2;
            int y2;
            int x1;
            int y1;
            // keyHeld[0] or keyHeld[1] shows the computer's faces at the top of the screen, melds
            // right-aligned against the 240-pixel width.
            if (controller.keyHeld[0] || controller.keyHeld[1])
            {
                try
                {
                    x2 = 240 - meldCount * 14 - 5;
                    y2 = 30;
                    x1 = 5;
                    y1 = 24;
                    for (int i = 0; i < meldCount; i++)
                    {
                        if (!meldFlipped[i])
                        {
                            controller.paintTile(x2 + 14 * i, y2, meld[i], 3, g);
                        }
                        else
                        {
                            controller.paintTileFront(x2 + 14 * i, y2, g);
                        }
                    }
                    for (int i = 0; i < 16; i++)
                    {
                        if (meldState[i] == 1 || meldState[i] == 2)
                        {
                            controller.paintTileFront(x2 + 14 * i + 12, y2 - 6, g);
                        }
                    }
                    int xx = meldCount * 14;
                    if (controller.keyHeld[2] && blinkTick++ % 10 != 0)
                    {
                        for (int i = 0; i < handCount; i++)
                        {
                            controller.paintTile(x1 + 14 * i, y1, hand[i], 0, g);
                        }
                    }
                    else if (!controller.keyHeld[2])
                    {
                        for (int i = 0; i < handCount; i++)
                        {
                            controller.paintTile(x1 + 14 * i, y1, hand[i], 0, g);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                // Otherwise the hand shows only backs, drawn on the same row as the melds.
                x2 = 240 - meldCount * 14 - 5;
                y2 = 147;
                x1 = 5;
                y1 = 30;
                if (controller.keyHeld[2] && blinkTick++ % 10 != 0)
                {
                    for (int i = 0; i < handCount; i++)
                    {
                        controller.paintTileBack(x1 + 14 * i, y2, g);
                    }
                }
                else if (!controller.keyHeld[2])
                {
                    for (int i = 0; i < handCount; i++)
                    {
                        controller.paintTileBack(x1 + 14 * i, y2, g);
                    }
                }
                for (int i = 0; i < meldCount; i++)
                {
                    if (!meldFlipped[i])
                    {
                        controller.paintTile(x2 + 14 * i, y2, meld[i], 3, g);
                    }
                    else
                    {
                        controller.paintTileFront(x2 + 14 * i, y2, g);
                    }
                }
                for (int i = 0; i < 16; i++)
                {
                    if (meldState[i] == 1 || meldState[i] == 2)
                    {
                        controller.paintTileFront(x2 + 14 * i + 12, y2 - 6, g);
                    }
                }
                int xx = meldCount * 14 + 8;
                // A computer holding a drawn tile in state 2 shows one extra back at the left
                // edge.
                if (state == 2)
                {
                    if (pendingTile != -1)
                    {
                        if (state != 5)
                        {
                            controller.paintTileBack(0, y2, g);
                        }
                    }
                }
            }
        }
        // the player's board painted its own hints above
        if (mode == 0)
        {
            return;
        }
        // Hints for the computer's board; the cursor arrow follows oppCursor along its hand row.
        if (controller.keyHeld[1])
        {
            controller.paintArrow(5 + 14 * controller.oppCursor, 10, g, controller.cursorOnOpp);
        }
        else if (controller.keyHeld[3])
        {
            controller.paintPickTile(g);
        }
        else if (controller.keyHeld[2])
        {
            controller.paintSwapHands(g);
        }
        else if(controller.keyHeld[4])
        {
            controller.paintDoubleHint();
        }     
    }
}
