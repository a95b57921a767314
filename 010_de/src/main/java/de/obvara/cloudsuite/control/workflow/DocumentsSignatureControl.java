package de.obvara.cloudsuite.control.workflow;

import de.obvara.cloudsuite.control.common.PrincipalBasedControl;
import de.obvara.cloudsuite.control.security.SignatureControl;
import de.obvara.cloudsuite.control.security.SignatureStep;
import de.obvara.cloudsuite.device.CloudSuiteRootDeviceProvider;
import de.obvara.document.model.IDocument;
import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.IPrincipal;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.functor.ArgumentDeclaration;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * An specialized {@link SignatureControl} that provides basic support for
 * batch-style signing of multiple {@link IDocument}s.
 */
public abstract class DocumentsSignatureControl extends SignatureControl {
	private static final long serialVersionUID = 1L;

	/**
	 * Declared as a constant with a default of 0. Nothing here reads it.
	 */
	private static final String ARG_DEBUG_DOCUMENT_COUNT = "debug.documentCount";

	private static final Attribute ATTR_SIGNATURE = new Attribute("signature");

	/**
	 * Retrieve the signature from a {@link IDocument}'s {@link Attribute}s.
	 * 
	 * @param document
	 *            The document to retrieve the signature for.
	 * @return The signature or <code>null</code>
	 * 
	 * @see #setDocumentSignature(IDocument, Object)
	 */
	public static Object getDocumentSignature(IDocument<?> document) {
		return document.getAttribute(ATTR_SIGNATURE);
	}

	/**
	 * Set the signature to a {@link IDocument}'s {@link Attribute}s.
	 * 
	 * @param document
	 *            The document to store the signature into.
	 * @param signature
	 *            The signature to store
	 * 
	 * @see #getDocumentSignature(IDocument)
	 */
	public static Object setDocumentSignature(IDocument<?> document, Object signature) {
		return document.setAttribute(ATTR_SIGNATURE, signature);
	}

	/**
	 * The list that setDocumentsTbs installs is used as is, not copied, and it is closed in
	 * onFinallyRelease.
	 */
	private List<IDocument<?>> documentsTbs = new ArrayList<IDocument<?>>();

	private boolean indexed;

	/**
	 * @param reporter
	 * @param controlDeviceProvider
	 */
	public DocumentsSignatureControl(IActivity<?> reporter,
			CloudSuiteRootDeviceProvider controlDeviceProvider) {
		super(reporter, controlDeviceProvider);
		indexed = false;
	}

	/**
	 * Add a {@link IDocument} to the set of documents to be signed.
	 * <p>
	 * Calling this method marks the document list as indexed.
	 * 
	 * @param document
	 *            The document to be signed.
	 */
	protected void addDocumentTbs(IDocument<?> document) {
		documentsTbs.add(document);
		// Adding even one document marks the list as indexed. Nothing here ever resets the flag to
		// false.
		setIndexed(true);
	}

	@Override
	protected void argsDeclare(IDeclarationBlock block) throws DeclarationException {
		super.argsDeclare(block);
		ArgumentDeclaration.declareConstant(block, ARG_DEBUG_DOCUMENT_COUNT, null, 0, Integer.class,
				ARG_DEBUG_DOCUMENT_COUNT);
	}

	/**
	 * Called every time a {@link SignatureStep} will be created.
	 * <p>
	 * We reset the signature material if all documents have been signed.
	 */
	protected void checkDocumentsTbsReset() {
		// do not reset if at least one document is not yet signed
		if (documentsTbs.stream()
				.anyMatch(document -> DocumentsSignatureControl.getDocumentSignature(document) == null)) {
			return;
		}
		// all documents are signed - reset signatures
		documentsTbs.forEach(document -> DocumentsSignatureControl.setDocumentSignature(document, null));
	}

	@Override
	protected PrincipalBasedControl.PrincipalFilterExpressionBuilder complementPrincipalFilterExpression(
			PrincipalBasedControl.PrincipalFilterExpressionBuilder filterExpression, String filter) {
		// With no filter, only qualified or non-repudiation principals are offered.
		if (StringTools.isEmpty(filter)) {
			filterExpression.append("(principal.qualified || principal.keyUsageNonRepudiation)");
			return filterExpression;
		} else {
			return super.complementPrincipalFilterExpression(filterExpression, filter);
		}
	}

	/**
	 * A client must implement this function to create the sequence of
	 * documents.
	 * <p>
	 * The returned documents will be closed automatically.
	 * 
	 * @return The list of documents for a signature.
	 */
	protected abstract List<IDocument<?>> createDocuments() throws ObjectCreationException,
			IOException;

