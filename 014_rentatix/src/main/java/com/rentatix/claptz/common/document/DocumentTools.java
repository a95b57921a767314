package com.rentatix.claptz.common.document;

import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;

/**
 * Every method hands on to de.obvara.document.common.DocumentTools with the same arguments and
 * adds no logic.
 */
@Deprecated
public class DocumentTools {

	/**
	 * Load data from a locator into a document.
	 */
	public static IDocument createFromLocator(ILocator locator, IArgs context) throws IOException {
		return de.obvara.document.common.DocumentTools.createFromLocator(locator, context);
	}

	public static IDocument createFromLocator(String name, ILocator locator, IArgs context) throws IOException {
		return de.obvara.document.common.DocumentTools.createFromLocator(name, locator, context);
	}

	public static IDocument load(Object source) throws IOException {
		return de.obvara.document.common.DocumentTools.load(source);
	}

	public static void setMaster(IDocument document, IDocument master) {
		de.obvara.document.common.DocumentTools.setMaster(document, master);
	}

}
