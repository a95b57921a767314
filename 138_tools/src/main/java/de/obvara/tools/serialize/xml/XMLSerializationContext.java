package de.obvara.tools.serialize.xml;

import de.obvara.tools.serialize.StreamSerializationContext;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A {@link StreamSerializationContext} for XML, with the default for
 * indented output.
 */
public class XMLSerializationContext extends StreamSerializationContext {

	private final boolean prettyFormat;

	/**
	 * A reading context; prettyFormat is always false, it matters only for output.
	 */
	public XMLSerializationContext(InputStream is) {
		super(is);
		this.prettyFormat = false;
	}

	/**
	 * A context writing XML to {@code os}.
	 * 
	 * @param os
	 * @param prettyFormat
	 *            true to indent the XML
	 */
	public XMLSerializationContext(OutputStream os, boolean prettyFormat) {
		super(os);
		this.prettyFormat = prettyFormat;
	}

	public boolean isPrettyFormat() {
		return prettyFormat;
	}
}
