/*
 * Runs a fixed pool of 40 projectiles. create claims the lowest free slot, and updateBullets moves
 * each live bullet and tests it against monsters, allies and actors once per call. draw renders it
 * along with its boxes. A bullet keeps its state in stats and marks its slot in layer 3 of
 * Game.map where it stands. A hit or leaving Game.bounds switches it to its next action, which
 * plays out before destroy frees the slot, or destroys it at once when there is no next action.
 */
import javax.microedition.lcdui.Graphics;

public final class Bullet {
	private String name;
	public int[] stats;
	private int timer;
	private int posX;

	private int posY;
	private short[] position;
	private int kind;
	private boolean bounced;
	private Actor owner;
	/**
	 * Columns 0 to 5 hold current action, next action, x speed, y speed, initial vertical speed
	 * and lifetime (-1 for none); column 7 holds the damage bonus.
	 */
	private static byte[][] typeTable = { { 0, 1, 12, 0, 0, -1, 127, 2 },

			{ 2, 3, 12, 0, 0, -1, 0, 0 },

			{ 4, 5, 12, 0, 0, -1, 0, 0 },

			{ 6, 7, 12, 0, 4, 0, 20, 6 },

			{ 8, 9, 12, 0, 0, -1, 0, 2 }
	};
	public static Bullet[] bullets;
	/**
	 * Lowest free slot, or 40 when the pool is full; create and destroy both keep this rule.
	 */
	private static int nextFree;
	public static int count;
	/**
	 * Ticks since the last setMotion; each tick's displacement grows with it.
	 */
	private int frames;
	/**
	 * The damage bonus of this bullet's type, which hitTargets adds to the hurt state.
	 */
	private int damageBonus;

	static {
		Bullet.nextFree = 0;
		Bullet.count = 0;
		Bullet.bullets = new Bullet[40];

		for (int i = 0; i < Bullet.bullets.length; ++i) {
			Bullet.bullets[i] = new Bullet();
			// A stats[0] of -1 marks a free slot, and a live bullet holds its own slot index
			// there.
			Bullet.bullets[i].stats[0] = -1;
		}
	}

	public Bullet() {
		this.stats = new int[17];
		this.position = new short[2];
	}

	public static void releaseAll() {
		for (int i = 0; i < Bullet.bullets.length; ++i) {
			if (Bullet.bullets[i].stats[0] >= 0) {
				Bullet.bullets[i].destroy();
			}
		}
	}

	public static Bullet create(String name, int type, boolean flipped,
			int x, int y, int height, Actor owner) {
		// target flags depend on the owner; 0x20 marks a flipped bullet
		int flags;
		// In bits, an Ally owner gets 21 (0x1|0x4|0x10), a Player2 25 (0x1|0x8|0x10) and any other
		// owner 29 (0x1|0x4|0x8|0x10).
		if (owner instanceof Ally) {
			flags = 21;
		} else if (owner instanceof Player2) {
			flags = 25;
		} else {
			flags = 29;
		}
		if (flipped) {
			flags |= 32;
		}
		byte frame = Bullet.typeTable[type][0];
		byte frameNext = Bullet.typeTable[type][1];
		int accelerationX;
		if (flipped) {
			accelerationX = -Bullet.typeTable[type][2];
		} else {
			accelerationX = Bullet.typeTable[type][2];
		}
		byte accelerationY = Bullet.typeTable[type][3];
		byte velocityZ = Bullet.typeTable[type][4];
		byte lifetime = Bullet.typeTable[type][5];
		// owner must be non-null here.
		int damage = owner.attrs[6] + 5;
		if (Bullet.nextFree == 40) {
			System.out.println("Bullet init() failed! no space for bullet alloc");
			return null;
		}
		if ((flags & 0x2) == 0x2) {
			if (Game.map.getCell((byte) 1, x, y) >= 0) {
				return null;
			}
		}
		Bullet bullet = Bullet.bullets[Bullet.nextFree];
		bullet.name = name;
		bullet.damageBonus = Bullet.typeTable[type][7];
		bullet.stats[0] = Bullet.nextFree;
		bullet.stats[1] = 0;
		bullet.stats[2] = flags;
		bullet.stats[3] = Game.bulletSprite;
		bullet.stats[4] = frame;
		bullet.stats[5] = frameNext;
		bullet.stats[6] = x;
		bullet.stats[7] = y;
		bullet.setMotion(height, accelerationX, accelerationY, velocityZ);
		bullet.stats[16] = lifetime;
		bullet.owner = owner;
		bullet.timer = -1;

		// Scans upward from the claimed slot. With slots 0 to 3 live, slot 4 claimed now and slot
		// 5 free, nextFree becomes 5; if 5 to 39 are all live, it ends at 40.
		for (int slot = ++Bullet.nextFree; slot < 40; ++slot) {
			if (Bullet.bullets[slot].stats[0] < 0) {
				Bullet.nextFree = slot;
				break;
			}
			++Bullet.nextFree;
		}
		++Bullet.count;
		bullet.stats[14] = damage;
		bullet.stats[15] = 1;
		bullet.kind = 0;
		bullet.bounced = false;
		// kind 1 lets a raised bullet fall even with no vertical speed.
		if (name.equals("grenade")) {
			bullet.kind = 1;
		}
		return bullet;
	}

