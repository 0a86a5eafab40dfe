/*
 * Holds the trial and SMS payment state as statics, saves and loads it through MahjongCanvas's
 * record helpers, and runs two payment screens from the text table. Each paint method builds its
 * message from texts and counts, or shows texts[3] after a failed send. Each key handler calls
 * SmsBilling.send; on success it records the payment, saves, and leaves the screen. The flag
 * failed is shared by both screens, so a failure on one still shows on the other until a back
 * press clears it.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The trial limit and what is paid by SMS, and the game's text table.
 */
public class FeeManager {
    // [0] price of one payment SMS, [1] the amount that unlocks the full game,
    // [2] price of one custom hand, [3] the free rounds
    public static int[] counts = {4, 4, 2, 5};
    /**
     * Raised by one for each successful full-game payment SMS.
     */
    public static int purchaseCount = 0;
    public static int paidAmount = 0;
    /**
     * One entry per custom hand, set to 1 once bought; MenuScreen.selected must stay below 12.
     */
    public static int[] purchaseStates = new int[12];
    private static boolean failed = false;

    public static String[] texts = {
        "免费试玩已结束",
        "开通全部游戏需发送一条短信，资费",
        "元。按确定发送，按返回回到主菜单。",
        "短信发送失败，没有扣费，请稍后再试。",
        "购买自定牌型",
        "解锁这个牌型需发送一条短信，资费",
        "元。按确定发送，按返回回到牌型选择。",
        "二人麻将",
        "选择关卡",
        "第一关 新手场",
        "第二关 高手场",
        "第三关 雀神场",
        "奖杯：",
        "未开启",
        "声音：开",
        "声音：关",
        "按确定切换",
        "【规则】两人对局，先摸牌后出牌，凑成四副面子加一对将即可胡牌。^每一局胡牌按番数赢金币，输了要付金币。"
                + "^每关赢够目标金币就能过关，三关全部通过即为雀神。^流局：出满56张牌还没人胡。"
                + "^【按键】方向键或2、4、6、8移动，确定键或5出牌、选择。^#键打开道具，左软键打开游戏菜单，右软键返回。",
        "版本：",
        "和电脑一对一的麻将游戏，有关卡、道具和教学馆。",
        "教学馆",
        "左右选择牌型，按确定开始练习。",
        "这一局没能胡出目标牌型，再练一次吧。",
        "恭喜！你胡出了目标牌型。",
        "按确定返回教学馆",
        "上下选择，确定进入",
        "下一局我一定会赢回来的，等着瞧！",
        "这张牌打得不错嘛。",
        "哎呀，让我想想出哪张……",
        "你好呀，今天手气怎么样？我们开始吧！"
    };

    /**
     * Writes 14 ints, 56 bytes: purchaseCount, paidAmount, then the 12 purchaseStates. loadRecord
     * must read them in this same order. On an exception the values stay in memory unsaved.
     */
    public static void saveRecord() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(purchaseCount);
            out.writeInt(paidAmount);
            for (int i = 0; i < purchaseStates.length; i++) {
                out.writeInt(purchaseStates[i]);
            }
            MahjongCanvas.writeRecord("majiang18Fee", bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the record is missing or short, reading stops at the first failure. Fields already read
     * keep the new values, and the rest keep what they held.
     */
    public static void loadRecord() {
        try {
            DataInputStream in = MahjongCanvas.readRecord("majiang18Fee");
            purchaseCount = in.readInt();
            paidAmount = in.readInt();
            for (int i = 0; i < purchaseStates.length; i++) {
                purchaseStates[i] = in.readInt();
            }
        } catch (Exception e) {
            // no record yet: a new install
        }
    }

    // state 19: the free rounds are used up
    public static void paintPayment(Graphics g) {
        g.setColor(0xffff00);
        g.drawString(texts[0], 120, 60, Graphics.HCENTER | Graphics.TOP);
        // With failed false and counts[0] = 4, the text is texts[1] + "4" + texts[2].
        MahjongCanvas.drawPagedText(failed ? texts[3] : texts[1] + counts[0] + texts[2], 0xffffff, 110, 8, 200);
        TextRenderer.drawButtons(g, true, true);
    }

    public static void onPaymentKey() {
        if (MahjongCanvas.isHeld(0x1010 | 0x100000)) {
            // Payment counts only when send reports success; otherwise failed switches the message
            // to texts[3].
            failed = !SmsBilling.send(counts[0]);
            MahjongCanvas.textLines = null;
            if (!failed) {
                paidAmount += counts[0];
                purchaseCount++;
                saveRecord();
                GameScreen.gameState = 5;
            }
        } else if (MahjongCanvas.isHeld(2097152)) {
            // Cleared so the next visit shows the price again rather than the old failure.
            failed = false;
            MahjongCanvas.setState(1);
        }
    }

    // state 20: buy custom hand MenuScreen.selected
    public static void paintResult(Graphics g) {
        g.setColor(0xffff00);
        g.drawString(texts[4], 120, 60, Graphics.HCENTER | Graphics.TOP);
        g.drawString(MenuScreen.patternNames[MenuScreen.selected], 120, 60 + TextRenderer.lineHeight * 2, Graphics.HCENTER | Graphics.TOP);
        MahjongCanvas.drawPagedText(failed ? texts[3] : texts[5] + counts[2] + texts[6], 0xffffff, 130, 8, 200);
        TextRenderer.drawButtons(g, true, true);
    }

    public static void onBuyKey() {
        if (MahjongCanvas.isHeld(0x1010 | 0x100000)) {
            failed = !SmsBilling.send(counts[2]);
            MahjongCanvas.textLines = null;
            if (!failed) {
                // The bought hand is marked before saving, so the saved record includes it.
                purchaseStates[MenuScreen.selected] = 1;
                saveRecord();
                MahjongCanvas.setState(3);
            }
        } else if (MahjongCanvas.isHeld(2097152)) {
            failed = false;
            MahjongCanvas.setState(3);
        }
    }
}
