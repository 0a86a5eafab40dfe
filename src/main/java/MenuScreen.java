/*
 * Static state and key handling for four screens: the pattern menu (drawHint, updateMenu),
 * character selection (drawConfirm, updateHand), the hand-cursor screen (drawHand, updateInput,
 * clearKeys) and the end-of-round message (drawPattern, handleChoice). Each update method reads
 * keys through MahjongCanvas.isHeld and changes screens by writing GameScreen.gameState or calling
 * MahjongCanvas.setState, and the matching draw method renders from the same static fields.
 * Movement flags are set by updateInput, applied by drawHand and cleared only by clearKeys.
 * Several branches share one check on FeeManager counters that chooses state 19 or state 5.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen implements MahjongRules {

    public static final String[] menuItems = new String[]{
        "\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u81ea\u5b9a\u724c\u578b", "\u6559\u5b66\u9986", "\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u5173\u4e8e\u6e38\u620f", "\u9000\u51fa\u6e38\u620f"
    };
    /**
     * Twelve entries cycled by updateMenu through selected; drawHint draws the current one centred
     * near the bottom.
     */
    public static final String[] patternNames = new String[]{
        "\u2190 \u5927\u4e09\u5143 \u2192", "\u2190 \u5927\u56db\u559c \u2192", "\u2190 \u7eff\u4e00\u8272 \u2192",
        "\u2190\u4e5d\u8fde\u5b9d\u706f\u2192", "\u2190 \u8fde\u4e03\u5bf9 \u2192", "\u2190 \u5341\u4e09\u5e7a \u2192",
        "\u2190 \u5c0f\u56db\u559c \u2192", "\u2190 \u5c0f\u4e09\u5143 \u2192", "\u2190 \u5b57\u4e00\u8272 \u2192",
        "\u2190 \u56db\u6697\u523b \u2192", "\u2190\u4e00\u8272\u53cc\u9f99\u4f1a\u2192", "\u2190 \u6e05\u5e7a\u4e5d \u2192"
    };
    public static final String[] characterNames = new String[]{
        "\u90ed\u53ef\u5fc3", "\u674e\u53ef\u513f", "\u5434\u7f8e\u7f8e", "\u91d1\u559c\u5584", "\u4f55\u6674\u513f", "\u851a\u84dd", "\u674e\u5170", "\u827e\u8f69"
    };
    /**
     * Index into patternNames and FeeManager.purchaseStates; updateMenu keeps it in
     * 0..patternNames.length-1 by wrapping at both ends.
     */
    public static int selected = 0;
    /**
     * Set when updateMenu starts a game; after that, key 2097152 in updateInput leads to state 123
     * instead of the purchase-count check.
     */
    public static boolean started = false;
    public static Image[] images = new Image[9];
    public static int frame = 0;
    public static int score = 0;
    /**
     * Character shown on the selection screen; updateHand wraps it to 0..4, and drawConfirm uses
     * it both as the animation frame and as the index into MahjongCanvas.characterProfiles.
     */
    public static int selectedIndex = 0;
    public static short[] offsets = new short[2];
    /**
     * Copied from selectedIndex on confirm; picks the AnimFrame.frames entry drawn by drawHand and
     * drawPattern.
     */
    public static int handIndex;
    /**
     * Top-left of the hand image in screen pixels; drawHand moves it 3 per call and updateInput
     * hit-tests it.
     */
    public static int handX = 120;
    public static int handY = 0;
    public static boolean running = true;
    /**
     * 1 shows the plain hand; 0 shows a reply line and lasts 21 drawHand calls before frameCounter
     * sets it back to 1. It is also passed as the frame to AnimFrame.draw.
     */
    public static int handState = 1;
    public static int wordIndex = 0;
    public static int frameCounter = 0;
    public static int groupIndex = 0;
    public static int blinkCounter = 0;
    public static Image handImage;
    /**
     * Read only while handState is 0: for blinkCounter values 1 to 4 the hand is drawn 28 wide
     * from image column 30, then from column 0, and when the counter reaches 11 the blink ends.
     */
    public static boolean flashing = false;
    /**
     * Six groups of three replies, one for each vertical band that updateInput tests, from group 0
     * (handY below 23) down to group 5 (handY 103 to 147).
     */
    public static String[][] wordGroups = {
        {"别弄乱我的头发啦！", "摸头是夸我打得好吗？", "头发是早上刚梳的哦。"},
        {"脸上有东西吗？", "哎呀，好害羞……", "不许捏我的脸！"},
        {"嘘，专心打牌。", "这是我的下巴啦。", "你想说什么？"},
        {"喂！往哪儿碰呢！", "再这样我就生气了！", "手拿开，打牌去！"},
        {"好痒，哈哈哈！", "别挠我痒痒啦！", "腰可不能随便碰哦。"},
        {"裙子不许碰！", "色狼，走开！", "再碰我就不陪你打了！"}
    };
    /**
     * Set by updateInput while a direction key is held and cleared only by clearKeys, so drawHand
     * keeps moving the hand on every call until then.
     */
    public static boolean movingLeft;
    public static boolean movingRight;
    public static boolean movingUp;
    public static boolean movingDown;
    public static Random random = new Random();

    /**
     * Draws background image 10, the current pattern name centred at x 120 two text rows above the
     * bottom of the 320-pixel screen, and both corner labels.
     */
    public static final void drawHint(Graphics g) {
        g.drawImage(MahjongCanvas.images[10], 0, 0, 0);

        g.setColor(0xffff00);
        g.drawString(patternNames[selected], 120, 320 - TextRenderer.lineHeight * 2, Graphics.HCENTER | Graphics.TOP);

        TextRenderer.drawButtons(g, true, true);
    }

    /**
     * Handles only the first matching key per call, in the order tested. A confirm on an entry
     * whose purchaseStates value is 0 goes to state 20 and returns. Otherwise the prompt flags are
     * cleared, the save and the round are reloaded, and state 9 is entered.
     */
    public static final void updateMenu() {
        if (MahjongCanvas.isHeld(2097152)) {
            MahjongCanvas.setState(1);
        } else if (MahjongCanvas.isHeld(1048576) || MahjongCanvas.isHeld(4112)) {
            if (FeeManager.purchaseStates[selected] == 0) {
                TextRenderer.resetLayout();
                GameScreen.gameState = 20;
                MahjongCanvas.setState(9);
                return;
            }
            started = true;
            MahjongCanvas.freshGame = false;
            MahjongCanvas.gameModel.needMoney = false;

            MahjongCanvas.gameModel.showPayPrompt = false;
            MahjongCanvas.gameModel.selectingTile = false;
            GameScreen.menuOpen = false;
            MahjongCanvas.loadSave();
            TextRenderer.loadScore();
            // The text layout is reset so the next drawWrappedText call wraps new text instead of
            // redrawing stale lines.
            clearText();
            GameScreen.gameState = 9;
            MahjongCanvas.setState(9);
        } else if (MahjongCanvas.isHeld(8200)) {
            // With 12 names, stepping past 11 returns to 0, and stepping back below 0 gives 11.
            selected++;
            if (selected > patternNames.length - 1) {
                selected = 0;
            }
        } else if (MahjongCanvas.isHeld(2052)) {
            selected--;
            if (selected < 0) {
                selected = patternNames.length - 1;
            }
        }
    }

    public static final void clearText() {
        TextRenderer.resetLayout();
    }

    public static final void reset() {
    }

    /**
     * Draws the selected character's frame of animation 5 at (120,160) and wraps its profile into
     * a 147x50 box at (43,250). Wrapping is cached, so a change of selection must set
     * TextRenderer.needLayout.
     */
    public static final void drawConfirm(Graphics g) {
        AnimFrame.frames[5].draw(g, 0 + selectedIndex, offsets, 120, 160, false);

        TextRenderer.drawWrappedText(g, MahjongCanvas.characterProfiles[selectedIndex],
                43, 250, 147, 50, (byte) 0, 0xff00ff);
    }

    /**
     * On confirm the chosen character is stored, and the purchase-count check picks state 19 or 5.
     * targetScore and savedMode follow MahjongCanvas.selectedItem: item 0 gives mode -1, item 1
     * gives 2 and item 2 gives 5; other items leave savedMode unchanged.
     */
    public static final void updateHand() {
        if (MahjongCanvas.isHeld(1052688)) {
            handIndex = selectedIndex;
            // Once purchaseCount has reached counts[3] while paidAmount is still below counts[1],
            // state 19 is entered and nothing is counted. Otherwise the count is raised and saved
            // before entering state 5.
            if (FeeManager.purchaseCount >= FeeManager.counts[3]
                    && FeeManager.paidAmount < FeeManager.counts[1]) {
                TextRenderer.resetLayout();
                GameScreen.gameState = 19;
            } else {
                FeeManager.purchaseCount++;
                FeeManager.saveRecord();
                GameScreen.gameState = 5;
            }
            MahjongCanvas.targetScore = MahjongCanvas.targetScores[MahjongCanvas.selectedItem];

            if (MahjongCanvas.selectedItem == 0) {
                MahjongCanvas.savedMode = -1;
            } else if (MahjongCanvas.selectedItem == 1) {
                MahjongCanvas.savedMode = 2;
            } else if (MahjongCanvas.selectedItem == 2) {
                MahjongCanvas.savedMode = 5;
            }
            MahjongCanvas.pageNo = 0;
            MahjongCanvas.textLines = null;

        } else if (MahjongCanvas.isHeld(2097152)) {
            MahjongCanvas.gameState = 1;
            MahjongCanvas.pageNo = 0;
            MahjongCanvas.textLines = null;
        } else if (MahjongCanvas.isHeld(513) || MahjongCanvas.isHeld(2052)) {
            selectedIndex--;
            TextRenderer.needLayout = true;
        } else if (MahjongCanvas.isHeld(32770) || MahjongCanvas.isHeld(8200)) {
            selectedIndex++;
            TextRenderer.needLayout = true;
        }

        // Wrapping runs after every call and gives 5 entries: 4+1 becomes 0 and 0-1 becomes 4.
        if (selectedIndex > 4) {
            selectedIndex = 0;
        } else if (selectedIndex < 0) {
            selectedIndex = 4;
        }
    }

    /**
     * At most one movement flag is applied per call, in the order left, right, up, down, so
     * holding left and up together moves only left.
     */
    public static final void drawHand(Graphics g) {
        AnimFrame.frames[handIndex].draw(g, handState, offsets, 120, 160, false);
        if (movingLeft) {
            handX -= 3;
        } else if (movingRight) {
            handX += 3;
        } else if (movingUp) {
            handY -= 3;
        } else if (movingDown) {
            handY += 3;
        }

        if (handState == 0) {
            g.setColor(0x0);
            if (flashing) {
                blinkCounter++;
                if (blinkCounter < 5) {
                    TextRenderer.drawImageClipped(g, handImage, handX, handY, 28, 41, 30, 0);
                } else {
                    TextRenderer.drawImageClipped(g, handImage, handX, handY, 30, 41, 0, 0);
                    if (blinkCounter > 10) {
                        blinkCounter = 0;
                        flashing = false;
                    }
                }
            } else {
                TextRenderer.drawImageClipped(g, handImage, handX, handY, 30, 41, 0, 0);
            }

            g.drawString(wordGroups[groupIndex][wordIndex], 32, 167, Graphics.LEFT | Graphics.BOTTOM);
            frameCounter++;
            if (frameCounter > 20) {
                frameCounter = 0;
                handState = 1;
            }
        } else {
            // hand.png is loaded on the first draw in state 1. A failed load is ignored and leaves
            // handImage null.
            if (handImage == null) {
                try {
                    handImage = Image.createImage("/res/hand.png");
                } catch (Exception ex) {
                }
            }
            // Only the 30x41 region at the image origin shows, because drawImageClipped clips to
            // that rectangle.
            TextRenderer.drawImageClipped(g, handImage, handX, handY, 30, 41, 0, 0);
        }

        g.setColor(0xffffff);
        g.drawString("继续游戏", 240, 320 - TextRenderer.lineHeight, Graphics.RIGHT | Graphics.TOP);
    }

    /**
     * The branches are not exclusive: the 2097152 branch, the 1052688 hit test and the four
     * direction flags can all act in one call.
     */
    public static final void updateInput() {
        if (MahjongCanvas.isHeld(2097152)) {
            if (!started) {
                if (FeeManager.paidAmount < FeeManager.counts[1]
                        && FeeManager.purchaseCount >= FeeManager.counts[3]) {
                    GameScreen.gameState = 19;
                } else {
                    FeeManager.purchaseCount++;
                    FeeManager.saveRecord();
                    GameScreen.gameState = 5;
                }
            } else {
                GameScreen.gameState = 123;
            }
        }
        if (MahjongCanvas.isHeld(1052688)) {
            // flashing is set on every press but only takes effect when a band below is hit and
            // handState becomes 0.
            handState = 1;
            flashing = true;
            // Bands are tested top to bottom and the first match wins. Each band also has its own
            // handX range: for example, group 2 needs handX 107 to 120 and handY 35 to 42. A press
            // outside all bands leaves handState at 1.
            if (handX > 98 && handX < 137 && handY < 23) {
                groupIndex = 0;
                // nextInt can be negative and % keeps the sign, so Math.abs brings the index into
                // 0..length-1.
                wordIndex = Math.abs(random.nextInt() % wordGroups[groupIndex].length);

                handState = 0;
            } else if (handX > 98 && handX < 129 && handY > 22 && handY < 35) {
                groupIndex = 1;
                wordIndex = Math.abs(random.nextInt() % wordGroups[groupIndex].length);

                handState = 0;
            } else if (handX > 106 && handX < 121 && handY > 34 && handY < 43) {
                groupIndex = 2;
                wordIndex = Math.abs(random.nextInt() % wordGroups[groupIndex].length);

                handState = 0;
            } else if (handX > 101 && handX < 126 && handY > 42 && handY < 84) {
                groupIndex = 3;
                wordIndex = Math.abs(random.nextInt() % wordGroups[groupIndex].length);

                handState = 0;
            } else if (handX > 98 && handX < 132 && handY > 83 && handY < 103) {
                groupIndex = 4;
                wordIndex = Math.abs(random.nextInt() % wordGroups[groupIndex].length);

                handState = 0;
            } else if (handX > 96 && handX < 137 && handY > 102 && handY < 148) {
                groupIndex = 5;
                wordIndex = Math.abs(random.nextInt() % wordGroups[groupIndex].length);

                handState = 0;
            }
        }

        if (MahjongCanvas.isHeld(2052)) {
            movingLeft = true;
        }
        if (MahjongCanvas.isHeld(8200)) {
            movingRight = true;
        }
        if (MahjongCanvas.isHeld(513)) {
            movingUp = true;
        }
        if (MahjongCanvas.isHeld(32770)) {
            movingDown = true;
        }
    }

    /**
     * Movement stops only here, because updateInput never sets the flags back to false.
     */
    public static final void clearKeys() {
        movingLeft = false;
        movingRight = false;
        movingUp = false;
        movingDown = false;
    }
    /**
     * Three end-of-round messages chosen by menuChoice; '|' forces a line break in
     * drawWrappedText.
     */
    public static String[] lines = {
        "算你厉害，这一局让你赢了。|不过下一局可没这么容易！",
        "嘻嘻，这一局是我赢啦！|别灰心，再来一局吧。",
        "牌都摸完了，谁也没胡。|这一局不算，再来！"
    };
    /**
     * Chooses both the message taken from lines and the branch handleChoice follows.
     */
    public static int menuChoice;
    /**
     * Raised only by handleChoice case 0: 0 shows the message from lines, 1 shows
     * FeeManager.texts[26].
     */
    public static int stage = 0;

    /**
     * Draws frame 0 of the chosen character and wraps the text in black into a 175x74 box at
     * (32,167).
     */
    public static final void drawPattern(Graphics g) {
        AnimFrame.frames[handIndex].draw(g, 0, offsets, 120, 160, false);
        if (stage == 0) {
            TextRenderer.drawWrappedText(g, lines[menuChoice],
                    32, 167, 175, 74, (byte) 0, 0x0);
        } else {
            TextRenderer.drawWrappedText(g, FeeManager.texts[26],
                    32, 167, 175, 74, (byte) 0, 0x0);
        }
    }

    public static final void handleChoice() {
        if (MahjongCanvas.isHeld(1052688)) {
            // Case 0 takes two presses: the first resets the layout and shows the follow-up text,
            // and the second enters state 18 and resets stage for the next round.
            switch (menuChoice) {
                case 0:
                    if (stage > 0) {
                        GameScreen.gameState = 18;
                        stage = 0;
                    } else {
                        TextRenderer.resetLayout();
                        stage++;
                    }
                    break;
                // Cases 1 and 2 apply the same purchase-count check as updateHand.
                case 1:
                    if (FeeManager.paidAmount < FeeManager.counts[1]
                            && FeeManager.purchaseCount >= FeeManager.counts[3]) {
                        GameScreen.gameState = 19;
                    } else {
                        FeeManager.purchaseCount++;
                        FeeManager.saveRecord();
                        GameScreen.gameState = 5;
                    }
                    break;
                case 2:
                    if (FeeManager.paidAmount < FeeManager.counts[1]
                            && FeeManager.purchaseCount >= FeeManager.counts[3]) {
                        GameScreen.gameState = 19;
                    } else {
                        FeeManager.purchaseCount++;
                        FeeManager.saveRecord();
                        GameScreen.gameState = 5;
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
