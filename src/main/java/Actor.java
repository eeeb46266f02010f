/*
 * Defines the shared base for scene objects: attribute and stat arrays, bit flags, and an
 * animation position that paint advances each frame. A subclass builds its stats array in
 * initStats, picks an action in resetAction, and steps itself in update; setState writes the state
 * to attrs[3] and then calls resetAction. Drawing and hit boxes look up the animation in
 * Game.renderers by attrs[1] and offset it by attrs[8] and attrs[9]. setAction restarts playback
 * and raises a one-shot flag that isReady consumes, and paint sets the ended flag once updateFrame
 * leaves both position values at zero.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 场景中的对象。<br>
 * attrs: 1动画索引 3状态 6攻击 7动作或初始状态 8/9坐标X/Y 12防御 13攻击加成 15血量；
 * stats: 1对象ID 2当前血量 3最大血量(由initStats创建)。<br>
 * 标志: 8和16为放置中，8192为已移除。
 */
public abstract class Actor
{
	public short[] attrs = new short[33];
	/**
	 * Null until initStats runs, and applyDamage and Game.addActor both write into it.
	 */
	public short[] stats;
	/**
	 * Kept equal to attrs[9] by placeAt.
	 */
	public short posY;
	/** 朝向：1向右，0向左 */
	public byte facing = 1;
	/**
	 * Copied into facing by setHurtState before the hurt state is set.
	 */
	public byte hitFacing;
	/**
	 * Bit set tested by hasFlag, which needs every bit of the mask to be set.
	 */
	private int flags;

	/** 当前动作与播放位置{关键帧, 已播放帧数} */
	private short action;
	private short[] position = new short[2];
	/** 当前动作是否已播放完 */
	private boolean actionEnded;
	/** 当前动作尚未被isReady读取 */
	private boolean actionFresh;

	public abstract void initStats();

	/**
	 * 每帧更新
	 */
	public abstract boolean update();

	/**
	 * 装载当前状态对应的动作
	 */
	public abstract void resetAction();

	public void setAction(short action)
	{
		this.action = action;
		this.position[0] = 0;
		this.position[1] = 0;
		this.actionEnded = false;
		this.actionFresh = true;
	}

	public void setState(short state)
	{
		this.attrs[3] = state;
		resetAction();
	}

	/**
	 * 面向受击方向后进入受击状态
	 */
	public void setHurtState(short state)
	{
		this.facing = this.hitFacing;
		setState(state);
	}

	/**
	 * 受到攻击，按攻击力扣血
	 */
	public boolean attack(Actor attacker, int power)
	{
		applyDamage(-power);
		return true;
	}

	public void applyDamage(int amount)
	{
		// No clamping: health can drop below zero or rise above the maximum in stats[3].
		this.stats[2] += amount;
	}

	public int getDefense()
	{
		return this.attrs[12];
	}

	public int getAttackBonus()
	{
		return this.attrs[13];
	}

	public boolean isTargetable()
	{
		return !hasFlag(8192);
	}

	/**
	 * 当前动作是否已播放到结尾
	 */
	public boolean isAlive()
	{
		return this.actionEnded;
	}

	/**
	 * 当前动作刚开始时只返回一次true
	 */
	public boolean isReady()
	{
		boolean fresh = this.actionFresh;
		this.actionFresh = false;
		return fresh;
	}

	public boolean canAct()
	{
		return hasFlag(16);
	}

	public boolean isGone()
	{
		return hasFlag(8192);
	}

	public boolean canHit(Actor target)
	{
		return target != this;
	}

	public void setFlag(int flag)
	{
		this.flags |= flag;
	}

	public void clearFlag(int flag)
	{
		this.flags &= ~flag;
	}

	public boolean hasFlag(int flag)
	{
		// A mask with several bits matches only when all of them are set: with flags holding only
		// 8, hasFlag(8 | 16) is false.
		return (this.flags & flag) == flag;
	}

	public void placeAt(int x, int y)
	{
		this.attrs[8] = (short) x;
		this.attrs[9] = (short) y;
		this.posY = (short) y;
	}

	/**
	 * 当前帧的身体框(世界坐标)
	 */
	public short[] getBounds()
	{
		short[] box = Game.renderers[this.attrs[1]].getBounds((byte) 1, this.action, this.position[0]);
		// translate shifts the returned box in place, from frame coordinates to world coordinates.
		Collision.translate(box, this.attrs[8], this.attrs[9]);
		return box;
	}

	public short[] getHitBox()
	{
		return getBounds();
	}

	/**
	 * 绘制当前帧并推进动作
	 */
	public void paint(Graphics g, int viewportX, int viewportY)
	{
		Animation animation = Game.renderers[this.attrs[1]];
		animation.draw(g, this.action, this.position[0], this.attrs[8] - viewportX,
				this.attrs[9] - viewportY, this.facing == 0);
		animation.updateFrame(this.action, this.position);
		// Both values being zero after the advance marks the action as played through.
		if (this.position[0] == 0 && this.position[1] == 0)
		{
			this.actionEnded = true;
		}
	}

	/**
	 * 从x看向targetX的朝向
	 */
	public static byte calcFacing(short x, short targetX)
	{
		// Equal X counts as facing right, so calcFacing(50, 50) gives 1.
		return toFacing((short) (targetX >= x ? 1 : 0));
	}

	/**
	 * 方向(1向右，0向左)转为朝向
	 */
	public static byte toFacing(short direction)
	{
		return (byte) (direction > 0 ? 1 : 0);
	}
}
