/*
 * Signs a single document in the meeting flow. It signs the digest that
 * MeetingDocumentsSignatureStep stored on the document and finishes with the encoded signature
 * bytes, or fails with the exception.
 */
package de.obvara.cloudsuite.control.workflow.meeting;

import de.obvara.document.model.IDocument;
import de.obvara.security.app.signature.ISigner;
import de.obvara.tools.activity.CommonActivity;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.IArgs;

public class MeetingDocumentSignatureStep extends
		CommonActivity<byte[], MeetingDocumentsSignatureStep> {

	private IDocument<?> document;
	private ISigner signer;

	public MeetingDocumentSignatureStep(ISigner signer, IDocument<?> document,
			MeetingDocumentsSignatureStep created) {
		super(created);
		this.signer = signer;
		this.document = document;
	}

	protected void execute() {
		// The document is held for the whole signing and released in finally on success or
		// failure. A missing digest attribute makes digest.getEncoded() throw, and the catch turns
		// that into fail().
		document.acquire();
		try {
			IDigest digest = MeetingDocumentsSignatureStep
					.getAttributeDigest(document);
			byte[] signatureValue = signer.sign(de.obvara.security.signature.common.ToBeSignedData.create(digest.getEncoded())).get().getEncodedSignature();
			finish(signatureValue);
		} catch (Exception e) {
			fail(e);
		} finally {
			document.release(null);
		}
	}

	public IArgs getArgs() {
		return getParent().getArgs();
	}

}
