/*
 * Per-item record plus a static list that setupScene empties whenever a new scene is built.
 */
import java.util.Vector;

/**
 * 存放的物品。
 */
public final class StoredItem
{
	/** 掉落在场景中的对象 */
	public static Vector items = new Vector();
	/** 物品有改动 */
	public static boolean dirty;

	public int id;
	public String label;
	public String note;
	public boolean[] flags = new boolean[4];
}
