package de.obvara.tools.dom4j;

import de.obvara.tools.stream.StreamTools;

import java.io.InputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

/**
 * Helpers for dom4j documents.
 */
public class Dom4jTools {

	/**
	 * Parse a document from {@code is}.
	 * 
	 * @param is
	 * @param close
	 *            true to close {@code is} after parsing
	 * @return The document
	 * @throws DocumentException
	 */
	public static Document parseDocument(InputStream is, boolean close)
			throws DocumentException {
		try {
			SAXReader reader = new SAXReader();
			return reader.read(is);
		} finally {
			if (close) {
				StreamTools.close(is);
			}
		}
	}

	private Dom4jTools() {
		super();
	}
}
