/*
 * Steps the play world by hand: each test restarts a game inside the game's lock and trims or
 * rearranges the actor list in Game.actorIds. It then drives bullets, grenades, projectiles and
 * monsters with direct update and paint calls. Health is checked in stats[2] and states in
 * attrs[3].
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Play. Each test holds the game's lock, so the game's own tick waits while the test steps the
 * world by hand.
 */
@RunWith(PhoneRunner.class)
public class PlayTest
{
	/**
	 * Looks up the actor whose id sits at index i of Game.actorIds; the cast fails if that actor
	 * is not a Monster.
	 */
	private static Monster monster(int i)
	{
		return (Monster) Game.findActor(Game.actorIds[i]);
	}

	/** Paints an actor until its current action has played to its end. */
	private static void playAction(Actor actor)
	{
		javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
		// The do-while paints at least once and stops only when isAlive returns true, so an action
		// that never reports it hangs the test.
		do
		{
			actor.paint(g, 0, 0);
		}
		while (!actor.isAlive());
	}

	@Test
	public void playerMovesAndShootsAMonster() throws Exception
	{
		Game game = PhoneRunner.play();
		assertEquals(Game.PLAY, game.state);
		synchronized (game)
		{
			// Starts a fresh game each time, since the running game is shared with earlier tests.
			PhoneRunner.restart(game);
			assertSame(Game.player, Game.monsters[0]);
			assertEquals(4, Game.actorCount);
			PhoneRunner.press(game, -4);
			// One -4 press moves the player to x 36 and turns it to facing 1.
			assertEquals(36, Game.player.attrs[8]);
			assertEquals(1, Game.player.facing);
			PhoneRunner.press(game, -5);
			assertEquals(1, Bullet.count);
			Bullet bullet = Bullet.bullets[0];
			Monster first = monster(0);
			while (bullet.stats[1] == 0)
			{
				Bullet.updateBullets();
			}
			// hit in flight at 15 (attack 10 + 5): 60 -> 45, state 1
			assertEquals(45, first.stats[2]);
			assertEquals(1, bullet.stats[4]);
			// the follow-up frame hits once more and ends the bullet: 30 lost of 60, state 3
			Bullet.updateBullets();
			assertEquals(30, first.stats[2]);
			assertEquals(3, first.attrs[3]);
			assertEquals(-1, bullet.stats[0]);
			assertEquals(0, Bullet.count);
			// The monster stays in state 3 while its action plays, and moves to state 2 only on
			// the update after playAction.
			first.update();
			assertEquals(3, first.attrs[3]);
			playAction(first);
			first.update();
			assertEquals(2, first.attrs[3]);
		}
	}

	@Test
	public void fullPoolRefusesAndBulletsLeavingTheMapEnd() throws Exception
	{
		Game game = PhoneRunner.play();
		synchronized (game)
		{
			PhoneRunner.restart(game);
			// With no listed actors the bullets hit nothing, so only the map edge can end them.
			Game.actorCount = 0;
			for (int i = 0; i < 40; i++)
			{
				assertNotNull(Bullet.create("bullet", 0, true, 200, 100, 16, Game.player));
			}
			// The pool holds 40: the 41st create returns null and the count stays at 40.
			assertNull(Bullet.create("bullet", 0, true, 200, 100, 16, Game.player));
			assertEquals(40, Bullet.count);
			// Within ten ticks all 40 have left the map and been released, so a create succeeds
			// again.
			for (int i = 0; i < 10; i++)
			{
				Bullet.updateBullets();
			}
			assertEquals(0, Bullet.count);
			assertNotNull(Bullet.create("bullet", 0, true, 200, 100, 16, Game.player));
			Bullet.releaseAll();
			assertEquals(0, Bullet.count);
		}
	}

	@Test
	public void grenadeBouncesOnceThenCountsDown() throws Exception
	{
		Game game = PhoneRunner.play();
		synchronized (game)
		{
			PhoneRunner.restart(game);
			Game.actorCount = 0;
			Game.player.facing = 0;
			// far enough from the left edge that the grenade lands inside the map
			Game.player.attrs[8] = 200;
			PhoneRunner.press(game, Game.KEY_POUND);
			Bullet grenade = Bullet.bullets[0];
			assertEquals(6, grenade.stats[4]);
			int bounces = 0;
			int bounceX = 0;
			int ticks = 0;
			// The 100-tick cap keeps a grenade that never ends from hanging the loop.
			while (grenade.stats[1] == 0 && ticks++ < 100)
			{
				Bullet.updateBullets();
				// thrown to the left, it bounces on to the left
				if (grenade.stats[8] == 30 && grenade.stats[9] == -2)
				{
					bounces++;
					bounceX = grenade.stats[6];
				}
			}
			assertEquals(1, bounces);
			// A smaller stats[6] than at the bounce means the grenade kept moving left.
			assertTrue(grenade.stats[6] < bounceX);
			// after the second landing the countdown ran out and the blast frame follows
			assertEquals(7, grenade.stats[4]);
			Bullet.updateBullets();
			assertEquals(-1, grenade.stats[0]);
		}
	}

