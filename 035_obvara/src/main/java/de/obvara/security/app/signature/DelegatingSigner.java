/*
 * Forwards the ISigner operations to a wrapped signer reached through getWrapped(), so a subclass
 * overrides only the calls it wants to change, as ImmortalSigner does for dispose and
 * PresentationSigner does for sign. The device and the wrapped signer are both handed to the
 * DelegatingSecurityApplication superclass. Of the methods here, only sign checks disposal before
 * delegating; each other call reaches the wrapped signer unchanged.
 */
package de.obvara.security.app.signature;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.DelegatingSecurityApplication;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.method.common.signature.SignatureOptions;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.ISignatureDataList;
import de.obvara.security.signature.common.IToBeSignedData;
import de.obvara.security.signature.etsi.api.SignatureFormat;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Collection;

/**
 * A generic delegation proxy for {@link ISigner} implementations.
 * 
 * @param <T>
 *            The type of {@link ISigner} to delegate to.
 */
public abstract class DelegatingSigner<T extends ISigner> extends
		DelegatingSecurityApplication<T> implements ISigner {

	/**
	 * The device is passed apart from the wrapped signer: ImmortalSigner passes
	 * wrapped.getDevice(), while PresentationSigner passes a device of its own choosing.
	 */
	protected DelegatingSigner(IDevice device, T wrapped) {
		super(device, wrapped);
	}

	@Override
	public void buildCertificatePath() {
		getWrapped().buildCertificatePath();
	}

	@Override
	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return getWrapped().getAlgorithmParameterSpec();
	}

	@Override
	public int getApproximatedContainerSize() {
		return getWrapped().getApproximatedContainerSize();
	}

	/**
	 * The interface defaults getCertificate, resolveIssuer and resolveSubject are not overridden,
	 * so they read the wrapped signer's path through this method.
	 */
	@Override
	public IX509PublicKeyCertificate[] getCertificatePath() {
		return getWrapped().getCertificatePath();
	}

	@Override
	public String getEncryptionAlgorithmName() {
		return getWrapped().getEncryptionAlgorithmName();
	}

	@Override
	public String getHashAlgorithmName() {
		return getWrapped().getHashAlgorithmName();
	}

	@Override
	public String getPreferredHashAlgorithmName() {
		return getWrapped().getPreferredHashAlgorithmName();
	}

	@Override
	public IPrincipal getPrincipal() {
		return getWrapped().getPrincipal();
	}

	@Override
	public SignatureFormat getSignatureFormat() {
		return getWrapped().getSignatureFormat();
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return getWrapped().getSupportedHashAlgorithmNames();
	}

	@Override
	public boolean isBasic() {
		return getWrapped().isBasic();
	}

	/**
	 * Setters change the wrapped instance itself, so any other holder of that same signer sees the
	 * new hash algorithm, format or options.
	 */
	@Override
	public void setHashAlgorithmName(String name)
			throws SecurityApplicationException {
		getWrapped().setHashAlgorithmName(name);
	}

	@Override
	public void setSignatureFormat(SignatureFormat family) {
		getWrapped().setSignatureFormat(family);
	}

	@Override
	public void setSignatureOptions(SignatureOptions options) {
		getWrapped().setSignatureOptions(options);
	}

	@Override
	public IConversation<ISignatureData> sign(IToBeSignedData data) {
		// A disposed proxy reports the failure as a failed conversation rather than throwing, so
		// callers receive it on the same asynchronous channel as a signing error.
		try {
			checkDispose();
		} catch (SecurityApplicationException e) {
			return Conversation.failed(e);
		}

		return getWrapped().sign(data);
	}

	/**
	 * The session calls signBegin, signPrepare, signCommit and signAbort skip the disposal check
	 * and leave the session order and state to the wrapped signer.
	 */
	@Override
	public IConversation<Void> signAbort() {
		return getWrapped().signAbort();
	}

	@Override
	public IConversation<Void> signBegin() {
		return getWrapped().signBegin();
	}

	@Override
	public IConversation<ISignatureDataList> signCommit() {
		return getWrapped().signCommit();
	}

	@Override
	public IConversation<Void> signPrepare() {
		return getWrapped().signPrepare();
	}
}
