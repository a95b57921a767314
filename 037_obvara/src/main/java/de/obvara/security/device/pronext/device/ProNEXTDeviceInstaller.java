/*
 * Builds a ProNEXTDevice from bean properties or from saved preferences, preferring the
 * properties. createArgs picks the source by whichever has a key manager URL. It then copies the
 * id and the three service URLs, plus the authenticator for properties, into an argument set keyed
 * like the ProNEXTDevice ARG_ constants. createInstance passes that set to the device provider, or
 * returns null when neither source defines a device.
 */
package de.obvara.security.device.pronext.device;

import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.common.CommonDeviceFactoryBean;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.device.pronext.client.IProNEXTAuthenticator;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProNEXTDeviceInstaller extends CommonDeviceFactoryBean<ProNEXTDevice> {

	private static final Logger Log = LoggerFactory
			.getLogger(ProNEXTDeviceInstaller.class);

	private String idpUrl;

	private String keyManagerUrl;

	private String ssaUrl;

	private String signatureHashAlgorithm;

	private IProNEXTAuthenticator authenticator;

	/**
	 * Create the arguments for the concrete device creation
	 *
	 * @return The argument set or <code>null</code>
	 *
	 * @throws Exception
	 */
	protected IArgs createArgs() throws Exception {
		// Properties win when their key manager URL is set; with neither source set, the result is
		// null.
		if (getKeyManagerUrl() != null) {
			return createArgsFromProperties();
		} else if (ProNEXTDevicePreferences.get().getKeyManagerUrl() != null) {
			return createArgsFromPreferences();
		}
		return null;
	}

	protected IArgs createArgsFromPreferences() throws Exception {
		Log.debug("create args from preferences");
		// The id is fixed to "default", and no authenticator is added, so the device's own
		// fallback applies.
		Args args = Args.create();
		args.put("id", "default");
		args.put("idpUrl", ProNEXTDevicePreferences.get().getIdpUrl());
		args.put("keyManagerUrl", ProNEXTDevicePreferences.get().getKeyManagerUrl());
		args.put("ssaUrl", ProNEXTDevicePreferences.get().getSsaUrl());
		return args;
	}

	protected IArgs createArgsFromProperties() {
		Log.debug("create args from properties");
		Args args = Args.create();
		// An empty or null bean id becomes "default"; for example, id "" gives "default", and id
		// "main" stays "main".
		args.put("id", StringTools.isEmpty(getId()) ? "default" : getId());
		args.put("idpUrl", getIdpUrl());
		args.put("keyManagerUrl", getKeyManagerUrl());
		args.put("ssaUrl", getSsaUrl());
		// The key matches ProNEXTDevice.ARG_AUTHENTICATOR, which configure reads to pick the
		// authenticator.
		args.put("authenticator", getAuthenticator());
		return args;
	}

	protected CommonDeviceProvider createDeviceProvider() {
		// Uses the provider registered for ProNEXTDeviceProvider, cast to the common provider type
		// the base bean expects.
		return (CommonDeviceProvider) DeviceTools
				.lookupDeviceProvider(ProNEXTDeviceProvider.class);
	}

	@Override
	protected ProNEXTDevice createInstance() throws Exception {
		IArgs args = createArgs();
		// A null result here is the normal outcome when no device is configured, not an error.
		if (args == null) {
			Log.debug("no device definition found, skip");
			return null;
		}
		// Falls back to the default provider when none was set on the bean.
		return getDeviceProviderOrDefault().createInstance(args);
	}

	public IProNEXTAuthenticator getAuthenticator() {
		return authenticator;
	}

	@Override
	public ProNEXTDeviceProvider getDeviceProvider() {
		return (ProNEXTDeviceProvider) super.getDeviceProvider();
	}

	@Override
	public ProNEXTDeviceProvider getDeviceProviderOrDefault() {
		return (ProNEXTDeviceProvider) super.getDeviceProviderOrDefault();
	}

	public String getIdpUrl() {
		return idpUrl;
	}

	public String getKeyManagerUrl() {
		return keyManagerUrl;
	}

	@Override
	public Class<?> getObjectType() {
		return ProNEXTDevice.class;
	}

	public String getSignatureHashAlgorithm() {
		return signatureHashAlgorithm;
	}

	public String getSsaUrl() {
		return ssaUrl;
	}

	public void setAuthenticator(IProNEXTAuthenticator authenticator) {
		this.authenticator = authenticator;
	}

	public void setIdpUrl(String idpUrl) {
		this.idpUrl = idpUrl;
	}

	public void setKeyManagerUrl(String keyManagerUrl) {
		this.keyManagerUrl = keyManagerUrl;
	}

	public void setSignatureHashAlgorithm(String signatureHashAlgorithm) {
		this.signatureHashAlgorithm = signatureHashAlgorithm;
	}

	public void setSsaUrl(String ssaUrl) {
		this.ssaUrl = ssaUrl;
	}

}
