/*
 * Starts the game: on each start it makes the shared MahjongCanvas current, creating it only once,
 * and runs it on a new thread; pause and destroy do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MaJiang extends MIDlet {
    public static MahjongCanvas canvas = null;
    public Display display = null;

    public void startApp() {
        if (canvas == null) {
            canvas = new MahjongCanvas(this);
        }
        if (display == null) {
            display = Display.getDisplay(this);
        }
        display.setCurrent(canvas);

        new Thread(canvas).start();
    }

    public void destroyApp(boolean arg0) {
    }

    public void pauseApp() {
    }
}
