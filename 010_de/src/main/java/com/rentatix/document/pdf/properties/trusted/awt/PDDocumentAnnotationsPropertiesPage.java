/*
 * A properties page for a document: createAspect() runs a new CollectAnnotations over the document
 * from getObject() and returns the aspect that it assesses.
 */
package com.rentatix.document.pdf.properties.trusted.awt;

import com.rentatix.application.aspect.Aspect;
import com.rentatix.application.aspect.awt.AspectPropertiesPage;
import com.rentatix.document.pdf.app.trusted.CollectAnnotations;

import de.obvara.document.model.IDocument;

public class PDDocumentAnnotationsPropertiesPage extends
		AspectPropertiesPage<IDocument> {

	public PDDocumentAnnotationsPropertiesPage() {
		super();
	}

	@Override
	protected Aspect createAspect() {
		return new CollectAnnotations().assess(getObject());
	}

}
