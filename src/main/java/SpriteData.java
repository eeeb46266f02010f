/*
 * Loads one image from a length-prefixed byte block and draws it whole, optionally mirrored.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 一张精灵图：长度加PNG数据。
 */
public final class SpriteData
{
	private Image image;

	public static SpriteData read(DataInputStream stream) throws IOException
	{
		// A four-byte length comes first; readFully throws EOFException if the stream ends sooner.
		byte[] data = new byte[stream.readInt()];
		stream.readFully(data);
		SpriteData sprite = new SpriteData();
		sprite.image = Image.createImage(data, 0, data.length);
		return sprite;
	}

	/**
	 * 在锚点(x, y)偏移(dx, dy)处绘制，flip时以x为轴镜像
	 */
	public void draw(Graphics g, int x, int y, int dx, int dy, boolean flip)
	{
		int width = this.image.getWidth();
		// When mirrored, the offset goes leftward and the image ends at x - dx: a 20-wide image
		// with dx 5 at x 100 spans 75 to 95.
		g.drawRegion(this.image, 0, 0, width, this.image.getHeight(),
				flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
				flip ? x - dx - width : x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
	}
}
