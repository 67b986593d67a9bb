package sk.minotra.angrysoldiers;

/**
 * Characters and glyph widths of the bitmap fonts fnt.png, mnu_nums.png and fnt_nums.png. The
 * glyphs stand left to right in each strip in the order of the char arrays, and the same strips
 * serve both resolution folders.
 */
public class FontDef
{
	public static final char[] caFontChar =
	{
		' ', '\u00a0', '!', '"', '#', '%', '\'', '(', ')', ',', '-', '.',
		'/', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ':',
		';', '?', '|', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
		'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U',
		'V', 'W', 'X', 'Y', 'Z', '\u00a9', '\u00bf', '\u00a1', '\u2018', '\u2019', '\u00c0', '\u00c1',
		'\u00c2', '\u00c3', '\u00c4', '\u00c7', '\u00c9', '\u00ca', '\u00cd', '\u00d1', '\u00d3', '\u00d4', '\u00d5', '\u00d6',
		'\u00da', '\u00db', '\u00dc', '\u00df', '\u011e', '\u0130', '\u015e'
	};

	public static final int[] iaFontCharWidth =
	{
		6, 6, 7, 8, 12, 14, 6, 7, 7, 7, 7, 7,
		7, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 7,
		7, 9, 6, 12, 11, 11, 12, 10, 10, 12, 12, 6,
		7, 12, 10, 14, 12, 12, 11, 12, 11, 11, 11, 12,
		12, 15, 12, 12, 11, 14, 9, 7, 7, 7, 12, 12,
		12, 12, 12, 11, 10, 10, 7, 12, 12, 12, 12, 12,
		12, 12, 12, 11, 12, 6, 11
	};

	public static final char[] caFontNumsChar =
	{
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'
	};

	public static final int[] iaMenuFontNumsCharWidth =
	{
		11, 11, 11, 11, 11, 11, 11, 11, 11, 11
	};

	public static final int[] iaIngameFontNumsCharWidth =
	{
		11, 11, 11, 11, 11, 11, 11, 11, 11, 11
	};
}
