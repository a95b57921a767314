package de.obvara.cwt.font;

import de.obvara.cwt.font.truetype.TTException;
import de.obvara.cwt.font.truetype.TTFont;
import de.obvara.cwt.font.truetype.TTTable;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The fonts known to the application: TrueType and OpenType font files registered here, with
 * their names read from the font's "name" table.
 */
public class FontRegistry {

	/**
	 * A registered font file.
	 */
	private static class Font implements IFont, IFontProgram {

		private String familyName;

		private String fontName;

		private String postScriptName;

		private FontStyle style;

		private final ILocator locator;

		private final String type;

		Font(ILocator locator, String type) {
			this.locator = locator;
			this.type = type;
		}

		@Override
		public String getFamilyName() {
			return familyName;
		}

		@Override
		public String getFontName() {
			return fontName;
		}

		@Override
		public String getFontNamePostScript() {
			return postScriptName;
		}

		@Override
		public IFontProgram getFontProgram() {
			return this;
		}

		@Override
		public FontStyle getFontStyle() {
			return style;
		}

		@Override
		public String getFontType() {
			return type;
		}

		@Override
		public ILocator getLocator() {
			return locator;
		}

		@Override
		public String toString() {
			return postScriptName + " (" + locator.getFullName() + ")";
		}
	}

	/**
	 * The fonts of one family name.
	 */
	private static class Family implements IFontFamily {

		private final String familyName;

		private final List<IFont> fonts = new ArrayList<IFont>();

		Family(String familyName) {
			this.familyName = familyName;
		}

		@Override
		public String getFamilyName() {
			return familyName;
		}

		@Override
		public IFont getFont(FontStyle style) {
			for (IFont font : fonts) {
				if (font.getFontStyle() == style) {
					return font;
				}
			}
			return null;
		}

		@Override
		public IFont[] getFonts() {
			return fonts.toArray(new IFont[fonts.size()]);
		}
	}

	private static final FontRegistry ACTIVE = new FontRegistry();

	public static FontRegistry get() {
		return ACTIVE;
	}

	/**
	 * Normalize a name for comparison: lower case without blanks, hyphens and underscores.
	 */
	static String normalize(String name) {
		// Null gives an empty string; e.g. "DejaVu Sans-Bold" becomes "dejavusansbold".
		return name == null ? "" : name.toLowerCase(Locale.ROOT).replaceAll("[\\s_\\-]", "");
	}

	/**
	 * Keyed by the locator's full name, so each file is registered once. Insertion order decides
	 * which font a lookup finds first.
	 */
	private final Map<String, Font> fonts = new LinkedHashMap<String, Font>();

	protected FontRegistry() {
		super();
	}

	/**
	 * @return the families of the registered fonts, by name
	 */
	public synchronized IFontFamily[] getFontFamilies() {
		// Families are grouped and sorted by family name, ignoring case.
		Map<String, Family> families = new TreeMap<String, Family>(String.CASE_INSENSITIVE_ORDER);
		for (Font font : fonts.values()) {
			Family family = families.get(font.getFamilyName());
			if (family == null) {
				family = new Family(font.getFamilyName());
				families.put(font.getFamilyName(), family);
			}
			family.fonts.add(font);
		}
		Collection<Family> values = families.values();
		return values.toArray(new IFontFamily[values.size()]);
	}

	public synchronized IFont[] getFonts() {
		return fonts.values().toArray(new IFont[fonts.size()]);
	}

	/**
	 * @return the font with the PostScript, full or family name (and style) of the query,
	 *         <code>null</code> if none is registered
	 */
	public synchronized IFont lookupFont(FontQuery query) {
		String name = normalize(query.getName());
		for (Font font : fonts.values()) {
			// First pass: exact PostScript or full name. A name equal to the family name only
			// matches with the requested style. So "Arial" asked as BOLD skips the regular font
			// whose full name is "Arial" and goes on to the family pass.
			if ((normalize(font.getFontNamePostScript()).equals(name)
					|| normalize(font.getFontName()).equals(name))
					&& (font.getFontStyle() == query.getStyle()
							|| !normalize(font.getFamilyName()).equals(name))) {
				return font;
			}
		}
		// Second pass matches a family name equal to the query or a prefix of it; e.g. "DejaVu
		// Sans Bold" finds family "DejaVu Sans". Empty family names are kept out of the prefix
		// test, since every name starts with "".
		FontStyle style = query.getStyle();
		IFont regular = null;
		for (Font font : fonts.values()) {
			if (normalize(font.getFamilyName()).equals(name)
					|| name.startsWith(normalize(font.getFamilyName()))
					&& normalize(font.getFamilyName()).length() > 0) {
				if (font.getFontStyle() == style) {
					return font;
				}
				// The exact style wins; otherwise the first REGULAR font of a matching family is
				// kept.
				if (font.getFontStyle() == FontStyle.REGULAR && regular == null) {
					regular = font;
				}
			}
		}
		// Null when no matching family has a regular font or one of the requested style.
		return regular;
	}

