/*
 * Base for processors that work on one signature container and, optionally, a document. The
 * container is fixed at construction and the document is set afterwards. acquireResources takes a
 * reference on the document and releaseResources gives it back using the handle that acquire
 * returned, while basicRun calls the subclass's process and then ok, so ok is skipped when process
 * throws.
 */
package com.rentatix.security.app.validation;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;

abstract public class CommonSignatureContainerProcessor extends CommonProcessor implements
		ISignatureContainerProcessor {
	public static final String ARG_DOCUMENT = "document";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private final ISignatureContainer signatureContainer;

	private IDocument document;

	/**
	 * Handle returned by acquire and needed by release; release reads the document again, so
	 * setDocument must not swap the document between the two calls.
	 */
	private Object documentReferenceHandle;

	protected CommonSignatureContainerProcessor(final IFactory outlet,
			final ISignatureContainer signatureContainer) {
		super(outlet);
		this.signatureContainer = signatureContainer;
	}

	@Override
	protected void acquireResources() throws IOException {
		super.acquireResources();
		if (getDocument() != null) {
			documentReferenceHandle = getDocument().acquire();
		}
	}

	@Override
	protected void basicRun() throws Exception {
		process();
		ok();
	}

	public IDocument getDocument() {
		return document;
	}

	public ISignatureContainer getSignatureContainer() {
		return signatureContainer;
	}

	abstract protected void process() throws Exception;

	@Override
	protected void releaseResources() {
		super.releaseResources();
		if (getDocument() != null) {
			getDocument().release(documentReferenceHandle);
		}
	}

	public void setDocument(IDocument document) {
		this.document = document;
	}
}
