/*
 * Implements a destructible actor driven by a state code in attrs[3] and health in stats[2]
 * against a maximum in stats[3]. attack subtracts damage and picks hit state 1, 3 or 5 by the
 * share of health lost, or death state 6 at zero. update sends hit states to onHit, which settles
 * into resting state 0, 2 or 4, or into 8, and sends state 6 to tick. tick strikes targetable
 * actors inside its hit box, rolls drops and sets flag 8192, after which isTargetable refuses it.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 可被击毁的怪物对象。<br>
 * {@link #update()}根据当前状态分派行为；{@link #attack}扣血后切换为受击或死亡状态。<br>
 */
public final class Monster extends Actor
{
	/** 各状态对应的动作 */
	private static short stateActions[][] = {{0}, {1}, {2}, {3}, {4}, {5}, {6}};

	/** 是否可见 */
	private boolean visible = true;


	/**
	 * 初始化怪物属性
	 */
	public final void initStats()
	{
		stats = new short[14];

		// Both start from attrs[15]; the maximum must be nonzero, because attack and onHit divide
		// by it.
		stats[3] = stats[2] = attrs[15];

		setState(attrs[7]);
	}

	/**
	 * 更新
	 */
	public final boolean update()
	{
		System.out.println("actorID" + stats[1] + " property[PRO_OBJ_HP]" + stats[2]);

		if (isGone())
		{
			return false;
		}

		switch(attrs[3])
		{
			case 1:
			case 3:
			case 5:
				onHit();
				break;

			case 6: /* 死亡 */
				tick();  /* 波及周围对象并掉落物品 */
				break;

			default:
				break;
		}

		return false;
	}

	/**
	 * 装载当前状态对应的动作
	 */
	public final void resetAction()
	{
		super.setAction(stateActions[attrs[3]][0]);
	}

	/**
	 * 受到攻击
	 * @return 是否受击
	 */
	public final boolean attack(final Actor attacker, final int power)
	{
		// A monster in state 6 or 8 ignores hits and reports that it was not hit.
		if ((attrs[3] == 6) ||
			(attrs[3] == 8))
		{
			return false;
		}

		applyDamage(-(attacker.getDefense() + power));

		if (stats[2] > 0)
		{
			// Example: maximum 300 and health 150 give 3*150/300 = 1, shifted to 2, so state 3; no
			// loss gives state 1 and near-total loss gives state 5.
			setState((short)(1 + (3 * (stats[3] - stats[2]) / stats[3] << 1)));  // 按已损失血量的比例选择受击状态
		}
		else
		{
			setFlag(0x4000);
			setState((short)6);  // 死亡
		}

		return true;
	}

	/**
	 * 空实现
	 */
	public final void onDeath()
	{
	}

	/**
	 * 受击动作结束后的处理
	 */
	public final void onHit()
	{
		if (isAlive())
		{
			if (stats[2] <= 0)
			{
				setState((short)8);
				return;
			}
			else
			{
				// Same ratio without the +1, so half health gives resting state 2.
				setState((short)(0 + (3 * (stats[3] - stats[2]) / stats[3] << 1)));
			}
		}
	}

