/*
 * Checks the bottom-left box overlap test at touching and separated edges, and that queued boxes
 * are drawn in layer order and the queue is emptied after one painted frame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The collision test and the draw queue's layers.
 */
public class DrawTest
{
	@BeforeClass
	public static void start() throws InterruptedException
	{
		Phone.start();
	}

	@Test
	public void boxesThatTouchOverlapAndBoxesApartDoNot()
	{
		// 10 x 10 boxes by their bottom-left corners.
		assertTrue(Draw.overlaps(0, 10, 10, 10, 10, 10, 10, 10));
		assertTrue(Draw.overlaps(0, 10, 10, 10, 5, 20, 10, 10));
		assertFalse(Draw.overlaps(0, 10, 10, 10, 11, 10, 10, 10));
		assertFalse(Draw.overlaps(0, 10, 10, 10, 0, 21, 10, 10));
	}

	@Test
	public void higherLayersAreDrawnLastWhateverTheOrderQueued()
	{
		MainCanvas.setState((byte)0);
		// Red, queued first on the highest layer 7, must come out on top.
		Draw.drawBox((byte)1, 0, 0, 10, 10, true, 20, 0xff0000, 7);
		Draw.drawBox((byte)1, 0, 0, 10, 10, true, 20, 0x00ff00, 3);
		Draw.drawBox((byte)1, 0, 0, 10, 10, true, 20, 0x0000ff, 5);
		Phone.frames(1);
		int[] pixel = new int[1];
		Phone.screen.getRGB(pixel, 0, 1, 5, 5, 1, 1);
		assertEquals(0xff0000, pixel[0] & 0xffffff);
		assertEquals(0, Draw.queueSize);
	}
}
