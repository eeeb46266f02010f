/*
 * Runs the whole game on one Canvas: a loop thread calls update then repaint about every 50
 * milliseconds, and because update and paint are both synchronized on the canvas they never run at
 * the same time. Key callbacks only record the latest code; update takes and clears it, then
 * dispatches by the current screen state to the activation screen, the play controls or the list
 * screens. Screens opened over another remember it in returnState and go back to it on the right
 * soft key. Play uses static scene state shared with other classes: a 64-slot actor table indexed
 * by ID, a compact list of active IDs, the player, the bounds and the viewport.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏画布：每50毫秒更新一帧并重绘。<br>
 * 画面：片头 -> 菜单 -> (激活) -> 游戏；存档窗口、成就列表、退出画面。
 */
public final class Game extends Canvas implements Runnable
{
	/* 画面 */
	static final int INTRO = 0;
	static final int MENU = 1;
	static final int DIALOG = 2;
	static final int PLAY = 3;
	static final int SAVE = 4;
	static final int ACHIEVE = 5;
	static final int EXIT = 6;

	/* 场景 */
	public static Player2 player = new Player2();
	/** 玩家一方 */
	public static Actor[] monsters;
	/** 按ID存放的对象，蓝本不在活动列表中 */
	public static Actor[] actors = new Actor[64];
	/**
	 * Compact list of occupied IDs; only the first actorCount entries are valid, and removal moves
	 * the last one into the gap, so order changes.
	 */
	public static int[] actorIds = new int[64];
	public static int actorCount;
	public static GameMap map;
	public static short[] bounds;
	public static short[] viewport;
	public static Animation[] renderers;
	public static int bulletSprite = 3;

	/* 存档数据 */
	public static boolean flagX;
	/**
	 * Taken from the splash screen's OK choice when it finishes.
	 */
	public static boolean musicOn;
	public static byte slotMode;
	public static int gameId;
	public static short[] switches = new short[100];
	public static int menuState;
	public static int menuTimer;

	private GameMIDlet midlet;
	/**
	 * Shared by the splash, buy dialog and exit screens, each of which signals completion through
	 * finished.
	 */
	ActivationScreen screen;
	int state = INTRO;
	/** 退出画面、存档窗口或成就列表返回的画面 */
	private int returnState;
	/**
	 * Cursor index for the list on screen; on the achievement screen it also picks whose
	 * description and reward are drawn.
	 */
	private int selected;
	/**
	 * The null entry is skipped by both navigation and painting, while indices keep their
	 * positions for listKey's cases.
	 */
	private String[] menuItems = { "开始游戏", "继续游戏", null, "游戏成就", "退出游戏" };
	/** 存档窗口用于读档 */
	private boolean loadMode;
	/** 激活后开始的游戏：0新游戏，否则为读取的存档 */
	private int startSlot;
	/**
	 * Latest key code from the callbacks, 0 when none; several presses within one frame leave only
	 * the last.
	 */
	private int key;

	public Game(GameMIDlet midlet)
	{
		this.midlet = midlet;
		// Set before the sizes are read so the activation screen is built with the full-screen
		// dimensions.
		setFullScreenMode(true);
		screen = new ActivationScreen(getWidth(), getHeight());
		screen.init(true, false, true, midlet);
		// The same codes this class treats as the left and right soft keys.
		screen.setKeyCodes(-6, -7);
		screen.setMenuItems(menuItems, menuItems.length);
		Animation.sprites = new SpriteData[9];
		// renderers is indexed by attrs[1]; setupScene and playKey use values up to 6.
		renderers = Animation.loadAll("/bin/ani.bin", new int[] { 0, 1, 2, 3, 4, 5, 6 },
				new Animation[7], Animation.sprites);
	}

	public void run()
	{
		// Stops once ActivationScreen.running is cleared, for example by MoreGamesThread, and then
		// destroys the MIDlet.
		while (ActivationScreen.running)
		{
			long start = System.currentTimeMillis();
			update();
			repaint();
			// Sleeps for the rest of the 50 ms frame; a frame that took 50 ms or more still sleeps
			// 1 ms.
			long wait = 50 - (System.currentTimeMillis() - start);
			try
			{
				Thread.sleep(wait > 0 ? wait : 1);
			}
			catch (InterruptedException e)
			{
			}
		}
		midlet.notifyDestroyed();
	}

