/*
 * Base for devices that holds an id, a label, a state, notices, attributes, and the credentials
 * and principals that subclasses register, plus a map from application class to factory used to
 * create security applications. Notice, attribute, credential and principal changes fire
 * AttributeChangedEvents through the dispatcher; credential and principal lists are changed under
 * the lock, and events are fired after it is released. The static initializer sets default
 * per-minute limits on license accounts and installs the sign and decrypt accounts once. getSecret
 * resolves a password from call arguments or the cache, and getPrivateKey prompts through the
 * application's password provider when that password is still empty.
 */
package de.obvara.security.device.common;

import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.common.LocalSecurityApplication;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.EnumDeviceState;
import de.obvara.security.device.ICredential;
import de.obvara.security.device.ICredentialFilter;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.security.privatekey.IPrivateKeyProvider;
import de.obvara.security.privatekey.PrivateKeyTools;
import de.obvara.tools.activity.IPrompter;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.exception.KnownReason;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.license.DelegatingLicenseAccount;
import de.obvara.tools.license.EnumLicenseState;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicensePropertyUnit;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.ClassTools;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.InvocableArgument;
import de.obvara.tools.reflect.InvocableMethod;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A base class for device implementations.
 * 
 */
@SuppressWarnings("restriction")
public abstract class CommonDevice<P extends IDeviceProvider<?>> implements
		IDevice<P>, IElementConfigurable, IPresentationSupport, IElementSerializable {

	/**
	 * Turns any argument into a credential filter through CredentialFilterTools; creation failures
	 * are rethrown as ConversionException so conversion callers see one exception type.
	 */
	public static class CredentialFilterConverter implements
			IConverter<Object, ICredentialFilter> {

		@Override
		public ICredentialFilter convert(Object arg)
				throws ConversionException {
			try {
				return CredentialFilterTools.createFilter(arg);
			} catch (ObjectCreationException e) {
				throw new ConversionException(e);
			}
		}

		public Class<?> getSourceType() {
			return Object.class;
		}

		public Class<?> getTargetType() {
			return ICredentialFilter.class;
		}

	}

	/**
	 * Principal counterpart of the credential filter converter, built on PrincipalFilterTools.
	 */
	public static class PrincipalFilterConverter implements
			IConverter<Object, IPrincipalFilter> {

		@Override
		public IPrincipalFilter convert(Object arg)
				throws ConversionException {
			try {
				return PrincipalFilterTools.createFilter(arg);
			} catch (ObjectCreationException e) {
				throw new ConversionException(e);
			}
		}

		public Class<?> getSourceType() {
			return Object.class;
		}

		public Class<?> getTargetType() {
			return IPrincipalFilter.class;
		}

	}
	
	/**
	 * product sign
	 */
	public static final String LICPROP_ACCOUNT_SIGN = "account_sign"; //$NON-NLS-1$

	/**
	 * product encrypt (public key)
	 */
	public static final String LICPROP_ACCOUNT_ENCRYPT = "account_encrypt"; //$NON-NLS-1$

	/**
	 * product encrypt (private key)
	 */
	public static final String LICPROP_ACCOUNT_DECRYPT = "account_decrypt"; //$NON-NLS-1$

	/**
	 * product sign
	 */
	public static final String LICPROP_SIGN = "sign"; //$NON-NLS-1$

	/**
	 * product encrypt (public key)
	 */
	public static final String LICPROP_ENCRYPT = "encrypt"; //$NON-NLS-1$

	/**
	 * product encrypt (private key)
	 */
	public static final String LICPROP_DECRYPT = "decrypt"; //$NON-NLS-1$

	/**
	 * The value the "sign" or "decrypt" license property must have for the delegating accounts to
	 * report their license state.
	 */
	public static final String LICPROPVAL_TRUE = "true"; //$NON-NLS-1$

	/**
	 * Product under which the static initializer sets the per-product account default.
	 */
	public static final String LIC_PRODUCT = "de.obvara.security.device.common"; //$NON-NLS-1$

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Attribute name used in events when the credential list changes.
	 */
	public static final String ATTR_CREDENTIALS = "credentials"; //$NON-NLS-1$

	/**
	 * Attribute name used in events when the principal list changes.
	 */
	public static final String ATTR_PRINCIPALS = "principals"; //$NON-NLS-1$

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Settable only once; the static initializer sets it, so any later call to the setter throws.
	 */
	private static ILicenseAccount licenseAccountSign;

	private static ILicenseAccount licenseAccountDecrypt;

	public static ILicenseAccount getLicenseAccountDecrypt() {
		return licenseAccountDecrypt;
	}

	public static ILicenseAccount getLicenseAccountSign() {
		return licenseAccountSign;
	}

	/**
	 * Resolves the private key for a certificate. With no key provider the key stays null and a
	 * SecurityApplicationException is thrown. For a password-protected key with an empty pwd, the
	 * user is prompted through the application's password provider, and an empty answer raises
	 * AuthenticationCanceled. A key without password protection is loaded with Secret.EMPTY.
	 * UnrecoverableKeyException becomes AuthenticationFailed, and IOException becomes
	 * SecurityApplicationException with the cause kept.
	 */
	public static PrivateKey getPrivateKey(IX509PublicKeyCertificate dsCertificate,
			LocalSecurityApplication application, IPrivateKeyProvider keyProvider,
			Secret pwd, IMessage message) throws SecurityApplicationException {
		PrivateKey privateKey = null;
		try {
			if (keyProvider != null) {
				if (PrivateKeyTools.isPrivateKeyPasswordProtected(dsCertificate)) {
					if (CryptoTools.isEmpty(pwd)) {
						//no password provided, request user input. 
						if (application.getPasswordProvider() == null) {
							//no password provider supplied by the application, throw exception. 
							throw new SecurityApplicationException(Msg
									.getString("CommonDevice.ErrorPasswordMissing")); //$NON-NLS-1$
						}
						// Only prompter-type providers get the title and the caller's message;
						// other providers are asked for the password as they are.
						if (application.getPasswordProvider() instanceof IPrompter) {
							//set the message and title for the prompter
							IMessage title = Msg.getMessage("CommonDevice.passwordProvider.title"); //$NON-NLS-1$
							((IPrompter)application.getPasswordProvider()).setTitle(title);
							((IPrompter)application.getPasswordProvider()).setMessage(message);
						}
						pwd = application.getPasswordProvider().getPassword();
						// Clears the message after the prompt so a later prompt through the same
						// provider does not show a stale message.
						if (application.getPasswordProvider() instanceof IPrompter) {
							//reset the message for the prompter
							((IPrompter)application.getPasswordProvider()).setMessage(null);
						}
						if (CryptoTools.isEmpty(pwd)) {
							throw new AuthenticationCanceled(Msg
									.getString("CommonDevice.ErrorCanceled"), //$NON-NLS-1$
									new KnownReason());
						}
					}
					// Wrapping the password in a constant provider means the key provider gets
					// exactly this secret and does not prompt a second time.
					privateKey = keyProvider.getPrivateKey(dsCertificate,
							new ConstantPasswordProvider(pwd));
				} else {
					privateKey = keyProvider.getPrivateKey(dsCertificate,
							new ConstantPasswordProvider(Secret.EMPTY));
				}
			}
			// Also reached when keyProvider is null, since privateKey is still null then.
			if (privateKey == null) {
				throw new SecurityApplicationException(
						"didn't receive the private key - check keystore and provided password");
			}
		} catch (UnrecoverableKeyException e) {
			//may be wrong password or wrong keystore for selection ?
			throw new AuthenticationFailed(Msg
					.getString("CommonDevice.ErrorWrongPassword"), new KnownReason());
		} catch (IOException e) {
			//may be PKCS#11 problem, or keystore
			throw new SecurityApplicationException(Msg.getString(
					"CommonDevice.ErrorIOException", e.getLocalizedMessage()), e);
		}
		return privateKey;
	}

	/**
	 * One-time setter: once a value is set, even by the static initializer, any further call
	 * throws IllegalStateException.
	 */
	public static void setLicenseAccountDecrypt(
			ILicenseAccount licenseAccountDecrypt) {
		if (CommonDevice.licenseAccountDecrypt != null) {
			throw new IllegalStateException("license tampering");
		}
		CommonDevice.licenseAccountDecrypt = licenseAccountDecrypt;
	}

	public static void setLicenseAccountSign(ILicenseAccount licenseAccountSign) {
		if (CommonDevice.licenseAccountSign != null) {
			throw new IllegalStateException("license tampering");
		}
		CommonDevice.licenseAccountSign = licenseAccountSign;
	}

	/*
	 * Default license accounting.
	 */
	static {
		//global accounts
		//default maximum for global accounts
		LicenseEnvironment.get().getLicenseAccountGlobalDefault(CommonDevice.LICPROP_ACCOUNT_SIGN).setValueUnit(
				10, LicensePropertyUnit.PER_MINUTE);
		// Each of the three global accounts defaults to 10 uses per minute; the encrypt account
		// gets only this default and no delegating account below.
		LicenseEnvironment.get().getLicenseAccountGlobalDefault(CommonDevice.LICPROP_ACCOUNT_ENCRYPT).setValueUnit(
				10, LicensePropertyUnit.PER_MINUTE);
		LicenseEnvironment.get().getLicenseAccountGlobalDefault(CommonDevice.LICPROP_ACCOUNT_DECRYPT).setValueUnit(
				10, LicensePropertyUnit.PER_MINUTE);
		// The delegating account looks up its base global account on every call instead of caching
		// it, and reports its state from whether the global "sign" property equals "true".
		setLicenseAccountSign(new DelegatingLicenseAccount() {
			@Override
			protected ILicenseAccount getBaseAccount() {
				return LicenseEnvironment.get().getLicenseAccountGlobal(
						CommonDevice.LICPROP_ACCOUNT_SIGN);
			}

			@Override
			public EnumLicenseState getLicenseState() {
				return LicenseEnvironment.get().getLicensePropertyWithValueStateGlobal(
						CommonDevice.LICPROP_SIGN, CommonDevice.LICPROPVAL_TRUE);
			}
		});
		// Same arrangement for decryption: the base account is the global decrypt account, and the
		// state comes from the "decrypt" property.
		setLicenseAccountDecrypt(new DelegatingLicenseAccount() {
			@Override
			protected ILicenseAccount getBaseAccount() {
				return LicenseEnvironment.get().getLicenseAccountGlobal(
						CommonDevice.LICPROP_ACCOUNT_DECRYPT);
			}

			@Override
			public EnumLicenseState getLicenseState() {
				return LicenseEnvironment.get().getLicensePropertyWithValueStateGlobal(
						CommonDevice.LICPROP_DECRYPT, CommonDevice.LICPROPVAL_TRUE);
			}
		});
		//product accounts
		//default maximum for product accounts
		LicenseEnvironment.get().getLicenseAccountDefault(
				CommonDevice.LIC_PRODUCT, "de.obvara.security.app.sign.account") //$NON-NLS-1$
				.setValueUnit(10, LicensePropertyUnit.PER_MINUTE);
	}

	private String id;

	private final List<INotice> notices = new CopyOnWriteArrayList<INotice>();

	private String label;

	/**
	 * Keyed by exact class; filled through registerFactory and read in basicCreateApplication,
	 * with no locking of its own.
	 */
	private final Map<Class<?>, IFactory<? extends ISecurityApplication>> factories = new HashMap<Class<?>, IFactory<? extends ISecurityApplication>>();
	
	/**
	 * Guards the credential and principal lists; listener callbacks are run outside it.
	 */
	protected final Object lock = new Object();
	
	private final AttributeMap attributes = new AttributeMap();

	private final P deviceProvider;

	private final EventDispatcher eventDispatcher = new EventDispatcher(this);

	private final List<IPrincipal> principals = new ArrayList<IPrincipal>();

	/**
	 * Volatile so that a state set on one thread is seen by getState on another; null means
	 * getState falls back to getCurrentState.
	 */
	volatile private EnumDeviceState state;

	private String licenseProduct;

	/**
	 * Read and written only under lock in this class; listCredentials hands out copies.
	 */
	private final List<ICredential> credentials = new ArrayList<ICredential>();

	private IElement configuration;

	protected CommonDevice(P deviceProvider, String id) {
		super();
		this.deviceProvider = deviceProvider;
		this.id = id;
	}

	@Override
	public void addNotice(INotice notice) {
		notices.add(notice);
		triggerEvent(new AttributeChangedEvent(this, "notices", null, notice)); //$NON-NLS-1$
	}
	
	@Override
	public <T extends Event> void addNotificationListener(
			EventType<? extends T> type, INotificationListener<T> listener) {
		// Unlike the provider base, registration takes no lock and calls no dependency hooks.
		eventDispatcher.addNotificationListener(type, listener);
	}

	/**
	 * Looks up the factory for the exact class given; a subclass or interface of a registered key
	 * is not matched, and null is returned when nothing matches.
	 */
	protected ISecurityApplication basicCreateApplication(
			Class<ISecurityApplication> applicationClass, IArgs args)
			throws ObjectCreationException {
		IFactory<? extends ISecurityApplication> factory = factories
				.get(applicationClass);
		if (factory != null) {
			return factory.createInstance(args);
		}
		return null;
	}

	@Override
	public void clearNotices() {
		notices.clear();
		triggerEvent(new AttributeChangedEvent(this, "notices", null, null)); //$NON-NLS-1$
	}
	
	protected void clearSecret(IX509PublicKeyCertificate dsCertificate) {
		String keyId = CertificateTools.getUniqueIdentifier(dsCertificate);
		SecurityEnvironment.get().clearSecret(keyId);
	}

	/**
	 * Keeps the current id when args has no "id" entry.
	 */
	public void configure(IArgs args) throws Exception {
		setId(ArgTools.getString(args, "id", getId())); //$NON-NLS-1$
	}

	@Override
	public void configure(IElement configuration) throws ConfigurationException {
		if (Log.isLoggable(Level.DEBUG)) {
			Log.log(Level.DEBUG, getLogPrefix() + " configuration \n" + //$NON-NLS-1$
					configuration.toString(), new Object[0]);
		}
		this.configuration = configuration;
		// The current id is the default, so a configuration without "id" leaves the id set in the
		// constructor.
		setId(configuration.attributeValue("id", getId())); //$NON-NLS-1$
	}

	@Override
	final public ISecurityApplication createApplication(String className,
			IArgs args) throws ObjectCreationException {
		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE, getLogPrefix() + " create application " + className, new Object[0]); //$NON-NLS-1$
		}
		// Loads the named class through this device class's loader, typed as ISecurityApplication,
		// then delegates to the factory lookup, which may return null.
		Class<ISecurityApplication> cls = ClassTools.createClass(className,
				ISecurityApplication.class, getClass().getClassLoader());
		return basicCreateApplication(cls, args);
	}

	protected String createLabel() {
		return getId();
	}

	/**
	 * Default behavior is to do nothing. Override for lazy Credential handling.
	 * Remember that the method is called on every listing of the credentials -
	 * so use a flag.
	 */
	protected void ensureCredentialsAvailable() {
	}

	/**
	 * Default behavior is to do nothing. Override for lazy Principal handling.
	 * Remember that the method is called on every listing of the principals -
	 * so use a flag.
	 */
	protected void ensurePrincipalsAvailable() {
	}
	
	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	protected AttributeMap getAttributes() {
		return attributes;
	}

	public IElement getConfiguration() {
		return configuration;
	}

	/**
	 * Fallback used by getState while no state has been set explicitly; subclasses override it to
	 * compute a live state.
	 */
	protected EnumDeviceState getCurrentState() {
		return EnumDeviceState.UNAVAILABLE;
	}

	@Override
	public String getDescription() {
		return getTip();
	}

	/**
	 * The device provider responsible for this device.
	 * 
	 */
	@Override
	public P getDeviceProvider() {
		return deviceProvider;
	}

	protected EventDispatcher getEventDispatcher() {
		return eventDispatcher;
	}

	protected Map<Class<?>, IFactory<? extends ISecurityApplication>> getFactories() {
		return factories;
	}

	@Override
	public String getIconName() {
		return null;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	@InvocableMethod
	public String getLabel() {
		// With no label set, the label is computed on every call (the id by default) and not
		// stored.
		if (label == null) {
			return createLabel();
		}
		return label;
	}

	protected String getLicenseProduct() {
		return licenseProduct;
	}

	protected String getLogPrefix() {
		return "device " + getId(); //$NON-NLS-1$
	}

	@Override
	public List<INotice> getNotices() {
		// Returns an unmodifiable snapshot, so callers see neither later changes nor can change
		// the list themselves.
		return Collections.unmodifiableList(new ArrayList<INotice>(notices));
	}

	protected List<IPrincipal> getPrincipals() {
		return principals;
	}

	/**
	 * The API argument is read first, defaulting to Secret.EMPTY; only if that is empty is the
	 * cache tried, keyed by the certificate's unique identifier. For example, with API secrets
	 * disallowed and the cache allowed, the cached secret or whatever the cache returns is the
	 * result. If both sources are disallowed, null is returned.
	 */
	public Secret getSecret(IArgs args, String argSecret, IX509PublicKeyCertificate dsCertificate) {
		Secret secret = null;
		if (isAllowedSecretFromAPI()) {
			//at first, check the direct password (API)
			secret = ArgTools.getSecretHide(args, argSecret, Secret.EMPTY);
			if (!CryptoTools.isEmpty(secret)) {
				Log.debug("{} receive secret from API", getLogPrefix()); //$NON-NLS-1$
			}
		}
		if (CryptoTools.isEmpty(secret) && isAllowedSecretFromCache()) {
			//if no password is provided, use cached password.
			String keyId = CertificateTools.getUniqueIdentifier(dsCertificate);
			secret = SecurityEnvironment.get().getSecret(keyId);
			if (!CryptoTools.isEmpty(secret)) {
				Log.debug("{} receive secret from cache", getLogPrefix()); //$NON-NLS-1$
			}
		}
		return secret;
	}

	@Override
	final public EnumDeviceState getState() {
		if (state == null) {
			return getCurrentState();
		}
		return state;
	}

	@Override
	public String getTip() {
		return getLabel();
	}

	@Override
	@InvocableMethod
	public Object getValue(@InvocableArgument(name = "name") String name)
			throws FieldException {
		return null;
	}

	/**
	 * Calls initSecurityApplication once for each descriptor the provider lists; the default hook
	 * does nothing.
	 */
	protected void init() {
		Iterator<ISecurityApplicationDescriptor<?>> applications = getDeviceProvider()
				.listSecurityApplicationDescriptors();
		while (applications.hasNext()) {
			initSecurityApplication(applications.next());
		}
	}

	protected void initSecurityApplication(
			ISecurityApplicationDescriptor<?> transientApplicationDescriptor) {
	}

	protected boolean isAllowedSecretFromAPI() {
		return true;
	}

	protected boolean isAllowedSecretFromCache() {
		return true;
	}

	@Override
	public Iterator<ICredential> listCredentials(ICredentialFilter filter) {
		// Runs before the lock is taken, so lazy loading can fill the list, for example through
		// setCredentials, without being nested inside this listing.
		ensureCredentialsAvailable();
		synchronized (lock) {
			// Iterates over a filtered copy, so the returned iterator is unaffected by later
			// registrations; a null filter accepts every credential.
			List<ICredential> result = new ArrayList<ICredential>();
			for (ICredential credential : credentials) {
				if (filter == null || filter.accept(credential)) {
					result.add(credential);
				}
			}
			return result.iterator();
		}
	}

	@Override
	public Iterator<IPrincipal> listPrincipals(IPrincipalFilter filter) {
		// Same pattern as credentials: lazy loading first, then a filtered copy made under the
		// lock.
		ensurePrincipalsAvailable();
		synchronized (lock) {
			List<IPrincipal> result = new ArrayList<IPrincipal>();
			for (IPrincipal principal : principals) {
				if (filter == null || filter.accept(principal)) {
					result.add(principal);
				}
			}
			return result.iterator();
		}
	}

	/**
	 * Default implementation does nothing.
	 */
	@Override
	public void refresh() {
	}

	public void registerCredential(ICredential credential) {
		synchronized (lock) {
			credentials.add(credential);
		}
		// The event is fired after the lock is released, so listeners do not run while holding it.
		triggerEvent(new AttributeChangedEvent(this, "credentials", null, //$NON-NLS-1$
				credential));
	}

	protected void registerFactory(Class<?> key,
			CommonSecurityApplicationFactory<?, ?> factory) {
		// Accepts any class as key, but createApplication only finds the factory if the key is the
		// exact application class.
		factories.put(key, factory);
	}

	public void registerPrincipal(IPrincipal principal) {
		synchronized (lock) {
			principals.add(principal);
		}
		triggerEvent(new AttributeChangedEvent(this, "principals", null, principal)); //$NON-NLS-1$
	}

	@Override
	public Object removeAttribute(Object key) {
		Object oldValue = attributes.removeAttribute(key);
		// Fires even when the key was absent, with null as both the old and the new value.
		triggerEvent(new AttributeChangedEvent(this, key, oldValue, null));
		return oldValue;
	}

	@Override
	public boolean removeNotice(INotice notice) {
		if (notices.remove(notice)) {
			triggerEvent(new AttributeChangedEvent(this, "notices", notice, //$NON-NLS-1$
					null));
			return true;
		}
		return false;
	}

	@Override
	public <T extends Event> void removeNotificationListener(
			EventType<? extends T> type, INotificationListener<T> listener) {
		eventDispatcher.removeNotificationListener(type, listener);
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		// Writes the provider class name under "factory", plus the id if set; label, state and
		// attributes are not written.
		element.setAttributeValue("factory", getDeviceProvider().getClass().getName()); //$NON-NLS-1$
		if (id != null) {
			element.setAttributeValue("id", getId()); //$NON-NLS-1$
		}
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		Object oldValue = attributes.setAttribute(key, value);
		triggerEvent(new AttributeChangedEvent(this, key, oldValue, value));
		return oldValue;
	}

	protected void setCredentials(List<ICredential> newCredentials) {
		synchronized (lock) {
			// List equality means same elements in the same order; for example, replacing [a, b]
			// with [a, b] returns early with no event, while [b, a] replaces the list and fires
			// the event.
			if (credentials.equals(newCredentials)) {
				return;
			}
			credentials.clear();
			credentials.addAll(newCredentials);
		}
		// Null old and new values signal a wholesale replacement rather than a single addition or
		// removal.
		triggerEvent(new AttributeChangedEvent(this, "credentials", null, //$NON-NLS-1$
				null));
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	protected void setLicenseProduct(String licenseProduct) {
		this.licenseProduct = licenseProduct;
	}

	protected void setPrincipals(List<IPrincipal> newPrincipals) {
		synchronized (lock) {
			if (principals.equals(newPrincipals)) {
				return;
			}
			principals.clear();
			principals.addAll(newPrincipals);
		}
		triggerEvent(new AttributeChangedEvent(this, "principals", null, null)); //$NON-NLS-1$
	}

	/**
	 * Passing null returns getState to the getCurrentState fallback.
	 */
	public void setState(EnumDeviceState newState) {
		this.state = newState;
	}

	@Override
	public Object setValue(String name, Object value) throws FieldException {
		return null;
	}

	@Override
	public String toString() {
		return getId();
	}

	protected void triggerEvent(Event event) {
		eventDispatcher.triggerEvent(event);
	}

	public void unregisterCredential(ICredential credential) {
		synchronized (lock) {
			// The removal event fires whether or not the credential was registered.
			credentials.remove(credential);
		}
		triggerEvent(new AttributeChangedEvent(this, "credentials", //$NON-NLS-1$
				credential, null));
	}

	public void unregisterPrincipal(IPrincipal principal) {
		synchronized (lock) {
			// Like credentials, the removal event below fires even if the principal was not in the
			// list.
			principals.remove(principal);
		}
		triggerEvent(new AttributeChangedEvent(this, "principals", //$NON-NLS-1$
				principal, null));
	}

}
