/*
 * Runs the signature for meeting documents whose hashes are computed by a server reached through a
 * MeetingStub. signPrepare chooses the signer's most secure supported hash algorithm and sends the
 * signer parameters with "setSignerParameters". It then stores each returned Base64 hash as a
 * digest attribute on the document at the same index. The per-document
 * MeetingDocumentSignatureStep signs those stored digests. signFinish sends the collected
 * signatures, in document order, back with setResult before the base class finishes.
 */
package de.obvara.cloudsuite.control.workflow.meeting;

import de.obvara.cloudsuite.control.workflow.DocumentsSignatureControl;
import de.obvara.cloudsuite.control.workflow.DocumentsSignatureStep;
import de.obvara.cloudsuite.io.common.IRemoteStub;
import de.obvara.cloudsuite.io.common.RemoteException;
import de.obvara.cloudsuite.io.meeting.MeetingStub;
import de.obvara.document.model.IDocument;
import de.obvara.security.algorithm.common.AlgorithmTools;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IX509Principal;
import de.obvara.security.digest.DigestTools;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.encoding.Base64;
import de.obvara.tools.functor.ArgsBuilder;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MeetingDocumentsSignatureStep extends DocumentsSignatureStep {

	/**
	 * Keys of the parameter set sent to the server in signPrepare.
	 */
	static final String ARG_CARDSERIALNUMBER = "cardSerialNumber"; //$NON-NLS-1$
	static final String ARG_CERTIFICATEPATH = "certificatePath"; //$NON-NLS-1$
	static final String ARG_HASHALGORITHM = "hashAlgorithm"; //$NON-NLS-1$
	static final String ARG_ENCRYPTIONALGORITHM = "encryptionAlgorithm"; //$NON-NLS-1$
	static final String ARG_ALGORITHMPARAMETERSPEC = "algorithmParameterSpec"; //$NON-NLS-1$

	/**
	 * Private key of the digest attribute; MeetingDocumentSignatureStep reads the value through
	 * getAttributeDigest.
	 */
	private static final Object ATTR_DIGEST = new Attribute("digest");

	static public IDigest getAttributeDigest(IDocument<?> document) {
		return (IDigest) document.getAttribute(ATTR_DIGEST);
	}

	static public void setAttributeDigest(IDocument<?> document,
			IDigest digestValue) {
		document.setAttribute(ATTR_DIGEST, digestValue);
	}

	private MeetingStub remoteStub;

	public MeetingDocumentsSignatureStep(IRemoteStub remoteStub,
			IX509Principal principal, List<IDocument<?>> documents,
			MeetingDocumentsSignatureControl control) {
		super(principal, documents, control);
		// The stub must be a MeetingStub, or construction fails with ClassCastException.
		this.remoteStub = (MeetingStub) remoteStub;
	}

	@Override
	protected IActivity<byte[]> createDocumentSignatureStep(ISigner signer,
			IDocument<?> document) {
		return new MeetingDocumentSignatureStep(signer, document, this);
	}

	@Override
	protected boolean hasSubject() {
		return true;
	}

	@Override
	protected void signFinish(ISigner signer) throws RemoteException {
		// The "signatures" list follows getDocuments() order, so entry i holds the signature of
		// document i, read with getDocumentSignature and cast to byte[].
		IArgs signatureArgs = new ArgsBuilder().argsOpen("signatures").add(
				getDocuments().stream().map(
						document -> (byte[]) DocumentsSignatureControl
								.getDocumentSignature(document))).argsClose()
				.getArgs();
		// Results go to the server before the base class completes its own finish.
		remoteStub.setResult(signatureArgs);
		super.signFinish(signer);
	}

	@Override
	protected void signPrepare(ISigner signer) throws Exception {
		super.signPrepare(signer);
		//
		// vorgegebene Algorithmen auswählen
		String encryptionAlgorithm = signer.getEncryptionAlgorithmName();
		// den sichersten Algorithmus auswählen, den die Karte bietet
		String hashAlgorithm = DigestTools
				.getMostSecureHashAlgorithmName(signer
						.getSupportedHashAlgorithmNames());
		// The chosen algorithm is set on the signer and also sent under hashAlgorithm, so the card
		// and the server use the same one.
		signer.setHashAlgorithmName(hashAlgorithm);
		//
		// Parameter für die Signaturerstellung sammeln
		String cardSerialNumber = StringTools.safeString(signer.getDevice()
				.getValue("cardSerialNumber"));
		IArgs algorithmParameters = AlgorithmTools.toArgs(signer
				.getAlgorithmParameterSpec());
		IX509PublicKeyCertificate[] certificatePath = signer
				.getCertificatePath();
		IArgs signerParametersArgs = new ArgsBuilder().put(
				ARG_CARDSERIALNUMBER, cardSerialNumber).argsOpen(
				ARG_CERTIFICATEPATH).add(Arrays.stream(certificatePath))
				.argsClose().put(ARG_HASHALGORITHM, hashAlgorithm).put(
						ARG_ENCRYPTIONALGORITHM, encryptionAlgorithm).put(
						ARG_ALGORITHMPARAMETERSPEC, algorithmParameters)
				.getArgs();
		//
		// prepare the signature on the server
		Object hashes = remoteStub.call("setSignerParameters",
				signerParametersArgs);
		// The expected response is a map whose "hashes" entry is a list of Base64 strings. Any
		// other shape, or a string that fails to decode, throws RemoteException("invalid
		// response").
		if (!(hashes instanceof Map<?, ?>)) {
			throw new RemoteException("invalid response");
		}
		//
		// convert the result
		Object hashesValue = ((Map<?, ?>) hashes).get("hashes");
		if (!(hashesValue instanceof List<?>)) {
			throw new RemoteException("invalid response");
		}
		// All hashes are decoded before any is stored, so a response that fails to decode leaves
		// every document's digest attribute untouched.
		List<byte[]> tbsHashes = new ArrayList<>();
		for (Object object : ((List<?>) hashesValue)) {
			if (!(object instanceof String)) {
				throw new RemoteException("invalid response");
			}
			try {
				tbsHashes.add(Base64.decode((String) object));
			} catch (IOException e) {
				throw new RemoteException("invalid response");
			}
		}
		//
		// store the hashes for the later signing
		for (int i = 0; i < tbsHashes.size(); i++) {
			try {
				// Fully qualified because DigestTools from the security package is already
				// imported under the same simple name.
				IDigest digest = de.obvara.tools.digest.DigestTools
						.createDigest((Object) tbsHashes.get(i));
				IDocument<?> document = getDocuments().get(i);
				setAttributeDigest(document, digest);
			} catch (IOException e) {
				throw new RemoteException("cannot create hash", e);
			}
		}
	}
}