	protected void keyPressed(int keyCode)
	{
		key = keyCode;
	}

	protected void keyRepeated(int keyCode)
	{
		key = keyCode;
	}

	public static Actor findActor(int id)
	{
		// No bounds check, so the ID must be below 64.
		return actors[id];
	}

	/**
	 * 按蓝本的类与属性创建对象并加入活动列表
	 */
	public static Actor createItem(Actor blueprint, boolean flag)
	{
		try
		{
			Actor actor = (Actor) blueprint.getClass().newInstance();
			// All 33 attributes are copied, while stats are built fresh by initStats in addActor;
			// a reflection failure returns null.
			System.arraycopy(blueprint.attrs, 0, actor.attrs, 0, actor.attrs.length);
			return addActor(actor);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private static Actor addActor(Actor actor)
	{
		int id = 0;
		// Takes the lowest free ID; setupScene fills IDs 0 and 1 with blueprints directly, so
		// scene objects get IDs from 2.
		while (id < actors.length && actors[id] != null)
		{
			id++;
		}
		if (id == actors.length)
		{
			return null;
		}
		// initStats must run before the ID is written, because it creates the stats array.
		actor.initStats();
		actor.stats[1] = (short) id;
		// New objects get flags 8 and 16, the two bits the Actor notes call placing.
		actor.setFlag(8 | 16);
		actors[id] = actor;
		actorIds[actorCount++] = id;
		return actor;
	}

	synchronized void update()
	{
		// Taking and clearing the key first means each press is handled at most once, even if the
		// state changes below.
		int key = this.key;
		this.key = 0;
		switch (state)
		{
		case INTRO:
			if (key != 0)
			{
				screen.setPendingKey(key);
				screen.handleSplashKey();
			}
			// When the splash reports finished, its OK choice becomes musicOn and the menu opens.
			if (screen.finished)
			{
				musicOn = screen.selectedOk;
				screen.finished = false;
				state = MENU;
			}
			break;
		case DIALOG:
			if (key != 0)
			{
				screen.setPendingKey(key);
				screen.handleKeyAction();
			}
			if (screen.finished)
			{
				screen.finished = false;
				// After the buy dialog closes, play starts only if the screen now reports a
				// purchase; otherwise the menu returns.
				if (screen.purchased)
				{
					startPlay();
				}
				else
				{
					state = MENU;
				}
			}
			break;
		case EXIT:
			if (key != 0)
			{
				screen.setPendingKey(key);
				screen.updateExit();
			}
			if (screen.finished)
			{
				screen.finished = false;
				// returnState is the screen active when openExit ran, so leaving the exit screen
				// resumes play or the menu.
				state = returnState;
			}
			break;
		case PLAY:
			if (key != 0)
			{
				playKey(key);
			}
			// playKey may open another screen, and then this frame's tick is skipped; play time
			// therefore pauses while a list or the exit screen is up.
			if (state == PLAY)
			{
				tick();
			}
			break;
		default:
			// MENU, SAVE and ACHIEVE share this branch: the right soft key opens the exit screen
			// from the menu and goes back from the other two.
			if (key == -7 && state == MENU)
			{
				openExit();
			}
			else if (key == -7)
			{
				// 返回
				selected = state == ACHIEVE ? 3 : 0;
				state = returnState;
			}
			else if (key != 0)
			{
				listKey(key);
			}
			break;
		}
	}

	/**
	 * 菜单、存档窗口与成就列表的按键
	 */
	private void listKey(int key)
	{
		// The left soft key is given action 0, which matches no branch below, instead of going
		// through getGameAction.
		int action = key == -6 ? 0 : getGameAction(key);
		if (action == UP || action == DOWN)
		{
			int step = action == UP ? -1 : 1;
			// Three save slots and eleven achievements, matching the 11 titles paint draws.
			int count = state == MENU ? menuItems.length : state == SAVE ? 3 : 11;
			do
			{
				// Adding count before the modulo keeps the index non-negative: stepping up from 0
				// in the five-item menu gives (0 - 1 + 5) % 5 = 4. The loop passes over null
				// items, so stepping down from 1 lands on 3.
				selected = (selected + step + count) % count;
			}
			while (state == MENU && menuItems[selected] == null);
		}
		else if (state == SAVE && key == KEY_NUM0)
		{
			// SaveManager numbers slots from 1, hence selected + 1.
			SaveManager.clearSlot(selected + 1);
		}
		else if (action == FIRE && state == SAVE)
		{
			chooseSlot(selected + 1);
		}
		else if (action == FIRE && state == MENU)
		{
			switch (selected)
			{
			case 0:
				startSlot = 0;
				enterPlay();
				break;
			case 1:
				openSaveWindow(true);
				break;
			case 2:
				screen.openMoreGames();
				break;
			case 3:
				openAchievements();
				break;
			default:
				openExit();
				break;
			}
		}
	}

	private void openExit()
	{
		// Recorded before the state changes so update can return to it.
		returnState = state;
		screen.finished = false;
		state = EXIT;
	}

	private void openAchievements()
	{
		returnState = state;
		selected = 0;
		state = ACHIEVE;
	}

	private void openSaveWindow(boolean load)
	{
		loadMode = load;
		// Labels are refreshed before paint reads SaveManager.slotLabels.
		SaveManager.refreshSlotLabels();
		returnState = state;
		selected = 0;
		state = SAVE;
	}

	/**
	 * 游戏中存档，菜单中读档
	 */
	private void chooseSlot(int slot)
	{
		if (loadMode)
		{
			// The ROL store decides success; SEN is then read from the same slot and PUB from slot
			// 1, the same layout the save path below writes.
			if (SaveManager.loadSlot("RMS_RXSG500_ROL", slot))
			{
				SaveManager.loadSlot("RMS_RXSG500_SEN", slot);
				SaveManager.loadSlot("RMS_RXSG500_PUB", 1);
				startSlot = slot;
				enterPlay();
			}
			return;
		}
		// The current position is copied into mapX and mapY so startPlay can put a loaded player
		// back there.
		player.mapX = player.attrs[8];
		player.mapY = player.attrs[9];
		SaveManager.saveSlot("RMS_RXSG500_ROL", slot);
		SaveManager.saveSlot("RMS_RXSG500_SEN", slot);
		SaveManager.saveSlot("RMS_RXSG500_PUB", 1);
	}

	/**
	 * 未激活时先打开激活对话框
	 */
	private void enterPlay()
	{
		if (screen.purchased)
		{
			startPlay();
			return;
		}
		screen.finished = false;
		screen.showBuyPrompt();
		state = DIALOG;
	}

	private void startPlay()
	{
		Bullet.releaseAll();
		if (startSlot == 0)
		{
			player = new Player2();
			player.initStats();
			// A new game starts at x 30 and two thirds down the screen: a 240-pixel-high screen
			// gives y 160.
			player.placeAt(30, getHeight() * 2 / 3);
		}
		else
		{
			// Slots are 1-based, so slot 1 reads SaveManager.slots[0], and that object becomes the
			// live player.
			player = SaveManager.slots[startSlot - 1];
			player.setState((short) 0);
			player.placeAt(player.mapX, player.mapY);
		}
		monsters = new Actor[] { player };
		setupScene();
		state = PLAY;
	}

	/**
	 * 场景：地图、蓝本，玩家所在行的三个怪物和一个士兵
	 */
	private void setupScene()
	{
		map = new GameMap(getWidth(), getHeight(), 16);
		bounds = new short[] { 0, 0, (short) getWidth(), (short) getHeight() };
		viewport = new short[] { 0, 0, (short) getWidth(), (short) getHeight() };
		// A fresh table drops every object from the last scene before the blueprints and new
		// actors are added.
		actors = new Actor[64];
		actorCount = 0;
		StoredItem.items.removeAllElements();

		Item item = new Item();
		item.attrs[1] = 4;
		// Blueprints sit in the table for lookup by ID but are not in actorIds, so they are never
		// updated or painted.
		actors[Item.lootItemId = 0] = item;
		Pickup pickup = new Pickup();
		pickup.attrs[1] = 5;
		actors[Item.pickupItemId = 1] = pickup;

		// All monsters and the soldier are placed on the player's row.
		int y = player.attrs[9];
		int[] monsterX = { 110, 130, 180 };
		for (int i = 0; i < monsterX.length; i++)
		{
			Monster monster = new Monster();
			monster.attrs[1] = 1;
			monster.attrs[15] = 60;
			monster.attrs[17] = (short) Item.lootItemId;
			monster.attrs[18] = 50;
			monster.attrs[19] = 0;
			monster.attrs[20] = 50;
			monster.attrs[25] = 2;
			monster.attrs[26] = 50;
			monster.placeAt(monsterX[i], y);
			addActor(monster);
		}
		Ally ally = new Ally();
		ally.attrs[1] = 2;
		ally.attrs[15] = 100;
		ally.facing = 0;
		ally.placeAt(215, y);
		addActor(ally);
	}

	private void playKey(int key)
	{
		// Works on copies of the position so a move is applied only if the new point is inside
		// bounds.
		int x = player.attrs[8];
		int y = player.attrs[9];
		if (key == -6)
		{
			openSaveWindow(false);
		}
		else if (key == -7)
		{
			openExit();
		}
		else if (key == KEY_NUM1)
		{
			openAchievements();
		}
		else if (key == KEY_POUND)
		{
			Bullet.create("grenade", 3, player.facing == 0, x, y, 16, player);
		}
		else if (key == KEY_STAR)
		{
			Projectile projectile = new Projectile();
			projectile.attrs[1] = 6;
			projectile.facing = player.facing;
			projectile.placeAt(x, y - 16);
			// The projectile's stats exist only after addActor runs initStats, so they are filled
			// in afterwards; with a full table addActor returns null and the projectile is
			// dropped.
			if (addActor(projectile) != null)
			{
				projectile.stats[21] = (short) (player.facing == 0 ? -2 : 2);
				projectile.stats[23] = (short) (player.facing == 0 ? -1 : 1);
				projectile.stats[27] = -1;
				projectile.setState((short) 0);
			}
		}
		else
		{
			switch (getGameAction(key))
			{
			case FIRE:
				Bullet.create("bullet", 0, player.facing == 0, x, y, 16, player);
				// FIRE returns early, so firing never moves the player.
				return;
			case LEFT:
				player.facing = Actor.toFacing((short) 0);
				x -= 6;
				break;
			case RIGHT:
				player.facing = Actor.toFacing((short) 1);
				x += 6;
				break;
			case UP:
				y -= 6;
				break;
			case DOWN:
				y += 6;
				break;
			}
			// A step that would leave the screen is dropped, not clamped: at x 236 on a 240-wide
			// screen, RIGHT gives 242 and the player stays put.
			if (Collision.contains(x, y, bounds))
			{
				player.placeAt(x, y);
			}
		}
	}

	/**
	 * 游戏中每帧：时间与成就，各对象，子弹，移除已标记的对象
	 */
	private void tick()
	{
		// Play time and challenge 0 both advance by the fixed 50 ms frame length, not by measured
		// time.
		player.playTime += 50;
		Achievements.updateProgress((byte) 0, 50);
		Achievements.checkAttackReward(player);
		player.update();
		for (int i = 0; i < actorCount; i++)
		{
			findActor(actorIds[i]).update();
		}
		Bullet.updateBullets();
		// Walking backwards means the ID moved into a freed place comes from an index already
		// checked, so none is skipped.
		for (int i = actorCount - 1; i >= 0; i--)
		{
			if (actors[actorIds[i]].isGone())
			{
				actors[actorIds[i]] = null;
				actorIds[i] = actorIds[--actorCount];
			}
		}
	}

	protected synchronized void paint(Graphics g)
	{
		int width = getWidth();
		int height = getHeight();
		g.setFont(Fonts.defaultFont);
		switch (state)
		{
		case INTRO:
			// Once the splash reports finished, nothing is drawn until update switches to the
			// menu.
			if (!screen.finished)
			{
				screen.paint(g);
			}
			return;
		case DIALOG:
			screen.paintDialog(g);
			return;
		case EXIT:
			screen.paintExit(g);
			return;
		case MENU:
			paintList(g, "菜单", menuItems, "", "退出");
			return;
		case SAVE:
			paintList(g, loadMode ? "读取进度" : "保存进度", SaveManager.slotLabels, "0清除", "返回");
			return;
		case ACHIEVE:
			// Titles are rebuilt on every paint, so their unlock markers stay current.
			String[] titles = new String[11];
			for (byte b = 0; b < 11; b++)
			{
				titles[b] = Achievements.getTitle(b);
			}
			paintList(g, "游戏成就", titles, "", "返回");
			g.setFont(Fonts.smallFont);
			// The selected achievement's description starts 70 pixels above the bottom, with its
			// reward wrapped right below it.
			int y = drawWrapped(g, Achievements.getDescription((byte) selected), 5, height - 70, width - 10);
			drawWrapped(g, Achievements.getReward((byte) selected), 5, y, width - 10);
			return;
		}

		// Play screen order: background, active objects in list order, the player on top of them,
		// then bullets.
		g.setColor(0x305030);
		g.fillRect(0, 0, width, height);
		for (int i = 0; i < actorCount; i++)
		{
			findActor(actorIds[i]).paint(g, viewport[0], viewport[1]);
		}
		player.paint(g, viewport[0], viewport[1]);
		for (int i = 0; i < Bullet.bullets.length; i++)
		{
			Bullet bullet = Bullet.bullets[i];
			// Bullets with a negative stats[0] are skipped.
			if (bullet.stats[0] >= 0)
			{
				bullet.draw(g, bullet.stats[6] - viewport[0], bullet.stats[7] - viewport[1]);
			}
		}
		g.setFont(Fonts.smallFont);
		g.setColor(0xFFFFFF);
		g.drawString("HP:" + player.stats[2], 2, 2, Graphics.TOP | Graphics.LEFT);
		g.drawString("存档", 2, height - 2, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("退出", width - 2, height - 2, Graphics.BOTTOM | Graphics.RIGHT);
		// Drawn last so the popup covers the scene.
		Notifier.paint(g, width);
	}

	/**
	 * 标题与列表，项目中的'&'换行，选中项为黄色
	 */
	private void paintList(Graphics g, String title, String[] items, String left, String right)
	{
		int width = getWidth();
		int height = getHeight();
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		g.setFont(Fonts.largeFont);
		g.setColor(0xFFFFFF);
		g.drawString(title, width / 2, 4, Graphics.TOP | Graphics.HCENTER);
		g.setFont(Fonts.defaultFont);
		int y = 8 + Fonts.largeFont.getHeight();
		for (int i = 0; i < items.length; i++)
		{
			if (items[i] == null)
			{
				continue;
			}
			// selected is compared with the raw index, null entries included, so cursor positions
			// line up with menuItems.
			g.setColor(i == selected ? 0xFFFF00 : 0xC0C0C0);
			String text = items[i];
			int cut;
			// Each '&' starts a new line of the same item: "a&b" draws "a" and then "b" one font
			// height lower.
			while ((cut = text.indexOf('&')) >= 0)
			{
				g.drawString(text.substring(0, cut), 10, y, Graphics.TOP | Graphics.LEFT);
				y += Fonts.defaultFont.getHeight();
				text = text.substring(cut + 1);
			}
			g.drawString(text, 10, y, Graphics.TOP | Graphics.LEFT);
			y += Fonts.defaultFont.getHeight() + 2;
		}
		g.setFont(Fonts.smallFont);
		g.setColor(0xFFFFFF);
		g.drawString(left, 2, height - 2, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString(right, width - 2, height - 2, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * 按宽度换行绘制，返回下一行的y
	 */
	private static int drawWrapped(Graphics g, String text, int x, int y, int width)
	{
		Font font = g.getFont();
		int start = 0;
		// Measures the text from start through character i, and once that exceeds the width draws
		// start up to i - 1 and starts a new line at i; the rest is drawn when i reaches the end.
		// Empty text draws nothing and returns y unchanged.
		for (int i = 1; i <= text.length(); i++)
		{
			if (i == text.length() || font.substringWidth(text, start, i + 1 - start) > width)
			{
				g.drawString(text.substring(start, i), x, y, Graphics.TOP | Graphics.LEFT);
				y += font.getHeight();
				start = i;
			}
		}
		return y;
	}
}
