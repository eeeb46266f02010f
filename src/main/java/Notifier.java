/*
 * Keeps one achievement title and the time it was set; Game paints it over the play screen until
 * 2000 ms have passed, and a newer achievement replaces the older one at once.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 成就达成提示，显示约两秒。
 */
public final class Notifier
{
	private static String text;
	private static long shownAt;

	public static void showAchievement(byte b)
	{
		text = Achievements.getTitle(b);
		shownAt = System.currentTimeMillis();
	}

	public static void paint(Graphics g, int width)
	{
		if (text == null || System.currentTimeMillis() - shownAt > 2000)
		{
			return;
		}
		g.setFont(Fonts.defaultFont);
		g.setColor(0x000080);
		g.fillRect(0, 20, width, Fonts.defaultFont.getHeight() + 6);
		g.setColor(0xFFFF00);
		g.drawString(text, width / 2, 23, Graphics.TOP | Graphics.HCENTER);
	}
}
