/*
 * Starts the game once, shows MainCanvas and repaints it from a thread of its own. startApp builds
 * the canvas and thread only on its first call, so resuming just shows it again. Each loop waits
 * for the paint to finish, then sleeps 100 ms; destroyApp clears running and the loop ends after
 * its current sleep.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts: it shows MainCanvas and paints it ten times a second.
 */
public final class GameMIDlet extends MIDlet implements Runnable
{
	static GameMIDlet instance;
	MainCanvas canvas;
	boolean running;

	protected void startApp()
	{
		if(canvas == null)
		{
			instance = this;
			canvas = new MainCanvas();
			running = true;
			new Thread(this).start();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
		running = false;
	}

	public void run()
	{
		while(running)
		{
			canvas.repaint();
			canvas.serviceRepaints();
			try
			{
				Thread.sleep(100);
			} catch(InterruptedException e)
			{
			}
		}
	}

	public static void quit()
	{
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
