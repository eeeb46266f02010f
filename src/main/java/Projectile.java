/*
 * Implements a flying actor that moves and removes itself while being painted. Once its bounds
 * leave Game.viewport it is flagged for removal; otherwise its position in attrs[8..9] advances by
 * a velocity in stats[21..22].
 */
import javax.microedition.lcdui.Graphics;

/**
 * 飞行魔法。<br>
 */
public final class Projectile extends Actor
{
	/**
	 * 初始化飞行物属性
	 */
	public final void initStats()
	{
		stats = new short[29];
	}

	/**
	 * 更新
	 */
	public final boolean update()
	{
		return true;
	}

	/**
	 * 动作结束时移除
	 */
	public final void tick()
	{
		if (isAlive())
		{
			deactivate();
		}
	}

	/**
	 * 标记移除
	 */
	private void deactivate()
	{
		clearFlag(16);
		clearFlag(8);
		setFlag(8192);
	}

	/**
	 * 飞行位移运动
	 */
	public final void advanceMotion()
	{
		attrs[8] += stats[21];  // 坐标X
		attrs[9] += stats[22];  // 坐标Y
		// Velocity changes by stats[23..24] after each step: velocity 2 with acceleration 1 moves
		// 2, then 3, then 4.
		stats[21] += stats[23];
		stats[22] += stats[24];
	}

	/**
	 * 空闲状态
	 */
	public final void onIdle()
	{
	}

	/**
	 * 装载当前状态对应的动作
	 */
	public final void resetAction()
	{
		switch (attrs[3])
		{
		case 8:
			if (stats[27] != -1)  // [27] - 该状态使用的动作
			{
				super.setAction(stats[27]);
			}
			break;
		default:
			super.setAction(attrs[7]);
			break;
		}
	}

	/**
	 * 绘制，同时推进飞行
	 */
	public final void paint(final Graphics graphics, int viewportX, int viewportY)
	{
		// 飞出可视范围即移除
		if (!Collision.intersects(getBounds(), Game.viewport))
		{
			deactivate();
		}
		else
		{
			int motionFlag = 0x0010;
			// With bit 0x10 of stats[28] clear the projectile ticks and moves each frame; with it
			// set, state 8 only ticks and other states only move.
			if ((stats[28] & motionFlag) == 0)
			{
				tick();
				advanceMotion();
			}
			else
			{
				switch(attrs[3])
				{
				case 8:
					tick();
					break;

				default:
					advanceMotion();
					break;
				}
			}
		}

		super.paint(graphics, viewportX, viewportY);
	}

	/**
	 * 不可作为目标
	 */
	public final boolean isTargetable()
	{
		return false;
	}

	/**
	 * 动作帧数据
	 * @return 空的动作帧数据
	 */
	public final byte[][] getFrameData()
	{
		return null;
	}

}  // END-CLASS
