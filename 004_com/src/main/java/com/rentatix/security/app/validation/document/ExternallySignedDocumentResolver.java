/*
 * Base for resolvers that turn a detached signature document into the signed document it covers.
 * The base file is found next to the signature file through AttachedFileTools and loaded. A
 * subclass then builds the signature container from the base document and the signature document,
 * and the container is added to the signed document of the base. The result is cached as an
 * attribute of the signature document until the base document sends a destroyed event.
 */
package com.rentatix.security.app.validation.document;

import com.rentatix.application.processor.embedded.IBaseDocumentResolver;
import com.rentatix.security.document.validation.ISignedDocument;
import com.rentatix.security.document.validation.SignedDocument;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.DocumentEnvironment;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.event.DestroyedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;

public abstract class ExternallySignedDocumentResolver<T extends IDocument>
		implements IBaseDocumentResolver<T> {

	/**
	 * Key under which the built signed document is cached on the signature document.
	 */
	private static final Attribute ATTR_SIGNEDDOCUMENT = new Attribute(
			"signedDocumentInstance");

	protected ExternallySignedDocumentResolver() {
		super();
	}

	/**
	 * Builds without using the cache; every call loads the base document again and adds one more
	 * container.
	 */
	protected ISignedDocument basicCreateSignedDocument(final T signatureDocument)
			throws IOException {
		// The locator may be null when no base file was found; loadSignedDocument then substitutes
		// a placeholder document.
		ILocator signatureContainerLocator = getSignedDataLocator(signatureDocument);
		IDocument baseDocument = loadSignedDocument(signatureContainerLocator);
		ISignatureContainer signatureContainer = createSignatureContainer(
				baseDocument, signatureDocument);
		ISignedDocument signedDocument = SignedDocument
				.getSignedDocument(baseDocument);
		signedDocument.addSignatureContainer(signatureContainer);
		return signedDocument;
	}

	/**
	 * Called once per cache miss, after the base document has been loaded, so the container can
	 * refer to it.
	 */
	protected abstract ISignatureContainer createSignatureContainer(
			IDocument baseDocument, T signatureDocument) throws IOException;

	public ISignedDocument createSignedDocument(final T signatureDocument)
			throws IOException {
		ISignedDocument signedDocument = (ISignedDocument) signatureDocument
				.getAttribute(ATTR_SIGNEDDOCUMENT);
		if (signedDocument == null) {
			signedDocument = basicCreateSignedDocument(signatureDocument);
			// Caches the result so later calls for the same signature document reuse it.
			signatureDocument.setAttribute(ATTR_SIGNEDDOCUMENT, signedDocument);
			signedDocument.getDocument().addNotificationListener(
					DestroyedEvent.ID, new INotificationListener() {

						@Override
						public void handleEvent(Event event) {
							// Clears the cache once the base document is destroyed, so the next
							// call builds a fresh one instead of returning a dead document.
							signatureDocument.removeAttribute(ATTR_SIGNEDDOCUMENT);
						}
					});
		} else {
			// Only the cached path calls acquire; a first build returns the freshly loaded
			// document without this extra call.
			signedDocument.getDocument().acquire();
		}
		return signedDocument;
	}

	protected ILocator getSignedDataLocator(T signatureDocument)
			throws IOException {
		return AttachedFileTools.getBaseLocator(signatureDocument.getLocator());
	}

	protected IDocument loadSignedDocument(ILocator locator) throws IOException {
		// With no base file, a document of the unavailable type stands in for the base document.
		if (locator == null) {
			// no base document found. Add an UnavailableDocument as
			// representative.
			try {
				return DocumentTools
						.createNew("com.rentatix.document.unavailable.UnavailableDocumentType",
								Args.create());
			} catch (IOException e) {
				// ignored
			}
		}
		// The type is chosen from the locator's extension, with the default type as a fallback
		// lookup.
		IDocumentType documentType = DocumentTools
				.getDocumentTypeForExtensionOrDefault(locator.getType());
		if (documentType == null) {
			throw new IOException("unknown document type '"
					+ locator.getFullName() + "'");
		}
		try {
			return documentType.createFromLocator(locator, Args.create());
		} catch (IOException e) {
			// When the matching type fails to read the file, the environment's default document
			// type is tried; an IOException from that second attempt goes to the caller.
			return DocumentEnvironment.get().getDefaultDocumentType()
					.createFromLocator(locator, Args.create());
		}
	}

	/**
	 * Goes through createSignedDocument, so it shares the cache and the acquire call on repeated
	 * use.
	 */
	public IDocument resolveBaseDocument(T document) throws IOException {
		return createSignedDocument(document).getDocument();
	}
}
