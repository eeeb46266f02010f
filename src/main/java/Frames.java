/**
 * 键值对，键为其ID的字符串。
 */
public final class Frames
{
	public String key;
	public String value;

	/**
	 * 键中保存的ID
	 */
	public int getId()
	{
		// Throws NumberFormatException if the key is not a decimal integer.
		return Integer.parseInt(this.key);
	}

	/**
	 * 按种类与序号创建，ID = 种类 * 1000 + 序号
	 */
	public static Frames create(short kind, short index)
	{
		Frames pair = new Frames();
		// Kind 2 and index 5 give key "2005" and value "5".
		pair.key = String.valueOf(kind * 1000 + index);
		pair.value = String.valueOf(index);
		return pair;
	}
}
