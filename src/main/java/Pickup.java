/**
 * 拾取物，与物品同样放置和绘制。
 */
public final class Pickup extends Item
{
}
