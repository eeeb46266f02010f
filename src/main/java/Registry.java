/*
 * Two static tables shared by every save slot.
 */
import java.util.Hashtable;

/**
 * 各存档共用的数据。
 */
public final class Registry
{
	public static Hashtable shared = new Hashtable();
	public static Hashtable sharedPairs = new Hashtable();
}
