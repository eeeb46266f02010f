/*
 * Round-trips saves through SaveManager's record stores. Slots are written under the ROL, SEN and
 * PUB names, loaded into SaveManager.slots, and read from the save window reached from the menu or
 * from play. Slot numbers passed to saveSlot and loadSlot start at 1, while slots and slotLabels
 * start at 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(PhoneRunner.class)
public class SaveTest
{
	private static final String ROL = "RMS_RXSG500_ROL";
	private static final String SEN = "RMS_RXSG500_SEN";
	private static final String PUB = "RMS_RXSG500_PUB";

	@Test
	public void loadFromTheMenuSaveInPlayAndClear() throws Exception
	{
		Game game = PhoneRunner.game();
		PhoneRunner.toMenu(game, -6);
		game.screen.purchased = true;
		// a game saved earlier in slot 2, through the labels the save window builds first
		SaveManager.refreshSlotLabels();
		Game.player = new Player2();
		Game.player.initStats();
		Game.player.stats[0] = 4;
		Game.player.mapX = 77;
		Game.player.mapY = 150;
		// 125000 ms is 125 s, which shows below as 0 hours 2 minutes 5 seconds, beside level 4
		// taken from stats[0].
		Game.player.playTime = 125000;
		assertTrue(SaveManager.saveSlot(ROL, 2));
		assertTrue(SaveManager.saveSlot(SEN, 2));
		assertTrue(SaveManager.saveSlot(PUB, 1));
		// Emptying the cached slots makes the load below read the stores.
		SaveManager.slots = new Player2[3];

		PhoneRunner.press(game, -2);
		PhoneRunner.press(game, -5);
		assertEquals(Game.SAVE, game.state);
		// The save made in slot 2 shows up at index 1; index 0 was never saved.
		assertEquals("存档尚未使用!", SaveManager.slotLabels[0]);
		assertEquals("记录：等级:4&时间:0小时2分钟5秒", SaveManager.slotLabels[1]);
		PhoneRunner.paint(game, 1);
		// Confirming the unused first slot leaves the save window open.
		PhoneRunner.press(game, -5);
		assertEquals(Game.SAVE, game.state);
		PhoneRunner.press(game, -2);
		PhoneRunner.press(game, -5);
		assertEquals(Game.PLAY, game.state);
		// Loading makes the slot's Player2 the live player, with mapX and mapY placed into attrs 8
		// and 9.
		assertSame(SaveManager.slots[1], Game.player);
		assertEquals(77, Game.player.attrs[8]);
		assertEquals(150, Game.player.attrs[9]);
		assertEquals(4, Game.player.stats[0]);

		// The lock keeps the game's own tick from moving the player between these presses, so the
		// one -4 step is the only movement.
		synchronized (game)
		{
			PhoneRunner.press(game, -4);
			PhoneRunner.press(game, -6);
			assertEquals(Game.SAVE, game.state);
			PhoneRunner.press(game, -1);
			PhoneRunner.press(game, -5);
		}
		// Only the minutes are checked, since play time may advance between the load and this
		// save.
		assertTrue(SaveManager.slotLabels[2].startsWith("记录：等级:4&时间:0小时2分钟"));
		SaveManager.slots = new Player2[3];
		assertTrue(SaveManager.loadSlot(ROL, 3));
		// 77 plus the 6 added by the -4 step.
		assertEquals(83, SaveManager.slots[2].mapX);
		assertEquals(150, SaveManager.slots[2].mapY);

		// KEY_NUM0 in the save window clears the selected third slot: its label changes at once
		// and loading it now fails.
		PhoneRunner.press(game, Game.KEY_NUM0);
		assertEquals("此存档尚未使用!", SaveManager.slotLabels[2]);
		assertFalse(SaveManager.loadSlot(ROL, 3));
		SaveManager.refreshSlotLabels();
		assertEquals("存档尚未使用!", SaveManager.slotLabels[2]);
		PhoneRunner.press(game, -7);
		assertEquals(Game.PLAY, game.state);
	}

	@Test
	public void everyFieldWrittenComesBack() throws Exception
	{
		// Holds the lock throughout, so the game's tick does not run while the statics are being
		// set and checked.
		synchronized (PhoneRunner.game())
		{
			SaveManager.refreshSlotLabels();
			Player2 player = new Player2();
			player.initStats();
			Game.player = player;
			player.mapX = 12;
			player.mapY = 34;
			player.mapIndex = 2;
			player.playTime = 3723000;
			player.stats[0] = 7;
			// This frame and the done frame below come back under the keys 1022 and 2005.
			player.addItem(Frames.create((short) 1, (short) 22), true);
			Frames done = Frames.create((short) 2, (short) 5);
			player.doneFrames.put(String.valueOf(done.getId()), done);
			player.slotParts[1].setType((short) 3);
			player.slotParts[1].setSubtype((short) 4);
			player.slotParts[1].setLocked(true);
			player.slotParts[1].setSlotIndex((short) 5);
			player.slotParts[1].setAmount((short) 6);
			player.slotParts[1].setFlag((short) 9);
			player.inventory = new short[] { 1, 2 };
			player.equipment = new short[] { 3 };
			player.skills = new short[] { 4, 5, 6 };
			player.gold = 999;
			StoredItem item = new StoredItem();
			item.id = 42;
			item.label = "刀";
			item.flags[2] = true;
			player.storedItems.put("42", item);
			player.selected = item;
			player.entries[0] = new short[] { 7, 8 };
			player.progress[1] = 60;
			player.unlocked[8] = true;
			player.rewarded[8] = true;
			Achievements.skillPoints = 3;
			Game.musicOn = true;
			Game.slotMode = 2;
			Game.gameId = 5;
			Game.switches[99] = 7;
			Config.cells[3].value = 11;
			Registry.shared.put("1", Frames.create((short) 0, (short) 1));
			Registry.sharedPairs.put("2", Frames.create((short) 0, (short) 2));
			assertTrue(SaveManager.saveSlot(ROL, 1));
			assertTrue(SaveManager.saveSlot(SEN, 1));
			assertTrue(SaveManager.saveSlot(PUB, 1));
			assertTrue(SaveManager.saveSlot("RMS_RXSG500_CFG", 1));

			// These values are reset before loading, so the asserts below pass only if the load
			// restores them.
			Achievements.skillPoints = 0;
			Game.musicOn = false;
			Game.switches[99] = 0;
			Config.cells[3].value = 0;
			Registry.shared.clear();
			Registry.sharedPairs.clear();
			assertTrue(SaveManager.loadSlot(ROL, 1));
			assertTrue(SaveManager.loadSlot(SEN, 1));
			assertTrue(SaveManager.loadSlot(PUB, 1));
			assertFalse(SaveManager.loadSlot("RMS_RXSG500_CFG", 1));

			// Slot 1 loads into index 0, as a new object rather than the saved one.
			Player2 loaded = SaveManager.slots[0];
			assertNotSame(player, loaded);
			assertEquals(12, loaded.mapX);
			assertEquals(34, loaded.mapY);
			assertEquals(2, loaded.mapIndex);
			assertEquals(3723000, loaded.playTime);
			assertArrayEquals(player.stats, loaded.stats);
			assertEquals("22", ((Frames) loaded.frames.get("1022")).value);
			assertTrue(loaded.doneFrames.containsKey("2005"));
			assertEquals(3, loaded.slotParts[1].getType());
			assertEquals(4, loaded.slotParts[1].getSubtype());
			assertTrue(loaded.slotParts[1].isLocked());
			assertEquals(5, loaded.slotParts[1].getSlotIndex());
			assertEquals(6, loaded.slotParts[1].getAmount());
			assertEquals(9, loaded.slotParts[1].getFlag());
			assertArrayEquals(new short[] { 1, 2 }, loaded.inventory);
			assertArrayEquals(new short[] { 3 }, loaded.equipment);
			assertArrayEquals(new short[] { 4, 5, 6 }, loaded.skills);
			assertEquals(999, loaded.gold);
			assertEquals("刀", loaded.selected.label);
			assertNull(loaded.selected.note);
			assertTrue(loaded.selected.flags[2]);
			assertArrayEquals(new short[] { 7, 8 }, loaded.entries[0]);
			assertNull(loaded.entries[1]);
			assertEquals(60, loaded.progress[1]);
			assertTrue(loaded.unlocked[8]);
			assertTrue(loaded.rewarded[8]);
			assertFalse(loaded.unlocked[7]);
			assertEquals(3, Achievements.skillPoints);
			assertTrue(Game.musicOn);
			assertEquals(2, Game.slotMode);
			// The saved gameId 5 comes back as Config.sessionId, and menuState reads 2.
			assertEquals(5, Config.sessionId);
			assertEquals(2, Game.menuState);
			assertEquals(7, Game.switches[99]);
			assertEquals(11, Config.cells[3].value);
			assertTrue(Registry.shared.containsKey("1"));
			assertEquals("2", ((Frames) Registry.sharedPairs.get("2")).value);

			SaveManager.refreshSlotLabels();
			// 3723000 ms is 3723 s, that is 1 hour 2 minutes 3 seconds, beside level 7; index 2 is
			// never written in this test.
			assertEquals("记录：等级:7&时间:1小时2分钟3秒", SaveManager.slotLabels[0]);
			assertEquals("存档尚未使用!", SaveManager.slotLabels[2]);
		}
	}
}
