/*
 * Session wrapper around an ISigner: most signer calls pass through to the wrapped signer, while
 * sign touches the session expiration and refuses to run once the wrapper is disposed.
 * getPrincipal lets the session device wrap the base principal, and getDevice narrows the device
 * type to CommonSessionDevice.
 */
package de.obvara.security.device.session.app;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.session.device.CommonSessionDevice;
import de.obvara.security.method.common.signature.SignatureOptions;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.ISignatureDataList;
import de.obvara.security.signature.common.IToBeSignedData;
import de.obvara.security.signature.etsi.api.SignatureFormat;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.yalf.api.ILogger;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Collection;

/**
 * A wrapper for an {@link ISigner}.
 * 
 * @param <T>
 *            The {@link ISigner} implementation to use
 */
public class SessionSigner<T extends ISigner> extends
		SessionSecurityApplication<T> implements ISigner {

	private static ILogger Log = PACKAGE.Log;

	public SessionSigner(CommonSessionDevice device, T baseSigner) {
		super(device, baseSigner);
	}

	@Deprecated
	public void buildCertificatePath() {
		getWrapped().buildCertificatePath();
	}

	/**
	 * The configuration and query calls below forward without touching the expiration, so they
	 * never count as a session use.
	 */
	public SignatureFormat getSignatureFormat() {
		return getWrapped().getSignatureFormat();
	}

	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return getWrapped().getAlgorithmParameterSpec();
	}

	public int getApproximatedContainerSize() {
		return getWrapped().getApproximatedContainerSize();
	}

	public IX509PublicKeyCertificate[] getCertificatePath() {
		return getWrapped().getCertificatePath();
	}

	/**
	 * Narrows the inherited device to CommonSessionDevice, the type the constructor requires.
	 */
	@Override
	public CommonSessionDevice getDevice() {
		return (CommonSessionDevice) super.getDevice();
	}

	public String getEncryptionAlgorithmName() {
		return getWrapped().getEncryptionAlgorithmName();
	}

	public String getHashAlgorithmName() {
		return getWrapped().getHashAlgorithmName();
	}

	public String getPreferredHashAlgorithmName() {
		return getWrapped().getPreferredHashAlgorithmName();
	}

	/**
	 * Returns a principal the device builds from the wrapped signer's principal, rather than that
	 * principal itself.
	 */
	public IPrincipal getPrincipal() {
		return getDevice().createPrincipal(getWrapped().getPrincipal());
	}

	public Collection<String> getSupportedHashAlgorithmNames() {
		return getWrapped().getSupportedHashAlgorithmNames();
	}

	public boolean isBasic() {
		return getWrapped().isBasic();
	}

	public void setSignatureFormat(SignatureFormat family) {
		getWrapped().setSignatureFormat(family);
	}

	public void setSignatureOptions(SignatureOptions options) {
		getWrapped().setSignatureOptions(options);
	}

	public void setHashAlgorithmName(String algo)
			throws SecurityApplicationException {
		getWrapped().setHashAlgorithmName(algo);
	}

	/**
	 * touch runs before the dispose check, so a call on a disposed wrapper still touches the
	 * predicate; the failure is returned as a failed conversation instead of being thrown.
	 */
	public IConversation<ISignatureData> sign(IToBeSignedData data) {
		touch();
		try {
			// Fails when this wrapper has been disposed, so a stale session signer cannot sign.
			checkDispose();
		} catch (SecurityApplicationException e) {
			return Conversation.failed(e);
		}
		return getWrapped().sign(data);
	}

	/**
	 * The transaction steps signBegin, signPrepare, signCommit and signAbort delegate directly,
	 * with neither a touch nor a dispose check.
	 */
	public IConversation<Void> signAbort() {
		return getWrapped().signAbort();
	}

	public IConversation<Void> signBegin() {
		return getWrapped().signBegin();
	}

	public IConversation<ISignatureDataList> signCommit() {
		return getWrapped().signCommit();
	}

	public IConversation<Void> signPrepare() {
		return getWrapped().signPrepare();
	}

}
