/*
 * Builds TextDocument instances from a string, a byte array, an existing Text, a locator's stream
 * or nothing, and supplies the localized base name and type plus the default extension "txt" and
 * MIME type "text/plain".
 */
package com.rentatix.document.text;

import de.obvara.document.common.CommonDocumentType;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;

public class TextDocumentType extends CommonDocumentType<TextDocument, Text> {

	public static final String ID = "com.rentatix.document.text.TextDocumentType";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected TextDocument basicCreateFromImpl(ILocator locator, Object impl) {
		// A missing locator is replaced with a created one, and the chosen locator then overrides
		// the transient locator the Text factory methods attach.
		if (locator == null) {
			locator = createLocator(null);
		}
		if (impl instanceof String) {
			Text text = Text.createFromString((String) impl);
			text.setLocator(locator);
			return new TextDocument(this, text);
		} else if (impl instanceof byte[]) {
			// Passing a null encoding means these bytes are decoded with the platform default
			// charset.
			Text text = Text.createFromBytes((byte[]) impl, null);
			text.setLocator(locator);
			return new TextDocument(this, text);
		} else if (impl instanceof Text) {
			Text text = (Text) impl;
			text.setLocator(locator);
			return new TextDocument(this, text);
		}
		// Any other implementation type produces no document.
		return null;
	}

	@Override
	protected TextDocument basicCreateFromLocator(ILocator locator, IArgs args)
			throws IOException {
		// No encoding is passed and args are ignored, so the loaded bytes are decoded with the
		// platform default charset.
		Text text = Text.createFromLocator(locator);
		return new TextDocument(this, text);
	}

	@Override
	protected TextDocument basicCreateNew(IArgs args) {
		// A new document starts as an empty string with a transient locator.
		Text text = Text.createFromString("");
		return new TextDocument(this, text);
	}

	protected String getBaseName(Object designator) {
		return Msg.getString("TextDocument.BaseName");
	}

	protected String getBaseType(Object designator) {
		return Msg.getString("TextDocument.BaseType");
	}

	protected String getDefaultDefaultExtension() {
		return "txt";
	}

	protected String getDefaultDefaultMimeType() {
		return "text/plain";
	}

	public String getLabel() {
		return "Text";
	}

}
