package de.obvara.cwt.font;

/**
 * Font lookup with the system and user fonts registered.
 */
public class FontTools {

	/**
	 * @return the registered font matching <code>query</code> (by name, then by family and
	 *         style), <code>null</code> if there is none
	 */
	public static IFont lookupFont(FontQuery query) {
		// Each registration scans only on its first call; later calls return at once.
		FontEnvironment.get().registerSystemFonts();
		FontEnvironment.get().registerUserFonts();
		return FontRegistry.get().lookupFont(query);
	}

	private FontTools() {
		super();
	}

}
