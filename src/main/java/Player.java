/**
 * The hero. Keys reach setState as raw codes, and MainCanvas sets states through it too:
 * 0 standing, 1 in the air, 2 walking, 3 floating, 9 standing before a stage's dialogue and 21
 * walking in at a stage's start. playerX, playerY is the bottom-left corner.
 */
public final class Player
{
	/**
	 * Static, so every Player shares one facing.
	 */
	static boolean facingLeft = false;
	static int leftOffset = 0;
	static int rightOffset = 0;
	/**
	 * Where each stage starts: the floor under x 0.
	 */
	static final short[] startY = new short[] {
		264, 120, 700, 152, 140
	};
	GameWorld world;
	int playerX;
	int playerY;
	/**
	 * A short: takeDamage's int subtraction is narrowed back to short.
	 */
	short health = 100;
	short maxHealth = 100;
	int lives = 3;
	int attackPower = 10;
	byte powerLevel = 0;
	byte playerState = 0;
	int stateTimer = 0;
	/**
	 * While set, setState returns at once, for key codes and state numbers alike.
	 */
	boolean controlsLocked = false;
	int hitWidth = 16;
	int hitHeight = 28;
	/**
	 * Pixels a tick, negative upward; tick raises it by 2 a tick up to 12.
	 */
	int speedY = 0;
	boolean walking = false;

	public Player(GameWorld world)
	{
		this.world = world;
	}

	/**
	 * follow reads the stage's zones, so the stage must be set on GameWorld.camera before this
	 * runs.
	 */
	public void spawnAt(int stage)
	{
		playerX = 0;
		playerY = startY[stage];
		playerState = 0;
		speedY = 0;
		walking = false;
		facingLeft = false;
		health = maxHealth;
		// Lives are refilled to 3 only once they are used up.
		if(lives <= 0)
		{
			lives = 3;
		}
		controlsLocked = true;
		GameWorld.camera.follow(this, playerX, playerY, facingLeft);
	}

	public void setState(int keyOrState)
	{
		if(controlsLocked)
		{
			return;
		}
		// Key codes and the state numbers 1, 9 and 21 share one switch.
		switch(keyOrState)
		{
		case MainCanvas.keyLeft:
		case MainCanvas.keyRight:
			facingLeft = keyOrState == MainCanvas.keyLeft;
			walking = true;
			// Standing or waiting before dialogue becomes walking; in the air the state stays 1
			// while tick still moves the player sideways.
			if(playerState == 0 || playerState == 9)
			{
				playerState = 2;
			}
			break;

		case MainCanvas.keyUp:
			// A second up while airborne floats: speed is zeroed, and tick applies no gravity in
			// state 3, so the height holds until release.
			if(playerState == 1)
			{
				playerState = 3;
				speedY = 0;
				break;
			}
			if(playerState == 3)
			{
				break;
			}
			// On the ground key up jumps, as state 1 does.
		case 1:
			playerState = 1;
			speedY = -12;
			break;

		case MainCanvas.keyDown:
			// Down does nothing on the ground; in the air it drops at the full 12 px a tick.
			if(playerState == 1 || playerState == 3)
			{
				playerState = 1;
				speedY = 12;
			}
			break;

		case MainCanvas.key5:
			attack();
			break;

		case 9:
		case 21:
			// 9 and 21 are set directly, with the timer restarted and walking stopped.
			playerState = (byte)keyOrState;
			stateTimer = 0;
			walking = false;
			break;
		}
	}

	/**
	 * A key was released: walking and floating end.
	 */
	public void keyReleased()
	{
		// Any key's release ends walking, not just left or right.
		walking = false;
		if(playerState == 2)
		{
			playerState = 0;
		} else
		if(playerState == 3)
		{
			playerState = 1;
		}
	}

