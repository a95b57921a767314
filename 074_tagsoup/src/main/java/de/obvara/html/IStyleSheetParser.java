package de.obvara.html;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads CSS text into an {@link IStyleSheet}.
 */
public interface IStyleSheetParser {

	/**
	 * Parse the whole content of <em>reader</em> as one style sheet.
	 */
	public IStyleSheet parseStyleSheet(Reader reader) throws IOException;

}
