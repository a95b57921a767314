/*
 * Presents a PDF document's permission settings as a property page, with the displayed group
 * produced by PDDocumentPermissionsProperties from the document's implementation object.
 */
package com.rentatix.document.pdf.properties.awt;

import com.rentatix.document.pdf.properties.PDDocumentPermissionsProperties;

import de.obvara.app.properties.awt.PropertyPresentationPropertiesPage;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.presentation.PropertyPresentationGroup;

public class PDDocumentPermissionsPropertiesPage extends
		PropertyPresentationPropertiesPage<IDocument<PDDocument>> {

	public PDDocumentPermissionsPropertiesPage() {
		super();
		setViewerStyle(1);
	}

	@Override
	protected PropertyPresentationGroup collectData() {
		return PDDocumentPermissionsProperties.getProperties(getPDDoc());
	}

	/**
	 * Needs no cast because the page is typed to a document whose implementation is a PDDocument.
	 */
	protected PDDocument getPDDoc() {
		return getObject().getImpl();
	}

}
