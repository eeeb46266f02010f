/*
 * Saves and loads game data in MIDP record stores, where the record number equals the slot, 1 to
 * 3. The ROL store holds a player per slot, SEN holds switches and scene state, PUB holds shared
 * registry entries, and CFG holds an empty record. saveSlot passes the live globals through
 * writeRecord and stores the bytes with writeRecordStore. loadSlot fetches them with
 * readRecordStore, and readRecord decodes them into slots and static globals, so writer and reader
 * must keep the same field order. A one-byte record marks an unused slot, and slotLabels holds
 * display text that follows slots.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.rms.RecordStore;

/**
 * 存档系统。
 */
public final class SaveManager
{
	public static byte saveFormatVersion = 1;

	/* **************** 存读档 **************** */

	/** 内存缓存的各存档 */
	public static Player2[] slots = new Player2[3];

	/** 存档窗口显示标签 */
	public static String[] slotLabels = null;

	/**
	 * 清空存档槽
	 * @param slot - int 存档索引1~3
	 */
	public static void clearSlot(int slot)
	{
		try
		{
			slotLabels[slot-1] = "此存档尚未使用!";
			slots[slot-1] = null;
			// Opening with createIfNecessary false throws when the store is absent; the empty
			// catch then ends the method, leaving the SEN record as it was.
			RecordStore store = RecordStore.openRecordStore("RMS_RXSG500_ROL", false);

			// A slot past the last record was never written and already reads as empty.
			if (store != null && store.getNumRecords() >= slot)
			{
				// A one-byte record is the empty marker that loadSlot rejects.
				store.setRecord(slot, new byte[1], 0, 1);
			}

			store.closeRecordStore();

			store = RecordStore.openRecordStore("RMS_RXSG500_SEN", false);

			if (store != null && store.getNumRecords() >= slot)
			{
				store.setRecord(slot, new byte[1], 0, 1);
			}

			store.closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}

	// 存档 - 数据写入与读取

	/**
	 * 序列化数据
	 * @param recordName - 存储名称
	 * @param slot - int 存档索引1~3
	 * @param bos - 内存缓存
	 * @param outPutStream - 数据输出流
	 */
	private static byte[] writeRecord(String recordName, int slot, ByteArrayOutputStream bos, DataOutputStream outPutStream) throws IOException
	{
		// Stays null for an unrecognised record name.
		byte[] data = null;

		// ROL角色
		if (recordName.equals("RMS_RXSG500_ROL"))
		{
			// Each write below must be matched, in the same order and type, by readRecord.
			outPutStream.writeInt(Game.player.mapX);
			outPutStream.writeInt(Game.player.mapY);
			outPutStream.writeInt(Game.player.mapIndex);
			outPutStream.writeInt(Game.player.playTime);

			// Game.flagX is global, so loading any slot's ROL record overwrites it.
			outPutStream.writeBoolean(Game.flagX);

			// stats属性数组
			outPutStream.writeInt(Game.player.stats.length);
			for (int i = 0; i < Game.player.stats.length; i++)
			{
				outPutStream.writeShort(Game.player.stats[i]);
			}

			Enumeration enumeration = Game.player.frames.keys();
			outPutStream.writeInt(Game.player.frames.size());

			while(enumeration.hasMoreElements())
			{
				// Only key and value are written; readRecord rebuilds the table keys from each
				// pair's getId.
				Frames pair = (Frames)Game.player.frames.get(enumeration.nextElement());
				Collision.writeString(pair.key, outPutStream);
				Collision.writeString(pair.value, outPutStream);
			}

			enumeration = Game.player.doneFrames.keys();
			outPutStream.writeInt(Game.player.doneFrames.size());
			while(enumeration.hasMoreElements())
			{
				Frames pair = (Frames)Game.player.doneFrames.get(enumeration.nextElement());
				Collision.writeString(pair.key, outPutStream);
			}

			// 技能位数组
			outPutStream.writeInt(Game.player.slotParts.length);
			for (int i = 0; i < Game.player.slotParts.length; i++)
			{
				SlotPart slotPart = Game.player.slotParts[i];
				outPutStream.writeShort(slotPart.getType());
				outPutStream.writeShort(slotPart.getSubtype());
				outPutStream.writeBoolean(slotPart.isLocked());
				outPutStream.writeShort(slotPart.getSlotIndex());
				outPutStream.writeShort(slotPart.getAmount());
				outPutStream.writeShort(slotPart.getFlag());
			}

			outPutStream.writeInt(Game.player.inventory.length);
			for (int i = 0; i < Game.player.inventory.length; i++)
			{
				outPutStream.writeShort(Game.player.inventory[i]);
			}

			outPutStream.writeInt(Game.player.equipment.length);
			for (int i = 0; i < Game.player.equipment.length; i++)
			{
				outPutStream.writeShort(Game.player.equipment[i]);
			}

			outPutStream.writeInt(Game.player.skills.length);
			for (int i = 0; i < Game.player.skills.length; i++)
			{
				outPutStream.writeShort(Game.player.skills[i]);
			}

			enumeration = Game.player.storedItems.keys();

			outPutStream.writeInt(Game.player.gold);

			outPutStream.writeInt(Game.player.storedItems.size());
			while(enumeration.hasMoreElements())
			{
				String key = (String)enumeration.nextElement();
				StoredItem val = (StoredItem)Game.player.storedItems.get(key);

				// Keys must be numeric strings; otherwise parseInt throws and saveSlot returns
				// false.
				outPutStream.writeInt(Integer.parseInt(key));
				Collision.writeString(val.label, outPutStream);
				Collision.writeString(val.note, outPutStream);
				outPutStream.writeInt(val.flags.length);

				for (int i = 0; i < val.flags.length; i++)
				{
					outPutStream.writeBoolean(val.flags[i]);
				}
			}

			// 当前选中项的id，无则写0
			if (Game.player.selected != null)
			{
				// readRecord looks this id up in storedItems, so an id with no matching key
				// restores no selection.
				outPutStream.writeInt(Game.player.selected.id);
			}
			else
			{
				outPutStream.writeInt(0);
			}

			// No count is written; readRecord uses its own entries.length, so both arrays must
			// have the same length.
			for (int i = 0; i < Game.player.entries.length; i++)
			{
				Collision.writeEntry(Game.player.entries[i], outPutStream);
			}

			// Fixed counts without prefixes follow: 5 progress values and 11 unlocked/rewarded
			// pairs.
			outPutStream.writeBoolean(StoredItem.dirty);
			outPutStream.writeBoolean(Game.musicOn);
			for (int i = 0; i < 5; i++)
			{
				outPutStream.writeInt(Game.player.progress[i]);
			}
			for (int i = 0; i < 11; i++)
			{
				outPutStream.writeBoolean(Game.player.unlocked[i]);
				outPutStream.writeBoolean(Game.player.rewarded[i]);
			}
			// Written as one byte, so values outside -128 to 127 do not survive.
			outPutStream.writeByte(Achievements.skillPoints);

			data = bos.toByteArray();
		}
		// SEN进度
		else if (recordName.equals("RMS_RXSG500_SEN"))
		{
			outPutStream.writeByte(Game.slotMode);
			outPutStream.writeInt(Game.gameId);

			// A count of 100 precedes exactly 100 switches.
			outPutStream.writeInt(100);
			for (int i = 0; i < 100; i++)
			{
				outPutStream.writeShort(Game.switches[i]);
			}

			// The count includes null cells but nothing is written for them, so the reader stays
			// aligned only when the same cells are null at load time.
			outPutStream.writeInt(Config.cells.length);
			for (int i = 0; i < Config.cells.length; i++)
			{
				if (Config.cells[i] != null)
				{
					outPutStream.writeShort(Config.cells[i].value);
				}
			}

			// 存档后刷新标签
			slots[slot - 1] = Game.player;

			int index = slot - 1;
			if (slots[index] == null)
			{
				slotLabels[index] = "存档尚未使用!";
			}
			else
			{
				// Same text as refreshSlotLabels builds; change both together.
				slotLabels[index] = new StringBuffer().append("记录：等级:")
						.append(slots[index].stats[0]).append("&")
						.append("时间:").append(Collision.formatTime((byte) 2, slots[index].playTime))
						.append("小时").append(Collision.formatTime((byte) 1, slots[index].playTime))
						.append("分钟").append(Collision.formatTime((byte) 0, slots[index].playTime)).append("秒").toString();
				}

			// The label is already updated before the bytes reach the store.
			data = bos.toByteArray();
		}
		// PUB数据
		else if (recordName.equals("RMS_RXSG500_PUB"))
		{
			// Only keys of Registry.shared are saved.
			Enumeration enumeration = Registry.shared.keys();
			outPutStream.writeInt(Registry.shared.size());
			while(enumeration.hasMoreElements())
			{
				Frames pair = (Frames)Registry.shared.get(enumeration.nextElement());
				Collision.writeString(pair.key, outPutStream);
			}

			enumeration = Registry.sharedPairs.keys();
			outPutStream.writeInt(Registry.sharedPairs.size());
			while(enumeration.hasMoreElements())
			{
				Frames pair = (Frames)Registry.sharedPairs.get(enumeration.nextElement());
				Collision.writeString(pair.key, outPutStream);
				Collision.writeString(pair.value, outPutStream);
			}

			data = bos.toByteArray();
		}
		// CFG配置(无数据)
		else if (recordName.equals("RMS_RXSG500_CFG"))
		{
			// Nothing was written, so this stores a zero-length record.
			data = bos.toByteArray();
		}

		return data;
	}

	/**
	 * 反序列化数据
	 * @param recordName - 存储名称
	 * @param slot - int 存档索引1~3
	 * @param inputStream - 数据输入流
	 */
	private static boolean readRecord(String recordName, int slot, DataInputStream inputStream) throws IOException
	{
		int temp;

		// ROL角色
		if (recordName.equals("RMS_RXSG500_ROL"))
		{
			// Builds a fresh Player2 in the slot; Game.player is not touched.
			int index = slot - 1;
			slots[index] = new Player2();
			slots[index].mapX = inputStream.readInt();
			slots[index].mapY = inputStream.readInt();
			slots[index].mapIndex = inputStream.readInt();
			slots[index].playTime = inputStream.readInt();

			Game.flagX = inputStream.readBoolean();

			// stats属性数组
			temp = inputStream.readInt();
			// If the constructor already made stats, that array is reused and must hold at least
			// temp values.
			if (slots[index].stats == null)
			{
				slots[index].stats = new short[temp];
			}
			for (int i = 0; i < temp; i++)
			{
				slots[index].stats[i] = inputStream.readShort();
			}

			temp = inputStream.readInt();
			for (int i = 0; i < temp; i++)
			{
				Frames pair = new Frames();
				pair.key = Collision.readString(inputStream);
				pair.value = Collision.readString(inputStream);
				slots[index].frames.put(String.valueOf(pair.getId()), pair);
			}

			temp = inputStream.readInt();
			for (int i = 0; i < temp; i++)
			{
				Frames pair = new Frames();
				pair.key = Collision.readString(inputStream);
				slots[index].doneFrames.put(String.valueOf(pair.getId()), pair);
			}

			// 技能位数组
			temp = inputStream.readInt();
			for (int i = 0; i < temp; i++)
			{
				// Writes into the existing slotParts array, which must have at least temp entries.
				SlotPart slotPart = new SlotPart(i);
				slotPart.setType(inputStream.readShort());
				slotPart.setSubtype(inputStream.readShort());
				slotPart.setLocked(inputStream.readBoolean());
				slotPart.setSlotIndex(inputStream.readShort());
				slotPart.setAmount(inputStream.readShort());
				slotPart.setFlag(inputStream.readShort());
				slots[index].slotParts[i] = slotPart;
			}

			temp = inputStream.readInt();
			// These arrays are reallocated to the saved lengths.
			slots[index].inventory = new short[temp];
			for (int i = 0; i < temp; i++)
			{
				slots[index].inventory[i] = inputStream.readShort();
			}

			temp = inputStream.readInt();
			slots[index].equipment = new short[temp];
			for (int i = 0; i < temp; i++)
			{
				slots[index].equipment[i] = inputStream.readShort();
			}

			temp = inputStream.readInt();
			slots[index].skills = new short[temp];
			for (int i = 0; i < temp; i++)
			{
				slots[index].skills[i] = inputStream.readShort();
			}

			slots[index].gold = inputStream.readInt();
			temp = inputStream.readInt();
			for (int i = 0; i < temp; i++)
			{
				int key = inputStream.readInt();
				StoredItem val = new StoredItem();

				val.id = key;
				val.label = Collision.readString(inputStream);
				val.note = Collision.readString(inputStream);
				int size = inputStream.readInt();

				for (int n = 0; n < size; n++)
				{
					// val.flags must already have size entries.
					val.flags[n] = inputStream.readBoolean();
				}

				slots[index].storedItems.put(String.valueOf(key), val);
			}

			temp = inputStream.readInt();
			slots[index].selected = (StoredItem)slots[index].storedItems.get(String.valueOf(temp));

			for (int i = 0; i < slots[index].entries.length; i++)
			{
				slots[index].entries[i] = Collision.readEntry(inputStream);
			}

			// These statics are overwritten by whichever slot loads last.
			StoredItem.dirty = inputStream.readBoolean();
			Game.musicOn = inputStream.readBoolean();
			for (int i = 0; i < 5; i++)
			{
				slots[index].progress[i] = inputStream.readInt();
			}
			for (int i = 0; i < 11; i++)
			{
				slots[index].unlocked[i] = inputStream.readBoolean();
				slots[index].rewarded[i] = inputStream.readBoolean();
			}
			Achievements.skillPoints = inputStream.readByte();
		}
		// SEN进度
		else if (recordName.equals("RMS_RXSG500_SEN"))
		{
			Game.slotMode = inputStream.readByte();
			Game.gameId = inputStream.readInt();
			// A positive gameId becomes Config.sessionId and sets menuState 2 with menuTimer 194.
			if (Game.gameId > 0)
			{
				Config.sessionId = Game.gameId;
				Game.menuState = 2;
				Game.menuTimer = 194;
			}

			temp = inputStream.readInt();
			for (int i = 0; i < temp; i++)
			{
				// Game.switches must hold at least the saved count, which is 100.
				Game.switches[i] = inputStream.readShort();
			}

			temp = inputStream.readInt();
			for (int i = 0; i < temp; i++)
			{
				// Skips null cells exactly as writeRecord did.
				if (Config.cells[i] != null)
				{
					Config.cells[i].value = inputStream.readShort();
				}
			}
		}
		// PUB数据
		else if (recordName.equals("RMS_RXSG500_PUB"))
		{
			// Entries are added to the shared tables without clearing them; a pair whose getId
			// matches an existing key replaces it.
			temp = inputStream.readInt();
			if (temp > 0)
			{
				for (int i = 0; i < temp; i++)
				{
					Frames pair = new Frames();
					pair.key = Collision.readString(inputStream);
					Registry.shared.put(String.valueOf(pair.getId()), pair);
				}
			}

			temp = inputStream.readInt();
			if (temp > 0)
			{
				for (int i = 0; i < temp; i++)
				{
					Frames pair = new Frames();
					pair.key = Collision.readString(inputStream);
					pair.value = Collision.readString(inputStream);
					Registry.sharedPairs.put(String.valueOf(pair.getId()), pair);
				}
			}
		}
		// CFG配置(无数据)
		else if (recordName.equals("RMS_RXSG500_CFG"))
		{
		}

		// Returns true on every path; failures arrive as IOException.
		return true;
	}

	/**
	 * 写存档
	 * @param recordName - 存储名称
	 * @param slot - int 存档索引1~3
	 */
	public static boolean saveSlot(String recordName, int slot)
	{
		try{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);

			// writeRecord runs first and fills bos, and its result is what gets stored.
			writeRecordStore(recordName, slot, writeRecord(recordName, slot, bos, dos));

			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 读存档
	 * @param recordName - 存储名称
	 * @param slot - int 存档索引
	 */
	public static boolean loadSlot(String recordName, int slot)
	{
		try
		{
			byte[] data = readRecordStore(recordName, slot);
			// null means the store has no record for the slot; a one-byte record is the empty
			// marker.
			if ((data == null) || (data.length <= 1))
			{
				return false;
			}
			else
			{
				ByteArrayInputStream bais = new ByteArrayInputStream(
						data);
				DataInputStream inputStream = new DataInputStream(bais);

				readRecord(recordName, slot, inputStream);

				inputStream.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}

	// 存档 - 记录存储与读取

	/**
	 * 写入指定槽位，记录不足时先补空记录
	 * @param recordName - 存储名称
	 * @param slot - 存档索引
	 * @param bytes - 要写入的数据
	 */
	private static boolean writeRecordStore(String recordName, int slot, byte[] bytes)
	{
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(recordName, true);

			if (store == null)
			{
				return false;
			}

			// Pads with one-byte empty records until the slot exists, since record IDs start at 1;
			// for slot 3 in an empty store, records 1 to 3 are added and then record 3 is
			// overwritten.
			while (store.getNumRecords() < slot)
			{
				store.addRecord(new byte[1], 0, 1);
			}

			store.setRecord(slot, bytes, 0, bytes.length);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (store != null) {
					// Closing in finally releases the store even when a write fails.
					store.closeRecordStore();
				}
			} catch (Exception e) {
			}
		}
		return true;
	}

	/**
	 * 读取指定槽位
	 * @param recordName - 记录名
	 * @param slot - 槽位索引
	 * @return 槽位存储的数据，没有则为null
	 */
	private static byte[] readRecordStore(String recordName, int slot)
	{
		byte[] data = null;
		RecordStore store = null;

		try
		{
			// createIfNecessary true means reading an absent store creates it empty.
			store = RecordStore.openRecordStore(recordName, true);

			// A slot past the last record yields null, which loadSlot reads as empty.
			if ((store == null) || (store.getNumRecords() < slot))
			{
				data = null;
			}
			else
			{
				data = store.getRecord(slot);
			}
		}
		catch (Exception e)
		{
			data = null;
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (store != null)
				{
					store.closeRecordStore();
				}
			}
			catch (Exception e)
			{
			}
		}

		return data;
	}

	/**
	 * 读取所有存档并构建存档窗口的显示标签
	 */
	public static final void refreshSlotLabels()
	{
		if (slotLabels == null)
		{
			slotLabels = new String[3];
		}

		for (int i = 0; i < 3; i++)
		{
			// A failed load leaves slots[i] as it was, so a previously loaded or saved slot keeps
			// its label.
			loadSlot("RMS_RXSG500_ROL", i + 1);  // ROL存档
			// PUB is read from slot 1 on each of the three passes.
			loadSlot("RMS_RXSG500_PUB", 1);  // 共用数据

			if (slots[i] == null)
			{
				slotLabels[i] = "存档尚未使用!";
			}
			else
			{
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append("记录：等级:");
				stringBuffer.append(slots[i].stats[0]);
				stringBuffer.append("&");
				stringBuffer.append("时间:");
				stringBuffer.append(Collision.formatTime((byte) 2, slots[i].playTime));
				stringBuffer.append("小时");
				stringBuffer.append(Collision.formatTime((byte) 1, slots[i].playTime));
				stringBuffer.append("分钟");
				stringBuffer.append(Collision.formatTime((byte) 0, slots[i].playTime));
				stringBuffer.append("秒");

				slotLabels[i] = stringBuffer.toString();
			}
		}
	}

}  // END-CLASS
