package de.obvara.pdf.app.page;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;

import java.util.Iterator;

/**
 * Selects pages of a document at runtime.
 */
public abstract class PageSelector {

	/**
	 * Subclasses must keep asString and the selector in step, so that an equal selector can be
	 * rebuilt from the text.
	 */
	protected PageSelector() {
		super();
	}

	/**
	 * A string representation of the selector, from which an equal selector can be rebuilt.
	 */
	public abstract String asString();

	/**
	 * The pages of <code>doc</code> matching the selector.
	 */
	public abstract Iterator<PDPage> getPages(PDDocument doc);
}
