/*
 * Checks the exit screen reached from play: -6 there returns to play. A second -7 opens the
 * more-games page, where -6 clears ActivationScreen.running and the MIDlet's thread must end.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(PhoneRunner.class)
public class ExitTest
{
	@Test
	public void exitScreenGoesBackOrLeavesThroughTheMoreGamesPage() throws Exception
	{
		Game game = PhoneRunner.play();
		PhoneRunner.press(game, -7);
		assertEquals(Game.EXIT, game.state);
		PhoneRunner.paint(game, 1);
		PhoneRunner.press(game, -6);
		assertEquals(Game.PLAY, game.state);
		assertTrue(ActivationScreen.running);

		PhoneRunner.press(game, -7);
		PhoneRunner.press(game, -7);
		assertTrue(((Boolean) PhoneRunner.field(game.screen, "moreScreen")).booleanValue());
		assertTrue(ActivationScreen.running);
		PhoneRunner.paint(game, 1);
		PhoneRunner.press(game, -6);
		assertFalse(ActivationScreen.running);
		// the game's loop ends and the MIDlet is destroyed
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			if (thread.getName().startsWith("MIDletThread"))
			{
				// Waits at most two seconds per thread, so a loop that never ends fails the test
				// instead of hanging it.
				thread.join(2000);
				assertFalse(thread.isAlive());
			}
		}
	}
}
