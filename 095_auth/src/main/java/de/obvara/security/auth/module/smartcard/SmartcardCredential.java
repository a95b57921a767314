package de.obvara.security.auth.module.smartcard;

import de.obvara.aaa.authenticate.api.AuthenticationFailed;
import de.obvara.aaa.authenticate.api.ICredentialSpec;
import de.obvara.aaa.authenticate.impl.CommonCredential;

/**
 * A Smartcard credential.
 * 
 */
public class SmartcardCredential extends CommonCredential {

	/**
	 * Create a new {@link SmartcardCredential} for a certificate and
	 * corresponding signature.
	 * 
	 * @param spec
	 *            credential creation parameters.
	 * @param response
	 *            the signature over the challenge.
	 * @param certificate
	 *            the encoded certificate.
	 * @return A new {@link SmartcardCredential}.
	 * @throws AuthenticationFailed
	 *             If {@code spec} is not a {@link SmartcardCredentialSpec}.
	 */
	public static SmartcardCredential create(ICredentialSpec spec, byte[] response, byte[] certificate)
			throws AuthenticationFailed {
		if (!(spec instanceof SmartcardCredentialSpec)) {
			throw new AuthenticationFailed("SmartcardCredentialSpec expected");
		}
		// The arguments are swapped to match the constructor order, which is certificate first,
		// then response.
		return new SmartcardCredential((SmartcardCredentialSpec) spec, certificate, response);
	}

	private final byte[] response;

	private final byte[] certificate;

	/**
	 * Parameter order is certificate then response, the reverse of create.
	 */
	public SmartcardCredential(SmartcardCredentialSpec spec, byte[] certificate, byte[] response) {
		super(spec);
		this.certificate = certificate;
		this.response = response;
	}

	public byte[] getCertificate() {
		return certificate;
	}

	public byte[] getResponse() {
		return response;
	}

}
