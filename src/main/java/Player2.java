/*
 * Holds the player actor together with everything a save carries: map position and play time, item
 * and frame tables, skill slots and achievement state. It starts with renderer 0, attack 10 and
 * health 100, and returns from its hurt action to standing as Ally does, except that its hurt
 * states start at 23.
 */
import java.util.Hashtable;

/**
 * 玩家角色，连同存档中的各项数据。
 */
public final class Player2 extends Actor
{
	/** 存档位置、地图与游戏时间(毫秒) */
	public int mapX;
	public int mapY;
	public int mapIndex;
	public int playTime;

	public Hashtable frames = new Hashtable();
	public Hashtable doneFrames = new Hashtable();
	/**
	 * Eight skill slots, each built with its own position as its index.
	 */
	public SlotPart[] slotParts = new SlotPart[8];
	public short[] inventory = new short[0];
	public short[] equipment = new short[0];
	public short[] skills = new short[0];
	public int gold;
	public Hashtable storedItems = new Hashtable();
	public StoredItem selected;
	public short[][] entries = new short[4][];

	/** 成就：挑战记录、已达成、已奖励 */
	public int[] progress = new int[5];
	public boolean[] unlocked = new boolean[11];
	public boolean[] rewarded = new boolean[11];

	public Player2()
	{
		for (int i = 0; i < this.slotParts.length; i++)
		{
			this.slotParts[i] = new SlotPart(i);
		}
		this.attrs[1] = 0;
		this.attrs[6] = 10;
		this.attrs[15] = 100;
	}

	/**
	 * stats[0]为等级
	 */
	public final void initStats()
	{
		stats = new short[14];
		stats[0] = 1;
		stats[3] = stats[2] = attrs[15];
		setState((short) 0);
	}

	/**
	 * 受击动作(状态23起)结束后回到站立
	 */
	public final boolean update()
	{
		if (attrs[3] >= 23 && isAlive())
		{
			setState((short) 0);
		}
		return false;
	}

	/**
	 * 状态0站立，受击状态用动作1
	 */
	public final void resetAction()
	{
		setAction((short) (attrs[3] >= 23 ? 1 : 0));
	}

	public final void addItem(Frames pair, boolean fromReward)
	{
		// A pair whose ID is already present replaces the earlier one; the tests look up reward
		// pair 9 under the key "9".
		frames.put(String.valueOf(pair.getId()), pair);
	}
}
