/*
 * Models documents of an unrecognised kind by wrapping any existing locator without reading or
 * parsing it. Creating from a locator only checks that the target exists. New documents get a
 * string locator rather than a file. The name, type, extension and label hooks all report the same
 * "unknown" value.
 */
package com.rentatix.document.unknown;

import de.obvara.document.common.CommonDocumentType;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.StringLocator;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;

public class UnknownDocumentType extends
		CommonDocumentType<UnknownDocument, Object> {

	/**
	 * The message bundle
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public final static String ID = "com.rentatix.document.unknown.UnknownDocumentType";

	private static final String UNKNOWN = "unknown";

	@Override
	protected UnknownDocument basicCreateFromImpl(ILocator locator, Object impl) {
		return null;
	}

	@Override
	protected UnknownDocument basicCreateFromLocator(ILocator locator,
			IArgs args) throws IOException {
		// The existence check comes first, so a missing path fails with an IOException that names
		// the full path.
		if (!locator.exists()) {
			throw new IOException(Msg.getString(
					"UnknownDocumentType.ErrorNoFileOrDirectory",
					locator.getFullName()));
		}
		return new UnknownDocument(this, locator);
	}

	@Override
	protected UnknownDocument basicCreateNew(IArgs args) {
		return new UnknownDocument(this, new StringLocator("", ""));
	}

	protected String getBaseName(Object impl) {
		return UNKNOWN;
	}

	protected String getBaseType(Object impl) {
		return UNKNOWN;
	}

	protected String getDefaultDefaultExtension() {
		return UNKNOWN;
	}

	protected String getDefaultDefaultMimeType() {
		// Unlike the other hooks, this returns a type/subtype pair, the form MIME types take.
		return "unknown/unknown";
	}

	public String getLabel() {
		return UNKNOWN;
	}
}
