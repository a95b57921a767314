package de.obvara.security.device.csc.app.signature;

import de.obvara.security.app.signature.CommonSignerFactory;
import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.device.csc.auth.AnyCredentialSelector;
import de.obvara.security.device.csc.auth.AuthorizationManager;
import de.obvara.security.device.csc.auth.CredentialCertificateSelector;
import de.obvara.security.device.csc.auth.CredentialIdSelector;
import de.obvara.security.device.csc.auth.CredentialSelector;
import de.obvara.security.device.csc.device.CscDevice;
import de.obvara.security.device.csc.util.MoreArgTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class CscSignerFactory extends CommonSignerFactory<CscDevice, CscSigner> {

	/**
	 * Argument key for the id of the user that actually wants to sign.
	 */
	public static final String ARG_USER_ID = "userId";

	/**
	 * Argument key for the id of the credential to be used for signing.
	 */
	public static final String ARG_CREDENTIAL_ID = "credentialId";
	
	/**
	 * Argument key for the {@link CredentialSelector} to be used for selecting the
	 * signing credential
	 */
	public static final String ARG_CREDENTIAL_SELECTOR = "credentialSelector";

	/**
	 * Argument key for the certificate filter used to select the signing
	 * credential via a {@link CredentialCertificateSelector}
	 */
	public static final String ARG_CERTIFICATE_FILTER = "certificateFilter";

	/**
	 * Argument key for the {@link AuthorizationManager} to be used.
	 */
	public static final String ARG_AUTHORIZATION_MANAGER = "authorizationManager";

	public CscSignerFactory() {
		super();
	}

	@Override
	public Class<CscSigner> getResultType() {
		return CscSigner.class;
	}

	/**
	 * Uses the device's CSC client. The user id may be null when no argument is given.
	 */
	@Override
	protected CscSigner basicCreateApp(IArgs args) throws ObjectCreationException {
		CscDevice device = getDevice(args);
		
		String userId = ArgTools.getString(args, ARG_USER_ID, null);
		CredentialSelector credentialSelector = getCredentialSelector(args);

		AuthorizationManager authorizationManager = MoreArgTools.createInstance(args, ARG_AUTHORIZATION_MANAGER,
				AuthorizationManager.class);
		// An explicit argument takes precedence over the device default. If neither exists,
		// creation fails.
		if (authorizationManager == null) {
			// Use the default authorization manager
			authorizationManager = device.getAuthorizationManager();
			if (authorizationManager == null) {
				// Device does not provide a default authorization manager
				throw new IllegalArgumentException(
						String.format("Argument %s required; " + "device has no default authorization manager",
								ARG_AUTHORIZATION_MANAGER));
			}
		}

		return new CscSigner(device, device.getCscClient(), authorizationManager, userId, credentialSelector);
	}

	/**
	 * Precedence is: credential id, then certificate filter, then explicit selector, and finally
	 * any credential. Only the first argument present is used.
	 */
	private CredentialSelector getCredentialSelector(IArgs args) throws ObjectCreationException {
		String credentialId = ArgTools.getString(args, ARG_CREDENTIAL_ID, null);
		if (credentialId != null) {
			return new CredentialIdSelector(credentialId);
		}
		Object certificateFilterArg = ArgTools.getObject(args, ARG_CERTIFICATE_FILTER, null);
		if (certificateFilterArg != null) {
			IX509CertificateFilter certificateFilter = CertificateFilterTools.createCertificateFilter(certificateFilterArg);
			return new CredentialCertificateSelector(certificateFilter);
		}
		CredentialSelector selector = MoreArgTools.createInstance(args, ARG_CREDENTIAL_SELECTOR,
				CredentialSelector.class);
		if (selector != null) {
			return selector;
		}
		return new AnyCredentialSelector();
	}

	@Override
	protected String getArgNamePassword() {
		// Password arguments are not supported by this factory; any call fails.
		throw new UnsupportedOperationException("Why do we need this?");
	}
	
}