	/**
	 * Register the font file <code>file</code> (".ttf" or ".otf"); other or unreadable files
	 * are skipped.
	 * 
	 * @return the font, <code>null</code> if the file is no usable font
	 */
	public IFont register(File file) {
		String name = file.getName().toLowerCase(Locale.ROOT);
		// The extension test ignores case; no other extension is accepted.
		if (!name.endsWith(".ttf") && !name.endsWith(".otf")) {
			return null;
		}
		try {
			return register(new FileLocator(file));
		} catch (IOException | TTException e) {
			return null;
		}
	}

	/**
	 * Register the font program at <code>locator</code>.
	 */
	public IFont register(ILocator locator) throws IOException, TTException {
		// The lock is held only for map access; the file is parsed unlocked.
		synchronized (this) {
			Font known = fonts.get(locator.getFullName());
			if (known != null) {
				return known;
			}
		}
		TTFont ttFont = TTFont.createFromLocator(locator);
		// 0x4F54544F is the "OTTO" tag, reported as OpenType; the other accepted versions count as
		// TrueType.
		Font font = new Font(locator, ttFont.getVersion() == 0x4F54544FL ? "OpenType"
				: "TrueType");
		TTTable nameTable = ttFont.getTable("name");
		Map<Integer, String> names = nameTable == null ? new TreeMap<Integer, String>()
				: readNames(nameTable.getData());
		// Name ids: 16 and 17 are the typographic family and subfamily, falling back to 1 and 2.
		// Id 4 is the full name and 6 the PostScript name.
		String family = names.containsKey(16) ? names.get(16) : names.get(1);
		String subfamily = names.containsKey(17) ? names.get(17) : names.get(2);
		// Without any family name, the locator's name is used.
		font.familyName = family == null ? locator.getName() : family;
		// E.g. family "DejaVu Sans" and subfamily "Bold" without id 4 give "DejaVu Sans Bold".
		// Without id 6, that also gives "DejaVuSansBold".
		font.fontName = names.containsKey(4) ? names.get(4) : font.familyName
				+ (subfamily == null ? "" : " " + subfamily);
		font.postScriptName = names.containsKey(6) ? names.get(6) : font.fontName.replace(" ",
				"");
		// The style is derived from the subfamily, such as "Bold Italic", or else from the full
		// name.
		font.style = FontStyle.getFontStyle(subfamily == null ? font.fontName : subfamily);
		synchronized (this) {
			fonts.put(locator.getFullName(), font);
		}
		return font;
	}

	/**
	 * Register all font files in <code>directory</code> and its subdirectories.
	 * 
	 * @return the number of fonts registered
	 */
	public int registerDirectory(File directory) {
		// listFiles returns null for a missing or unreadable directory, which counts as no fonts.
		File[] files = directory.listFiles();
		if (files == null) {
			return 0;
		}
		int count = 0;
		for (File file : files) {
			if (file.isDirectory()) {
				count += registerDirectory(file);
			} else if (register(file) != null) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Read the names of a "name" table by name id, preferring Unicode (platform 0 and 3) English
	 * entries.
	 */
	static Map<Integer, String> readNames(byte[] data) {
		// Table layout: u16 format, u16 count and u16 string storage offset. Then come 12 byte
		// records: platform, encoding, language, name id, length and offset.
		Map<Integer, String> names = new TreeMap<Integer, String>();
		Map<Integer, Integer> quality = new TreeMap<Integer, Integer>();
		if (data.length < 6) {
			return names;
		}
		int count = u16(data, 2);
		int stringOffset = u16(data, 4);
		for (int i = 0; i < count; i++) {
			// Record i starts at 6 + 12 i; e.g. record 2 starts at 30. A truncated record ends the
			// loop.
			int record = 6 + i * 12;
			if (record + 12 > data.length) {
				break;
			}
			int platform = u16(data, record);
			int language = u16(data, record + 4);
			int nameId = u16(data, record + 6);
			int length = u16(data, record + 8);
			// String offsets are relative to the storage start given in the header.
			int offset = stringOffset + u16(data, record + 10);
			// A string reaching past the data is skipped.
			if (offset + length > data.length) {
				continue;
			}
			Charset charset;
			int rank;
			// Rank 3 is Windows US English (platform 3, language 0x409), 2 other Unicode, 1
			// Macintosh language 0, and 0 other Macintosh. Other platforms are ignored.
			if (platform == 3 || platform == 0) {
				charset = StandardCharsets.UTF_16BE;
				rank = platform == 3 && language == 0x409 ? 3 : 2;
			} else if (platform == 1) {
				charset = StandardCharsets.ISO_8859_1;
				rank = language == 0 ? 1 : 0;
			} else {
				continue;
			}
			Integer known = quality.get(nameId);
			// Per name id, the first record of the highest rank wins; an equal rank does not
			// replace it.
			if (known != null && known >= rank) {
				continue;
			}
			names.put(nameId, new String(data, offset, length, charset).trim());
			quality.put(nameId, rank);
		}
		return names;
	}

	private static int u16(byte[] data, int offset) {
		// Big-endian unsigned 16 bit value in the range 0 to 65535.
		return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
	}

}
