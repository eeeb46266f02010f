/**
 * 装备表，第0列为掉落装备的动作。
 */
public final class ItemTable
{
	/**
	 * Two rows of one column, both holding action 0.
	 */
	public static short[][] table = { { 0 }, { 0 } };
}
