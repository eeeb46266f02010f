/*
 * Tests achievement progress, unlocking, rewards and the achievement screen against the running
 * game that PhoneRunner supplies. Most tests put a fresh player into Game.player and zero the
 * skill points so each starts from the same state. The first test drives update and key presses
 * directly to check that play time ticks once per frame, stops while the list is open and resumes
 * after going back.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Achievements. Each test holds the game's lock, so the game's own tick, which counts play time
 * for Game.player, waits while the test sets the player.
 */
@RunWith(PhoneRunner.class)
public class AchievementsTest
{
	private static Player2 freshPlayer()
	{
		// Installed in Game.player because updateProgress takes no player, and its effects are
		// checked on this object.
		Game.player = new Player2();
		Game.player.initStats();
		Achievements.skillPoints = 0;
		return Game.player;
	}

	@Test
	public void playTimeUnlocksWithAPopupOverPlayAndKeyOneListsIt() throws Exception
	{
		Game game = PhoneRunner.play();
		synchronized (game)
		{
			// Puts challenge 0 one frame short of 25 minutes, so the single update below crosses
			// it.
			Game.player.progress[0] = 25 * 60 * 1000 - 50;
			Achievements.skillPoints = 0;
			int time = Game.player.playTime;
			game.update();
			assertEquals(time + 50, Game.player.playTime);
			assertTrue(Game.player.unlocked[0]);
			// Unlocking achievement 0 gives two skill points, counted from the zero set above.
			assertEquals(2, Achievements.skillPoints);
			// Reads the private popup text to check it shows achievement 0's title.
			assertEquals(Achievements.getTitle((byte) 0), PhoneRunner.field(new Notifier(), "text"));
			assertTrue(Achievements.getTitle((byte) 0).endsWith("(已达成)"));
			assertTrue(Achievements.getTitle((byte) 1).endsWith("(未达成)"));
			PhoneRunner.paint(game, 1);

			// key 1 shows the list for the game in play, which waits there; F2 goes back to it
			int x = Game.player.attrs[8];
			PhoneRunner.press(game, Game.KEY_NUM1);
			// The state is ACHIEVE right after the press, and the next update leaves play time
			// where it was.
			assertEquals(Game.ACHIEVE, game.state);
			game.update();
			// Still one frame ahead, because update only ticks in PLAY.
			assertEquals(time + 50, Game.player.playTime);
			final StringBuffer drawn = new StringBuffer();
			// A recording Graphics keeps every drawn string in order, and keeps the font so
			// drawWrapped can measure with it.
			game.paint(new Graphics()
			{
				private Font font;

				public void setFont(Font font)
				{
					this.font = font;
				}

				public Font getFont()
				{
					return font;
				}

				public void setColor(int rgb)
				{
				}

				public void fillRect(int x, int y, int width, int height)
				{
				}

				public void drawString(String text, int x, int y, int anchor)
				{
					drawn.append(text).append('\n');
				}
			});
			// The heading comes first, then achievement 0 as the first row.
			assertTrue(drawn.toString().startsWith("游戏成就\n" + Achievements.getTitle((byte) 0) + "\n"));
			PhoneRunner.press(game, -7);
			assertEquals(Game.PLAY, game.state);
			// Going back must not move the player.
			assertEquals(x, Game.player.attrs[8]);
			game.update();
			// Ticking resumes: one more frame adds another 50.
			assertEquals(time + 100, Game.player.playTime);
		}
	}

	@Test
	public void challengeOneKeepsTheMaximum()
	{
		synchronized (PhoneRunner.game())
		{
			Player2 player = freshPlayer();
			// Challenge 1 keeps the highest value: 60 unlocks achievement 8, a lower 40 returns
			// false and leaves 60, and 200 unlocks achievement 9 and sets attrs[32] to 3.
			assertTrue(Achievements.updateProgress((byte) 1, 60));
			assertTrue(player.unlocked[8]);
			assertFalse(Achievements.updateProgress((byte) 1, 40));
			assertEquals(60, player.progress[1]);
			assertTrue(Achievements.updateProgress((byte) 1, 200));
			assertTrue(player.unlocked[9]);
			assertEquals(3, player.attrs[32]);
		}
	}

	@Test
	public void challengeTwoKeepsTheMinimumWithZeroAsNone()
	{
		synchronized (PhoneRunner.game())
		{
			Player2 player = freshPlayer();
			// Challenge 2 keeps the lowest value: 45 is recorded without unlocking 3, the higher
			// 50 is rejected, and 30 unlocks achievement 3.
			assertTrue(Achievements.updateProgress((byte) 2, 45));
			assertFalse(player.unlocked[3]);
			assertFalse(Achievements.updateProgress((byte) 2, 50));
			assertTrue(Achievements.updateProgress((byte) 2, 30));
			assertTrue(player.unlocked[3]);
			// the reward is the pair put into the player's frames
			assertEquals("9", ((Frames) player.frames.get("9")).value);
		}
	}

	@Test
	public void challengeZeroAccumulatesAndUnlocksTheHighestTierReached()
	{
		synchronized (PhoneRunner.game())
		{
			Player2 player = freshPlayer();
			// A single jump of 10,800,000 ms reaches tier 1 without marking tier 0 and returns
			// false; adding 7,200,000 brings the total to 18,000,000 and reaches tier 2, for six
			// skill points in all.
			assertFalse(Achievements.updateProgress((byte) 0, 10800000));
			assertEquals(10800000, player.progress[0]);
			assertTrue(player.unlocked[1]);
			assertFalse(player.unlocked[0]);
			Achievements.updateProgress((byte) 0, 7200000);
			assertTrue(player.unlocked[2]);
			assertEquals(100, player.attrs[4]);
			assertEquals(6, Achievements.skillPoints);
		}
	}

	@Test
	public void unlockRewardsAndNotifiesOnce() throws Exception
	{
		synchronized (PhoneRunner.game())
		{
			Player2 player = freshPlayer();
			assertTrue(Achievements.unlock(player, (byte) 7));
			assertTrue(player.rewarded[7]);
			assertEquals(4, player.attrs[11]);
			java.lang.reflect.Field text = Notifier.class.getDeclaredField("text");
			text.setAccessible(true);
			// Clearing the popup text shows whether the second unlock notifies again.
			text.set(null, null);
			// A repeat unlock returns false and changes neither attrs[11] nor the skill points.
			assertFalse(Achievements.unlock(player, (byte) 7));
			assertEquals(4, player.attrs[11]);
			assertEquals(4, Achievements.skillPoints);
			assertNull(text.get(null));
		}
	}

	@Test
	public void attackRewardAtOneHundredFifty()
	{
		synchronized (PhoneRunner.game())
		{
			Player2 player = freshPlayer();
			// 149 is just under the threshold; at 150 achievement 5 unlocks, a second call leaves
			// attrs[4] at 15, and rewarded stays false.
			player.attrs[6] = 149;
			Achievements.checkAttackReward(player);
			assertFalse(player.unlocked[5]);
			player.attrs[6] = 150;
			Achievements.checkAttackReward(player);
			Achievements.checkAttackReward(player);
			assertTrue(player.unlocked[5]);
			assertFalse(player.rewarded[5]);
			assertEquals(15, player.attrs[4]);
		}
	}
}
