/*
 * MIDlet entry point that builds the full-screen canvas once, then shows it and starts its loop on
 * the first startApp.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class TopGun2 extends MIDlet 
{
	public TopGunCanvas		canvas;
	public boolean			started;
	
	public TopGun2()
    {
		started = false;
		
		canvas = new TopGunCanvas(this);
		
		canvas.setFullScreenMode(true);
    }
	
	public void startApp() throws MIDletStateChangeException 
	{
		// The flag keeps a resume after a pause from starting a second loop.
		if (!started)
		{
			Display.getDisplay(this).setCurrent(canvas);
			started = true;
			canvas.startLoop();
		}
    }

	public void pauseApp() 
	{
    }

	public void destroyApp(boolean unconditional) 
	{
		canvas = null;
		System.gc();
		notifyDestroyed();
    }
}
