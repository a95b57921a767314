/*
 * Base processor bound to one signature container, with an optional document that is acquired for
 * the duration of the run. Subclasses implement process; basicRun calls it and reports ok only if
 * it returns without throwing.
 */
package de.obvara.security.processor.validation;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;

abstract public class CommonSignatureContainerProcessor extends
		CommonProcessor implements ISignatureContainerProcessor {

	static private final IMessageBundle Msg = PACKAGE.Messages;

	public static final String ARG_DOCUMENT = "document";

	/**
	 * Must be set through setDocument before resources are acquired, otherwise no handle is taken
	 * and nothing is released.
	 */
	private IDocument document;

	private Object documentReferenceHandle;

	private final ISignatureContainer signatureContainer;

	protected CommonSignatureContainerProcessor(IFactory factory,
			ISignatureContainer pSignatureContainer) {
		super(factory);
		this.signatureContainer = pSignatureContainer;
	}

	@Override
	protected void acquireResources() throws IOException {
		super.acquireResources();

		if (getDocument() != null) {
			// The handle returned here is the one passed back to release, so acquire and release
			// must see the same document.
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

	public void setDocument(IDocument pDocument) {
		this.document = pDocument;
	}

}
