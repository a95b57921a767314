package de.obvara.tools.dom4j;

import de.obvara.tools.stream.StreamTools;

import java.io.InputStream;

import javax.xml.XMLConstants;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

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
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				reader.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			} catch (SAXException e) {
				throw new DocumentException(e);
			}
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
