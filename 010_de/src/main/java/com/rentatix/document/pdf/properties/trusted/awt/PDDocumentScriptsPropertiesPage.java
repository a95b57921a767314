/*
 * A properties page for a document whose aspect is built on every createAspect() call by assessing
 * getObject() with a new CollectScripts.
 */
package com.rentatix.document.pdf.properties.trusted.awt;

import com.rentatix.application.aspect.Aspect;
import com.rentatix.application.aspect.awt.AspectPropertiesPage;
import com.rentatix.document.pdf.app.trusted.CollectScripts;

import de.obvara.document.model.IDocument;

public class PDDocumentScriptsPropertiesPage extends
		AspectPropertiesPage<IDocument> {

	public PDDocumentScriptsPropertiesPage() {
		super();
	}

	@Override
	protected Aspect createAspect() {
		return new CollectScripts().assess(getObject());
	}

}
