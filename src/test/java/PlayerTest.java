/*
 * Plays stage 0 through Phone with no enemies unless a test adds one, and checks the hero's
 * walk-in and dialogue, walking, jumping, floating and dropping, the attack chosen in each
 * situation, crates and health pickups, death and continue, and the in-game menu and pause.
 * Positions are traced against stage 0's floor at 264 and its step at 620.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The hero: stage entry, movement, attacks, crates, death and the in-game menu.
 */
public class PlayerTest
{
	Player player;

	@BeforeClass
	public static void start() throws InterruptedException
	{
		Phone.start();
	}

	@Before
	public void enterStageZero()
	{
		// Refilled so a previous test's death doesn't leave the game out of lives.
		Phone.game.player.lives = 3;
		Phone.enter(0);
		// No enemies, so nothing hurts the player or changes the attack chosen.
		Phone.game.enemies = new Enemy[0];
		player = Phone.game.player;
	}

	@Test
	public void stageEntryWalksInThenDialogueThenPlay()
	{
		MainCanvas.setState((byte)1);
		Phone.until(16, 40);
		assertTrue(player.controlsLocked);
		Phone.frames(10);
		// Ten frames of walk-in at 1 px a frame bring x from 0 to 10.
		assertEquals(21, player.playerState);
		assertEquals(10, player.playerX);
		Phone.until(10, 30);
		assertEquals(9, player.playerState);
		Phone.press(MainCanvas.keyRight);
		// Right during the dialogue leaves the canvas in it.
		assertEquals(10, MainCanvas.currentState);
		Phone.frames(4);
		for(int page = 0; page < 3; page++)
		{
			Phone.press(MainCanvas.key5);
			// Each 5 turns one page; the fourth press ends the dialogue.
			assertEquals(page + 1, Phone.canvas.pageIndex);
		}
		Phone.press(MainCanvas.key5);
		Phone.until(7, 5);
		int x = player.playerX;
		Phone.press(MainCanvas.keyRight);
		// The first walking frame in play covers the full 4 px.
		assertEquals(x + 4, player.playerX);
	}

	@Test
	public void walksJumpsFloatsAndDrops()
	{
		player.playerX = 2;
		Phone.press(MainCanvas.keyLeft);
		// Left of x 0 counts as solid, so the walk stops at 0 after 2 px.
		assertEquals(0, player.playerX);
		assertTrue(Player.facingLeft);
		Phone.canvas.keyPressed(MainCanvas.keyRight);
		Phone.frames(5);
		Phone.canvas.keyReleased(MainCanvas.keyRight);
		// Held for five frames at 4 px each: 0 to 20.
		assertEquals(20, player.playerX);
		assertFalse(Player.facingLeft);
		// A jump rises 42 px and lands on the floor again.
		Phone.press(MainCanvas.keyUp);
		Phone.frames(5);
		// Six ticks of the jump, the press's and five more, rise the full 42 px.
		assertEquals(264 - 42, player.playerY);
		Phone.frames(8);
		assertEquals(264, player.playerY);
		assertEquals(0, player.playerState);
		// Up again in the air floats until the key is let go.
		Phone.press(MainCanvas.keyUp);
		Phone.canvas.keyPressed(MainCanvas.keyUp);
		Phone.frames(5);
		assertEquals(3, player.playerState);
		assertEquals(252, player.playerY);
		Phone.canvas.keyReleased(MainCanvas.keyUp);
		Phone.frames(1);
		assertEquals(1, player.playerState);
		Phone.press(MainCanvas.keyUp);
		// Up in the air floats again; down then sets speed 12, and one frame drops the player from
		// 252 onto the floor at 264.
		Phone.press(MainCanvas.keyDown);
		assertEquals(264, player.playerY);
		// The step at x 620 is a wall to walk against.
		player.playerX = 590;
		Phone.canvas.keyPressed(MainCanvas.keyRight);
		Phone.frames(10);
		Phone.canvas.keyReleased(MainCanvas.keyRight);
		assertEquals(604, player.playerX);
	}

	/**
	 * Attacks, and gives the type of the shot that the attack added.
	 */
	int attack()
	{
		Phone.canvas.keyPressed(MainCanvas.key5);
		Phone.canvas.keyReleased(MainCanvas.key5);
		// The shot is added by keyPressed itself, before any frame is painted.
		return ((int[])Phone.game.playerShots.lastElement())[2];
	}

