/*
 * Abstract factory and descriptor for CommonSecurityApplication instances. createInstance() asks
 * the subclass for an app, initialises it, links it to this descriptor, attaches the license
 * account from the supplier and validates it against the policy, disposing it and throwing when
 * the policy reports an error. initAuthentication() sets the prompt, password provider and pin on
 * authenticated apps. The pin comes from call arguments or the secret cache, as the device
 * provider allows, or from asking the user in batch mode. A pin from arguments or cache gets a
 * listener that clears the cached secret when authentication fails.
 */
package de.obvara.security.app.common;

import de.obvara.security.app.ApplicationException;
import de.obvara.security.app.AuthenticationExceptionEvent;
import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.IApplicationPolicy;
import de.obvara.security.app.IAuthenticatedApplication;
import de.obvara.security.app.IRestrictedApplication;
import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.IdCertificateProvider;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.tools.activity.IPrompter;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.authenticate.PasswordProvider;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.ui.toolkit.Toolkit;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.ValidationTools;

import java.util.List;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A factory for {@link ISecurityApplication} classes
 * 
 * @param <T>
 *            The type of application instances that are created
 */
public abstract class CommonSecurityApplicationFactory<D extends CommonDevice, T extends CommonSecurityApplication>
		implements IFactory<T>, IApplicationDescriptor {

	private static final Logger Log = LoggerFactory.getLogger(CommonSecurityApplicationFactory.class);

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private CommonDeviceProvider<?> deviceProvider;

	/**
	 * Raw class set through setType() and returned by getType().
	 */
	private Class type;

	private IApplicationPolicy<T> policy;

	/**
	 * Queried on every getLicenseAccount() call; it can be set only once.
	 */
	private Supplier<ILicenseAccount> licenseAccountSupplier;

	protected CommonSecurityApplicationFactory() {
		super();
	}

	protected T basicCreateApp(IArgs args) throws ObjectCreationException {
		// The default creates nothing, so createInstance() returns null unless a subclass
		// overrides this.
		return null;
	}

	protected void basicInitApp(T app, IArgs args) throws ObjectCreationException {
	}

	protected void clearSecret(IX509PublicKeyCertificate cert) {
		String id = CertificateTools.getUniqueIdentifier(cert);
		SecurityEnvironment.get().clearSecret(id);
	}

	@Override
	public T createInstance(IArgs args) throws ObjectCreationException {
		// The license account is attached after init(), and setLicenseAccount() throws if the app
		// already holds one.
		T app = basicCreateApp(args);
		if (app != null) {
			basicInitApp(app, args);
			app.setDescriptor(this);
			app.init();
			app.setLicenseAccount(getLicenseAccount());
			if (getPolicy() != null) {
				IValidationResult result = getPolicy().validate(app);
				// Only severity 30 and 20 notices go to the device taken from the args key device.
				for (INotice notice : result.getNotices()) {
					if (notice.getSeverity() != 30 && notice.getSeverity() != 20) {
						continue;
					}
					getDevice(args).sendNotification(notice);
				}
				if (!result.getNotices().isEmpty()) {
					String summary = ValidationTools.getSummary(result, 20);
					if (result.hasError()) {
						Log.error(summary);
						// A policy error disposes the app before failing, so the caller never
						// receives it.
						app.dispose();
						throw new ObjectCreationException(summary);
					}
					if (result.hasWarning()) {
						Log.warn(summary);
					}
				}
			}
		}
		return app;
	}

	protected String getArgNamePassword() {
		// Subclasses name the args key that holds the pin; the default null is passed on to
		// getSecret().
		return null;
	}

	protected String getAuthenticationPrompt(IArgs args) {
		return ArgTools.getString(args, "authenticationPrompt", null);
	}

	protected IX509PublicKeyCertificate getCertificate(IArgs args, String name)
			throws ObjectCreationException {
		ICertificateProvider provider = getCertificateProvider(args);
		IX509PublicKeyCertificate certificate = (IX509PublicKeyCertificate) CertificateProviderTools
				.getCertificate(args, name, provider);
		return certificate;
	}

	protected ICertificateProvider getCertificateProvider(IArgs args) throws ObjectCreationException {
		// The certificate store comes from args key signerStore, falling back to
		// IdCertificateProvider.get().
		ICertificateProvider provider = CertificateProviderTools.getCertificateProvider(args,
				"signerStore", IdCertificateProvider.get());
		return provider;
	}

	protected D getDevice(IArgs args) {
		// Unchecked cast: the caller must put a device of type D under key device.
		return (D) args.get("device");
	}

	@Override
	public CommonDeviceProvider<?> getDeviceProvider() {
		return deviceProvider;
	}

	@Override
	public String getId() {
		return getClass().getName();
	}

	@Override
	public ILicenseAccount getLicenseAccount() {
		// A fresh supplier call each time; null when no supplier is set.
		return getLicenseAccountSupplier() == null ? null :
				getLicenseAccountSupplier().get();
	}

	public Supplier<ILicenseAccount> getLicenseAccountSupplier() {
		return licenseAccountSupplier;
	}

	protected String getLogPrefix() {
		return "application factory " + getId();
	}

	@Override
	public List<String> getOperations(IDevice device) throws ApplicationException {
		return null;
	}

	protected IPasswordProvider getPasswordProvider(IArgs args) {
		IPasswordProvider passwordProvider = (IPasswordProvider) ArgTools.getObject(args, "passwordProvider",
				PasswordProvider.get());
		return passwordProvider;
	}

	@Override
	public IApplicationPolicy<T> getPolicy() {
		return policy;
	}

	public Class<T> getResultType() {
		return (Class) CommonSecurityApplication.class;
	}

	public Secret getSecret(IArgs args, String name, IX509PublicKeyCertificate cert) {
		Secret secret = null;
		// Args are tried first, then the cache keyed by the certificate's unique identifier; each
		// source is used only if the device provider allows it, and with neither allowed the
		// result is null.
		if (isAllowedSecretFromAPI()) {
			secret = ArgTools.getSecretHide(args, name, Secret.EMPTY);
			if (!CryptoTools.isEmpty(secret)) {
				Log.debug("{} receive secret from API", getLogPrefix());
			}
		}
		if (CryptoTools.isEmpty(secret) && isAllowedSecretFromCache()) {
			String id = CertificateTools.getUniqueIdentifier(cert);
			secret = SecurityEnvironment.get().getSecret(id);
			if (!CryptoTools.isEmpty(secret)) {
				Log.debug("{} receive secret from cache", getLogPrefix());
			}
		}
		return secret;
	}

	@Override
	public Class getType() {
		return type;
	}

	/**
	 * Initialize user authentication if the application or containing device
	 * supports it
	 * 
	 * @param securityApp
	 * @param cert
	 * @param args
	 * @throws SecurityApplicationException
	 */
	public void initAuthentication(ISecurityApplication securityApp, IX509PublicKeyCertificate cert,
			IArgs args) throws SecurityApplicationException {
		// Apps that are not IAuthenticatedApplication are left untouched.
		if (!(securityApp instanceof IAuthenticatedApplication)) {
			return;
		}
		((IAuthenticatedApplication) securityApp).setAuthenticationPrompt(getAuthenticationPrompt(args));
		((IAuthenticatedApplication) securityApp).setPasswordProvider(getPasswordProvider(args));

		// An empty pin leads to the batch check, which may prompt or return null; a found pin gets
		// a listener so a rejected pin's cache entry is cleared.
		Secret pin = getSecret(args, getArgNamePassword(), cert);
		if (CryptoTools.isEmpty(pin)) {
			// no password -> check batch
			pin = initAuthenticationCheckBatch(securityApp, args, cert);
		} else {
			securityApp.addNotificationListener(AuthenticationExceptionEvent.ID, event -> {
				Log.warn("{} secret invalid, clear cache", getLogPrefix());
				clearSecret(cert);
			});
		}
		((IAuthenticatedApplication) securityApp).setAuthenticationPin(pin);
	}

	protected Secret initAuthenticationCheckBatch(ISecurityApplication securityApp, IArgs args,
			IX509PublicKeyCertificate cert) throws SecurityApplicationException {
		Secret pin;
		if (!(securityApp instanceof IAuthenticatedApplication)) {
			return null;
		}
		// Prompting happens only for restricted apps when caching is allowed, batch is true, the
		// restriction count is exactly 1 and the toolkit is not silent; otherwise null is
		// returned.
		if (securityApp instanceof IRestrictedApplication) {
			IRestrictedApplication restricted = (IRestrictedApplication) securityApp;
			if (isAllowedSecretFromCache() //
					&& isBatch(args) //
					&& restricted.getRestrictionCount() == 1 //
					&& !Toolkit.get().isSilent()) {
				IMessage msg = Msg.getMessage("CommonSecurityApplicationFactory.NoBatchCard");
				// The batch-card message is set only when the provider can act as a prompter.
				if (((IAuthenticatedApplication) securityApp)
						.getPasswordProvider() instanceof IPrompter) {
					((IPrompter) ((IAuthenticatedApplication) securityApp).getPasswordProvider())
							.setMessage(msg);
				}
				pin = ((IAuthenticatedApplication) securityApp).getPasswordProvider()
						.getPassword();
				// An empty answer aborts with the text of the error message.
				if (CryptoTools.isEmpty(pin)) {
					msg = Msg.getMessage("CommonSecurityApplicationFactory.ErrorNoBatchCard");
					throw new SecurityApplicationException(msg.getString());
				}
				return pin;
			}
		}
		return null;
	}

	protected boolean isAllowedSecretFromAPI() {
		// The device provider must be set before any secret lookup.
		return getDeviceProvider().isAllowSecretFromAPI();
	}

	protected boolean isAllowedSecretFromCache() {
		return getDeviceProvider().isAllowSecretFromCache();
	}

	protected boolean isBatch(IArgs args) {
		// Reads key batch strictly, defaulting to false when it is absent.
		return ArgTools.getBoolStrict(args, "batch", false);
	}

	public void setDeviceProvider(CommonDeviceProvider<?> deviceProvider) {
		this.deviceProvider = deviceProvider;
	}

	public void setLicenseAccountSupplier(Supplier<ILicenseAccount> licenseAccountSupplier) {
		// Once a non-null supplier is set, every further call throws.
		if (this.licenseAccountSupplier != null) {
			throw new LicenseException("license tampering");
		}
		this.licenseAccountSupplier = licenseAccountSupplier;
	}

	public void setPolicy(IApplicationPolicy<T> policy) {
		this.policy = policy;
	}

	public void setType(Class type) {
		this.type = type;
	}

}
