/*
 * Handle that acquires a reference on its document when created and hands that token back on
 * release, which must happen before super.release clears the document.
 */
package com.rentatix.claptz.hlapi;

import de.obvara.document.model.IDocument;

public class DocumentHandle extends CommonHandle implements IDocumentHandle {

	private Object documentReferenceHandle;
	
	public DocumentHandle(Object impl) {
		super(impl);
		documentReferenceHandle = ((IDocument)getImpl()).acquire();
	}

	@Override
	protected void release() {
		((IDocument)getImpl()).release(documentReferenceHandle);
		super.release();
	}
}