	public void tick()
	{
		// At zero health or below the tick only costs a life and starts MainCanvas's fade; nothing
		// moves.
		if(health <= 0)
		{
			lives--;
			MainCanvas.setState(MainCanvas.stateFadeOut);
			return;
		}
		if(walking)
		{
			int step = facingLeft ? -1 : 1;
			// Walks up to 4 px, one pixel at a time, stopping before the first position that fails
			// fits. Example: from 590 heading right on stage 0, 604 fits since its right samples
			// are at 619, but 605 would sample 620, the step, so the player stops at 604.
			for(int i = 0; i < 4 && fits(playerX + step, playerY); i++)
			{
				playerX += step;
			}
		}
		if(playerState == 1)
		{
			int step = speedY < 0 ? -1 : 1;
			// Moves |speedY| single pixels; a block while falling lands the player, walking or
			// standing, and a block while rising is a head bump that zeroes the speed but stays
			// airborne.
			for(int i = Math.abs(speedY); i > 0; i--)
			{
				if(!fits(playerX, playerY + step))
				{
					if(step > 0)
					{
						playerState = walking ? (byte)2 : 0;
					}
					speedY = 0;
					break;
				}
				playerY += step;
			}
			if(playerState == 1)
			{
				// From -12 the jump rises 12 + 10 + 8 + 6 + 4 + 2 = 42 px over six ticks before
				// falling.
				speedY = Math.min(speedY + 2, 12);
			}
		} else
		if(playerState != 3 && fits(playerX, playerY + 1))
		{
			playerState = 1;
			speedY = 0;
		}
		updateAnim();
	}

	/**
	 * Whether the player's box, its corners and the middles of its sides, is clear of the stage's
	 * solid parts with its bottom-left corner at x, y.
	 */
	private boolean fits(int x, int y)
	{
		for(int i = 0; i < 9; i++)
		{
			// Samples three columns by three rows: with width 16, x + 0, 7 and 15; with height 28,
			// y - 1, y - 14 and y - 28. The bottom row is y - 1, so y 264 fits on the stage 0
			// floor whose top is 264, and y 265 does not.
			if(!GameWorld.camera.isPassable(x + (hitWidth - 1) * (i % 3) / 2, y - 1 - (hitHeight - 1) * (i / 3) / 2))
			{
				return false;
			}
		}
		return true;
	}

	public void updateAnim()
	{
		stateTimer++;
		if(playerState == 21)
		{
			// The walk-in moves the player 1 px per update, so ten frames take it from 0 to 10.
			playerX++;
		}
	}

	private void attack()
	{
		// Shots start 8 px left of the player when facing left, at its right side when facing
		// right, and 8 px above its feet.
		int x = facingLeft ? playerX - 8 : playerX + hitWidth;
		int y = playerY - 8;
		// The first match wins: an enemy close by gives the 28 px strike, placed to span the 28 px
		// in front of the player; then floating, then airborne; on the ground any nonzero
		// powerLevel picks type 6 over 2.
		if(world.isEnemyNearby())
		{
			GameWorld.addBullet(facingLeft ? playerX - 28 : x, y, 4, facingLeft, 0, 0, 28, 13, 0, world.playerShots);
		} else
		if(playerState == 3)
		{
			GameWorld.addBullet(x, y, 3, facingLeft, 8, 0, 24, 10, 0, world.playerShots);
		} else
		if(playerState == 1)
		{
			GameWorld.addBullet(x, y, 0, facingLeft, 6, 3, 17, 8, 0, world.playerShots);
		} else
		{
			GameWorld.addBullet(x, y, powerLevel == 0 ? 2 : 6, facingLeft, 3, 0, 6, 5, 0, world.playerShots);
		}
	}

	public void takeDamage(int n)
	{
		// No lower bound here: tick is where health at or below zero takes effect.
		health -= n;
	}

	public void drawPlayer()
	{
		// Anchor 36 is BOTTOM | LEFT, mirrored when facing left, on layer 60 above enemies.
		Draw.drawSprite(10, playerX, playerY, 36, facingLeft ? (byte)1 : 0, 60);
	}
}
