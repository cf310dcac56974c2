/*
 * Caches images by number, loading "/n.png" on first use, and records drawing calls instead of
 * painting them. Each call fills one row of the fixed 512-slot arrays; drawQueued later paints one
 * slot, so the order is: queue during a frame, sort, draw each slot, then reset queueSize. Boxes,
 * sprites and text share the row layout, and the kind column picks how drawQueued reads it.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Images by number and the draw queue that MainCanvas.flushDrawQueue sorts by layer and empties
 * every frame. Entries keep the slot they were queued in; drawQueue holds the slots in drawing
 * order and sortKeys[slot] is the slot's layer.
 */
public final class Draw
{
	/**
	 * Room for image numbers 0 to 39; any other number fails with an index error.
	 */
	static Image[] images = new Image[40];
	static int[] drawQueue = new int[512];
	static int[] sortKeys = new int[512];
	static int queueSize = 0;
	/**
	 * One row a slot: kind, image, x, y, region x, y, w, h, anchor, flip or fill, colour, arc
	 * width, arc height. Kinds 0 and 1 are boxes, 2 a sprite, 4 text.
	 */
	static int[][] entries = new int[512][13];
	static String[] texts = new String[512];

	public static Image loadImage(int n)
	{
		// Loads at most once; the Image stays cached until releaseImage or clearSprites drops it.
		if(images[n] == null)
		{
			try
			{
				images[n] = Image.createImage("/" + n + ".png");
			} catch(IOException e)
			{
				// A missing or unreadable image stops the caller with its number in the message
				// rather than drawing nothing.
				throw new RuntimeException("image " + n + ": " + e);
			}
		}
		return images[n];
	}

	public static void loadSprite(int n)
	{
		loadImage(n);
	}

	public static void releaseImage(int n)
	{
		images[n] = null;
	}

	public static void clearSprites()
	{
		// A fresh array of the same length, so every image is loaded again on its next use.
		images = new Image[images.length];
	}

	public static void drawSprite(int n, int x, int y, int anchor, byte flip, int layer)
	{
		Image img = loadImage(n);
		// The whole image is the region: rx, ry 0 and its own width and height.
		drawSprite(n, x, y, 0, 0, img.getWidth(), img.getHeight(), anchor, flip, layer);
	}

	public static void drawSprite(int n, int x, int y, short[] region, int anchor, byte flip, int layer)
	{
		drawSprite(n, x, y, region[0], region[1], region[2], region[3], anchor, flip, layer);
	}

	public static void drawSprite(int n, int x, int y, byte[] region, int anchor, byte flip, int layer)
	{
		drawSprite(n, x, y, region[0], region[1], region[2], region[3], anchor, flip, layer);
	}

	public static void drawSprite(int n, int x, int y, int rx, int ry, int rw, int rh, int anchor, byte flip, int layer)
	{
		// Loading here makes a missing image fail while the caller is on the stack, not later
		// while the queue is drawn.
		loadImage(n);
		queue(2, n, x, y, rx, ry, rw, rh, anchor, flip, 0, 0, 0, null, layer);
	}

	public static void drawText(byte kind, String text, int x, int y, int anchor, int colour, int layer)
	{
		// Text rows carry no image or region; drawQueued treats any kind other than 0, 1 and 2 as
		// text and reads the string from texts.
		queue(kind, 0, x, y, 0, 0, 0, 0, anchor, 0, colour, 0, 0, text, layer);
	}

	/**
	 * Paints at once on the given Graphics, outside the queue and its layers.
	 */
	public static void drawText(Graphics g, String text, int x, int y, int anchor, int colour)
	{
		g.setColor(colour);
		g.drawString(text, x, y, anchor);
	}

	public static void drawBox(byte kind, int x, int y, int w, int h, boolean fill, int anchor, int colour, int layer)
	{
		drawBox(kind, x, y, w, h, 0, 0, fill, anchor, colour, layer);
	}

	/**
	 * Every caller anchors its boxes TOP | LEFT, so x, y is the top-left corner.
	 */
	public static void drawBox(byte kind, int x, int y, int w, int h, int arcW, int arcH, boolean fill, int anchor, int colour, int layer)
	{
		// fill is stored as 1 or 0 in the flip column, and w, h in the region width and height;
		// the anchor column is read only for sprites and text.
		queue(kind, 0, x, y, 0, 0, w, h, anchor, fill ? 1 : 0, colour, arcW, arcH, null, layer);
	}

	private static void queue(int kind, int n, int x, int y, int rx, int ry, int rw, int rh, int anchor, int flip, int colour, int arcW, int arcH, String text, int layer)
	{
		// When all 512 slots are taken, further calls in the frame are dropped and no queued row
		// is overwritten.
		if(queueSize == drawQueue.length)
		{
			return;
		}
		int[] e = entries[queueSize];
		e[0] = kind;
		e[1] = n;
		e[2] = x;
		e[3] = y;
		e[4] = rx;
		e[5] = ry;
		e[6] = rw;
		e[7] = rh;
		e[8] = anchor;
		e[9] = flip;
		e[10] = colour;
		e[11] = arcW;
		e[12] = arcH;
		texts[queueSize] = text;
		sortKeys[queueSize] = layer;
		// Each slot first lists itself; sorting permutes only drawQueue, while entries, texts and
		// sortKeys stay at the slot they were queued in.
		drawQueue[queueSize] = queueSize;
		queueSize++;
	}

	public static void drawQueued(Graphics g, int entry)
	{
		int[] e = entries[entry];
		// Set for every kind; drawRegion ignores the colour, so it only matters for boxes and
		// text.
		g.setColor(e[10]);
		switch(e[0])
		{
		case 0:
			if(e[9] == 1)
			{
				g.fillRoundRect(e[2], e[3], e[6], e[7], e[11], e[12]);
			} else
			{
				g.drawRoundRect(e[2], e[3], e[6], e[7], e[11], e[12]);
			}
			break;

		case 1:
			if(e[9] == 1)
			{
				g.fillRect(e[2], e[3], e[6], e[7]);
			} else
			{
				g.drawRect(e[2], e[3], e[6], e[7]);
			}
			break;

		case 2:
			// The health bar's region is empty once health runs out: there is nothing to draw.
			if(e[6] > 0 && e[7] > 0)
			{
				// Copies the region rx, ry, rw, rh of the image and places it at x, y by the
				// anchor; flip 1 mirrors it left to right.
				g.drawRegion(loadImage(e[1]), e[4], e[5], e[6], e[7], e[9] == 1 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, e[2], e[3], e[8]);
			}
			break;

		default:
			g.drawString(texts[entry], e[2], e[3], e[8]);
			break;
		}
	}

	/**
	 * Boxes are given by their bottom-left corners, so each spans x to x + w and y - h to y.
	 * Edges that touch count as overlapping.
	 */
	public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
	{
		// Example: 10 x 10 boxes at (0, 10) and (10, 10) give 0 <= 20, 10 <= 10, 0 <= 10 and 0 <=
		// 10, so they overlap; moving the second to x 11 makes 11 <= 10 false.
		return x1 <= x2 + w2 && x2 <= x1 + w1 && y1 - h1 <= y2 && y2 - h2 <= y1;
	}
}