	@Test
	public void attacksByKindAndHurtEnemies()
	{
		assertEquals(2, attack());
		Phone.frames(3);
		assertEquals(1, ((int[])Phone.game.playerShots.lastElement())[2]);
		player.powerLevel = 1;
		assertEquals(6, attack());
		Phone.press(MainCanvas.keyUp);
		// The press's frame leaves the player in the air, so the attack is the airborne type 0.
		assertEquals(0, attack());
		Phone.canvas.keyPressed(MainCanvas.keyUp);
		// Holding up in the air floats, and a floating attack is type 3.
		assertEquals(3, attack());
		Phone.canvas.keyReleased(MainCanvas.keyUp);
		// Twenty frames bring the player back to the floor before the next part.
		Phone.frames(20);
		// With an enemy close by the attack is the short strike, and it hits.
		Enemy enemy = new Enemy(Phone.game);
		enemy.load(new short[] {(short)(player.playerX + 30), 264, 0, 1, 0, 50});
		Phone.game.enemies = new Enemy[] {enemy};
		Phone.press(MainCanvas.key5);
		// The strike costs 20, 50 to 30, and leaves the enemy hurt, state 17.
		assertEquals(30, enemy.health);
		assertEquals(17, enemy.state);
	}

	@Test
	public void cratesDropHealthAndTheWeapon()
	{
		player.powerLevel = 0;
		// Stage 0's crate at 1154 holds the weapon.
		player.playerX = 1120;
		player.playerY = 216;
		Phone.press(MainCanvas.keyRight);
		Phone.press(MainCanvas.key5);
		Phone.frames(4);
		assertEquals(3, GameWorld.pickups.size());
		Phone.canvas.keyPressed(MainCanvas.keyRight);
		Phone.frames(8);
		Phone.canvas.keyReleased(MainCanvas.keyRight);
		assertEquals(1, player.powerLevel);
		assertTrue(GameWorld.showingEffect);
		// Health heals a third below two thirds, else fills up.
		player.health = 50;
		GameWorld.addPickup(player.playerX, player.playerY, 7, 9, 0, 2);
		Phone.frames(1);
		assertEquals(83, player.health);
		player.health = 70;
		GameWorld.addPickup(player.playerX, player.playerY, 7, 9, 0, 2);
		Phone.frames(1);
		assertEquals(100, player.health);
		// With an enemy close behind, the short strike breaks a crate that only its width reaches.
		Enemy enemy = new Enemy(Phone.game);
		// Facing right, the strike spans playerX + 16 to + 44, reaching the crate at + 30 that
		// other attacks would not; the crate breaks into two pickups.
		enemy.load(new short[] {(short)(player.playerX - 40), (short)player.playerY, 1, 1, 0, 50});
		Phone.game.enemies = new Enemy[] {enemy};
		GameWorld.addPickup(player.playerX + 30, player.playerY, 16, 17, 0, 0);
		int count = GameWorld.pickups.size();
		Phone.press(MainCanvas.key5);
		assertEquals(count + 2, GameWorld.pickups.size());
	}

	@Test
	public void deathRestartsTheStageThenContinueAsks()
	{
		player.takeDamage(100);
		Phone.frames(1);
		// 100 damage kills; the next tick costs a life and fades.
		assertEquals(15, MainCanvas.currentState);
		assertEquals(2, player.lives);
		Phone.until(1, 30);
		Phone.until(16, 40);
		// The stage restarts with health refilled, as spawnAt does.
		assertEquals(100, player.health);
		int[] answers = {MainCanvas.keySoftLeft, MainCanvas.keyRight};
		for(int i = 0; i < 2; i++)
		{
			Phone.enter(0);
			player.lives = 1;
			player.health = 0;
			Phone.until(20, 30);
			// Soft left at the continue screen, state 20, restarts the stage with 3 lives; right
			// moves the choice, so the soft left after the loop leads to state 2.
			Phone.press(answers[i]);
			if(i == 0)
			{
				assertEquals(1, MainCanvas.currentState);
				Phone.until(16, 40);
				assertEquals(3, player.lives);
			}
		}
		Phone.press(MainCanvas.keySoftLeft);
		assertEquals(2, MainCanvas.currentState);
	}

	@Test
	public void inGameMenuAndPause()
	{
		// Soft left opens the menu, state 3; choosing with no move down resumes play, two moves
		// down lead to state 2.
		int[] downs = {0, 2};
		int[] states = {7, 2};
		for(int i = 0; i < 2; i++)
		{
			Phone.enter(0);
			Phone.press(MainCanvas.keySoftLeft);
			assertEquals(3, MainCanvas.currentState);
			Phone.frames(1);
			for(int d = 0; d < downs[i]; d++)
			{
				Phone.press(MainCanvas.keyDown);
			}
			Phone.press(MainCanvas.keySoftLeft);
			assertEquals(states[i], MainCanvas.currentState);
		}
		Phone.enter(0);
		Phone.canvas.keyPressed(MainCanvas.keyRight);
		// Soft right pauses, state 9, even with right held, so the player stays put; a second soft
		// right resumes and the still-held right walks 4 px in one frame.
		Phone.canvas.keyPressed(MainCanvas.keySoftRight);
		int x = player.playerX;
		Phone.frames(5);
		assertEquals(9, MainCanvas.currentState);
		assertEquals(x, player.playerX);
		Phone.canvas.keyPressed(MainCanvas.keySoftRight);
		Phone.frames(1);
		assertEquals(7, MainCanvas.currentState);
		assertEquals(x + 4, player.playerX);
	}
}
