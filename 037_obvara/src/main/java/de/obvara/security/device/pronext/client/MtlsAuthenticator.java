/*
 * Signs in at the IdP by mutual TLS, using a key from a device as the client certificate; by
 * default this is the default smartcard device. authenticate builds a fresh SSL context from the
 * device and hands it to a new IdpAuthenticationClient derived from the IdpClient, then returns
 * the token bytes. The device is resolved lazily and can be replaced through its setter.
 */
package de.obvara.security.device.pronext.client;

import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.ssl.DeviceKeyManager;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.smartcard.device.DispatchSmartcardDeviceProvider;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MtlsAuthenticator implements IProNEXTAuthenticator {

	private static final Logger Log = LoggerFactory.getLogger(MtlsAuthenticator.class);

	private IDevice authenticationDevice;

	private IdpClient idpClient;

	public MtlsAuthenticator(IdpClient idpClient) {
		this.idpClient = idpClient;
	}

	public MtlsAuthenticator(String idpUrl) {
		this(new IdpClient(idpUrl));
	}

	/**
	 * The arguments are ignored. A TLS handshake failure anywhere in the cause chain counts as
	 * rejected credentials and becomes AuthenticationFailed; every other I/O or crypto failure
	 * becomes a generic SecurityApplicationException.
	 */
	@Override
	public byte[] authenticate(IArgs authenticationData) throws SecurityApplicationException, IOException {
		try {
			IdpAuthenticationClient client = createIdpAuthenticationClient();
			return client.authenticateMtls();
		} catch (IOException | GeneralSecurityException e) {
			if (ExceptionTools.isInChain(e, SSLHandshakeException.class)) {
				throw new AuthenticationFailed(e);
			}
			throw new SecurityApplicationException(e.getMessage(), e);
		}
	}

	/**
	 * Null trust managers and a null random source make SSLContext.init use the platform defaults,
	 * so only the key side is customised.
	 */
	protected SSLContext createAuthenticationSSLContext() throws GeneralSecurityException, IOException {
		DeviceKeyManager keyManager = DeviceKeyManager.create(getAuthenticationDevice());
		// EC keys are not offered for client authentication
		keyManager.addUnsupportedKeyType("EC");
		KeyManager[] keyManagers = new KeyManager[] { keyManager };
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(keyManagers, null, null);
		return sslContext;
	}

	protected IDevice createDefaultAuthenticationDevice() {
		try {
			return DeviceTools.getDefaultDevice(DispatchSmartcardDeviceProvider.class);
		} catch (ObjectCreationException e) {
			Log.warn(e.getMessage(), e);
			throw ExceptionTools.wrap(e);
		}
	}

	public IdpAuthenticationClient createIdpAuthenticationClient() throws GeneralSecurityException, IOException {
		return getIdpClient().createAuthenticationClient(createAuthenticationSSLContext());
	}

	/**
	 * Synchronized so that concurrent first calls create the default device only once; a failure
	 * while creating it propagates as the wrapped runtime exception.
	 */
	public synchronized IDevice getAuthenticationDevice() {
		if (authenticationDevice == null) {
			authenticationDevice = createDefaultAuthenticationDevice();
		}
		return authenticationDevice;
	}

	public IdpClient getIdpClient() {
		return idpClient;
	}

	@Override
	public boolean isAvailable() {
		// Reports available only when the device lists at least one principal; the call may also
		// trigger creation of the default device.
		return getAuthenticationDevice().listPrincipals(null).hasNext();
	}

	public void setAuthenticationDevice(IDevice authenticationDevice) {
		this.authenticationDevice = authenticationDevice;
	}

	public void setIdpClient(IdpClient idpClient) {
		this.idpClient = idpClient;
	}
}
