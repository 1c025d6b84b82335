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
    private DanceCanvas2 dc2;
    private Thread thread;

    /**
     * Each call builds a new canvas and runs it on a new thread. The canvas is made current before
     * its thread starts.
     */
    public final void startApp() throws MIDletStateChangeException {
dc2 = new unnamed.DanceCanvas2(this);
        showScreen(dc2);
        thread = new Thread(dc2);
        thread.start();
    }

    public final void pauseApp() {
    }
    
    /**
     * This only signals the platform that the MIDlet is destroyed. The unconditional flag is not
     * read.
     */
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