	private void advanceState() {
		// Phase 1 keeps hitting each tick, and updateBullets destroys the bullet when that
		// action's animation wraps.
		if (this.stats[5] == -1) {
			this.destroy();
			return;
		}
		this.stats[4] = this.stats[5];
		this.stats[1] = 1;
	}

	private void destroy() {
		// Keeps nextFree the lowest free index, and clears the slot's mark from map layer 3.
		if (this.stats[0] < Bullet.nextFree) {
			Bullet.nextFree = this.stats[0];
			if (this.stats[0] < 0) {
				System.out.println("destroy(): error!");
			}
		}
		this.stats[0] = -1;
		this.name = null;
		this.owner = null;
		--Bullet.count;
		Game.map.setCell((byte) 3, this.stats[6], this.stats[7], (byte) 0);
	}

	public final void draw(Graphics g, int x, int y) {
		int worldY = y - this.stats[8];
		Game.renderers[this.stats[3]].draw(g, this.stats[4],
				this.position[0], x, worldY,
				(this.stats[2] & 0x20) == 32);
		if (this.timer >= 0) {
			g.setColor(0xFF0000);
			// timer counts update calls, and timer * 50 / 1000 shows it in units of 20 calls, so
			// 400 shows 20.
			g.drawString(String.valueOf(this.timer * 50 / 1000), x,
					worldY - 10, 33);
		}
		final short[] attackBox = Game.renderers[this.stats[3]].getBounds((byte) 2,
				this.stats[4], this.position[0]);
		// False only when all four values are 0.
		if (attackBox[0] != 0
				|| attackBox[0] != attackBox[1] || attackBox[0] != attackBox[2]
				|| attackBox[0] != attackBox[3]) {
			g.setColor(0xFF0000);
			g.drawRect(attackBox[0] + x, attackBox[1] + worldY, attackBox[2] - attackBox[0],
					attackBox[3] - attackBox[1]);
		}
		g.setColor(0x00FF00);
		final short[] bodyBox = Game.renderers[this.stats[3]].getBounds((byte) 1,
				this.stats[4], this.position[0]);
		g.drawRect(bodyBox[0] + x, bodyBox[1] + worldY,
				bodyBox[2] - bodyBox[0], bodyBox[3] - bodyBox[1]);
		g.drawString("*", x, worldY, 0);
	}

	private void setMotion(int height, int accelerationX, int accelerationY,
			int initVelocityZ) {
		this.stats[8] = height;
		this.stats[9] = accelerationX;
		this.stats[10] = accelerationY;
		this.stats[11] = initVelocityZ;
		this.frames = 0;
	}

