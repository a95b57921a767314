/*
 * Stores and reads an IArgs object on a document as an attribute keyed by this class name plus
 * ".args"; getArgs casts whatever is stored there.
 */
package de.obvara.cloudsuite.document;

import de.obvara.document.model.IDocument;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.functor.IArgs;

public class CloudSuiteDocument {

	private static final Attribute ATTR_ARGS = new Attribute(
			CloudSuiteDocument.class.getName() + ".args");

	public static IArgs getArgs(IDocument<?> document) {
		return (IArgs) document.getAttribute(ATTR_ARGS);
	}

	public static void setArgs(IDocument<?> document, IArgs args) {
		document.setAttribute(ATTR_ARGS, args);
	}

}
