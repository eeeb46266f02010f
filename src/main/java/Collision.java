/*
 * Static helpers for rectangle tests, a shared random roll, nullable string and short-array
 * serialization over data streams, and splitting milliseconds into time units. Rectangles are
 * short arrays in left, top, right, bottom order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * 碰撞与数据工具。矩形为{left, top, right, bottom}。
 */
public final class Collision
{
	private static Random random = new Random();

	/**
	 * 两个矩形是否相交
	 */
	public static boolean intersects(short[] a, short[] b)
	{
		// Edges are inclusive, so rectangles that only touch intersect: {0,0,10,10} and
		// {10,0,20,10} do.
		return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
	}

	/**
	 * 点是否在矩形内
	 */
	public static boolean contains(int x, int y, short[] rect)
	{
		// Unlike intersects, the right and bottom edges are excluded: (10, 5) is outside
		// {0,0,10,10}.
		return x >= rect[0] && x < rect[2] && y >= rect[1] && y < rect[3];
	}

	/**
	 * 平移矩形(原地修改)
	 */
	public static void translate(short[] rect, int dx, int dy)
	{
		rect[0] += dx;
		rect[1] += dy;
		rect[2] += dx;
		rect[3] += dy;
	}

	/**
	 * 按百分比几率判定
	 */
	public static boolean rollChance(int percent)
	{
		// nextInt(100) gives 0 to 99, so 0 never succeeds and 100 or more always does.
		return random.nextInt(100) < percent;
	}

	/**
	 * 写字符串，可为null
	 */
	public static void writeString(String s, DataOutputStream out) throws IOException
	{
		// The presence flag comes first so readString knows whether a string follows.
		out.writeBoolean(s != null);
		if (s != null)
		{
			out.writeUTF(s);
		}
	}

	public static String readString(DataInputStream in) throws IOException
	{
		return in.readBoolean() ? in.readUTF() : null;
	}

	/**
	 * 写记录项(short数组)，null写为-1
	 */
	public static void writeEntry(short[] entry, DataOutputStream out) throws IOException
	{
		// Length -1 marks null; an empty array writes 0 and reads back as an empty array, not
		// null.
		out.writeInt(entry == null ? -1 : entry.length);
		for (int i = 0; entry != null && i < entry.length; i++)
		{
			out.writeShort(entry[i]);
		}
	}

	public static short[] readEntry(DataInputStream in) throws IOException
	{
		int length = in.readInt();
		if (length < 0)
		{
			return null;
		}
		short[] entry = new short[length];
		for (int i = 0; i < length; i++)
		{
			entry[i] = in.readShort();
		}
		return entry;
	}

	/**
	 * 游戏时间的分量
	 * @param unit - 0秒 1分钟 2小时
	 * @param ms - 毫秒
	 */
	public static long formatTime(byte unit, long ms)
	{
		// Seconds and minutes wrap at 60: 61,500 ms gives 1 second.
		switch (unit)
		{
		case 0:
			return ms / 1000 % 60;
		case 1:
			return ms / 60000 % 60;
		default:
			// Hours are not wrapped: 90,000,000 ms gives 25.
			return ms / 3600000;
		}
	}
}
