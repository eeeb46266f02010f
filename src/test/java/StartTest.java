/*
 * Walks from the intro, answered with -6 so music is on, through the menu. Three steps down open
 * the achievements, a fourth the exit screen, and three steps up the save window. With purchased
 * still false, the last choice opens the purchase dialog.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(PhoneRunner.class)
public class StartTest
{
	@Test
	public void introReachesMenuAndMenuLeadsToScreens() throws Exception
	{
		Game game = PhoneRunner.game();
		// PhoneRunner starts the device at 240 by 320.
		assertEquals(240, game.getWidth());
		assertEquals(320, game.getHeight());
		PhoneRunner.toMenu(game, -6);
		assertEquals(Game.MENU, game.state);
		assertTrue(Game.musicOn);

		// item 2 is "更多游戏", so four steps down reach "退出游戏"
		for (int i = 0; i < 3; i++)
		{
			PhoneRunner.press(game, -2);
		}
		PhoneRunner.press(game, -5);
		assertEquals(Game.ACHIEVE, game.state);
		PhoneRunner.paint(game, 1);
		PhoneRunner.press(game, -7);
		assertEquals(Game.MENU, game.state);

		PhoneRunner.press(game, -2);
		PhoneRunner.press(game, -5);
		assertEquals(Game.EXIT, game.state);
		PhoneRunner.paint(game, 1);
		PhoneRunner.press(game, -6);
		assertEquals(Game.MENU, game.state);

		// -7 on the menu opens the exit screen directly, and -6 there returns to the menu.
		PhoneRunner.press(game, -7);
		assertEquals(Game.EXIT, game.state);
		PhoneRunner.press(game, -6);

		PhoneRunner.press(game, -1);
		PhoneRunner.press(game, -1);
		PhoneRunner.press(game, -1);
		PhoneRunner.press(game, -5);
		assertEquals(Game.SAVE, game.state);
		PhoneRunner.paint(game, 1);
		PhoneRunner.press(game, -7);
		assertEquals(Game.MENU, game.state);

		PhoneRunner.press(game, -2);
		PhoneRunner.press(game, -2);
		PhoneRunner.press(game, -2);
		PhoneRunner.press(game, -1);
		PhoneRunner.press(game, -1);
		PhoneRunner.press(game, -1);
		PhoneRunner.press(game, -5);
		assertEquals(Game.DIALOG, game.state);
	}
}
