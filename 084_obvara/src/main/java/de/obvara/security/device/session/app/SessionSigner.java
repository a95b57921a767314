package de.obvara.security.device.session.app;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.AdESFamily;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.session.device.CommonSessionDevice;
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

	/**
	 * Forwarded unchanged to the wrapped signer.
	 */
	@Deprecated
	public void buildCertificatePath() {
		getWrapped().buildCertificatePath();
	}

	public AdESFamily getAdESFamily() {
		return getWrapped().getAdESFamily();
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
	 * Narrowed type; the constructor requires a CommonSessionDevice, so the cast holds.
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
	 * The wrapped principal is rewrapped by the session device instead of being returned directly.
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

	public void setAdESFamily(AdESFamily adESFamily) {
		getWrapped().setAdESFamily(adESFamily);
	}

	public void setHashAlgorithmName(String algo)
			throws SecurityApplicationException {
		getWrapped().setHashAlgorithmName(algo);
	}

	/**
	 * Each sign counts as one usage for expiration before the dispose check runs.
	 */
	public byte[] sign(byte[] data) throws SecurityApplicationException {
		touch();
		// Throws when this wrapper has been disposed, so a stale session signer cannot sign.
		checkDispose();
		return getWrapped().sign(data);
	}

	public void signPrepare() throws SecurityApplicationException {
		getWrapped().signPrepare();
	}

}
