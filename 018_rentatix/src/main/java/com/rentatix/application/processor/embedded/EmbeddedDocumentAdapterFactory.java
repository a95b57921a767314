/*
 * Adapts an embedded document to the base document tagged on it, and registers itself with the
 * adapter outlet after construction.
 */
package com.rentatix.application.processor.embedded;

import de.obvara.document.model.IDocument;
import de.obvara.tools.adapter.AdapterOutlet;
import de.obvara.tools.adapter.IAdapterFactory;

import javax.annotation.PostConstruct;

/**
 * Check if a base document is set for an embeddeddocument. If it is, return
 * this document instead.
 */
public class EmbeddedDocumentAdapterFactory implements IAdapterFactory<IDocument> {

	public EmbeddedDocumentAdapterFactory() {
		super();
	}

	@Override
	public <T> T getAdapter(IDocument document, Class<T> adapterType) {
		IDocument baseDocument = EmbeddedDocumentTools.getBaseDocument(document);
		if (baseDocument == null) {
			return null;
		}
		// The base document is returned only if it is an instance of the requested type; an
		// untagged document or a mismatched type gives null.
		if (adapterType.isAssignableFrom(baseDocument.getClass())) {
			return (T) baseDocument;
		}
		return null;
	}

	public Class<IDocument> getBaseType() {
		return IDocument.class;
	}

	@PostConstruct
	public void register() {
		AdapterOutlet.get().registerAdapterFactory(this);
	}

}
