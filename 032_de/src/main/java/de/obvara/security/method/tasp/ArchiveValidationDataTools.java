/*
 * Reads archive validation data from a locator as a dom4j document and writes its root element
 * back to a locator as XML.
 */
package de.obvara.security.method.tasp;

import de.obvara.tools.dom4j.Dom4jTools;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.OutputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.XMLWriter;

@SuppressWarnings("all")
public class ArchiveValidationDataTools {

	public static ArchiveValidationData parseArchiveValidationData(
			ILocator locator) throws IOException, DocumentException {
		// Only the root element is kept, as the wrapped ArchiveValidationData.
		Document document = Dom4jTools.parseDocument(locator.getInputStream(),
				true);
		return new ArchiveValidationData(document.getRootElement());
	}

	public static void serializeArchiveValidationData(
			ArchiveValidationData avd, ILocator locator) throws IOException,
			DocumentException {
		OutputStream os = null;
		try {
			os = locator.getOutputStream();
			new XMLWriter(os).write(avd.getElement());
		} finally {
			// The output stream is closed whether the write succeeds or fails.
			StreamTools.close(os);
		}
	}

}
