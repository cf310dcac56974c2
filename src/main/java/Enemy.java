/**
 * One enemy, built from a spawn row {x, y, kind, direction, range, health}; x, y is the
 * bottom-left corner. Kind 0 walks its range and strikes, 1 walks and shoots, 2 flies and
 * shoots, 3 is the boss. States: 9 flying, 10 walking, 11 striking, 21 the boss moving (in these
 * four touching the player hurts it), 17 hurt, 7 dead.
 */
public final class Enemy
{
	/**
	 * Image number by kind, passed to Draw.
	 */
	static final byte[] images = new byte[] {
		11, 12, 13, 7
	};
	/**
	 * The state each kind starts in after load and returns to after being hurt.
	 */
	static final byte[] moveStates = new byte[] {
		10, 10, 9, 21
	};
	/**
	 * Width, height and contact damage of each kind.
	 */
	static final byte[][] sizes = new byte[][] {
		{
			20, 28, 2
		}, {
			20, 28, 1
		}, {
			20, 16, 1
		}, {
			48, 64, 3
		}
	};
	int x;
	int y;
	byte kind;
	byte state;
	int health;
	/**
	 * Set outside this class; paint clears it after skipping one frame.
	 */
	boolean hit;
	int width;
	int height;
	int contactDamage;
	int direction;
	/**
	 * left and right bound x itself, inclusive: x may reach right but never right + width.
	 */
	int left;
	int right;
	/**
	 * Counts updates since the last setState, so shot cadences restart with every state change.
	 */
	int timer;

	public Enemy(GameWorld world)
	{
	}

	/**
	 * Row order is x, y, kind, direction, range, health. A range of 0 makes left equal right, so
	 * every step fails the range check and the enemy stays at x, only flipping direction each
	 * update.
	 */
	public void load(short[] row)
	{
		x = row[0];
		y = row[1];
		kind = (byte)row[2];
		direction = row[3];
		left = x;
		right = x + row[4];
		health = row[5];
		width = sizes[kind][0];
		height = sizes[kind][1];
		contactDamage = sizes[kind][2];
		// Also zeroes timer: a kind 1 walker fires first on its 20th update after loading, since
		// timer is raised before the check.
		setState(moveStates[kind]);
	}

	public void setState(byte s)
	{
		state = s;
		timer = 0;
		if(s == 7)
		{
			// Entering the dead state leaves smoke at the enemy's bottom-left corner.
			GameWorld.addEffect(x, y, GameWorld.EFFECT_SMOKE, 0);
		}
	}

	public void update()
	{
		if(state == 7)
		{
			// Dead enemies stay in the array but never act again.
			return;
		}
		if(health <= 0)
		{
			// Death is noticed on the next update after health reaches 0, not when the damage
			// lands.
			setState((byte)7);
			return;
		}
		timer++;
		// Walkers and the boss fall until they stand on something.
		if(kind != 2 && GameWorld.camera.isPassable(x + width / 2, y))
		{
			y += 2;
			return;
		}
		Player player = GameWorld.player;
		int dx = player.playerX - x;
		int dy = player.playerY - y;
		switch(state)
		{
		// With timer raised first, the third update after the hit has timer 3 and returns the
		// enemy to its move state.
		case 17:
			if(timer > 2)
			{
				setState(moveStates[kind]);
			}
			return;

		// A strike lunges at 4 px an update along the current direction for six updates, then
		// walks again.
		case 11:
			if(timer > 5)
			{
				setState((byte)10);
			}
			move(4);
			return;
		}
		// Only kind 0 strikes, when the player is within 30 px across and 20 down; it turns toward
		// the player first.
		if(kind == 0 && Math.abs(dx) < 30 && Math.abs(dy) < 20)
		{
			direction = dx < 0 ? -1 : 1;
			setState((byte)11);
			return;
		}
		// Every kind steps each update, the boss at 3 px, the rest at 2.
		move(kind == 3 ? 3 : 2);
		if(kind == 1 && timer % 20 == 0 && Math.abs(dx) < 176 && Math.abs(dy) < 100)
		{
			// Every 20th update, when the player is within 176 px across and 100 down, from the
			// enemy's middle 14 px above its feet.
			GameWorld.addBullet(x + width / 2, y - 14, 12, dx < 0, 4, 2, 10, 12, 0, GameWorld.enemyShots);
		}
		if(kind == 2 && timer % 25 == 0 && Math.abs(dx) < 120)
		{
			// Every 25th update when the player is within 120 px across; the range down is not
			// checked.
			GameWorld.addBullet(x, y, 19, dx < 0, 3, 3, 8, 8, 0, GameWorld.enemyShots);
		}
		if(kind == 3 && timer % 30 == 0)
		{
			// The thrown shot's parts fly against its direction sign, so it is flipped toward a
			// player on the right.
			GameWorld.addBullet(x + width / 2, y - 20, 8, dx > 0, 0, 0, 12, 12, 0, GameWorld.enemyShots);
		}
		if(kind == 3 && timer % 30 == 15)
		{
			// The boss's two shots come half a 30-update cycle apart, at timer 0 and 15 modulo 30.
			GameWorld.addBullet(x, y - 30, 38, dx < 0, 6, 0, 15, 7, 0, GameWorld.enemyShots);
		}
	}

	/**
	 * Steps along the range; turns at its ends, at walls and, on foot, at the floor's edge.
	 */
	private void move(int speed)
	{
		// front is the leading column: nx when heading left, nx + width, just past the right side,
		// when heading right.
		int nx = x + direction * speed;
		int front = direction < 0 ? nx : nx + width;
		// A wall is solid at the front in the enemy's bottom row y - 1; a floor edge is an open
		// point at y + 1 under the front. Flyers, kind 2, skip the edge check.
		if(nx < left || nx > right || !GameWorld.camera.isPassable(front, y - 1)
				|| (kind != 2 && GameWorld.camera.isPassable(front, y + 1)))
		{
			// Turning takes the whole update: x stays put until the next one.
			direction = -direction;
			return;
		}
		x = nx;
	}

	public void paint()
	{
		if(state == 7)
		{
			return;
		}
		// A hit enemy blinks: it is left out for the frame after the hit.
		if(hit)
		{
			hit = false;
			return;
		}
		if(kind == 1)
		{
			// Anchor 36 is Graphics.BOTTOM | LEFT, matching the bottom-left x, y; kind 1 takes the
			// 20 x 28 region at (0, 21) of its image. Layer 40 puts enemies under the player's 60.
			Draw.drawSprite(12, x, y, 0, 21, 20, 28, 36, direction < 0 ? (byte)1 : 0, 40);
			return;
		}
		Draw.drawSprite(images[kind], x, y, 36, direction < 0 ? (byte)1 : 0, 40);
	}
}
