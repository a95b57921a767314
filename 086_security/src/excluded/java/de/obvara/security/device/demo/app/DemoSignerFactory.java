/*
 * Picks the concrete signer from the key algorithm of the device certificate. ECDSA keys get the
 * EC signer. Any other key is signed by RSA, with PKCS#1 or PSS chosen by the rsaSignatureEncoding
 * argument. That argument falls back to the factory default, which is "RSA" until set otherwise.
 * Any failure during creation leaves as an ObjectCreationException.
 */
package de.obvara.security.device.demo.app;

import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.device.demo.device.DemoDevice;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;

/**
 * A factory to create {@link DemoSigner} instances.
 * 
 * 
 */
public class DemoSignerFactory extends
		CommonSecurityApplicationFactory<DemoDevice, DemoSigner> {
	static private final IMessageBundle Msg = PACKAGE.Messages;

	static private final ILogger Log = PACKAGE.Log;

	/**
	 * Optional: encoding for RSA signatures. Can be "RSA" or "RSASSA-PSS".
	 */
	public static final String ARG_RSASIGNATUREENCODING = "rsaSignatureEncoding";

	static public final String RSASIGNATUREENCODING_RSA = "RSA";

	static public final String RSASIGNATUREENCODING_RSASSAPSS = "RSASSA-PSS";

	/**
	 * Null until set or first read; read through the getter so the lazy default applies.
	 */
	private String defaultRsaSignatureEncoding;

	@Override
	protected DemoSigner basicCreateApp(IArgs args)
			throws ObjectCreationException {
		try {
			DemoSigner signer;
			String keyAlgorithm = getDevice().getIdentity().getEntity()
					.getCertificate().getPublicKey().getAlgorithm();
			// Only the certificate key decides EC versus RSA; the encoding argument is ignored for
			// ECDSA keys.
			if (PpkTools.isSignatureAlgorithmECDSA(keyAlgorithm)) {
				signer = new DemoSignerEC(getDevice());
			} else {
				// Example: with no argument and no default set, the value is "RSA" and PKCS#1 is
				// used. "RSASSA-PSS" selects PSS, and any other text, such as "PSS", reaches the
				// default branch.
				String encoding = ArgTools.getString(args,
						ARG_RSASIGNATUREENCODING, getDefaultRsaSignatureEncoding());
				switch (encoding) {
				case RSASIGNATUREENCODING_RSA:
					signer = new DemoSignerRSAPKCS1(getDevice());
					break;
				case RSASIGNATUREENCODING_RSASSAPSS:
					signer = new DemoSignerRSAPSS(getDevice());
					break;
				default:
					throw new IllegalArgumentException(
							"Unsupported encoding: " + encoding);
				}
			}
			return signer;
		} catch (Exception e) {
			// Every exception in the block, including the IllegalArgumentException for an unknown
			// encoding, is rethrown as an ObjectCreationException, so callers see one checked
			// type.
			throw (ObjectCreationException) ExceptionTools.createTypedFromChain(e,
					ObjectCreationException.class);
		}
	}

	public String getDefaultRsaSignatureEncoding() {
		// Lazy default, so setting null restores "RSA" on the next read.
		if (defaultRsaSignatureEncoding == null) {
			defaultRsaSignatureEncoding = RSASIGNATUREENCODING_RSA;
		}
		return defaultRsaSignatureEncoding;
	}

	@Override
	public Class<DemoSigner> getResultType() {
		return DemoSigner.class;
	}

	/**
	 * Not validated here; an unsupported value fails only when a signer is created.
	 */
	public void setDefaultRsaSignatureEncoding(String defaultRsaSignatureEncoding) {
		this.defaultRsaSignatureEncoding = defaultRsaSignatureEncoding;
	}

}
