import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Runs a test class inside MicroEmulator's headless host: GameMIDlet is started as a player
 * starts it, and the test class is loaded by the MIDlet's own class loader so that it sees the
 * running game's classes.
 */
public final class PhoneRunner extends BlockJUnit4ClassRunner
{
	public PhoneRunner(Class<?> testClass) throws Exception
	{
		super(start().loadClass(testClass.getName()));
	}

	private static ClassLoader start() throws Exception
	{
		if (MIDletBridge.getCurrentMIDlet() == null)
		{
			Headless.main(new String[] { "--quiet", "--resizableDevice", "240", "320", "--appclassloader", "delegating",
					"--appclasspath", "target/classes" + java.io.File.pathSeparator + "target/test-classes",
					"GameMIDlet" });
		}
		MIDletClassLoader loader = (MIDletClassLoader) MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		// JUnit's annotations come from the test host, so that JUnit finds the tests
		loader.disableClassPreporcessing(Test.class);
		loader.disableClassPreporcessing(Test.None.class);
		loader.disableClassPreporcessing(RunWith.class);
		loader.disableClassPreporcessing(MIDletBridge.class);
		return loader;
	}

	/** The running game canvas. */
	static Game game()
	{
		return (Game) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	/** Paints the canvas as the phone's display does; the host here paints nothing itself. */
	static void paint(Game game, int times)
	{
		Graphics g = Image.createImage(240, 320).getGraphics();
		for (int i = 0; i < times; i++)
		{
			game.paint(g);
		}
	}

	/**
	 * A key press as the phone delivers it, handled by the next tick. The game's lock is held so
	 * that the game's own tick neither drops the key nor runs between the press and its tick.
	 */
	static void press(Game game, int keyCode)
	{
		synchronized (game)
		{
			game.keyPressed(keyCode);
			game.update();
		}
	}

	/** A private field of the game's code, read as the screen would read it. */
	static Object field(Object owner, String name) throws Exception
	{
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** From the menu, through the purchase check set to paid by the test, into a new game. */
	static Game play() throws Exception
	{
		Game game = game();
		if (game.state == Game.INTRO)
		{
			toMenu(game, -7);
		}
		game.screen.purchased = true;
		if (game.state == Game.MENU)
		{
			press(game, -5);
		}
		return game;
	}

	/** Starts a new game again, as choosing "开始游戏" does; call it holding the game's lock. */
	static void restart(Game game) throws Exception
	{
		java.lang.reflect.Method startPlay = Game.class.getDeclaredMethod("startPlay");
		startPlay.setAccessible(true);
		startPlay.invoke(game);
	}

	/** Plays the intro, answers the sound question with soundKey and reaches the menu. */
	static void toMenu(Game game, int soundKey)
	{
		paint(game, 32);
		press(game, soundKey);
		// the game's own tick may take the screen's finished flag first, so wait for the state
		while (game.state == Game.INTRO)
		{
			paint(game, 1);
			game.update();
		}
	}
}
