import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An image strip of equal frames side by side.
 */
public class AnimFrame {
    // 0-4: the characters (frames 0-2 her poses), 5: the character-select strip
    public static AnimFrame[] frames;

    private final Image strip;
    public final int frameCount;
    private final int width;

    public AnimFrame(Image strip, int frameCount) {
        this.strip = strip;
        this.frameCount = frameCount;
        this.width = strip.getWidth() / frameCount;
    }

    public void draw(Graphics g, int frame, short[] offsets, int x, int y, boolean flip) {
        g.drawRegion(strip, frame * width, 0, width, strip.getHeight(),
                flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                x + offsets[0], y + offsets[1], Graphics.HCENTER | Graphics.VCENTER);
    }
}
