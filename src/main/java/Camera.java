/*
 * Holds the current stage's solid rectangles and the view's position, answers whether a stage
 * point is open, keeps the view centred on the player and paints the backdrop and the solids.
 * setStage must run before isPassable, follow or apply, since zones and solids stay null until it
 * does. setPosition writes the static pair and the x, y of GameWorld.camera, so the two pairs
 * agree only while this object is GameWorld.camera. Positions and sizes are stage pixels
 * throughout.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The stage being played, as solid rectangles, and the view onto it. x, y and the static
 * cameraX, cameraY are the same view position, the view's top-left corner in the stage;
 * setPosition moves both.
 */
public final class Camera
{
	static int cameraX;
	static int cameraY;
	int x;
	int y;
	int viewWidth;
	int viewHeight;
	/**
	 * The stage's size in zones, across and down; zones[0] * zoneSize is its length.
	 */
	short[] zones;
	int zoneSize;
	short[][] solids;

	static final short[][] stageZones = new short[][] {
		{
			10, 2
		}, {
			3, 8
		}, {
			11, 5
		}, {
			4, 8
		}, {
			4, 2
		}
	};
	/**
	 * Each stage's solid parts, each x, y, width, height from the top-left corner. Stages 0 and 2
	 * run to the right; stages 1 and 3 are climbed down, ledge by ledge, to the exit line, which a
	 * wall keeps closed above the bottom.
	 */
	static final short[][][] stageSolids = new short[][][] {
		{
			{0, 264, 320, 88}, {320, 266, 300, 86}, {620, 241, 380, 111}, {1000, 216, 300, 136}, {1040, 96, 90, 12},
			{1300, 194, 80, 158}, {1380, 241, 320, 111}, {1550, 193, 60, 12}, {1640, 205, 60, 147},
			{1700, 170, 60, 182}
		}, {
			{0, 120, 160, 16}, {120, 280, 300, 16}, {300, 420, 200, 16}, {60, 560, 300, 16},
			{300, 700, 200, 16}, {0, 840, 320, 16}, {300, 1000, 200, 16}, {60, 1180, 260, 16},
			{100, 1345, 80, 10}, {500, 0, 28, 1300}, {0, 1392, 528, 16}
		}, {
			{0, 700, 110, 180}, {0, 792, 1936, 88}
		}, {
			{0, 152, 300, 16}, {500, 152, 160, 16}, {180, 300, 140, 16}, {0, 450, 200, 16},
			{150, 600, 170, 16}, {0, 770, 340, 16}, {200, 920, 180, 16}, {0, 1060, 220, 16},
			{150, 1200, 180, 16}, {680, 0, 24, 1268}, {0, 1392, 704, 16}
		}, {
			{0, 140, 704, 212}
		}
	};

	public Camera(int viewWidth, int viewHeight, GameWorld world)
	{
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		// Zones are squares one view wide: with the 176 px view the tests use, stage 0 is 10 * 176
		// = 1760 across and 2 * 176 = 352 down.
		zoneSize = viewWidth;
	}

	/**
	 * Static, so it moves GameWorld.camera and never any other Camera; GameWorld.camera must be
	 * set before the first call.
	 */
	public static void setPosition(int x, int y)
	{
		cameraX = x;
		cameraY = y;
		GameWorld.camera.x = x;
		GameWorld.camera.y = y;
	}

	public void setStage(int stage)
	{
		zones = stageZones[stage];
		solids = stageSolids[stage];
	}

	/**
	 * Outside the stage's sides and below its bottom counts as solid too.
	 */
	public boolean isPassable(int px, int py)
	{
		// Only the top is left open: a point with negative py passes this test and is solid only
		// if a rectangle covers it. On stage 0, px 1760 and py 352 are already outside.
		if(px < 0 || px >= zones[0] * zoneSize || py >= zones[1] * zoneSize)
		{
			return false;
		}
		for(int i = 0; i < solids.length; i++)
		{
			short[] r = solids[i];
			// Rectangles are half-open: {0, 264, 320, 88} covers y 264 to 351, so py 263 is open
			// and py 264 is the floor.
			if(px >= r[0] && px < r[0] + r[2] && py >= r[1] && py < r[1] + r[3])
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Centres the view on the player, kept within the stage.
	 */
	public void follow(Player player, int px, int py, boolean facingLeft)
	{
		// Centres on the player's middle, half its width right of px and half its height above py,
		// which is its bottom. Example: px 100, width 16, view 176 gives 100 + 8 - 88 = 20. The
		// min is taken before the max, so the right limit on stage 0 is 1760 - 176 = 1584, and a
		// stage no wider than the view stays pinned at 0.
		setPosition(Math.max(0, Math.min(px + player.hitWidth / 2 - viewWidth / 2, zones[0] * zoneSize - viewWidth)),
				Math.max(0, Math.min(py - player.hitHeight / 2 - viewHeight / 2, zones[1] * zoneSize - viewHeight)));
	}

	public void update()
	{
		// The view only moves with the player (follow), so there is nothing to do by itself.
	}

	public void apply(Graphics g)
	{
		// The backdrop covers the whole view first so nothing from the previous frame shows; every
		// solid is then drawn, visible or not, and Graphics clips what lies outside.
		g.setColor(0xc0d8f0);
		g.fillRect(x, y, viewWidth, viewHeight);
		g.setColor(0x604020);
		for(int i = 0; i < solids.length; i++)
		{
			g.fillRect(solids[i][0], solids[i][1], solids[i][2], solids[i][3]);
		}
	}
}
