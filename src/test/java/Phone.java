/*
 * Runs the real MIDlet headless, then takes over its frame loop: tests call paint on an off-screen
 * 176 x 208 image, one call a frame, and send key events between frames. All state is static and
 * shared, so the game is started once per test class.
 */
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator's headless phone, waits until its frame loop has painted
 * MainCanvas twice, then stops the loop so that a test paints the frames one by
 * one, as the loop would, and presses keys between them.
 */
final class Phone
{
	static MainCanvas canvas;
	static GameWorld game;
	static Image screen;

	static void start() throws InterruptedException
	{
		// The system class loader is the tests' own, so statics such as MainCanvas.instance are
		// the ones read here.
		Headless.main(new String[] {"--appclassloader", "system", "--device", "handset/device.xml", "GameMIDlet"});
		// The MIDlet's own loop paints the first frames.
		for(int i = 0; i < 100 && (MainCanvas.instance == null || MainCanvas.frameCounter < 2); i++)
		{
			Thread.sleep(50);
		}
		GameMIDlet.instance.running = false;
		// 300 ms outlasts the loop's 100 ms sleep, so its last paint ends before a test paints.
		Thread.sleep(300);
		canvas = MainCanvas.instance;
		game = canvas.game;
		screen = Image.createImage(176, 208);
	}

	static void frames(int n)
	{
		for(int i = 0; i < n; i++)
		{
			canvas.paint(screen.getGraphics());
		}
	}

	/**
	 * Paints frames until the canvas is in the state, at most max of them.
	 */
	static void until(int state, int max)
	{
		for(int i = 0; i < max && MainCanvas.currentState != state; i++)
		{
			frames(1);
		}
		if(MainCanvas.currentState != state)
		{
			throw new AssertionError("state " + MainCanvas.currentState + ", not " + state);
		}
	}

	static void press(int key)
	{
		// A press lasts exactly one frame, so a walk from press moves 4 px.
		canvas.keyPressed(key);
		frames(1);
		canvas.keyReleased(key);
	}

	/**
	 * Plays the stage from its intro: the walk-in, the dialogue paged with 5, then play.
	 */
	static void enter(int stage)
	{
		game.stage = (byte)stage;
		MainCanvas.setState((byte)1);
		// Intro state 1 runs to dialogue, state 10; each 5 turns a page until the dialogue ends,
		// and play, state 7, must follow within 10 frames.
		until(10, 100);
		while(MainCanvas.currentState == 10)
		{
			press(MainCanvas.key5);
		}
		until(7, 10);
	}
}