	public static void updateBullets() {
		for (int i = Bullet.bullets.length - 1; i >= 0; --i) {
			if (Bullet.bullets[i].stats[0] >= 0) {
				final Bullet bullet = Bullet.bullets[i];

				Game.renderers[bullet.stats[3]].updateFrame((short) bullet.stats[4],
						bullet.position);
				// While the countdown runs the bullet stays put; at -1 it falls through to
				// advanceState.
				if (bullet.timer >= 0) {
					--bullet.timer;
					if (bullet.timer != -1) {
						continue;
					}
				} else if (bullet.stats[1] == 1) {
					// updateFrame has just stepped the animation, so position (0, 0) means it
					// wrapped back to its first key.
					hitTargets(bullet);
					if (bullet.position[0] == 0 && bullet.position[1] == 0) {
						bullet.destroy();
					}
					continue;
				} else {
					// check collision between bullet and monster/ally/player2
					if (!hitTargets(bullet)) {
						bullet.posX = bullet.stats[6];
						bullet.posY = bullet.stats[7];
						++bullet.frames;

						if (bullet.stats[9] != 0) {
							// The offset is speed times frames and stats[6] takes the result each
							// tick, so type 0 moves 12, then 24, then 36.
							bullet.posX += bullet.stats[9] * bullet.frames;
						}
						if (bullet.stats[10] != 0) {
							bullet.posY += bullet.stats[10] * bullet.frames;
						}

						boolean landed = false;
						if (bullet.stats[11] != 0
								|| (bullet.stats[8] > 0 && bullet.kind > 0)) {
							// Height changes by vz*f - 4*f*f. Type 3 with vz 4 changes by 0 on
							// tick 1 and by -8 on tick 2. The test below also lands it when
							// applying the same step once more would reach 0.
							bullet.stats[8] += bullet.stats[11] * bullet.frames
									+ (-8 * bullet.frames * bullet.frames >> 1);
							if (bullet.stats[8] <= 0
									|| bullet.stats[11] * bullet.frames
											+ (-8 * bullet.frames
											* bullet.frames >> 1)
											+ bullet.stats[8] <= 0) {
								bullet.setMotion(0, 0, 0, 0);
								landed = true;
							}
						}
						if (landed) {
							// The first landing relaunches the bullet with a fixed bounce in its
							// own direction. The second landing ends it or starts the lifetime
							// countdown.
							if (!bullet.bounced) {
								bullet.bounced = true;
								bullet.setMotion(30,
										(bullet.stats[2] & 0x20) == 32 ? -2 : 2, 2, 3);
							} else {
								if (bullet.stats[16] == -1) {
									bullet.advanceState();
									continue;
								}
								// lifetime times 20 ticks, so 20 gives 400.
								bullet.timer = bullet.stats[16] * 1000 / 50;
							}
						}
						// keep the bullet inside the map bounds
						if (Collision.contains(bullet.posX, bullet.posY,
								Game.bounds)) {
							// Inside bounds the bullet stops only when 0x1 is clear and either 0x2
							// is clear or the cell is occupied; otherwise its map mark moves with
							// it.
							if ((bullet.stats[2] & 0x1) != 0x1
									&& ((bullet.stats[2] & 0x2) != 0x2 || Game.map
											.isOccupied(bullet.posX, bullet.posY))) {
								bullet.advanceState();
								continue;
							}
							Game.map.setCell((byte) 3, bullet.stats[6],
									bullet.stats[7], (byte) 0);
							bullet.stats[6] = bullet.posX;
							bullet.stats[7] = bullet.posY;

							// The mark is -127 plus the slot, so slot 5 writes -122.
							Game.map.setCell((byte) 3, bullet.stats[6],
									bullet.stats[7],
									(byte) (-127 + bullet.stats[0]));
							continue;
						}
					}

				}
				// Reached on a hit, on leaving Game.bounds, or when the countdown ends.
				bullet.advanceState();
			}
		}
	}

	

