/*
 * Forwards MIDlet lifecycle calls to one lazily created GameScreen: the first startApp builds it,
 * switches it to full screen and starts it, and later startApp calls resume it. Pause and destroy
 * act only once it exists.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {
    private GameScreen screen;

    protected void startApp() {
        if (screen == null) {
            screen = new GameScreen(this, Display.getDisplay(this));
            screen.setFullScreenMode(true);
            screen.start();
        } else {
            // the host resumes a paused MIDlet through startApp: the canvas is shown again
            screen.showNotify();
        }
    }

    protected void pauseApp() {
        // Pause or destroy can come before any startApp, when screen is still null.
        if (screen != null) {
            screen.hideNotify();
        }
    }

    protected void destroyApp(boolean unconditional) {
        if (screen != null) {
            screen.shutdown();
        }
    }
}
