package de.obvara.pdf.cos;

import java.io.IOException;
import java.util.Map;

import de.obvara.pdf.parser.COSLoadException;
import de.obvara.tools.locator.ILocator;

/**
 * Makes {@link COSDocument}s from locators; one shared instance.
 */
public class COSDocumentFactory {

	/**
	 * set() replaces this shared instance, and every later get() answers the new factory.
	 */
	private static COSDocumentFactory ACTIVE = new COSDocumentFactory();

	public static COSDocumentFactory get() {
		return ACTIVE;
	}

	public static void set(COSDocumentFactory factory) {
		ACTIVE = factory;
	}

	protected COSDocumentFactory() {
	}

	/**
	 * The document read from locator. Parse failures are given as
	 * IOException.
	 */
	public Object createDocument(ILocator locator, Map options)
			throws IOException {
		// COSLoadException is wrapped with its message and cause, so callers handle just
		// IOException.
		try {
			return COSDocument.createFromLocator(locator, options);
		} catch (COSLoadException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
