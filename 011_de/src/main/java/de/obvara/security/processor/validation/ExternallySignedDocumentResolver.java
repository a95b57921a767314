package de.obvara.security.processor.validation;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.common.IBaseDocumentResolver;
import de.obvara.document.model.DocumentEnvironment;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.processor.document.standard.AttachmentResolver;
import de.obvara.security.document.validation.ISignedDocument;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.event.DestroyedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;

/**
 * This {@link IBaseDocumentResolver} for {@link ISignedDocument} targets provides for
 * "externally" signed documents.
 * <p>
 * In contrast to "normal" signed container (like PDF), the Signature structures are not
 * part of the document but encoded in a detached document structure. There
 * still is a "logical attachment" edge between document and signature structure but in
 * no case a hash or ID reference.
 * <p>
 * The purpose of this handler is to create an {@link ISignedDocument} from a
 * {@link IDocument} that represents the signature itself and a {@link ILocator}
 * attribute, that allows to locate the signed container.
 * <p>
 * This means, that this resolver is responsible for
 * <ol>
 * <li>locating the signed document</li>
 * <li>creation of the appropriate {@link ISignatureContainer} structure to interpret the
 * signature document</li>
 * </ol>
 * <p>
 * This resolver is generic and open for context specific signature container
 * implementations.
 * 
 * @param <T>
 *            The type of the signature document.
 */
abstract public class ExternallySignedDocumentResolver<T extends IDocument>
		implements IBaseDocumentResolver<T> {

	private static final Attribute ATTR_SIGNEDDOCUMENT = new Attribute(
			"signedDocumentInstance");

	protected ExternallySignedDocumentResolver() {
		super();
	}

	/**
	 * Order matters here. The signed data must be loaded first, because the container is created
	 * against it and then added to the signed document obtained for that data.
	 */
	protected ISignedDocument basicCreateSignedDocument(final T signatureDocument)
			throws IOException {
		ILocator signedDataLocator = getSignedContentLocator(signatureDocument);
		IDocument signedDataDoc = loadSignedDocument(signedDataLocator);
		ISignatureContainer container = createSignatureContainer(signedDataDoc,
				signatureDocument);
		ISignedDocument signedDocument = de.obvara.security.document.validation.SignedDocument
				.getSignedDocument(signedDataDoc);
		signedDocument.addSignatureContainer(container);
		return signedDocument;
	}

	protected abstract ISignatureContainer createSignatureContainer(
			IDocument document, T signatureDocument) throws IOException;

	/**
	 * The signed document is cached on the signature document. A cache hit acquires the underlying
	 * document again, so each caller owns one reference to release. When the signed document is
	 * destroyed, the cache entry is removed.
	 */
	public ISignedDocument createSignedDocument(final T signatureDocument)
			throws IOException {
		ISignedDocument signedDocument = (ISignedDocument) signatureDocument
				.getAttribute(ATTR_SIGNEDDOCUMENT);
		if (signedDocument == null) {
			signedDocument = basicCreateSignedDocument(signatureDocument);
			signatureDocument.setAttribute(ATTR_SIGNEDDOCUMENT, signedDocument);
			signedDocument.getDocument().addNotificationListener(DestroyedEvent.ID,
					new INotificationListener() {
						public void handleEvent(Event event) {
							signatureDocument.removeAttribute(ATTR_SIGNEDDOCUMENT);
						}
					});
		} else {
			signedDocument.getDocument().acquire();
		}
		return signedDocument;
	}

	protected ILocator getSignedContentLocator(final T signatureDocument)
			throws IOException {
		return AttachmentResolver.get().getBaseLocator(signatureDocument.getLocator());
	}

	/**
	 * A null locator yields a placeholder "unavailable" document. If creating that placeholder
	 * fails, execution falls through and the following lines are reached with a null locator.
	 */
	protected IDocument loadSignedDocument(ILocator signedDocLocator) throws IOException {
		if (signedDocLocator == null) {
			try {
				return DocumentTools
						.createNew("de.obvara.document.type.unavailable.UnavailableDocumentType",
								Args.create());
			} catch (IOException e) {
				// ignore
			}
		}
		IDocumentType documentType = DocumentTools
				.getDocumentTypeForExtensionOrDefault(LocatorTools
						.getExtension(signedDocLocator));
		if (documentType == null) {
			throw new IOException("unknown document type '"
					+ signedDocLocator.getPath() + "'");
		}
		IDocument signedDoc = null;
		// When the type chosen by extension cannot read the content, one retry is made with the
		// environment's default type. A second failure propagates.
		try {
			signedDoc = documentType.createFromLocator(signedDocLocator, Args.create());
		} catch (IOException e) {
			// fall back to the default document type
			documentType = DocumentEnvironment.get().getDefaultDocumentType();
			signedDoc = documentType.createFromLocator(signedDocLocator, Args.create());
		}
		return signedDoc;
	}

	/**
	 * Each call goes through createSignedDocument, so a cached result adds one acquire on the
	 * returned document.
	 */
	public IDocument resolveBaseDocument(T attachmentDocument) throws IOException {
		ISignedDocument signedDocument = createSignedDocument(attachmentDocument);
		return signedDocument.getDocument();
	}

}
