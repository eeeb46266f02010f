/*
 * Drives the purchase gate of the one running game against a local activation server on port 8765.
 * The test goes through the buy prompt and its confirmation, then lets activation fail. After that
 * nothing is marked paid, and play stays closed until the test sets purchased itself. A second
 * test checks that menu item 2 is filled only while businessFlag is nonzero.
 */
import static org.junit.Assert.*;

import java.net.Socket;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(PhoneRunner.class)
public class ActivationTest
{
	/** Starts the activation stand-in from stubs/ unless something answers on its port. */
	private static Process standIn() throws Exception
	{
		// If the connection succeeds, a server is already listening, so null is returned and the
		// finally block below leaves that server alone.
		try
		{
			new Socket("127.0.0.1", 8765).close();
			return null;
		}
		catch (Exception e)
		{
			Process process = new ProcessBuilder("python3", "stubs/activation_server.py", "8765").start();
			// Polls at most 50 times, 100 ms apart, so about five seconds; if the port never
			// answers, the process is returned anyway and the test goes on.
			for (int i = 0; i < 50; i++)
			{
				try
				{
					new Socket("127.0.0.1", 8765).close();
					break;
				}
				catch (Exception notYet)
				{
					Thread.sleep(100);
				}
			}
			return process;
		}
	}

	private static String text(Game game) throws Exception
	{
		return (String) PhoneRunner.field(game.screen, "currentText");
	}

	@Test
	public void purchaseFailsAgainstTheStandInAndPlayStaysClosed() throws Exception
	{
		Process server = standIn();
		try
		{
			Game game = PhoneRunner.game();
			PhoneRunner.toMenu(game, -7);
			assertFalse(Game.musicOn);
			assertFalse(game.screen.purchased);
			String buyPrompt = (String) PhoneRunner.field(game.screen, "buyPrompt");
			assertTrue(buyPrompt.indexOf("动作游戏") > 0);

			PhoneRunner.press(game, -5);
			assertEquals(Game.DIALOG, game.state);
			assertEquals(buyPrompt, text(game));
			PhoneRunner.press(game, -6);
			assertEquals(PhoneRunner.field(game.screen, "confirmPrompt"), text(game));
			// cancel on the confirmation goes back to the buy prompt
			PhoneRunner.press(game, -7);
			assertEquals(buyPrompt, text(game));
			PhoneRunner.press(game, -6);
			PhoneRunner.press(game, -6);
			// Gives the activation thread time to start, so the waiting text and the busy flag are
			// already set when checked.
			Thread.sleep(500);
			assertEquals("请稍等游戏激活中...", text(game));
			assertTrue(((Boolean) PhoneRunner.field(game.screen, "busy")).booleanValue());
			// Joining every ActivationThread makes the text checked next the result of a finished
			// request.
			for (Thread thread : Thread.getAllStackTraces().keySet())
			{
				if (thread instanceof ActivationThread)
				{
					thread.join();
				}
			}
			assertEquals("激活失败，请稍后再试。", text(game));
			assertEquals("1200", ActivationScreen.getStatusCode(game.screen));
			assertFalse(game.screen.purchased);
			try
			{
				// With create false, opening a store that does not exist throws, which is the
				// outcome expected here.
				RecordStore.openRecordStore("ACTIVE", false).closeRecordStore();
				fail("nothing is stored as paid");
			}
			catch (Exception expected)
			{
			}

			// back to the buy prompt, then back to the menu: play stays closed
			PhoneRunner.press(game, -7);
			assertEquals(buyPrompt, text(game));
			PhoneRunner.press(game, -7);
			assertEquals(Game.MENU, game.state);

			// only once paid (set by this test) does the gate open into play
			game.screen.purchased = true;
			PhoneRunner.press(game, -5);
			assertEquals(Game.PLAY, game.state);
		}
		finally
		{
			if (server != null)
			{
				server.destroy();
			}
		}
	}

	@Test
	public void moreGamesItemFollowsTheBusinessFlag()
	{
		ActivationScreen screen = PhoneRunner.game().screen;
		String[] items = new String[5];
		screen.setMenuItems(items, items.length);
		assertEquals("更多游戏", items[2]);
		screen.businessFlag = 0;
		screen.setMenuItems(items, items.length);
		assertNull(items[2]);
		// Restores the flag, since this screen belongs to the game that the other test classes
		// share.
		screen.businessFlag = 1;
	}
}
