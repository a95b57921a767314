/*
 * Presents a PDF document's summary properties as a property page, built from the group
 * PDDocumentSummaryProperties returns for the document.
 */
package com.rentatix.document.pdf.properties.awt;

import com.rentatix.document.pdf.properties.PDDocumentSummaryProperties;

import de.obvara.app.properties.awt.PropertyPresentationPropertiesPage;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.presentation.PropertyPresentationGroup;

public class PDDocumentSummaryPropertiesPage extends
		PropertyPresentationPropertiesPage<IDocument<PDDocument>> {

	/**
	 * Returns true unconditionally, so every instance of this page reports itself as the default.
	 */
	public boolean isDefault() {
		return true;
	}

	public PDDocumentSummaryPropertiesPage() {
		super();
		setViewerStyle(1);
	}

	@Override
	protected PropertyPresentationGroup collectData() {
		return PDDocumentSummaryProperties.getProperties(getPDDoc());
	}

	protected PDDocument getPDDoc() {
		return getObject().getImpl();
	}

}
