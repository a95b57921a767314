/*
 * A proNEXT signing device that holds the clients for the identity provider, key manager and
 * server signing application, plus the authenticator. configure first runs the base configuration.
 * It then builds each client from a URL argument or a built-in default, and takes the
 * authenticator from the arguments or defaults to mTLS over the IdP client.
 * createAuthenticationContext ties that authenticator and IdP client together for one caller. New
 * applications are announced with a CreatedEvent.
 */
package de.obvara.security.device.pronext.device;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.pronext.client.IProNEXTAuthenticator;
import de.obvara.security.device.pronext.client.IdpClient;
import de.obvara.security.device.pronext.client.KeyManagerClient;
import de.obvara.security.device.pronext.client.MtlsAuthenticator;
import de.obvara.security.device.pronext.client.SsaClient;
import de.obvara.tools.event.CreatedEvent;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Instances are built through ProNEXTDeviceProvider, which is also the provider type of the base
 * device.
 */
@FactoredBy(factory = ProNEXTDeviceProvider.class)
public class ProNEXTDevice extends CommonDevice<ProNEXTDeviceProvider> {

	/**
	 * Identifier under which this device is licensed.
	 */
	public static final String LIC_PRODUCT = "de.obvara.security.device.pronext";

	public static final String ARG_IDP_URL = "idpUrl";

	public static final String ARG_KEY_MANAGER_URL = "keyManagerUrl";

	public static final String ARG_SSA_URL = "ssaUrl";

	public static final String ARG_AUTHENTICATOR = "authenticator";

	private IdpClient idpClient;

	private KeyManagerClient keyManagerClient;

	private SsaClient ssaClient;

	private IProNEXTAuthenticator authenticator;

	protected ProNEXTDevice(ProNEXTDeviceProvider provider, String id) {
		super(provider, id);
	}

	@Override
	protected ISecurityApplication basicCreateApplication(
			Class<ISecurityApplication> clazz, IArgs args)
			throws ObjectCreationException {
		// The event is triggered only after the base class has created the application, so
		// listeners receive a complete instance.
		ISecurityApplication app = super.basicCreateApplication(clazz, args);
		triggerEvent(new CreatedEvent(this, app));
		return app;
	}

	@Override
	public void configure(IArgs args) throws Exception {
		super.configure(args);
		// Each URL argument falls back to its built-in default when absent, so an empty argument
		// set still yields working clients.
		String idpUrl = ArgTools.getString(args, ARG_IDP_URL,
				"https://login.remote-signature.example/auth/realms/RemoteSignature");
		String keyManagerUrl = ArgTools.getString(args, ARG_KEY_MANAGER_URL,
				"https://eid.remote-signature.example/KeyManager");
		String ssaUrl = ArgTools.getString(args, ARG_SSA_URL,
				"https://eid.remote-signature.example/ServerSigningApplication");
		setIdpClient(new IdpClient(idpUrl));
		setKeyManagerClient(new KeyManagerClient(keyManagerUrl));
		setSsaClient(new SsaClient(ssaUrl));
		// The default authenticator is built from getIdpClient, so the IdP client must be set
		// before this line.
		IProNEXTAuthenticator authenticator = InstanceSpec.getAsInstance(args,
				ARG_AUTHENTICATOR, IProNEXTAuthenticator.class,
				() -> new MtlsAuthenticator(getIdpClient()));
		setAuthenticator(authenticator);
	}

	/**
	 * Each call returns a new context with no token; configure must have run, or the authenticator
	 * and IdP client are null.
	 */
	public AuthenticationContext createAuthenticationContext(
			IArgs authenticationData) {
		return new AuthenticationContext(getAuthenticator(), authenticationData,
				getIdpClient());
	}

	public IProNEXTAuthenticator getAuthenticator() {
		return authenticator;
	}

	public IdpClient getIdpClient() {
		return idpClient;
	}

	public KeyManagerClient getKeyManagerClient() {
		return keyManagerClient;
	}

	public SsaClient getSsaClient() {
		return ssaClient;
	}

	public void setAuthenticator(IProNEXTAuthenticator authenticator) {
		this.authenticator = authenticator;
	}

	public void setIdpClient(IdpClient idpClient) {
		this.idpClient = idpClient;
	}

	public void setKeyManagerClient(KeyManagerClient keyManagerClient) {
		this.keyManagerClient = keyManagerClient;
	}

	public void setSsaClient(SsaClient ssaClient) {
		this.ssaClient = ssaClient;
	}

}
