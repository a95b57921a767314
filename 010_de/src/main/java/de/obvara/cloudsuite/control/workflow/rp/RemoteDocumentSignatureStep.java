/*
 * Signs one remote document. execute acquires the document and asks the remote processor's
 * "digest" service for a digest, using the digest args the parent step prepared. It then signs
 * that digest locally with the signer, sends the signature bytes to the "sign" service, and
 * finishes with those bytes as the result. A failure at any stage is reported through fail. The
 * document is released whether the signing succeeds or fails.
 */
package de.obvara.cloudsuite.control.workflow.rp;

import de.obvara.cloudsuite.io.rp.RemoteDocumentLocator;
import de.obvara.cloudsuite.io.rp.RemoteProcessorStub;
import de.obvara.cloudsuite.remoteprocessor.api.RemoteProcessorException;
import de.obvara.document.model.IDocument;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.tools.activity.CommonActivity;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;

/**
 * A task step executing a signature on a single remote {@link IDocument}.
 * <p/>
 * The digest is requested from the remote processor using the digest args
 * handed over at construction, signed locally and the signature is sent back
 * to the remote processor.
 * 
 */
public class RemoteDocumentSignatureStep extends
		CommonActivity<byte[], RemoteDocumentsSignatureStep> {

	private static final ILogger Log = PACKAGE.Log;

	private static final String ARG_SIGNATURE = "signature";

	/**
	 * These keys have package visibility so that RemoteDocumentsSignatureStep.signPrepare can fill
	 * remoteDigestArgs with them.
	 */
	static final String ARG_CARDSERIALNUMBER = "cardSerialNumber";
	
	static final String ARG_CERTIFICATE = "certificate";
	
	static final String ARG_DIGESTALGORITHM = "digestAlgorithm";
	
	static final String ARG_ALGORITHMPARAMETERSPEC = "algorithmParameterSpec";

	private IDocument<?> document;

	/**
	 * Parameters that later will be handed over to the remote "digest" document service
	 */
	private IArgs remoteDigestArgs;

	private RemoteProcessorStub remoteStub;

	private ISigner signer;

	public RemoteDocumentSignatureStep(RemoteProcessorStub remoteStub,
			IArgs remoteDigestArgs, ISigner signer, IDocument<?> document,
			RemoteDocumentsSignatureStep step) {
		super(step);
		this.remoteStub = remoteStub;
		this.remoteDigestArgs = remoteDigestArgs;
		this.signer = signer;
		this.document = document;
	}

	protected void execute() {
		// The document stays acquired for the whole digest, sign and upload round trip, and is
		// released in the finally block.
		document.acquire();
		try {
			IDigest digest = invokeDigest();
			// get() waits for the signing result, which is why InterruptedException and
			// ExecutionException are caught below.
			byte[] signatureBytes = signer.sign(de.obvara.security.signature.common.ToBeSignedData.create(digest.getEncoded())).get().getEncodedSignature();
			invokeSign(signatureBytes);
			// finish is reached only after invokeSign returns without throwing, so the step never
			// finishes with a signature whose upload failed.
			finish(signatureBytes);
		} catch (IOException | RemoteProcessorException
				| InterruptedException | java.util.concurrent.ExecutionException e) {
			fail(e);
			// The finally block still releases the document after this early return.
			return;
		} finally {
			document.release(null);
		}
	}

	/**
	 * The global signing args for this signing activity
	 */
	public IArgs getArgs() {
		// Every per-document step reads the same args, which belong to the parent step.
		return getParent().getArgs();
	}

	protected IDigest invokeDigest() throws RemoteProcessorException {
		Log.info(getLogLabel() + " call stub digest " + document.getShortName());
		// This requires the document to be built on a RemoteDocumentLocator, as
		// RemoteDocumentsSignatureControl.createDocument does, because its index addresses the
		// document on the remote processor.
		RemoteDocumentLocator locator = (RemoteDocumentLocator) document.getLocator();
		ILocator digestLocator = (ILocator) remoteStub
				.getRemoteProcessorDevice().invokeDocumentService(
						locator.getIndex(), "digest", remoteDigestArgs);
		// A null reply becomes a RemoteProcessorException, so execute reports it through fail like
		// any other remote error.
		if (digestLocator == null) {
			throw new RemoteProcessorException("",
					"could not create digest");
		}
		try {
			// A decoding IOException is wrapped so that callers only have to handle
			// RemoteProcessorException.
			return DigestTools.decode(LocatorTools.getBytes(digestLocator));
		} catch (IOException e) {
			throw new RemoteProcessorException("", e.getMessage(), e);
		}
	}

	protected void invokeSign(byte[] signature) throws RemoteProcessorException {
		Log.info(getLogLabel() + " call stub sign " + document.getShortName());
		RemoteDocumentLocator locator = (RemoteDocumentLocator) document.getLocator();
		// The "sign" call gets a fresh args object that carries only the signature, and its return
		// value is not used.
		IArgs args = Args.create();
		args.put(ARG_SIGNATURE, signature);
		remoteStub.getRemoteProcessorDevice().invokeDocumentService(
				locator.getIndex(), "sign", args);
	}
}
