/*
 * A properties page for a document: each createAspect() call makes a fresh CollectMisc and returns
 * its assessment of the document from getObject().
 */
package com.rentatix.document.pdf.properties.trusted.awt;

import com.rentatix.application.aspect.Aspect;
import com.rentatix.application.aspect.awt.AspectPropertiesPage;
import com.rentatix.document.pdf.app.trusted.CollectMisc;

import de.obvara.document.model.IDocument;

public class PDDocumentMiscPropertiesPage extends
		AspectPropertiesPage<IDocument> {

	public PDDocumentMiscPropertiesPage() {
		super();
	}

	@Override
	protected Aspect createAspect() {
		return new CollectMisc().assess(getObject());
	}

}