	@Override
	protected SignatureStep<? extends SignatureControl, ? extends ISecurityApplication> createSignatureStep(
			IPrincipal principal) {
		// Runs before the step is built, so a fully signed batch starts again from scratch.
		checkDocumentsTbsReset();
		return super.createSignatureStep(principal);
	}

	@Override
	protected CloudSuiteRootDeviceProvider decorateDeviceProvider(
			CloudSuiteRootDeviceProvider defaultDeviceProvider) {
		CloudSuiteRootDeviceProvider result = super.decorateDeviceProvider(defaultDeviceProvider);
		result.setSecurityApplicationClass(ISigner.class);
		return result;
	}

	/**
	 * @return The signature application id.
	 */
	@Override
	protected String getDeviceApplication() {
		return "Signature";
	}

	/**
	 * The (public) sequence of {@link IDocumentHandle} that has to be signed.
	 * 
	 * @return The sequence of documents.
	 */
	public IDocumentHandle[] getDocuments() {
		int length = documentsTbs.size();
		IDocumentHandle[] handles = new IDocumentHandle[length];
		for (int i = 0; i < length; i++) {
			IDocument<?> document = documentsTbs.get(i);
			// createHandle returns the cached handle, so repeated calls give the same handle
			// objects for each document.
			handles[i] = DocumentHandle.createHandle(document);
		}
		return handles;
	}

	/**
	 * @return The sequence of {@link IDocument}s that has to be signed.
	 */
	protected List<IDocument<?>> getDocumentsTbs() {
		return documentsTbs;
	}

	/**
	 * @return The sequence of {@link ILocator}s of {@link IDocument}s.
	 * 
	 * @see #getLastSignatures()
	 */
	public List<ILocator> getLastSignatureLocators() {
		return documentsTbs.stream()
				.map(document -> document.getLocator())
				.collect(Collectors.toList());
	}

	/**
	 * @return The sequence of the last signatures of {@link IDocument}s.
	 * 
	 * @see #getLastSignatureLocators()
	 */
	public List<byte[]> getLastSignatures() {
		return documentsTbs.stream()
				.map(document -> (byte[]) document.getAttribute(ATTR_SIGNATURE))
				.collect(Collectors.toList());
	}

	@Override
	protected void initializeFromArgs() throws Exception {
		super.initializeFromArgs();
		initializeFromArgsDocuments();
	}

	/**
	 * Create the sequence of documents.
	 * <p>
	 * This default implementation will use {@link #createDocuments()}.
	 * 
	 * @throws ObjectCreationException
	 * @throws IOException
	 */
	protected void initializeFromArgsDocuments() throws ObjectCreationException, IOException {
		List<IDocument<?>> documents = createDocuments();
		setDocumentsTbs(documents);
	}

	@Override
	protected boolean isAutoCommitOK() {
		// no completion when one of the documents is not signed
		return documentsTbs.stream().noneMatch(document -> document.getAttribute(ATTR_SIGNATURE) == null);
	}

	/**
	 * @return <code>true</code> if the document list is indexed.
	 */
	public boolean isIndexed() {
		return indexed;
	}

	@Override
	protected void onFinallyRelease() {
		super.onFinallyRelease();
		// Closes every document still in the list, whether or not it was signed.
		for (Iterator<IDocument<?>> it = documentsTbs.iterator(); it.hasNext();) {
			IDocument<?> document = it.next();
			document.close();
		}
	}

	/**
	 * Remove and close the document belonging to the given handle.
	 * 
	 * @param documentHandle
	 *            The document that shall be removed.
	 */
	public void removeDocument(DocumentHandle documentHandle) {
		// Iterates over a copy so the live list can be changed inside the loop.
		ArrayList<IDocument<?>> copy = new ArrayList<IDocument<?>>(documentsTbs);
		for (IDocument<?> document : copy) {
			// The identity check works because createHandle always returns the cached handle for a
			// document.
			if (DocumentHandle.createHandle(document) == documentHandle) {
				documentsTbs.remove(document);
				document.close();
				break;
			}
		}
	}

	/**
	 * This protected method is to be used as a result for
	 * {@link #createDocuments()}.
	 */
	protected void setDocumentsTbs(List<IDocument<?>> documents) {
		documentsTbs = documents;
	}

	/**
	 * Set if the document list is indexed.
	 */
	public void setIndexed(boolean index) {
		indexed = index;
	}

}
