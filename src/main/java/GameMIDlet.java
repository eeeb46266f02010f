/*
 * Creates, shows and starts the game canvas on its own thread on the first start only; later
 * startApp calls do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 程序入口。
 */
public final class GameMIDlet extends MIDlet
{
	private Game game;

	protected void startApp()
	{
		if (game == null)
		{
			game = new Game(this);
			Display.getDisplay(this).setCurrent(game);
			new Thread(game).start();
		}
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}
}
