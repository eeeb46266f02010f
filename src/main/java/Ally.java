/**
 * 对方阵营的士兵，会被玩家的子弹击中。
 */
public final class Ally extends Actor
{
	public final void initStats()
	{
		stats = new short[14];
		// Health and maximum health both start from attrs[15], which setupScene sets to 100 for
		// the soldier.
		stats[3] = stats[2] = attrs[15];
		setState((short) 0);
	}

	/**
	 * 受击动作(状态13起)结束后回到站立
	 */
	public final boolean update()
	{
		// isAlive here means the hurt action has finished playing.
		if (attrs[3] >= 13 && isAlive())
		{
			setState((short) 0);
		}
		return false;
	}

	public final void resetAction()
	{
		setAction((short) (attrs[3] >= 13 ? 1 : 0));
	}
}
