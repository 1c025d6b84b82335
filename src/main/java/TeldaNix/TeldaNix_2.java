/*
 * Starts the app: startApp builds a DanceCanvas2, makes it the current screen and runs it as a
 * Runnable on a new thread. The platform calls startApp again when the app resumes from pause, and
 * each call builds another canvas and starts another thread, since pauseApp does nothing.
 */
package TeldaNix;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.DanceCanvas2;

/**
 * MIDlet entry point: shows the dance canvas and runs it on its own thread.
 */
public class TeldaNix_2 extends MIDlet {
    private DanceCanvas2 canvas;
    private Thread thread;

    public final void startApp() throws MIDletStateChangeException {
canvas = new DanceCanvas2(this);
        showScreen(canvas);
        thread = new Thread(canvas);
        thread.start();
    }

    public final void pauseApp() {
    }
    
    public final void destroyApp(boolean unconditional) {
        try{
        notifyDestroyed();
        }catch(java.lang.Exception e){e.printStackTrace();
        }
    }
    
	public final void showScreen(Displayable d) {
		Display.getDisplay(this).setCurrent(d);
	}


}
