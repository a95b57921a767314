package de.obvara.tools.infoset;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Creates and parses infoset documents and elements.
 */
public interface IElementFactory {

	public IDocument createDocument();

	/**
	 * The standard factory's elements belong to no document until set as a root, so their
	 * attributes are not evaluated.
	 */
	public IElement createElement(String name);

	/**
	 * Parse an XML document from <code>stream</code>.
	 */
	public IDocument parse(InputStream stream) throws IOException;

	/**
	 * Parse an XML document from <code>reader</code>.
	 */
	public IDocument parse(Reader reader) throws IOException;

}
