/*
 * Lists a document's name, type and size as one property group, reading all three from the
 * document's locator in collectData.
 */
package de.obvara.cloudsuite.document.properties;

import de.obvara.app.properties.awt.PropertyPresentationPropertiesPage;
import de.obvara.document.model.IDocument;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.PropertyPresentationGroup;

import java.io.IOException;
import java.text.NumberFormat;

/**
 * Properties for miscellaneous details about a document.
 * 
 */
public class DocumentPropertiesPage extends
		PropertyPresentationPropertiesPage<IDocument<?>> {
	private final static IMessageBundle Msg = PACKAGE.Messages;

	public DocumentPropertiesPage() {
		setViewerStyle(1);
	}

	protected PropertyPresentationGroup collectData() {
		IDocument<?> document = getObject();
		PropertyPresentationGroup container = new PropertyPresentationGroup(
				document, Msg.getString("DocumentPropertiesPage.label")); //$NON-NLS-1$

		container.addProperty(Msg.getString("DocumentPropertiesPage.DocumentName"), //$NON-NLS-1$
				document.getLocator().getLocalName());
		// A missing type becomes an empty string; otherwise it is upper-cased, so "pdf" shows as
		// "PDF".
		String type = document.getLocator().getType();
		if (type == null) {
			type = ""; //$NON-NLS-1$
		} else {
			type = type.toUpperCase();
		}
		container.addProperty(Msg.getString("DocumentPropertiesPage.DocumentType"), //$NON-NLS-1$
				type);
		// The size is formatted with the default locale's digit grouping and followed by the bytes
		// label, so 1234567 becomes "1,234,567" in an English locale. If reading the length throws
		// IOException, the size row is left out and the other rows remain.
		try {
			long size = document.getLocator().getLength();
			container.addProperty(
					Msg.getString("DocumentPropertiesPage.DocumentSize"), //$NON-NLS-1$
					NumberFormat.getIntegerInstance().format(size) + " " + //$NON-NLS-1$
							Msg.getString("DocumentPropertiesPage.Bytes"));
		} catch (IOException e) {
		}

		return container;
	}

}
