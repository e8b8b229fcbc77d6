/*
 * Shows a splash logo and then a full-screen MenuCanvas when the MIDlet first starts. One thread
 * builds and draws a SplashCanvas, while a second thread waits until that drawing is done, holds
 * the splash for two seconds and then makes the menu canvas current. The two threads signal each
 * other through the volatile flags splashDrawn and gameShown.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public class GearBox
        extends MIDlet
        implements java.lang.Runnable {

    public Thread splashThread = new Thread(new SplashTask());
    public Display display;
    public Image logoImage;
    public boolean paused = false;
    public boolean started = false;
    /**
     * These are volatile because each is written on one thread and polled in a loop on the other:
     * the splash thread writes splashDrawn for run(), and run() writes gameShown for the splash
     * thread.
     */
    private volatile boolean gameShown,
            splashDrawn;

    private MenuCanvas gameCanvas;

    public GearBox() {
        this.display = Display.getDisplay(this);
        try {
            // If loading fails, the trace is printed and logoImage stays null.
            this.logoImage = Image.createImage("/logo1.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startApp() {
        // The started guard keeps a later startApp call, such as a resume after pauseApp, from
        // starting either thread again.
        if (!this.started) {
            this.splashThread.start();
            new Thread(this).start();

            this.started = true;
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    public void run() {
        // wait until the splash screen has been drawn
        while (!this.splashDrawn) {
            Thread.yield();
        }
        showGameCanvas();
    }

    private void showGameCanvas() {
        // keep the splash screen visible for two seconds
        long endTime = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < endTime) {
        }
        this.gameCanvas = new MenuCanvas(this);

        this.gameCanvas.setFullScreenMode(true);
        this.gameShown = true;
        this.display.setCurrent(this.gameCanvas);
        this.splashThread = null;
        System.gc();
    }

    public static class SplashCanvas extends GameCanvas {

        Graphics graphics;
        private final GearBox gearBox;

        SplashCanvas(GearBox gearBox) {
            super(false);
            this.gearBox = gearBox;
            this.graphics = getGraphics();
        }

        protected void drawSplash() {
            setFullScreenMode(true);
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, 176, 220);
            // This fills a fixed 176 by 220 area. An anchor of 0 is taken as top-left, so the
            // logo's corner sits at (38, 89).
            this.graphics.drawImage(this.gearBox.logoImage, 38, 89, 0);

            flushGraphics();
            this.gearBox.splashDrawn = true;
        }
    }

    public class SplashTask implements Runnable {

        private GearBox.SplashCanvas canvas;

        public void run() {
            this.canvas = new GearBox.SplashCanvas(GearBox.this);
            GearBox.this.display.setCurrent(this.canvas);
            this.canvas.drawSplash();
            while (!GearBox.this.gameShown) {
                try {
                    Thread.yield();
                } catch (Exception exception) {
                }
            }
            this.canvas.drawSplash();
        }
    }
}
