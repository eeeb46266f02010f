/**
 * 技能位。
 */
public final class SlotPart
{
	private short type;
	private short subtype;
	private boolean locked;
	/**
	 * Matches the slot's position in Player2.slotParts when the player is built, until
	 * setSlotIndex changes it.
	 */
	private short slotIndex;
	private short amount;
	private short flag;

	public SlotPart(int slotIndex)
	{
		// Only the index is set here; type, subtype, amount and flag start at 0 and locked at
		// false.
		this.slotIndex = (short) slotIndex;
	}

	public short getType() { return this.type; }
	public void setType(short type) { this.type = type; }
	public short getSubtype() { return this.subtype; }
	public void setSubtype(short subtype) { this.subtype = subtype; }
	public boolean isLocked() { return this.locked; }
	public void setLocked(boolean locked) { this.locked = locked; }
	public short getSlotIndex() { return this.slotIndex; }
	public void setSlotIndex(short slotIndex) { this.slotIndex = slotIndex; }
	public short getAmount() { return this.amount; }
	public void setAmount(short amount) { this.amount = amount; }
	public short getFlag() { return this.flag; }
	public void setFlag(short flag) { this.flag = flag; }
}
