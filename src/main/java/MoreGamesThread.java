/**
 * 打开更多游戏页面后结束程序。
 */
public final class MoreGamesThread extends Thread
{
	private ActivationScreen screen;

	public MoreGamesThread(ActivationScreen screen)
	{
		this.screen = screen;
	}

	public void run()
	{
		try
		{
			// Runs on its own thread, away from the game loop, while the platform handles the
			// request.
			ActivationScreen.getMidlet(screen).platformRequest(ActivationScreen.getMoreUrl(screen));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Cleared in finally, so the game loop stops and the MIDlet is destroyed even when the
			// request throws.
			ActivationScreen.running = false;
		}
	}
}
