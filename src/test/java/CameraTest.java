/*
 * Drives the game through Phone: enters a stage, sets player fields directly, paints frames and
 * checks the view, shots, canvas states and stage 3's clock. All tests share the one game that
 * Phone.start launches, so each begins with Phone.enter to reset the stage.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The stages' maps, the view that follows the player, the exit lines and stage 3's clock.
 */
public class CameraTest
{
	@BeforeClass
	public static void start() throws InterruptedException
	{
		Phone.start();
	}

	@Test
	public void viewFollowsThePlayerToBothEndsOfEveryStage()
	{
		for(int stage = 0; stage < 5; stage++)
		{
			Phone.enter(stage);
			Camera camera = GameWorld.camera;
			Player player = Phone.game.player;
			// The stage's size in pixels, as isPassable bounds it.
			int width = camera.zones[0] * camera.zoneSize;
			int height = camera.zones[1] * camera.zoneSize;
			assertEquals(0, Camera.cameraX);
			// The stage is drawn: the floor shows under the player's feet.
			int[] pixel = new int[1];
			// The floor pixel 8 px in and 2 px under the feet, turned into screen coordinates by
			// subtracting the view.
			Phone.screen.getRGB(pixel, 0, 1, player.playerX + 8 - camera.x, player.playerY + 2 - camera.y, 1, 1);
			assertEquals(0x604020, pixel[0] & 0xffffff);
			player.playerX = width - player.hitWidth;
			player.playerY = height;
			Phone.frames(1);
			// 176 x 208 is the screen image, so a player at the far corner pins the view at its
			// largest position.
			assertEquals(width - 176, Camera.cameraX);
			assertEquals(height - 208, Camera.cameraY);
			player.playerX = 0;
			player.playerY = 0;
			Phone.frames(1);
			// At the origin the clamp keeps the view at 0, 0 rather than going negative.
			assertEquals(0, camera.x);
			assertEquals(0, camera.y);
		}
	}

	@Test
	public void shotsBurstOnWalls()
	{
		Phone.enter(0);
		Phone.game.enemies = new Enemy[0];
		Player player = Phone.game.player;
		// Stage 0's floor steps up at x 620.
		player.playerX = 598;
		player.playerY = 266;
		Phone.press(MainCanvas.keyRight);
		Phone.press(MainCanvas.key5);
		assertEquals(0, Phone.game.playerShots.size());
		int[] effect = (int[])GameWorld.effects.lastElement();
		assertEquals(GameWorld.EFFECT_IMPACT, effect[3]);
		assertTrue(effect[0] > 610);
	}

	@Test
	public void exitLinesLeadThroughFiveStages()
	{
		// A point on each stage's exit line; one frame there starts the fade, state 15, and the
		// next intro, state 1, begins on the following stage.
		int[][] exits = {{1745, 170}, {510, 1392}, {1917, 792}, {686, 1392}};
		for(int stage = 0; stage < 4; stage++)
		{
			Phone.enter(stage);
			Phone.game.player.playerX = exits[stage][0];
			Phone.game.player.playerY = exits[stage][1];
			Phone.frames(1);
			assertEquals(15, MainCanvas.currentState);
			Phone.until(1, 30);
			assertEquals(stage + 1, Phone.game.stage);
		}
		// Stage 4, reached through the exits, is played from its dialogue, and x 680 on it leads
		// nowhere: five frames later the canvas is still playing.
		Phone.until(10, 100);
		Phone.game.player.playerX = 680;
		MainCanvas.setState((byte)7);
		Phone.frames(5);
		assertEquals(7, MainCanvas.currentState);
	}

	@Test
	public void stageThreeClockCountsDownThenDrainsHealth()
	{
		Phone.enter(3);
		Phone.game.enemies = new Enemy[0];
		assertEquals(1800, Phone.game.timeLeft);
		Phone.frames(10);
		assertEquals(1790, Phone.game.timeLeft);
		// From 1 the clock runs out, and six more frames cost 5 health; stage 0 has no clock, so
		// health stays full there.
		Phone.game.timeLeft = 1;
		Phone.frames(6);
		assertEquals(95, Phone.game.player.health);
		Phone.enter(0);
		Phone.game.enemies = new Enemy[0];
		Phone.frames(6);
		assertEquals(100, Phone.game.player.health);
	}
}