	/**
	 * Tests the attack box, moved to world x and to y minus height, against the groups its flag
	 * bits select. Returns true if anything was struck.
	 */
	private static boolean hitTargets(Bullet bullet) {
		boolean hits = false;
		short[] attackBounds = Game.renderers[bullet.stats[3]].getBounds(
				(byte) 2, bullet.stats[4], bullet.position[0]);
		  Collision.translate(attackBounds, bullet.stats[6],
				bullet.stats[7] - bullet.stats[8]);

		if (attackBounds[0] == attackBounds[2]
				&& attackBounds[1] == attackBounds[3]) {
			System.out
					.println(">>Error: Bullet->attack() bullet=" + bullet.name
							+ ", attackBound is invalid! is only a point!");
		}
		// flag 0x4: hits every monster it touches
		if ((bullet.stats[2] & 0x4) == 0x4) {
			for (int monster = 0; monster < Game.monsters.length; ++monster) {
				short[] monsterBounds = Game.monsters[monster].getHitBox();
				// attrs[9] must lie strictly within half the depth range of the bullet's y: with
				// range 20, a gap of 9 passes and 10 fails.
				if (Math
						.abs( Game.monsters[monster].attrs[9]
								- bullet.stats[7]) < Game.map
						.getDepthRange() >> 1
						&& Collision.intersects(attackBounds,
								monsterBounds)) {
					if ( Game.monsters[monster].isTargetable()) {
						// A positive x speed picks facing 1; zero or negative picks facing 0.
						if (bullet.stats[9] > 0) {
							Game.monsters[monster].hitFacing = Actor
									.toFacing((short) 1);
						} else {
							Game.monsters[monster].hitFacing = Actor
									.toFacing((short) 0);
						}
						// Hurt state is 23 plus the bonus, so type 3 gives 29.
						Game.monsters[monster].setHurtState(
								(short) (23 + bullet.damageBonus));
						Game.monsters[monster].attack(bullet.owner,
								bullet.stats[14]);

						hits = true;
					}
				}
			}

		}
		// flag 0x8: hits the first ally it touches
		if ((bullet.stats[2] & 0x8) == 0x8) {
			for (int actorSlot = 0; actorSlot < Game.actorCount; ++actorSlot) {
				final Actor target = Game.actors[Game.actorIds[actorSlot]];
				// Actors flagged 8192 are passed over.
				if (target != null && !target.hasFlag(8192) && target.isTargetable()
						&& Math.abs(target.attrs[9] - bullet.stats[7]) < Game.map
								.getDepthRange() >> 1
						&& Collision.intersects(attackBounds, target.getHitBox())
						&& target instanceof Ally) {
					if (bullet.stats[9] > 0) {
						target.hitFacing = Actor.toFacing((short) 1);
					} else {
						target.hitFacing = Actor.toFacing((short) 0);
					}
					// Allies take hurt state 13 plus the bonus.
					target.setHurtState(
							(short) (13 + bullet.damageBonus));
					target.attack(bullet.owner, bullet.stats[14]);

					hits = true;
					break;
				}
			}
		}

		// flag 0x10: hits the first monster it touches
		if ((bullet.stats[2] & 0x10) == 0x10) {
			for (int actorSlot = 0; actorSlot < Game.actorCount; ++actorSlot) {
				final Actor target = Game.actors[Game.actorIds[actorSlot]];
				if (target != null && !target.hasFlag(8192) && target.isTargetable()
						&& Math.abs(target.attrs[9] - bullet.stats[7]) < Game.map
								.getDepthRange() >> 1
						&& Collision.intersects(attackBounds, target.getHitBox())
						&& target instanceof Monster) {
					if (bullet.stats[9] > 0) {
						target.hitFacing = Actor.toFacing((short) 1);
					} else {
						target.hitFacing = Actor.toFacing((short) 0);
					}
					// No hurt state is set here, and the first match returns at once.
					target.attack(bullet.owner, bullet.stats[14]);
					return true;
				}
			}
		}
		return hits;
	}
}
