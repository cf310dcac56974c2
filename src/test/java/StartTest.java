/*
 * Drives the MIDlet through Phone, frame by frame and key by key, and checks MainCanvas states and
 * Draw image slots after each step. All tests share one running MIDlet and its static state, so
 * each sets its own starting state; name order keeps the exit test last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The start, the main menu and its four entries; the exit comes last, as it ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest
{
	/**
	 * Phone is started once, before any test, since every test drives the same MIDlet.
	 */
	@BeforeClass
	public static void start() throws InterruptedException
	{
		Phone.start();
	}

	@Test
	public void job1SplashesThenMenu()
	{
		MainCanvas.setState((byte)-3);
		Phone.frames(1);
		// Image slot 31 is filled while state -3 shows and cleared once state -2 is reached.
		assertNotNull(Draw.images[31]);
		Phone.until(-2, 15);
		assertNull(Draw.images[31]);
		Phone.frames(1);
		assertNotNull(Draw.images[37]);
		// A key skips the splash that shows.
		Phone.press(MainCanvas.key0);
		assertEquals(-1, MainCanvas.currentState);
		assertNull(Draw.images[37]);
		Phone.until(2, 15);
		assertNull(Draw.images[9]);
	}

	@Test
	public void job2MenuCyclesAndPicks()
	{
		// Entries 0 to 2 open states 22, 5 and 6; entry 3, the exit, is left to job6 because
		// picking it ends the MIDlet.
		byte[] picked = {22, 5, 6};
		for(int entry = 0; entry < 3; entry++)
		{
			MainCanvas.setState((byte)2);
			Phone.frames(1);
			// Up from the first entry wraps to the last; down wraps back to the first.
			Phone.press(MainCanvas.keyUp);
			// On the menu frameCounter is the cursor: up from 0 wraps to 3, the last of four
			// entries.
			assertEquals(3, MainCanvas.frameCounter);
			assertTrue(Phone.canvas.upSelected);
			Phone.press(MainCanvas.keyDown);
			assertEquals(0, MainCanvas.frameCounter);
			assertTrue(Phone.canvas.downSelected);
			for(int i = 0; i < entry; i++)
			{
				Phone.press(MainCanvas.keyDown);
			}
			Phone.press(MainCanvas.keySoftLeft);
			assertEquals(picked[entry], MainCanvas.currentState);
		}
	}

	@Test
	public void job3StoryGoesOnByKeyOrAtItsEnd()
	{
		MainCanvas.setState((byte)22);
		Phone.frames(10);
		// The story counter climbs two per frame, so 10 frames give 20.
		assertEquals(20, MainCanvas.frameCounter);
		Phone.press(MainCanvas.key1);
		assertEquals(1, MainCanvas.currentState);
		MainCanvas.setState((byte)22);
		Phone.frames(280);
		// 280 frames do not yet end the story; state 1 then follows within 20 more.
		assertEquals(22, MainCanvas.currentState);
		Phone.until(1, 20);
	}

	@Test
	public void job4HelpGoesBackWhereItWasOpened()
	{
		int[] from = {2, 3};
		for(int i = 0; i < from.length; i++)
		{
			Phone.game.resetLevel();
			MainCanvas.setState((byte)from[i]);
			Phone.frames(1);
			Phone.press(MainCanvas.keyDown);
			Phone.press(MainCanvas.keySoftLeft);
			assertEquals(5, MainCanvas.currentState);
			Phone.frames(2);
			// Help opened from state 2 is left with the right soft key, and from state 3 with the
			// left.
			Phone.press(i == 0 ? MainCanvas.keySoftRight : MainCanvas.keySoftLeft);
			assertEquals(from[i], MainCanvas.currentState);
		}
	}

	@Test
	public void job5AboutAndBack()
	{
		MainCanvas.setState((byte)2);
		Phone.frames(1);
		Phone.press(MainCanvas.keyDown);
		Phone.press(MainCanvas.keyDown);
		Phone.press(MainCanvas.keySoftLeft);
		assertEquals(6, MainCanvas.currentState);
		Phone.frames(3);
		Phone.press(MainCanvas.keySoftLeft);
		assertEquals(2, MainCanvas.currentState);
	}

	@Test
	public void job6ExitThanksThenEnds()
	{
		MainCanvas.setState((byte)2);
		Phone.frames(1);
		Phone.press(MainCanvas.keyUp);
		Phone.press(MainCanvas.keySoftLeft);
		assertEquals(21, MainCanvas.currentState);
		// The MIDlet context still exists after 29 frames and is gone after the 30th.
		Phone.frames(29);
		assertNotNull(MIDletBridge.getMIDletContext(GameMIDlet.instance));
		Phone.frames(1);
		assertNull(MIDletBridge.getMIDletContext(GameMIDlet.instance));
	}
}
