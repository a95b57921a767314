package de.obvara.tools.infoset;

import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Reading and writing of infoset documents as XML.
 */
public class DocumentTools {

	/**
	 * Parse the document stored at <code>locator</code>.
	 */
	public static IDocument parse(ILocator<?> locator) throws IOException {
		// The stream is closed after parsing, also when parsing fails.
		try (InputStream is = locator.getInputStream()) {
			return ElementFactory.get().parse(is);
		}
	}

	/**
	 * Store <code>document</code> as UTF-8 XML at <code>locator</code>.
	 */
	public static void save(IDocument document, ILocator<?> locator) throws IOException {
		// Closing the writer closes the stream too, after its buffered UTF-8 bytes are written.
		try (OutputStream os = locator.getOutputStream();
				Writer writer = new OutputStreamWriter(os, StandardCharsets.UTF_8)) {
			save(document, writer);
		}
	}

	/**
	 * Write <code>document</code> as XML to <code>writer</code> (which stays open).
	 */
	public static void save(IDocument document, Writer writer) throws IOException {
		// The whole document is built as one string in memory before anything is written.
		writer.write(ElementTools.toXMLDocument(document));
		// Flush because the writer stays open and may still hold buffered characters.
		writer.flush();
	}

	private DocumentTools() {
	}

}
