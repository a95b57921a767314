package de.obvara.pdf.rendering.page;

import java.util.Map;

/**
 * The rendering options: keys and access.
 */
public class PageRenderingOption {

	/** "true" when rendering for print (annotation flags Print / NoView apply so). */
	public static final String OPTION_PRINT_MODE = "printMode"; //$NON-NLS-1$

	/**
	 * @return true if <code>options</code> ask for rendering for print
	 */
	public static boolean isPrintMode(Map options) {
		if (options == null) {
			return false;
		}
		Object value = options.get(OPTION_PRINT_MODE);
		// Both Boolean values and strings are accepted; setPrintMode stores the string form.
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		// Only the text "true", in any case, counts as print mode.
		return value != null && Boolean.parseBoolean(value.toString());
	}

	/**
	 * Set the print mode option in <code>options</code>.
	 */
	@SuppressWarnings("unchecked")
	public static void setPrintMode(Map options, boolean printMode) {
		// options must be modifiable and not null.
		options.put(OPTION_PRINT_MODE, String.valueOf(printMode));
	}

	private PageRenderingOption() {
	}
}
