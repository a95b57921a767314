/*
 * Binds a processor to one document for its lifetime. acquireResources takes a reference handle on
 * the document and stores the processor as a document attribute keyed by its factory. basicStart
 * checks the document hash and subscribes to attribute changes, basicStop unsubscribes, and
 * releaseResources removes the attribute, returns the handle and drops the document. Attribute
 * events reset the cached long name and are forwarded as label or changed events.
 */
package de.obvara.processor.document.common;

import de.obvara.document.common.CommonDocument;
import de.obvara.document.common.DocumentResolver;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.MethodExecutionException;

import java.io.IOException;

public abstract class CommonDocumentProcessor<D extends IDocument<M>, M, R>
		extends CommonProcessor<R> implements IDocumentProcessor<D, M, R> {

	private D document;

	/**
	 * Handle returned by acquire; it must be handed back to release in releaseResources.
	 */
	private Object documentReferenceHandle;

	private INotificationListener listenDocumentAttributeChanged = new INotificationListener() {
		@Override
		public void handleEvent(Event anEvent) {
			onDocumentAttributeChanged((AttributeChangedEvent) anEvent);
		}
	};

	private String longName = null;

	public CommonDocumentProcessor(IFactory aFactory, D aDocument) {
		super(aFactory);
		document = aDocument;
	}

	@Override
	protected void acquireResources() throws IOException {
		if (getDocument() != null) {
			/*
			 * Acquire the link to the document as we may use it any time during
			 * the processors lifetime.
			 */
			documentReferenceHandle = getDocument().acquire();
			// Keyed by the factory, so CommonDocumentProcessorFactory.basicLookupInstance can find
			// this processor through doc.getAttribute when the factory is unique.
			getDocument().setAttribute(getFactory(), this);
		}
		super.acquireResources();
	}

	@Override
	protected void basicStart() throws Exception {
		super.basicStart();
		// The hash check requests no exception here; the digest comes from the ARG_DOCUMENTHASH
		// argument.
		checkDocumentHash(false);
		getDocument().addNotificationListener(
				AttributeChangedEvent.ID,
				listenDocumentAttributeChanged);
	}

	@Override
	protected void basicStop() throws Exception {
		getDocument().removeNotificationListener(
				AttributeChangedEvent.ID,
				listenDocumentAttributeChanged);
		super.basicStop();
	}

	protected void checkDocumentHash(boolean aThrowException)
			throws IOException {
		IDigest digest = ArgTools.getDigest(getArgs(), ARG_DOCUMENTHASH);
		DocumentTools.checkHash(getDocument(), digest, aThrowException);
	}

	/**
	 * Called by triggerChangedChanged before the event fires, so an override can drop data derived
	 * from the old document state.
	 */
	protected void clearCache() {
		// no caching in the base implementation
	}

	@Override
	protected void createUnprefixedResolver(MapResolver aResolver) {
		super.createUnprefixedResolver(aResolver);
		aResolver.put("doc", new DocumentResolver(getDocument()));
	}

	@Override
	public D getDocument() {
		return document;
	}

	@Override
	public String getLongName() {
		if (longName == null) {
			// Built once and cached until a label or locator change; for short name a.txt and
			// document long name /tmp/a.txt the result is [a.txt] - /tmp/a.txt.
			longName = '[' + getShortName() + "] - "
					+ getDocument().getLongName();
		}
		return longName;
	}

	@SuppressWarnings("unchecked")
	public M getModel() {
		return document.getImpl();
	}

	@Override
	public String getShortName() {
		return getDocument().getShortName();
	}

	protected void onDocumentAttributeChanged(AttributeChangedEvent anEvent) {
		// Attributes are compared by identity, so only the shared constant keys match; label and
		// locator changes both invalidate the long name and raise a label change.
		if (anEvent.getAttribute() == IPresentationSupport.ATTR_LABEL) {
			longName = null;
			triggerLabelChanged(anEvent.getOldValue(), anEvent.getNewValue());
		}
		if (anEvent.getAttribute() == CommonDocument.ATTR_LOCATOR) {
			longName = null;
			triggerLabelChanged(anEvent.getOldValue(), anEvent.getNewValue());
		}
		if (anEvent.getAttribute() == CommonDocument.ATTR_CHANGED) {
			triggerChangedChanged();
		}
	}

	@Override
	protected void releaseResources() {
		// The null check makes a repeated release skip the document work; afterwards getDocument
		// returns null.
		if (document != null) {
			document.removeAttribute(getFactory());
			document.release(documentReferenceHandle);
			document = null;
		}
		super.releaseResources();
	}

	protected void saveDocument(ILocator aLocatorArg) throws Exception {
		Args args = Args.create();
		if (aLocatorArg != null) {
			args.put("locator", aLocatorArg);
		}
		try {
			getDocument().invoke("save", args);
		} catch (MethodExecutionException e) {
			// Unwraps the reflective invocation failure so callers see the exception raised by
			// save itself.
			throw (Exception) e.getCause();
		}
	}

	protected void triggerChangedChanged() {
		clearCache();
		triggerEvent(new AttributeChangedEvent(this,
				CommonDocument.ATTR_CHANGED, null, null));
	}
}
