/*
 * Text and image drawing helpers for a 240x320 screen, plus storage of the round number in a
 * record store. drawWrappedText splits text into lines once and caches them until resetLayout or
 * needLayout asks for a new layout. It then draws one page starting at scrollLine and records in
 * remainingLines how many lines did not fit. loadScore and saveScore read and write
 * MahjongCanvas.round as one int in record 1.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class TextRenderer {
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, 
            Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Pixel height of one text row; callers use it to place text above the bottom edge.
     */
    public static final int lineHeight = font.getHeight();

    /**
     * Lines left over after the page drawn by the last drawWrappedText call; 0 when everything
     * fit.
     */
    public static int remainingLines;
    public static int textX;
    
    /**
     * Offset of the first cached line to draw; resetLayout returns it to 0.
     */
    public static int scrollLine = 0;
    public static Vector lines;
    /**
     * While false, drawWrappedText ignores its text argument and redraws the cached lines, so
     * callers set it, or call resetLayout, whenever the text changes.
     */
    public static boolean needLayout = true;
    public static boolean fromGame = false;
    public static int linesPerPage;
    public static int textLeft;
    public static final Random random = new Random();
    
    


    /**
     * Draws the two labels in the bottom-left and bottom-right corners with a 3-pixel margin; the
     * right one is placed by measuring its width.
     */
    public static final void drawButtons(Graphics g, boolean leftBtn, boolean closeBtn) {
        if (leftBtn) {
            g.drawString("确定", 3, 320 - lineHeight - 3, 0);
        }
        if (closeBtn) {
            g.drawString("返回",
                    240 - font.stringWidth("返回") - 3,
                    320 - lineHeight - 3, 0);
        }
    }
    /**
     * how 0 draws at x, 1 centres on the 240-pixel width and 2 right-aligns at 240. Any other
     * value reuses textX from the previous call.
     */
    public static final void drawTextAligned(Graphics g, String text, int x, int y, byte how, int color) {
        if (how == 0) {
            textX = x;
        } else if (how == 1) {
            textX = (240 - font.stringWidth(text)) >> 1;
        } else if (how == 2) {
            textX = 240 - font.stringWidth(text);
        }
        drawColorText(g, text, textX, y, color);
    }
    
    /**
     * Each width is measured from the start of the current line, and on overflow the character
     * that caused it moves to the next line. With 12-pixel characters and area_width 50, at index
     * 5 the width 60 exceeds 50, so characters 0 to 3 (48 pixels) form a line and the next line
     * starts at character 4. Centring and right alignment use the width of the whole text, not of
     * each line.
     */
    public static final void drawWrappedText(Graphics g, String text, int area_x, int area_y, int area_width, int area_height, byte how, int color) {
        if (needLayout) {
            lines = new Vector();
            if (how == 0) {
                textLeft = area_x;
            } else if (how == 1) {
                textLeft = (240 - font.stringWidth(text)) >> 1;
            } else if (how == 2) {
                textLeft = 240 - font.stringWidth(text);
            }
            
            int halfWay = 0;
            int index = 0;
            // '|' forces a line break; otherwise wrap when the line gets too wide
            for (index = 0; index < text.length(); index++) {
                if (text.charAt(index) == '|') {
                    lines.addElement(text.substring(halfWay, index));
                    halfWay = index + 1;
                } else if (font.substringWidth(text, halfWay, index - halfWay) > area_width) {
                    // Stepping back one lets the loop's increment resume measuring from the new
                    // line start.
                    index--;
                    lines.addElement(text.substring(halfWay, index));
                    halfWay = index;
                }
            }
            // The text after the last break becomes the final line; it is empty when the text ends
            // with '|'.
            lines.addElement(text.substring(halfWay, index));
            lines.trimToSize();
            needLayout = false;
        }

        // Page size in rows: for example, area_height 74 with a 15-pixel font gives 4 rows. Only
        // that many lines are drawn, starting at scrollLine.
        linesPerPage = area_height / font.getHeight();
        
        int limit = 0;
        if (lines.size() <= linesPerPage) {
            limit = lines.size();
            remainingLines = lines.size() - limit;
        } else {
            limit = linesPerPage;
            remainingLines = lines.size() - limit;
        }
        
        for (int str_index = 0; str_index < limit; str_index++) {
            drawColorText(g, (String) lines.elementAt(str_index + scrollLine),
                    textLeft, area_y + str_index * font.getHeight(), color);
        }
    }

    /**
     * Call this before new text is wrapped; it also drops the old layout.
     */
    public static final void resetLayout() {
        needLayout = true;
        scrollLine = 0;
        lines = null;
    }

    public static final void drawColorText(Graphics g, String text,
            int x, int y, int color) {
        g.setColor(color);
        g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
    }

    
    /**
     * Shows a window dstSurfaceWidth by dstSurfaceHeight of img at (dstX, dstY). The image is
     * shifted left and up by the offsets, so offsetX 30 puts image column 30 at dstX. The caller's
     * clip is restored afterwards.
     */
    public static final void drawImageClipped(Graphics g, Image img, int dstX, int dstY,
            int dstSurfaceWidth, int dstSurfaceHeight, int offsetX, int offsetY) {
        int Nx = g.getClipX();
        int Ny = g.getClipY();
        int Nw = g.getClipWidth();
        int Nh = g.getClipHeight();

        g.setClip(dstX, dstY, dstSurfaceWidth, dstSurfaceHeight);
        g.drawImage(img, dstX - offsetX, dstY - offsetY, Graphics.LEFT | Graphics.TOP);
        g.setClip(Nx, Ny, Nw, Nh);

    }

    /**
     * The store is opened without being created. If it does not exist, the round starts at 1; if
     * it exists but reading fails, round keeps its current value.
     */
    public static void loadScore() {
        RecordStore recordStore = null;

        try {
            recordStore = RecordStore.openRecordStore("majiang18Data", false);
        } catch (RecordStoreFullException ex) {
        } catch (RecordStoreNotFoundException ex) {
        } catch (RecordStoreException ex) {
        }
        if (recordStore == null) {
            MahjongCanvas.round = 1;
        } else {
            try {
                // Record 1 holds the round as the 4-byte int written by saveScore.
                byte[] data = recordStore.getRecord(1);
                ByteArrayInputStream byte_ot = new ByteArrayInputStream(data);
                DataInputStream data_in = new DataInputStream(byte_ot);
                MahjongCanvas.round = data_in.readInt();
                data_in.close();
                data_in = null;
                recordStore.closeRecordStore();
                recordStore = null;
                data = null;
                byte_ot = null;
            } catch (Exception e) {
            }
        }



    }

    /**
     * Saves the current round to the record store.
     */
    public static void saveScore() {
        RecordStore recordStore = null;

        try {
            recordStore = RecordStore.openRecordStore("majiang18Data", false);
        } catch (Exception ex) {
        }

        // When the store is new, a one-byte placeholder is added so that record 1 exists for
        // setRecord below; it is replaced by the int right away.
        if (recordStore == null) {
            try {
                recordStore = RecordStore.openRecordStore("majiang18Data", true);
                if (recordStore.getNumRecords() == 0) {
                    byte[] tmp = new byte[1];
                    tmp[0] = 0;
                    recordStore.addRecord(tmp, 0, 1);
                }
            } catch (RecordStoreFullException ex) {
            } catch (RecordStoreNotFoundException ex) {
            } catch (RecordStoreException ex) {
            }
        }


        try {

            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(byteStream);

            try {
                // DataOutputStream writes the int as 4 big-endian bytes, matching readInt in
                // loadScore.
                dos.writeInt(MahjongCanvas.round);
            } catch (IOException e) {
            }
            dos.close();
            dos = null;

            byte[] data = byteStream.toByteArray();
            recordStore.setRecord(1, data, 0, data.length);
            recordStore.closeRecordStore();
            recordStore = null;
            byteStream.close();
            byteStream = null;
            data = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
