/*
 * Signs a set of remote documents. signPrepare runs for each signer and picks the hash algorithm.
 * It collects the card serial number, certificate and algorithm parameters into remoteDigestArgs.
 * createDocumentSignatureStep then creates one RemoteDocumentSignatureStep per document and hands
 * each one the current remoteDigestArgs, so it depends on signPrepare having run first.
 */
package de.obvara.cloudsuite.control.workflow.rp;

import de.obvara.cloudsuite.control.workflow.DocumentsSignatureStep;
import de.obvara.cloudsuite.io.rp.RemoteProcessorStub;
import de.obvara.document.model.IDocument;
import de.obvara.security.algorithm.common.AlgorithmTools;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.IX509Principal;
import de.obvara.security.digest.DigestTools;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

import java.util.List;

public class RemoteDocumentsSignatureStep extends DocumentsSignatureStep {

	private RemoteProcessorStub remoteStub;

	/**
	 * This stays null until signPrepare runs, and after that one instance is shared by every
	 * per-document step.
	 */
	private IArgs remoteDigestArgs;

	/**
	 * Create a new document signature step.
	 * 
	 * @param remoteStub
	 * @param principal
	 * @param documentsTbs
	 * @param parent
	 */
	public RemoteDocumentsSignatureStep(RemoteProcessorStub remoteStub,
			IX509Principal principal, List<IDocument<?>> documentsTbs,
			RemoteDocumentsSignatureControl parent) {
		super(principal, documentsTbs, parent);
		this.remoteStub = remoteStub;
	}

	@Override
	protected IActivity<byte[]> createDocumentSignatureStep(ISigner signer,
			IDocument<?> document) {
		return new RemoteDocumentSignatureStep(remoteStub, remoteDigestArgs,
				signer, document, this);
	}

	@Override
	protected void signPrepare(ISigner signer) throws Exception {
		super.signPrepare(signer);
		// The chosen name is set on the signer and also sent as the digest algorithm, so the
		// remote digest and the local signature use the same hash.
		String mostSecureHashAlgorithmName = DigestTools
				.getMostSecureHashAlgorithmName(signer
						.getSupportedHashAlgorithmNames());
		signer.setHashAlgorithmName(mostSecureHashAlgorithmName);
		// The device value is read under the same literal key that ARG_CARDSERIALNUMBER names for
		// the remote side.
		String cardSerialNumber = StringTools.safeString(signer.getDevice().getValue("cardSerialNumber"));
		IArgs algorithmParameterArgs = AlgorithmTools
				.toArgs(signer.getAlgorithmParameterSpec());

		byte[] encoded = getPrincipal().getX509PublicKeyCertificate()
				.getEncoded();
		// Each call of signPrepare replaces the args object, so steps created afterwards see the
		// newest signer's values.
		remoteDigestArgs = Args.create();
		remoteDigestArgs.put(
				RemoteDocumentSignatureStep.ARG_CARDSERIALNUMBER,
				cardSerialNumber);
		remoteDigestArgs.put(RemoteDocumentSignatureStep.ARG_CERTIFICATE,
				encoded);
		remoteDigestArgs.put(RemoteDocumentSignatureStep.ARG_DIGESTALGORITHM,
				mostSecureHashAlgorithmName);
		remoteDigestArgs.put(
				RemoteDocumentSignatureStep.ARG_ALGORITHMPARAMETERSPEC,
				algorithmParameterArgs);
	}
}