	@Test
	public void deadMonsterBlastsOnceDropsAndIsRemoved() throws Exception
	{
		Game game = PhoneRunner.play();
		synchronized (game)
		{
			PhoneRunner.restart(game);
			Monster first = monster(0);
			Monster second = monster(1);
			Ally ally = (Ally) Game.findActor(Game.actorIds[3]);
			// The player at 110 and the ally at 115 stand on the first monster's row; the first
			// monster's attrs 18, 20 and 26 are set to 100 and the second's to 0.
			Game.player.placeAt(110, first.attrs[9]);
			ally.placeAt(115, first.attrs[9]);
			first.attrs[18] = 100;
			first.attrs[20] = 100;
			first.attrs[26] = 100;
			second.attrs[18] = 0;
			second.attrs[20] = 0;
			second.attrs[26] = 0;
			first.stats[2] = 1;
			// With stats[2] at 1, this call leaves the first monster in state 6, no longer
			// targetable.
			first.attack(Game.player, 1);
			assertEquals(6, first.attrs[3]);
			assertFalse(first.isTargetable());

			// The first update after that hits the others: player to health 0 and state 23, ally
			// to -100 and state 13, second monster to state 6.
			first.update();
			assertEquals(0, Game.player.stats[2]);
			assertEquals(23, Game.player.attrs[3]);
			assertEquals(-100, ally.stats[2]);
			assertEquals(13, ally.attrs[3]);
			assertEquals(6, second.attrs[3]);
			first.update();
			assertEquals(0, Game.player.stats[2]);

			// The list size is recorded before removal, so the drops can be found at listed + 1
			// and listed + 3.
			int listed = Game.actorCount;
			playAction(first);
			first.update();
			assertTrue(first.isGone());
			// one Item, one piece of equipment and two Pickups
			assertEquals(listed + 4, Game.actorCount);
			assertEquals(3, StoredItem.items.size());
			assertTrue(Game.findActor(Game.actorIds[listed + 1]) instanceof Item);
			assertTrue(Game.findActor(Game.actorIds[listed + 3]) instanceof Pickup);

			second.update();
			playAction(second);
			second.update();
			assertTrue(second.isGone());
			assertEquals(listed + 4, Game.actorCount);

			playAction(Game.player);
			Game.player.update();
			assertEquals(0, Game.player.attrs[3]);
		}
	}

	@Test
	public void allyIsHitByPlayerBulletsNotByItsOwnSide() throws Exception
	{
		Game game = PhoneRunner.play();
		synchronized (game)
		{
			PhoneRunner.restart(game);
			Ally ally = (Ally) Game.findActor(Game.actorIds[3]);
			// Only the ally stays listed, so it is the one target the bullets can meet.
			Game.actorIds[0] = Game.actorIds[3];
			Game.actorCount = 1;
			int y = ally.attrs[9];
			Game.player.placeAt(ally.attrs[8], y);

			// A bullet owned by the ally leaves the ally at 100 and hurts the player placed on it.
			Bullet.create("bullet", 0, false, ally.attrs[8], y, 16, ally);
			Bullet.updateBullets();
			assertEquals(100, ally.stats[2]);
			// hurt state 23 plus the bullet type's bonus
			assertEquals(25, Game.player.attrs[3]);
			assertEquals(100 - (ally.attrs[6] + 5), Game.player.stats[2]);
			Bullet.releaseAll();

			// Owned by the player, the same bullet takes the ally from 100 to 85, puts it in state
			// 15 and turns it to facing 1.
			Bullet.create("bullet", 0, false, ally.attrs[8], y, 16, Game.player);
			Bullet.updateBullets();
			assertEquals(85, ally.stats[2]);
			assertEquals(15, ally.attrs[3]);
			assertEquals(1, ally.facing);
		}
	}

	@Test
	public void projectileFliesAndIsRemoved() throws Exception
	{
		Game game = PhoneRunner.play();
		synchronized (game)
		{
			PhoneRunner.restart(game);
			Game.actorCount = 0;
			PhoneRunner.press(game, Game.KEY_STAR);
			Projectile projectile = (Projectile) Game.findActor(Game.actorIds[0]);
			javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
			int x = projectile.attrs[8];
			projectile.paint(g, 0, 0);
			projectile.paint(g, 0, 0);
			// The two paints move it 2 and then 3 along x.
			assertEquals(x + 2 + 3, projectile.attrs[8]);
			while (!projectile.isGone())
			{
				projectile.paint(g, 0, 0);
			}
			// This tick drops the gone projectile, emptying the list.
			game.update();
			assertEquals(0, Game.actorCount);

			PhoneRunner.press(game, Game.KEY_STAR);
			projectile = (Projectile) Game.findActor(Game.actorIds[0]);
			// Placed at x 300, it is gone after a single paint.
			projectile.placeAt(300, 100);
			projectile.paint(g, 0, 0);
			assertTrue(projectile.isGone());
		}
	}
}
