package de.obvara.security.app.signature;

import de.obvara.security.app.PermissionDenied;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.LocalSecurityApplication;
import de.obvara.security.app.validation.ValidationTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IPrincipal;
import de.obvara.tools.expression.ResolveProperty;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.monitor.Trace;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

/**
 * A common implementation base class for application level signatures.
 * <p>
 * This class implements the following functionality:
 * <ol>
 * <li>preferred hash algorithm handling</li>
 * </ol>
 * 
 * 
 */
public abstract class CommonSigner extends LocalSecurityApplication implements
		ISigner {

	/**
	 * Default licence attribute name for signature applications.
	 */
	public static final String LIC_PROPERTY_APP_SIGN = "de.obvara.security.app.sign.account";

	public static final String ARG_SIGNATURE_LABEL = "signatureLabel";

	/**
	 * 32767 is the largest value of a signed 16-bit integer.
	 */
	protected final static int MAX_PDFA_CONFORMANT_CONTAINER_SIZE = 32767;

	@SuppressWarnings("hiding")
	private static IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * The name of the currently active hash algorithm.
	 */
	private String hashAlgorithmName;

	/**
	 * The certificate path for the active signature. The first entry (index 0)
	 * is the currently signing certificate.
	 */
	private IX509PublicKeyCertificate[] certificatePath;

	private String signatureLabel;

	/**
	 * Optional ESI family for advanced electronic signatures.
	 */
	private AdESFamily adesFamily;

	protected CommonSigner(IDevice device) {
		super(device);
	}

	/**
	 * Sign the <code>bytes</code> using the
	 * <ol>
	 * <li>currently active <code>hashAlgorithmName</code></li>
	 * <li>currently active <code>signCertificate</code></li>
	 * </ol>
	 * 
	 * @param bytes
	 *            The bytes to sign
	 * 
	 * @return The signature bytes
	 * 
	 * @throws SecurityApplicationException
	 */
	protected abstract byte[] basicSign(byte[] bytes)
			throws SecurityApplicationException;

	/**
	 * Default: do nothing. Implement any necessary actions.
	 * 
	 * @see #signPrepare()
	 */
	protected void basicSignPrepare() throws SecurityApplicationException {
	}

	/**
	 * Build a certificate path using certificates from the
	 * {@link #getCertificate() } and the device.
	 */
	@Override
	public void buildCertificatePath() {
		// With no signing certificate the path becomes an empty array, not null.
		if (getCertificate() == null) {
			certificatePath = new IX509PublicKeyCertificate[0];
			return;
		}

		IX509Certificate[] path = ValidationTools
				.getCertificatePath(getCertificate());
		// If no path can be built, the signing certificate alone forms a one-element path.
		if (path == null || path.length == 0) {
			certificatePath = new IX509PublicKeyCertificate[] { getCertificate() };
		} else {
			certificatePath = new IX509PublicKeyCertificate[path.length];
			// The copy relies on every element of the built path being an
			// IX509PublicKeyCertificate; otherwise arraycopy throws ArrayStoreException.
			System.arraycopy(path, 0, certificatePath, 0, path.length);
		}
	}

	protected abstract IPrincipal createPrincipal(IX509PublicKeyCertificate pc);

	@Override
	public AdESFamily getAdESFamily() {
		return adesFamily;
	}

	/**
	 * 
	 * 
	 * 
	 * @return The active certificate for signing.
	 */
	protected IX509PublicKeyCertificate getCertificate() {
		// Null before any path is set or built, and also for an empty path.
		if (getCertificatePath() == null || getCertificatePath().length == 0) {
			return null;
		}
		return getCertificatePath()[0];
	}

	@Override
	public IX509PublicKeyCertificate[] getCertificatePath() {
		return certificatePath;
	}

	@Override
	public String getHashAlgorithmName() {
		return hashAlgorithmName;
	}

	@Override
	public String getIconName() {
		return "icons/security/signer";
	}

	protected int getKeyBitSize() {
		if (getCertificate() == null) {
			return 0;
		}
		return getCertificate().getKeyBitSize();
	}

	/**
	 * Rounds up to whole bytes, e.g. 2048 bits gives 256 and 2049 bits gives 257.
	 */
	protected int getKeyByteSize() {
		if (getCertificate() == null) {
			return 0;
		}
		return ((getCertificate().getKeyBitSize() + 7) / 8);
	}

	@Override
	public String getLabel() {
		return "Signature application";
	}

	@Override
	public String getPreferredHashAlgorithmName() {
		return null;
	}

	/**
	 * @see ISigner#getPrincipal()
	 */
	@Override
	public IPrincipal getPrincipal() {
		IX509PublicKeyCertificate pc = getCertificate();
		if (pc == null) {
			return null;
		}
		return createPrincipal(pc);
	}

	@ResolveProperty(property = ARG_SIGNATURE_LABEL)
	public String getSignatureLabel() {
		return signatureLabel;
	}

	@Override
	public void setAdESFamily(AdESFamily adesFamily) {
		this.adesFamily = adesFamily;
	}

	protected void setCertificatePath(IX509PublicKeyCertificate[] certificatePath) {
		this.certificatePath = certificatePath;
	}

	@Override
	public void setHashAlgorithmName(String hashAlgorithmName)
			throws SecurityApplicationException {
		this.hashAlgorithmName = hashAlgorithmName;
	}

	public void setSignatureLabel(String signatureLabel) {
		this.signatureLabel = signatureLabel;
	}

	@Override
	public final byte[] sign(byte[] bytes) throws SecurityApplicationException {
		try {
			Trace.get().sample(Level.INFO, "enter signer "); //$NON-NLS-1$

			try {
				// The license is charged before authentication is checked, so a call rejected as
				// unauthenticated still consumes a unit.
				withdraw();
			} catch (LicenseException e) {
				String txt = Msg.getString("CommonSigner.ExLicense"); //$NON-NLS-1$
				throw new SecurityApplicationException(txt, e);
			}

			if (!isAuthenticated()) {
				throw new PermissionDenied("not authenticated");
			}

			// When the restriction check fails, the session is renewed by a full deauthenticate
			// and authenticate before signing.
			if (!checkRestriction()) {
				deauthenticate();
				authenticate();
			}

			byte[] bytesSigned = basicSign(bytes);

			Log.info("{} finished", new Object[] { StringTools.safeString(this), });

			// The use count grows only after a successful signature.
			incUseCount();

			return bytesSigned;
		} finally {
			Trace.get().sample(Level.INFO, "leave signer "); //$NON-NLS-1$
		}
	}

	@Override
	public final void signPrepare() throws SecurityApplicationException {
		basicSignPrepare();
	}

}
