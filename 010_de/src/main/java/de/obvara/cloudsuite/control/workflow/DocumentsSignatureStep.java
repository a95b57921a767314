package de.obvara.cloudsuite.control.workflow;

import de.obvara.cloudsuite.control.security.SignatureStep;
import de.obvara.cloudsuite.io.common.RemoteException;
import de.obvara.document.model.IDocument;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.IX509Principal;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.Reporter;

import java.util.List;

/**
 * A {@link SignatureStep} to sign multiple documents.
 */
abstract public class DocumentsSignatureStep extends
		SignatureStep<DocumentsSignatureControl, ISigner> {

	private final List<IDocument<?>> documents;

	private IProgressMonitor progressMonitor;

	public DocumentsSignatureStep(IX509Principal principal, List<IDocument<?>> documents,
			DocumentsSignatureControl control) {
		super(principal, ISigner.class, control);
		this.documents = documents;
	}

	/**
	 * Create an {@link IActivity} that will actually perform the signature of
	 * one single document.
	 * 
	 * @param signer
	 *            The signer for the signature.
	 * @param document
	 *            The document to be signed.
	 * @return An {@link IActivity} to perform one single document signature.
	 */
	abstract protected IActivity<byte[]> createDocumentSignatureStep(ISigner signer,
			IDocument<?> document);

	/**
	 * Perform the signature of the collection of documents while reporting
	 * progress.
	 * 
	 * @throws Exception
	 */
	@Override
	protected void execute() throws Exception {
		int documentCount = getDocuments().size();
		// Total work is documentCount. One unit is reported here, before any document is signed.
		progressMonitor = Reporter.get().reportActivityStart(
				PACKAGE.Messages.getMessage("DocumentsSignatureStep.progressMessage"), 0);
		progressMonitor.begin("sign documents", documentCount);
		String documentName;
		if (documentCount > 0) {
			documentName = getDocuments().get(0).getShortName();
		} else {
			documentName = "no documents";
		}
		// Only the first document's name is shown before signing starts.
		progressMonitor.subTask(documentName);
		progressMonitor.worked(1);
		try {
			super.execute();
		} finally {
			progressMonitor.end();
			// Cleared after execute. sign() uses the monitor without a null check, so it must run
			// inside execute().
			progressMonitor = null;
		}
	}

	/**
	 * @return The list of documents to sign in one batch.
	 */
	public List<IDocument<?>> getDocuments() {
		return documents;
	}

	/**
	 * @return <code>true</code> if there is at least one document to be signed
	 * 
	 */
	@Override
	protected boolean hasSubject() {
		return documents.size() > 0;
	}

	/**
	 * Loop though all {@link #documents} and assign each a particular signature
	 * from the given signing {@link ISigner}
	 * 
	 * @param signer
	 *            The signer to sign the documents
	 */
	@Override
	protected void sign(ISigner signer) throws Exception {
		// With no documents, neither signPrepare nor signFinish is called.
		if (!hasSubject()) {
			return;
		}
		signPrepare(signer);
		for (IDocument<?> document : getDocuments()) {
			progressMonitor.subTask(document.getShortName());
			// documents that already carry a signature are skipped
			Object signature = DocumentsSignatureControl.getDocumentSignature(document);
			if (signature == null) {
				IActivity<byte[]> signatureStep = createDocumentSignatureStep(signer, document);
				signatureStep.enter();
				signature = signatureStep.get();
				DocumentsSignatureControl.setDocumentSignature(document, signature);
			}
			// Reports progress for skipped documents too. With the unit already reported in
			// execute, the total reaches documentCount + 1.
			progressMonitor.worked(1.0f);
		}
		signFinish(signer);
	}

	/**
	 * A hook for concrete signature steps to clean up after actual signing of
	 * document(s) is completed. This method will be executed exactly one time,
	 * independent of the numbers of single document signatures.
	 * 
	 * @param signer
	 *            The signer for the signature.
	 * @throws RemoteException
	 */
	protected void signFinish(ISigner signer) throws RemoteException {
	}

	/**
	 * A hook for concrete signature steps to set up signing of document(s).
	 * This method will be executed exactly one time, independent of the numbers
	 * of single document signatures.
	 * 
	 * @param signer
	 *            The signer for the signature.
	 */
	protected void signPrepare(ISigner signer) throws Exception {
	}
}
