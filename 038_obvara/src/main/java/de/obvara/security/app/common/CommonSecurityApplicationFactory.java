/*
 * Builds and configures security applications, and supplies them with authentication secrets.
 * createInstance lets a subclass create and fill in an app, then attaches this factory as
 * descriptor, initializes it, gives it a license account and checks it against the policy.
 * Subclasses call initAuthentication to set the prompt, password provider and pin; the pin comes
 * from the args, then from the SecretStore cache, then from a batch prompt. Which sources are
 * allowed is read from the device provider, so setDeviceProvider must be called before any secret
 * lookup.
 */
package de.obvara.security.app.common;

import de.obvara.security.app.ApplicationException;
import de.obvara.security.app.AuthenticationExceptionEvent;
import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.IApplicationPolicy;
import de.obvara.security.app.IAuthenticatedApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.IdCertificateProvider;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.activity.IPrompter;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.authenticate.PasswordProvider;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.crypto.SecretStore;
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
 * Create a security application. The application is fitted with its
 * descriptor, license account and authentication settings and validated
 * against the policy, if any.
 */
public abstract class CommonSecurityApplicationFactory<D extends CommonDevice, T extends CommonSecurityApplication>
		implements IFactory<T>, IApplicationDescriptor {
	private static final Logger Log = LoggerFactory.getLogger(CommonSecurityApplicationFactory.class);
	/**
	 * Bundle that provides the batch-prompt messages used in initAuthenticationCheckBatch.
	 */
	static final private IMessageBundle Msg = PACKAGE.Messages;

	private CommonDeviceProvider<?> deviceProvider;

	private Class type;

	private IApplicationPolicy<T> policy;

	private Supplier<ILicenseAccount> licenseAccountSupplier;

	protected CommonSecurityApplicationFactory() {
		super();
	}

	/**
	 * Subclass hook that creates the app; returning null makes createInstance return null and skip
	 * all setup and validation.
	 */
	protected T basicCreateApp(IArgs args) throws ObjectCreationException {
		return null;
	}

	protected void basicInitApp(T app, IArgs args) throws ObjectCreationException {
	}

	/**
	 * Removes the cached secret stored under the certificate's unique identifier, the same key
	 * getSecret's cache lookup uses in initAuthentication.
	 */
	protected void clearSecret(IX509PublicKeyCertificate cert) {
		String id = CertificateTools.getUniqueIdentifier(cert);
		SecretStore.get().clearSecret(id);
	}

	@Override
	public T createInstance(IArgs args) throws ObjectCreationException {
		// Order matters: subclass init runs before the descriptor is set and before init(); the
		// license account is set only after init().
		T app = basicCreateApp(args);
		if (app != null) {
			basicInitApp(app, args);
			app.setDescriptor(this);
			app.init();
			app.setLicenseAccount(getLicenseAccount());
			if (getPolicy() != null) {
				IValidationResult result = getPolicy().validate(app);
				for (INotice notice : result.getNotices()) {
					// Only notices of severity 30 or 20 are forwarded to the "device" taken from
					// args; notices of other severities are only logged through the summary.
					if (notice.getSeverity() == 30 || notice.getSeverity() == 20) {
						getDevice(args).sendNotification(notice);
					}
				}
				if (!result.getNotices().isEmpty()) {
					String summary = ValidationTools.getSummary(result, 20);
					if (result.hasError()) {
						Log.error(summary);
						// A failed policy check disposes the app before throwing, so the caller
						// never gets an app it would have to release.
						app.dispose();
						throw new ObjectCreationException(summary);
					} else if (result.hasWarning()) {
						Log.warn(summary);
					}
				}
			}
		}
		return app;
	}

	/**
	 * Name of the arg that holds the password; subclasses override it to enable lookup in the
	 * args.
	 */
	protected String getArgNamePassword() {
		return null;
	}

	protected String getAuthenticationPrompt(IArgs args) {
		return ArgTools.getString(args, "authenticationPrompt", null);
	}

	protected IX509PublicKeyCertificate getCertificate(IArgs args, String name) throws ObjectCreationException {
		ICertificateProvider provider = getCertificateProvider(args);
		return (IX509PublicKeyCertificate) CertificateProviderTools.getCertificate(
				args, name, provider);
	}

	protected ICertificateProvider getCertificateProvider(IArgs args) throws ObjectCreationException {
		return CertificateProviderTools.getCertificateProvider(args,
				"signerStore", IdCertificateProvider.get());
	}

	protected D getDevice(IArgs args) {
		// Unchecked cast of the "device" arg; a value of another type fails only where it is used
		// as D.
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
		// The supplier is called again on each request, so each call may return a different
		// account.
		return getLicenseAccountSupplier() == null ? null : getLicenseAccountSupplier().get();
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
		return (IPasswordProvider) ArgTools.getObject(args,
				"passwordProvider", PasswordProvider.get());
	}

	@Override
	public IApplicationPolicy<T> getPolicy() {
		return policy;
	}

	public Class<T> getResultType() {
		// Always returns CommonSecurityApplication.class, whatever T is.
		return (Class<T>) (Class) CommonSecurityApplication.class;
	}

	/**
	 * Tries the args first, then the cache; a non-empty secret from the args means the cache is
	 * not read. If API secrets are not allowed and the cache is skipped, the result stays null.
	 */
	public Secret getSecret(IArgs args, String name, Supplier<String> keySupplier) {
		Secret secret = null;
		if (isAllowedSecretFromAPI()) {
			// check if we have the pin already in args
			secret = ArgTools.getSecretHide(args, name, Secret.EMPTY);
			if (!CryptoTools.isEmpty(secret)) {
				Log.debug("{} receive secret from API", getLogPrefix());
			}
		}
		// The cache is consulted only when a key supplier is given; its key is computed lazily,
		// only on this path.
		if (CryptoTools.isEmpty(secret) && isAllowedSecretFromCache()) {
			// check if we got the pin from the cache
			if (keySupplier != null) {
				String key = keySupplier.get();
				secret = SecretStore.get().getSecret(key);
				if (!CryptoTools.isEmpty(secret)) {
					Log.debug("{} receive secret from cache", getLogPrefix());
				}
			}
		}
		return secret;
	}

	@Override
	public Class getType() {
		return type;
	}

	/**
	 * Initialize the authentication settings for the application.
	 * <p>
	 * Create authentication pin, password stores etc. This method should be used
	 * by implementations to allow for common behaviour of applications. For
	 * application types without authentication support this method does nothing.
	 */
	public void initAuthentication(final T securityApp, final IX509PublicKeyCertificate cert, final IArgs args)
			throws SecurityApplicationException {
		if (!(securityApp instanceof IAuthenticatedApplication)) {
			return;
		}
		((IAuthenticatedApplication) securityApp).setAuthenticationPrompt(getAuthenticationPrompt(args));
		((IAuthenticatedApplication) securityApp).setPasswordProvider(getPasswordProvider(args));
		// check if we got the pin from the arguments or the cache
		Secret pin = getSecret(args, getArgNamePassword(), () -> CertificateTools.getUniqueIdentifier(cert));
		// No secret from the args or cache, so fall back to the batch prompt, which may still
		// return null.
		if (CryptoTools.isEmpty(pin)) {
			pin = initAuthenticationCheckBatch(securityApp, args, cert);
		} else {
			// A pin from the args or cache may be wrong; on an authentication failure the cached
			// entry for this certificate is cleared so it is not reused. The listener is
			// registered whichever of the two sources supplied the pin.
			securityApp.addNotificationListener(AuthenticationExceptionEvent.ID, event -> {
				Log.warn("{} secret invalid, clear cache", getLogPrefix());
				clearSecret(cert);
			});
		}
		((IAuthenticatedApplication) securityApp).setAuthenticationPin(pin);
	}

	/**
	 * Prompts for a pin only if the cache is allowed, the "batch" arg is true, the app's
	 * restriction count is exactly 1 and the toolkit is not silent. In every other case it returns
	 * null.
	 */
	protected Secret initAuthenticationCheckBatch(final T securityApp, final IArgs args,
			final IX509PublicKeyCertificate cert) throws SecurityApplicationException {
		if (!(securityApp instanceof IAuthenticatedApplication)) {
			return null;
		}
		if (isAllowedSecretFromCache()) {
			// check if we run in batch and if this is ok to the authenticated application
			if (isBatch(args)) {
				if (securityApp.getRestrictionCount() == 1) { // only authenticate once within one securityapp
					if (!Toolkit.get().isSilent()) {
						IMessage msg = Msg.getMessage("CommonSecurityApplicationFactory.NoBatchCard"); //$NON-NLS-1$
						// The batch message can only be shown if the password provider also acts
						// as a prompter; otherwise it prompts without it.
						if (((IAuthenticatedApplication) securityApp).getPasswordProvider() instanceof IPrompter) {
							((IPrompter) ((IAuthenticatedApplication) securityApp).getPasswordProvider())
									.setMessage(msg);
						}
						Secret pin = ((IAuthenticatedApplication) securityApp).getPasswordProvider().getPassword();
						if (!CryptoTools.isEmpty(pin)) {
							return pin;
						}
						msg = Msg.getMessage("CommonSecurityApplicationFactory.ErrorNoBatchCard"); //$NON-NLS-1$
						// In batch mode an empty answer is an error rather than a null pin, which
						// stops initAuthentication.
						throw new SecurityApplicationException(msg.getString());
					}
				}
			}
		}
		return null;
	}

	protected boolean isAllowedSecretFromAPI() {
		return getDeviceProvider().isAllowSecretFromAPI();
	}

	protected boolean isAllowedSecretFromCache() {
		return getDeviceProvider().isAllowSecretFromCache();
	}

	protected boolean isBatch(IArgs args) {
		// Strict boolean read of "batch", defaulting to false when absent.
		return ArgTools.getBoolStrict(args, "batch", false);
	}

	public void setDeviceProvider(CommonDeviceProvider<?> deviceProvider) {
		this.deviceProvider = deviceProvider;
	}

	public void setLicenseAccountSupplier(Supplier<ILicenseAccount> licenseAccountSupplier) {
		// The supplier can be set once only; any second call throws, even with the same supplier
		// or null.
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
