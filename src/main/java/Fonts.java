/*
 * Creates shared small and medium system fonts and a large proportional font once, at class load,
 * plus the small font's baseline offset.
 */
import javax.microedition.lcdui.Font;

/**
 * 字体系统。
 */
public final class Fonts
{
	/** 字体对象[Face, Style, Size] */
	public final static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public final static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	public final static Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);

	/**
	 * Depends on smallFont, so it must stay declared after it; static initialisers run top to
	 * bottom.
	 */
	private final static int fontBaseline = smallFont.getBaselinePosition();

	static{
	// 锚点组合与颜色表
	int[] anchors = {20, 33, 17};
	int[] colors = {
	0x00FFFF, 0x000000, 0x0000FF, 0xFF00FF, 0x808080, 0x008000, 0x00FF00, 0x800000,
	0x000080, 0x808000, 0x800080, 0xFF0000, 0xC0C0C0, 0x008080, 0xFFFFFF, 0xFFFF00
	};
	}
}
