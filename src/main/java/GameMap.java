/**
 * 地图：覆盖屏幕大小世界的若干层格子。<br>
 * 层1为障碍(-1为空)，层3记录子弹标记。
 */
public final class GameMap
{
	/** 格子边长(像素) */
	private static final int CELL = 8;

	private int columns;
	private int rows;
	private byte[][] layers;
	private int depthRange;

	public GameMap(int width, int height, int depthRange)
	{
		// Rounding up covers a partial cell: a 240x250 screen gives 30 columns and 32 rows.
		this.columns = (width + CELL - 1) / CELL;
		this.rows = (height + CELL - 1) / CELL;
		this.depthRange = depthRange;
		// All four layers share one cell layout; only the obstacle layer is set to -1, the others
		// start at 0.
		this.layers = new byte[4][this.columns * this.rows];
		for (int i = 0; i < this.layers[1].length; i++)
		{
			this.layers[1][i] = -1;
		}
	}

	private int index(int x, int y)
	{
		int column = x / CELL;
		int row = y / CELL;
		// Negative coordinates need their own test because integer division turns -3 / 8 into 0,
		// which would pass the column check.
		if (x < 0 || y < 0 || column >= this.columns || row >= this.rows)
		{
			return -1;
		}
		return row * this.columns + column;
	}

	/**
	 * 取格子值，地图外返回-1
	 */
	public byte getCell(byte layer, int x, int y)
	{
		int i = index(x, y);
		return i < 0 ? -1 : this.layers[layer][i];
	}

	public void setCell(byte layer, int x, int y, byte value)
	{
		int i = index(x, y);
		if (i >= 0)
		{
			this.layers[layer][i] = value;
		}
	}

	/**
	 * 障碍层是否有物
	 */
	public boolean isOccupied(int x, int y)
	{
		// Points off the map read -1 and so count as free.
		return getCell((byte) 1, x, y) >= 0;
	}

	/**
	 * 纵深范围(像素)
	 */
	public int getDepthRange()
	{
		return this.depthRange;
	}
}
