/*
 * Builds the list of documents to be signed on this machine from the control's arguments and hands
 * it to a LocalDocumentsSignatureStep. createDocuments accepts at most one of the keys "document",
 * "documents", "hash" and "hashes". If a second key is present it throws "ambiguous arguments",
 * and if none is present it returns an empty list. Locator input becomes a document through
 * createSingleDocument, which also runs an optional tag detector, while hash input becomes a
 * digest document. The two list keys switch the control to indexed mode, and addDocument can
 * append a further located document later.
 */
package de.obvara.cloudsuite.control.workflow;

import de.obvara.cloudsuite.device.CloudSuiteRootDeviceProvider;
import de.obvara.document.common.DocumentLocatorFactory;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.digest.DigestDocumentType;
import de.obvara.document.model.IDocument;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IX509Principal;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.function.Throwing;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalDocumentsSignatureControl extends DocumentsSignatureControl {
	private static final long serialVersionUID = 1L;

	public LocalDocumentsSignatureControl(IActivity<?> controlParent,
			CloudSuiteRootDeviceProvider controlProvider) {
		super(controlParent, controlProvider);
	}

	/**
	 * Unlike createDocuments, this skips a locator that yields no document silently instead of
	 * raising an error.
	 */
	public void addDocument(ILocator documentLocator)
			throws ObjectCreationException {
		IDocument<?> document = createSingleDocument(documentLocator);
		if (document != null) {
			super.addDocumentTbs(document);
		}
	}

	@Override
	protected LocalDocumentsSignatureStep basicCreateSignatureStep(
			IPrincipal principal) {
		// The cast requires the chosen principal to be an IX509Principal; the step receives the
		// control's current to-be-signed list.
		return new LocalDocumentsSignatureStep((IX509Principal) principal,
				getDocumentsTbs(), this);
	}

	@Override
	protected List<IDocument<?>> createDocuments()
			throws ObjectCreationException {
		// Stays null until one key has produced documents, which lets each later key detect a
		// conflicting second input.
		List<IDocument<?>> documents = null;
		// first try a single document
		Object data = ArgTools.getObject(getArgs(), "document", null);
		if (data != null) {
			IDocument<?> document = createSingleDocument(data);
			if (document == null) {
				throw new ObjectCreationException("'document' invalid");
			}
			documents = Collections.singletonList(document);
		}
		// next try a list
		List<Object> dataList = ArgTools.getList(getArgs(), "documents", null);
		if (dataList != null) {
			if (documents != null) {
				throw new ObjectCreationException("ambiguous arguments");
			}
			// Only the list forms switch to indexed mode; a single "document" or "hash" leaves it
			// as it is.
			setIndexed(true);
			documents = createMultipleDocuments(dataList, item -> {
				return createSingleDocument(item);
			});
		}
		IArgs dataArgs = ArgTools.getArgs(getArgs(), "hash", null);
		if (dataArgs != null) {
			if (documents != null) {
				throw new ObjectCreationException("ambiguous arguments");
			}
			documents = Collections
					.singletonList(createSingleDigestDocument(dataArgs));
		}
		dataList = ArgTools.getList(getArgs(), "hashes", null);
		if (dataList != null) {
			if (documents != null) {
				throw new ObjectCreationException("ambiguous arguments");
			}
			setIndexed(true);
			documents = createMultipleDocuments(dataList, item -> {
				return createSingleDigestDocument(item);
			});
		}
		// A mutable empty list results when none of the four keys is present.
		if (documents == null) {
			documents = new ArrayList<>();
		}
		return documents;
	}

	/**
	 * Applies creator to each element in order. The first null result aborts with "'documents'
	 * invalid", so a partial list is never returned, and an empty input gives an empty list.
	 */
	protected List<IDocument<?>> createMultipleDocuments(List<Object> dataList,
			Throwing.Specific.Function<Object, IDocument<?>, ObjectCreationException> creator)
			throws ObjectCreationException {
		List<IDocument<?>> documents = new ArrayList<>();
		for (Object data : dataList) {
			IDocument<?> document = creator.apply(data);
			if (document == null) {
				throw new ObjectCreationException("'documents' invalid");
			}
			documents.add(document);
		}
		return documents;
	}

	/**
	 * hashData is turned into an IDigest and wrapped as a document of DigestDocumentType; an
	 * IOException from either call becomes an ObjectCreationException.
	 */
	protected IDocument<?> createSingleDigestDocument(Object hashData)
			throws ObjectCreationException {
		try {
			IDigest digest = DigestTools.createDigest(hashData);
			return DocumentTools.createFromImpl(
					DigestDocumentType.ID, null, digest);
		} catch (IOException e) {
			throw new ObjectCreationException(e);
		}
	}

	/**
	 * Returns null only when no locator can be built from documentData. IArgs input is also passed
	 * on as the document's creation arguments, while any other input type passes none.
	 */
	protected IDocument<?> createSingleDocument(Object documentData)
			throws ObjectCreationException {
		try {
			ILocator locator = LocatorTools.createLocator(documentData,
					DocumentLocatorFactory.get(), null);
			if (locator == null) {
				return null;
			}
			IDocument<?> document = DocumentTools.createFromLocator(locator,
					documentData instanceof IArgs ? (IArgs) documentData : null);
			//
			// run the optional tag detector on the document
			try {
				// The detector spec is read from the control's own arguments, not from
				// documentData, so the same detector applies to every document. Any failure is
				// rewrapped as IOException and then as ObjectCreationException.
				InstanceSpec detectorSpec = InstanceSpec.get(this.getArgs(),
						"documentTagDetector", Object.class, null);
				if (detectorSpec != null) {
					detectorSpec.getArgs().put("document", document);
					FunctorTools.perform(detectorSpec);
				}
			} catch (Exception e) {
				throw new IOException("Error detecting tags: " + e.getMessage(),
						e);
			}
			return document;
		} catch (IOException e) {
			throw new ObjectCreationException(e);
		}
	}

}
