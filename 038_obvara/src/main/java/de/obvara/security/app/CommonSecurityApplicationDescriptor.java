package de.obvara.security.app;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.tools.license.ILicenseAccount;

import java.util.Collections;
import java.util.List;

/**
 * A plain {@link IApplicationDescriptor}: declares that a device provider offers applications of
 * a type, under a policy; devices create their own factories from it.
 */
public class CommonSecurityApplicationDescriptor<T extends IApplication> implements
		IApplicationDescriptor<T> {

	private IApplicationPolicy<T> policy;

	private IDeviceProvider<?> provider;

	private Class<T> type;

	/**
	 * All properties are set after construction; getters return null until then.
	 */
	public CommonSecurityApplicationDescriptor() {
		super();
	}

	@Override
	public IDeviceProvider<?> getDeviceProvider() {
		return provider;
	}

	/**
	 * The name of the application type.
	 */
	@Override
	public String getId() {
		// The fully qualified name of the type, for example "de.obvara.security.app.IApplication",
		// or null while unset.
		return type == null ? null : type.getName();
	}

	/**
	 * A plain descriptor books no license account of its own.
	 */
	@Override
	public ILicenseAccount getLicenseAccount() {
		return null;
	}

	/**
	 * A descriptor declares no special operations.
	 */
	@Override
	public List<String> getOperations(IDevice device) throws ApplicationException {
		// An immutable empty list, meaning "none" rather than null's "not known". Callers must not
		// add to it.
		return Collections.emptyList();
	}

	@Override
	public IApplicationPolicy<T> getPolicy() {
		return policy;
	}

	@Override
	public Class<T> getType() {
		return type;
	}

	public void setPolicy(IApplicationPolicy<T> policy) {
		this.policy = policy;
	}

	public void setProvider(IDeviceProvider<?> provider) {
		this.provider = provider;
	}

	public void setType(Class<T> type) {
		this.type = type;
	}
}
