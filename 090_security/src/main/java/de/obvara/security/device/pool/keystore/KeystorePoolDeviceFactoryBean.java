package de.obvara.security.device.pool.keystore;

import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.device.pool.device.PoolDeviceFactoryBean;
import de.obvara.security.device.pool.impl.GenericPool;
import de.obvara.security.device.pool.impl.IPoolListener;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Create a pooled dispatch {@link ISigner} using an internal KeyStoreDevice.
 * <p>
 * Typically the policy enforces that every active signer wraps a different
 * keystore.
 * <p>
 * Remark: Consider security constraints like signing time frames, role
 * information on integration components!
 */
public class KeystorePoolDeviceFactoryBean extends PoolDeviceFactoryBean {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The config parameter containing a certificate filter object. This is used
	 * to select certain certificate from a certificate provider.
	 */
	private Object certificateFilter;

	/**
	 * The config parameter containing the maxThreadsPerDevice setting.
	 */
	private int maxThreadsPerDevice = -1;

	public KeystorePoolDeviceFactoryBean() {
		setTypeDescription(Msg.getString("KeystorePoolDeviceFactoryBean.typeDescription"));
	}

	@Override
	protected IPoolListener createPoolListener(GenericPool pool) throws ObjectCreationException {
		KeystorePoolListener listener = new KeystorePoolListener(pool);
		listener.setMaxThreadsPerDevice(getMaxThreadsPerDevice());
		// The raw configured filter object is turned into a certificate filter here, each time a
		// listener is created.
		listener.setCertificateFilter(CertificateFilterTools.createCertificateFilter(getCertificateFilter()));
		return listener;
	}

	public Object getCertificateFilter() {
		return certificateFilter;
	}

	public int getMaxThreadsPerDevice() {
		return maxThreadsPerDevice;
	}

	public void setCertificateFilter(Object certificateFilter) {
		this.certificateFilter = certificateFilter;
	}

	public void setMaxThreadsPerDevice(int maxThreadsPerDevice) {
		this.maxThreadsPerDevice = maxThreadsPerDevice;
	}

}
