package selritia;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It makes the one PetCanvas, shows it and starts its loop; the
 * canvas pauses itself through hideNotify.
 */
public class SelriTiaMidlet extends MIDlet {

    Display display;
    PetCanvas canvas;

    /**
     * A later start, after pauseApp, keeps the canvas and thread of the first one.
     */
    protected void startApp() {
        if (canvas == null) {
            display = Display.getDisplay(this);
            canvas = new PetCanvas(this);
            showCanvas();
            canvas.startThread();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Brings the canvas back, as after OK or Back on the name TextBox.
     */
    void showCanvas() {
        display.setCurrent(canvas);
    }

    /**
     * The start menu's exit: ends the MIDlet so that the host closes it.
     */
    void exitGame() {
        destroyApp(true);
        notifyDestroyed();
    }
}
