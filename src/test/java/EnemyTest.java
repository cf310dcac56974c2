/*
 * Plays stage 0 and 4 through Phone, putting single enemies in place with only and watching shot
 * types with fired. Checks spawn positions, walking and striking, the cadence of each kind's fire,
 * what shots and contact cost, deaths and the boss's end sequence.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The stages' enemies by kind, what they cost the player, their deaths and the boss.
 */
public class EnemyTest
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
		// A previous test may have spent lives, so they are refilled before entering.
		Phone.game.player.lives = 3;
		Phone.enter(0);
		player = Phone.game.player;
	}

	/**
	 * Paints up to max frames until an enemy shot of the type flies.
	 */
	static boolean fired(int type, int max)
	{
		for(int i = 0; i < max; i++)
		{
			Phone.frames(1);
			for(int j = 0; j < GameWorld.enemyShots.size(); j++)
			{
				if(((int[])GameWorld.enemyShots.elementAt(j))[2] == type)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Makes the enemy of the kind the only one, 30 px before the player.
	 */
	Enemy only(int kind, int health)
	{
		Enemy enemy = new Enemy(Phone.game);
		// Range 0 keeps the enemy at its spawn x, 30 px ahead, close enough to make the player's
		// attack the short strike.
		enemy.load(new short[] {(short)(player.playerX + 30), (short)player.playerY, (short)kind, 1, 0, (short)health});
		Phone.game.enemies = new Enemy[] {enemy};
		return enemy;
	}

	@Test
	public void enemiesStandAtTheirRowsAndActByKind()
	{
		Enemy[] enemies = Phone.game.enemies;
		assertEquals(17, enemies.length);
		Enemy walker = enemies[0];
		assertEquals(245, walker.x);
		assertEquals(264, walker.y);
		assertEquals(10, walker.state);
		// A walker moves 2 px a frame: 245 to 265 over ten frames.
		Phone.frames(10);
		assertEquals(265, walker.x);
		assertEquals(264, walker.y);
		// 20 px apart is inside the 30 px striking reach.
		player.playerX = walker.x - 20;
		Phone.frames(1);
		assertEquals(11, walker.state);
		// The shooter on its step at 1347 and the flyer at 1462 fire at a player close by.
		player.playerX = 1420;
		player.playerY = 241;
		// The limits 21 and 26 just cover the shooter's 20-update and the flyer's 25-update
		// cadences.
		assertTrue(fired(12, 21));
		Enemy flyer = enemies[11];
		int x = flyer.x;
		assertTrue(fired(19, 26));
		assertTrue(flyer.x != x);
		// Flyers never fall, so the y stays the same through all those frames.
		assertEquals(223, flyer.y);
	}

	@Test
	public void shotsAndContactCostHealthDownToALife()
	{
		Phone.game.enemies = new Enemy[0];
		// A still shot 6 px to the left reaches the player by its 8 px width.
		GameWorld.addBullet(player.playerX - 6, player.playerY, 19, false, 0, 0, 8, 8, 0, GameWorld.enemyShots);
		Phone.frames(1);
		// This shot costs 15 and is removed once it hits; the walker's contact then costs its 2,
		// 85 to 83.
		assertEquals(85, player.health);
		assertEquals(0, GameWorld.enemyShots.size());
		Enemy walker = only(0, 20);
		walker.x = player.playerX;
		Phone.frames(1);
		assertEquals(83, player.health);
		player.health = 10;
		GameWorld.addBullet(player.playerX, player.playerY, 12, false, 0, 0, 10, 12, 0, GameWorld.enemyShots);
		Phone.frames(2);
		// From 10 health the shot leaves health at zero or below, so the next tick costs a life
		// and starts the fade.
		assertEquals(15, MainCanvas.currentState);
		assertEquals(2, player.lives);
	}

	@Test
	public void shotsKillEveryKind()
	{
		for(int kind = 0; kind < 4; kind++)
		{
			// 10 health dies to the strike, which costs 20; once dead the enemy no longer counts
			// as nearby.
			Enemy enemy = only(kind, 10);
			Phone.press(MainCanvas.key5);
			Phone.frames(1);
			assertEquals(7, enemy.state);
			assertFalse(Phone.game.isEnemyNearby());
			// A dead enemy no longer harms.
			enemy.x = player.playerX;
			enemy.state = 10;
			enemy.health = 0;
			Phone.frames(1);
			assertEquals(100, player.health);
		}
	}

	@Test
	public void bossFightsThenDiesIntoTheEnding()
	{
		for(int game = 0; game < 2; game++)
		{
			Phone.enter(4);
			Enemy boss = Phone.game.enemies[0];
			assertEquals(3, boss.kind);
			player.playerX = 340;
			assertTrue(fired(52, 70));
			// 140 is the top of stage 4's only solid, so the boss has landed.
			assertEquals(140, boss.y);
			player.health = 100;
			assertTrue(fired(38, 30));
			int x = boss.x;
			Phone.frames(1);
			assertTrue(boss.x != x);
			player.health = 100;
			player.playerX = boss.x - 30;
			player.playerY = boss.y;
			// 10 health dies to one strike, and press paints a frame, so the state is already 7.
			boss.health = 10;
			Phone.press(MainCanvas.key5);
			assertEquals(7, boss.state);
			Phone.frames(1);
			assertEquals(GameWorld.EFFECT_EXPLOSION, ((int[])GameWorld.effects.lastElement())[3]);
			// After the boss's death the canvas passes through states 19, 15, 18 and 2; the loop
			// runs twice to show the game can be played again.
			Phone.until(19, 40);
			Phone.until(15, 25);
			Phone.until(18, 30);
			Phone.until(2, 30);
		}
	}
}
