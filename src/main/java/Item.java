/**
 * 掉落物品。
 */
public class Item extends Actor
{
	/** 装备与拾取物的蓝本ID */
	public static int lootItemId;
	public static int pickupItemId;

	/**
	 * stats[14]为装备标记，stats[15]为装备表行
	 */
	public final void initStats()
	{
		stats = new short[16];
		setState((short) 0);
	}

	public final boolean update()
	{
		return false;
	}

	public final void resetAction()
	{
		// The action comes straight from attrs[7], which createItem copies from the blueprint.
		setAction(attrs[7]);
	}
}
