/*
 * A properties page for a document: createAspect() assesses getObject() with a new CollectUnknown,
 * which comes from the awt subpackage, unlike the other collectors.
 */
package com.rentatix.document.pdf.properties.trusted.awt;

import com.rentatix.application.aspect.Aspect;
import com.rentatix.application.aspect.awt.AspectPropertiesPage;
import com.rentatix.document.pdf.app.trusted.awt.CollectUnknown;

import de.obvara.document.model.IDocument;

public class PDDocumentUnknownPropertiesPage extends
		AspectPropertiesPage<IDocument> {

	public PDDocumentUnknownPropertiesPage() {
		super();
	}

	@Override
	protected Aspect createAspect() {
		return new CollectUnknown().assess(getObject());
	}

}
