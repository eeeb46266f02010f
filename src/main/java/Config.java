/**
 * 配置格，随进度存档。
 */
public final class Config
{
	/**
	 * Four shared cells, each created with value 0.
	 */
	public static Config[] cells = { new Config(), new Config(), new Config(), new Config() };
	public static int sessionId;

	public short value;
}