	/**
	 * 死亡时波及范围内的对象，动作结束后按几率掉落物品并标记移除
	 */
	public final void tick()
	{
		if (isReady() &&
			canAct())
		{
			short hitArea[] = getHitBox();

			int i;
			Actor target;

			// 波及玩家
			if ((Game.player != null) &&
				!Game.player.hasFlag(8192) &&
				Game.player.isTargetable() &&
				canHit(Game.player) &&
				Collision.intersects(hitArea, Game.player.getBounds()))
			{
				// Turns the player to face the monster by comparing x coordinates, then sets a
				// state offset by getAttackBonus before dealing power 100.
				Game.player.facing = Actor.calcFacing(Game.player.attrs[8], attrs[8]);
				Game.player.setState((short)(23 + getAttackBonus()));
				Game.player.attack(this, 100);
			}

			// 波及其它对象
			for (i = 0; i < Game.actorCount; i++)
			{
				target = Game.findActor(Game.actorIds[i]);

				if ((target != null) &&
					!target.hasFlag(8192) &&
					target.isTargetable() &&
					canHit(target) &&
					Collision.intersects(hitArea, target.getBounds()))
				{
					if (target instanceof Ally)
					{
						// Allies get a state offset by getAttackBonus and power 200; monsters get
						// power 200 without a state change. When called from update, this monster
						// skips itself because state 6 makes isTargetable false.
						target.facing = Actor.calcFacing(target.attrs[8], attrs[8]);
						target.setState((short)(13 + getAttackBonus()));
						target.attack(this, 200);
					}

					if (target instanceof Monster)
					{
						target.facing = Actor.calcFacing(target.attrs[8], attrs[8]);
						target.attack(this, 200);
					}
				}
			}
		}


		if (isAlive())
		{
			if (stats[2] <= 0)
			{
				// 按几率掉落物品
				if (Collision.rollChance(attrs[18]))
				{
					Actor blueprint = Game.findActor(attrs[17]);

					if (blueprint instanceof Item)
					{
						Item item = (Item)Game.createItem(blueprint, false);
						// The item drops three units below the monster's y.
						item.placeAt(attrs[8], (short)(attrs[9] + 3));
					}
					else
					{
						System.out.println(">>ERROR: XDestructible 物品蓝本为无效蓝本!!");
					}
				}

				// 按几率掉落装备
				if (Collision.rollChance(attrs[20]) &&
					(attrs[19] != -1))
				{
					Actor blueprint = Game.findActor(Item.lootItemId);

					if (blueprint instanceof Item)
					{
						Item item = (Item)Game.createItem(blueprint, false);
						if (item != null)
						{
							item.placeAt(attrs[8], attrs[9]);
							item.attrs[7] = ItemTable.table[attrs[19]][0];
							item.stats[14] = 1;
							item.stats[15] = attrs[19];
							StoredItem.items.addElement(item);
						}
					}
					else
					{
						System.out.println(">>ERROR: XDestructible 物品蓝本为无效蓝本!!");
					}
				}

				// 按几率掉落若干拾取物
				if (Collision.rollChance(attrs[26]) &&
					(attrs[25] != 0))  // attrs[25] - 掉落数量
				{
					// Creates attrs[25] pickups at the monster's position, each from a fresh
					// blueprint lookup.
					for(int i = 0; i < attrs[25]; i++){
						Actor blueprint = Game.findActor(Item.pickupItemId);

						if (blueprint instanceof Pickup)
						{
							Pickup pickup = (Pickup)Game.createItem(blueprint, false);
							if (pickup != null)
							{
								pickup.placeAt(attrs[8], attrs[9]);
								StoredItem.items.addElement(pickup);
							}
						}
						else
						{
							System.out.println(">>ERROR: XDestructible 物品蓝本为无效蓝本!!");
						}
					}
				}
			}

			clearFlag(16);
			clearFlag(8);
			// Clearing flags 16 and 8 and setting 8192 also runs for a monster with health left,
			// just without drops.
			setFlag(8192);  // 移除标志
		}
	}

	/**
	 * 死亡状态或已移除时不可作为目标
	 */
	public final boolean isTargetable()
	{
		if ((attrs[3] == 6) ||
			(attrs[3] == 8) ||
			hasFlag(8192))
		{
			return false;
		}
		return true;
	}

	/**
	 * 动作帧数据
	 * @return 空的动作帧数据
	 */
	public final byte[][] getFrameData()
	{
		return null;
	}

	/**
	 * 设置attrs[15]并重新装载动作
	 * @param value - 新值
	 */
	public final void setAttackPower(final short value)
	{
		// attrs[15] is also the starting health read by initStats; stats[2] and stats[3] are not
		// changed here.
		attrs[15] = value;
		resetAction();
	}

	/**
	 * 地面y轴同步刷新
	 */
	public final void syncY()
	{
		attrs[16] = this.posY;
	}

	/**
	 * 绘制(屏幕)
	 */
	public final void paint(final Graphics g, final int viewportX, final int viewportY)
	{
		if (visible == false)
		{
			return;
		}

		if ((stats[2] <= 0) && isAlive())
		{
			// visible is never set back to true, so a dead monster stays hidden.
			visible = false;  // 死亡后不再绘制
			return;
		}

		super.paint(g, viewportX, viewportY);
	}

}  // END-CLASS
