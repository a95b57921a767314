/*
 * Realizes a brand-new document by calling createNew on a document type, with arguments fixed at
 * construction. The type may be given directly or looked up by id in DocumentOutlet at
 * construction time.
 */
package de.obvara.document.common;

import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * A proxy that supports the creation of a document with a specific document type and
 * initialization arguments.
 */
public class NewDocumentProxy extends DocumentProxy {

	private IDocumentType documentType;

	private IArgs args = Args.create();

	public NewDocumentProxy(IDocumentType documentType) {
		super();
		this.documentType = documentType;
	}

	public NewDocumentProxy(IDocumentType documentType, IArgs args) {
		super();
		this.documentType = documentType;
		this.args = args;
	}

	public NewDocumentProxy(String documentTypeId) {
		super();
		// The lookup happens once, here; an unknown id leaves documentType null.
		this.documentType = DocumentOutlet.get().lookupDocumentType(
				documentTypeId);
	}

	public NewDocumentProxy(String documentTypeId, IArgs args) {
		super();
		this.documentType = DocumentOutlet.get().lookupDocumentType(
				documentTypeId);
		this.args = args;
	}

	@Override
	protected IDocument realize() {
		// Any failure, including a null documentType, is rethrown as an unchecked
		// TunnelingException, because realize() cannot declare checked exceptions.
		try {
			return documentType.createNew(args);
		} catch (Exception e) {
			throw new TunnelingException("can't realize new document", e);
		}
	}

}
