package de.obvara.security.app.ssl;

import de.obvara.security.device.IDevice;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.ssl.ConfigurableKeyManagerProvider;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A key manager provider based on devices.
 * 
 * It checks in this order:
 * <ul>
 * <li>if a device is configured, provide a (device backed) keymanager for that
 * device</li>
 * <li>otherwise fall back to the key managers of the inherited
 * configuration</li>
 * </ul>
 * 
 * @see DeviceBasedKeyManager
 */
public class DeviceBasedKeyManagerProvider extends ConfigurableKeyManagerProvider {
	private static final Logger Log = LoggerFactory.getLogger(DeviceBasedKeyManagerProvider.class);

	public static DeviceBasedKeyManagerProvider create() {
		return new DeviceBasedKeyManagerProvider();
	}

	private IDevice signerDevice;

	private IArgs signerArgs;

	@Override
	public KeyManager[] createKeyManagers() throws GeneralSecurityException, IOException {
		KeyManager[] managers = null;
		// With no device configured, the inherited key manager configuration is used unchanged.
		if (getSignerDevice() == null) {
			// fall back to the inherited configuration
			managers = super.createKeyManagers();
		} else {
			Log.debug("{} SSLContext will use explicit key from device {}", this, getSignerDevice().getId());
			try {
				// Exactly one device-backed manager is returned, and it replaces any inherited key
				// managers.
				managers = new KeyManager[] { DeviceBasedKeyManager.create(getSignerDevice(), getSignerArgs()) };
			} catch (IOException e) {
				// IOException is wrapped so callers only need to handle GeneralSecurityException.
				throw new GeneralSecurityException(e);
			}
		}
		return managers;
	}

	public IArgs getSignerArgs() {
		return signerArgs;
	}

	public IDevice getSignerDevice() {
		return signerDevice;
	}

	public void setSignerArgs(IArgs signerArgs) {
		this.signerArgs = signerArgs;
	}

	public void setSignerDevice(IDevice signerDevice) {
		this.signerDevice = signerDevice;
	}
}
