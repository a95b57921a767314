/*
 * Abstract base for devices that tracks availability, publishes itself as a JMX bean, and hands
 * out credentials, principals and security applications. init() publishes the bean and then, if
 * the device is enabled and no exception is recorded, runs initBasic, starts the health monitor
 * and marks the device available. Any failure on that path stops the monitor and records the
 * exception. Later, health monitor callbacks go through setHealthMonitorState into setException,
 * which switches the state between AVAILABLE and UNAVAILABLE only when an exception appears or is
 * cleared. Credential and principal lists are guarded by lock, and each change to them, to
 * attributes or to notices is broadcast as an AttributeChangedEvent through the event dispatcher.
 */
package de.obvara.security.device.common;

import de.obvara.manage.health.IHealthObject;
import de.obvara.manage.health.IHealthSupport;
import de.obvara.security.app.ApplicationException;
import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.EnumDeviceState;
import de.obvara.security.device.ICredential;
import de.obvara.security.device.ICredentialFilter;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.device.health.CommonDeviceHealth;
import de.obvara.security.device.health.CommonHealthMonitor;
import de.obvara.security.device.health.IHealthMonitor;
import de.obvara.security.device.health.IHealthMonitorState;
import de.obvara.security.device.health.IHealthMonitorTarget;
import de.obvara.security.device.health.NoopHealthMonitor;
import de.obvara.security.device.jmx.JmxCommonDevice;
import de.obvara.security.privatekey.IPrivateKeyProvider;
import de.obvara.security.privatekey.PrivateKeyTools;
import de.obvara.tools.activity.IPrompter;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IEnablementSupport;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.exception.KnownReason;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.license.EnumLicenseState;
import de.obvara.tools.license.ILicenseStateSupport;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.notice.Notice;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.ClassTools;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.InvocableArgument;
import de.obvara.tools.reflect.InvocableMethod;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.AttributeChangeNotification;
import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * Basic implementation for the class {@link IDevice}.
 * 
 * This class should be extended by the device implementations.
 * 
 */
public abstract class CommonDevice<P extends CommonDeviceProvider<?>>
		implements IDevice, IElementConfigurable, IPresentationSupport,
		IElementSerializable, IHealthSupport, IEnablementSupport,
		ILicenseStateSupport, IHealthMonitorTarget {

	/**
	 * The args identifier for the device reference.
	 */
	public static final String ARG_DEVICE = "device"; //$NON-NLS-1$

	/**
	 * The args identifier for the health monitor.
	 */
	public static final String ARG_HEALTH_MONITOR = "healthMonitor"; //$NON-NLS-1$

	/**
	 * Attribute key used in the events fired when notices are added, removed or cleared; listeners
	 * see only this string value.
	 */
	private static final String ATTR_NOTICES = "notices"; //$NON-NLS-1$

	/**
	 * The name of a property that defines a time difference that has to be
	 * applied to the system clock when generating a pdf signature.
	 */
	public static final String PROPERTY_PDF_SIGNATURE_TIME_OFFSET = "pdfSignatureTimeOffset"; //$NON-NLS-1$

	/**
	 * A simple converter to create {@link ICredentialFilter} instances from
	 * objects.
	 */
	public static class CredentialFilterConverter
			implements IConverter<Object, ICredentialFilter> {

		/**
		 * Delegates to CredentialFilterTools and wraps ObjectCreationException in
		 * ConversionException, so callers of the converter interface deal with one exception type.
		 */
		@Override
		public ICredentialFilter convert(Object source)
				throws ConversionException {
			try {
				return CredentialFilterTools.createFilter(source);
			} catch (ObjectCreationException e) {
				throw new ConversionException(e);
			}
		}

		/**
		 * Any object is accepted as a source; how it is read is left to
		 * CredentialFilterTools.createFilter.
		 */
		public Class<?> getSourceType() {
			return Object.class;
		}

		public Class<?> getTargetType() {
			return ICredentialFilter.class;
		}
	}

	/**
	 * A simple converter to create {@link IPrincipalFilter} instances from
	 * objects.
	 */
	public static class PrincipalFilterConverter
			implements IConverter<Object, IPrincipalFilter> {

		/**
		 * Same pattern as CredentialFilterConverter, delegating to PrincipalFilterTools.
		 */
		@Override
		public IPrincipalFilter convert(Object source)
				throws ConversionException {
			try {
				return PrincipalFilterTools.createFilter(source);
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
	 * Bundle for the localized error texts and the password prompt title used by getPrivateKey.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The attribute id representing the list of available credentials
	 */
	public static final String ATTR_CREDENTIALS = "credentials"; //$NON-NLS-1$

	/**
	 * The attribute id representing the list of available principals
	 */
	public static final String ATTR_PRINCIPALS = "principals"; //$NON-NLS-1$

	/**
	 * The product id for the device license common modules.
	 */
	public static final String LIC_PRODUCT = "de.obvara.security.device.common"; //$NON-NLS-1$

	/**
	 * Return a {@link PrivateKey} object for {@code cert} from the key
	 * provider, asking the password provider of the security application for
	 * a password if required.
	 * 
	 * @param securityApplication
	 *            The {@link CommonSecurityApplication} supplying the password
	 *            provider.
	 * @return A {@link PrivateKey} object associated with {@code cert}.
	 * @throws SecurityApplicationException
	 */
	public static PrivateKey getPrivateKey(IX509PublicKeyCertificate cert,
			CommonSecurityApplication securityApplication, IPrivateKeyProvider keyProvider,
			Secret password, IMessage prompt) throws SecurityApplicationException {

		// Starts as null so that a missing key provider, or a provider that yields nothing, ends
		// in the null check below instead of returning null.
		PrivateKey key = null;
		try {

			// With no key provider no lookup happens, and the method fails at the null check.
			if (keyProvider != null) {

				// Only password-protected keys go through password handling; other keys are
				// fetched with an empty secret.
				if (PrivateKeyTools.isPrivateKeyPasswordProtected(cert)) {
					// A non-empty password from the caller is used as given; the password provider
					// is asked only when it is empty.
					if (CryptoTools.isEmpty(password)) {
						// Without a password provider there is no way to get a password, so this
						// fails at once with the missing-password message.
						if (securityApplication.getPasswordProvider() == null) {
							throw new SecurityApplicationException(
									Msg.getString("CommonDevice.ErrorPasswordMissing")); //$NON-NLS-1$
						}
						
						// A prompting provider gets a fixed title plus the caller's prompt message
						// before it is asked, so the user sees which key is meant.
						if (securityApplication.getPasswordProvider() instanceof IPrompter) {
							IMessage title = Msg.getMessage("CommonDevice.passwordProvider.title"); //$NON-NLS-1$
							((IPrompter) securityApplication
									.getPasswordProvider()).setTitle(title);
							((IPrompter) securityApplication
									.getPasswordProvider()).setMessage(prompt);
						}
						
						// Asked only after the title and message have been set above.
						password = securityApplication.getPasswordProvider()
								.getPassword();
					
						// Clears the message after the password is read, so a later request
						// through this provider does not show this call's prompt.
						if (securityApplication.getPasswordProvider() instanceof IPrompter) {
							((IPrompter) securityApplication
									.getPasswordProvider()).setMessage(null);
						}
						
						// An empty result after asking is taken as the user cancelling, reported
						// as AuthenticationCanceled with a KnownReason.
						if (CryptoTools.isEmpty(password)) {
							throw new AuthenticationCanceled(
									Msg.getString("CommonDevice.ErrorCanceled"), //$NON-NLS-1$
									new KnownReason());
						}
					}

					// The password is wrapped in a ConstantPasswordProvider, so the key provider
					// receives exactly this value.
					key = keyProvider.getPrivateKey(cert,
							new ConstantPasswordProvider(password));

				} else {
					key = keyProvider.getPrivateKey(cert,
							new ConstantPasswordProvider(Secret.EMPTY));
				}
			}
			// Covers both a null keyProvider and a provider that returned no key.
			if (key == null) {
				throw new SecurityApplicationException(
						"didn't receive the private key - check keystore and provided password"); //$NON-NLS-1$
			}
			return key;
		} catch (UnrecoverableKeyException e) {
			throw new AuthenticationFailed(
					Msg.getString("CommonDevice.ErrorWrongPassword"), new KnownReason()); //$NON-NLS-1$
		} catch (IOException e) {
			throw new SecurityApplicationException(
					Msg.getString("CommonDevice.ErrorIOException", e.getLocalizedMessage()), e); //$NON-NLS-1$
		}
	}

	/**
	 * Uses getClass(), so the logger category is the concrete subclass, not CommonDevice.
	 */
	protected final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Whether this device is enabled.
	 */
	private boolean enabled = true;

	/**
	 * The short id of the {@link CommonDevice} instance.
	 */
	private String id;

	/**
	 * Copy-on-write list, so notices can be added and removed without taking lock; getNotices
	 * returns a snapshot of it.
	 */
	private final List<INotice> notices = new CopyOnWriteArrayList<INotice>();

	private String label;

	/**
	 * Guards the credentials and principals lists. It is protected so subclasses can synchronize
	 * on the same monitor.
	 */
	protected final Object lock = new Object();

	/**
	 * Free key/value store; setAttribute and removeAttribute fire an event for each change.
	 */
	private final AttributeMap attributes = new AttributeMap();

	private final P deviceProvider;

	/**
	 * Dispatcher with this device as the event source, used by triggerEvent and the listener
	 * methods.
	 */
	private final EventDispatcher eventDispatcher = new EventDispatcher(this);

	/**
	 * The list of available principals.
	 */
	private final List<IPrincipal> principals = new ArrayList<IPrincipal>();

	/**
	 * Volatile because it is read without lock, for example by getHealth and createApplication.
	 */
	private volatile EnumDeviceState state;

	/**
	 * The health monitor of this device.
	 */
	private IHealthMonitor healthMonitor;

	/**
	 * Last state reported by the health monitor; volatile because it is written through the
	 * monitor callback.
	 */
	private volatile IHealthMonitorState healthMonitorState;

	/**
	 * The list of available credentials;
	 */
	private final List<ICredential> credentials = new ArrayList<ICredential>();

	/**
	 * Element passed to configure(IElement), kept for getConfiguration; null when configured only
	 * through args.
	 */
	private IElement configuration;

	/**
	 * Store an exception representing the current device state. <code>null</code>
	 * means the device is operational.
	 */
	private Exception exception;

	/**
	 * Null while the device is available; otherwise a short text such as "uninitialized",
	 * "disabled" or an exception message.
	 */
	private volatile String stateReason;

	/**
	 * The JMX bean
	 */
	private NotificationBroadcasterSupport mbean;

	/**
	 * The name in the JMX bean space.
	 */
	private ObjectName mbeanName;

	/**
	 * The notification sequence number for mbean state/status notifications
	 */
	private int mbeanNotificationCounter = 0;

	/**
	 * Defaults to 0 when configuration supplies no value.
	 */
	private long pdfSignatureTimeOffset;

	/**
	 * setId validates the id through DeviceTools before it is stored. The device starts
	 * UNAVAILABLE with reason "uninitialized" and stays so until init() succeeds.
	 */
	protected CommonDevice(P provider, String id) {
		super();
		deviceProvider = provider;
		setId(id);
		setStateUnavailable("uninitialized"); //$NON-NLS-1$
	}

	/**
	 * Fires an event with no old value and the new notice as the new value.
	 */
	@Override
	public void addNotice(INotice notice) {
		notices.add(notice);
		triggerEvent(new AttributeChangedEvent(this, ATTR_NOTICES, null, notice));
	}

	@Override
	public <T extends Event> void addNotificationListener(
			EventType<? extends T> type, INotificationListener<T> listener) {
		eventDispatcher.addNotificationListener(type, listener);
	}

	/**
	 * Looks up a factory among the provider's application descriptors; returns null when none
	 * matches, and createApplication then returns that null.
	 */
	protected ISecurityApplication basicCreateApplication(
			Class<ISecurityApplication> clazz, IArgs args)
			throws ObjectCreationException {
		IFactory<? extends ISecurityApplication> factory = getFactory(clazz);
		if (factory != null) {
			return basicCreateApplication(factory, args);
		}
		return null;
	}

	/**
	 * Puts this device under ARG_DEVICE into args.copy() rather than into args, so the factory can
	 * find its owning device.
	 */
	public ISecurityApplication basicCreateApplication(
			IFactory<? extends ISecurityApplication> factory, IArgs args)
			throws ObjectCreationException {
		IArgs tmpArgs = args.copy();
		tmpArgs.put(ARG_DEVICE, this);
		return factory.createInstance(tmpArgs);
	}

	/**
	 * Only PROPERTY_PDF_SIGNATURE_TIME_OFFSET is known here, returned as a boxed long; every other
	 * name yields null. Subclasses override this to expose more values.
	 */
	protected Object basicGetValue(String name) throws FieldException {
		if (PROPERTY_PDF_SIGNATURE_TIME_OFFSET.equals(name)) {
			return getPdfSignatureTimeOffset();
		}
		return null;
	}

	/**
	 * Subclasses should override {@link #basicOnContextClosed()} instead to
	 * provide an additional implementation to shutdown any related objects.
	 */
	public final void onContextClosed() {
		// Disabled devices skip the shutdown hook, just as init() skips initialization for them.
		if (!isEnabled()) {
			return;
		}
		basicOnContextClosed();
	}

	protected void basicOnContextClosed() {
	}

	/**
	 * Subclasses should override {@link #basicOnContextRefreshed()} instead to
	 * provide an additional implementation to initialize the object.
	 */
	public void onContextRefreshed() {
		// Disabled devices skip the refresh hook. Unlike onContextClosed this method is not final.
		if (!isEnabled()) {
			return;
		}
		basicOnContextRefreshed();
	}

	protected void basicOnContextRefreshed() {
	}

	@Override
	public void clearNotices() {
		notices.clear();
		triggerEvent(new AttributeChangedEvent(this, ATTR_NOTICES, null, null));
	}

	/**
	 * Each setting falls back to its current or default value when absent from args; for example,
	 * args without the offset key set the offset to 0. A health monitor is taken from the
	 * ARG_HEALTH_MONITOR entry through CommonHealthMonitor.from.
	 */
	public void configure(IArgs args) throws Exception {
		setId(ArgTools.getString(args, "id", getId())); //$NON-NLS-1$
		setPdfSignatureTimeOffset(ArgTools.getLongStrict(args,
				PROPERTY_PDF_SIGNATURE_TIME_OFFSET, 0L));
		Object healthMonitorArgs = ArgTools.getObject(args,
				ARG_HEALTH_MONITOR, null);
		setHealthMonitor(CommonHealthMonitor.from(healthMonitorArgs));
		// When no monitor came from args, createHealthMonitor builds one from whatever
		// ArgTools.toArgs makes of the same entry.
		if (getHealthMonitor() == null) {
			setHealthMonitor(createHealthMonitor(ArgTools
					.toArgs(healthMonitorArgs)));
		}
	}

	/**
	 * Unlike configure(IArgs), this sets no health monitor, and it logs the whole element only at
	 * debug level.
	 */
	public void configure(IElement element) throws ConfigurationException {
		if (logger.isEnabledForLevel(Level.DEBUG)) {
			logger.debug("{} configuration \n{}", getLogPrefix(), element); //$NON-NLS-1$
		}
		configuration = element;
		setId(element.attributeValue("id", getId())); //$NON-NLS-1$
		setPdfSignatureTimeOffset(ElementTools.getLong(element,
				PROPERTY_PDF_SIGNATURE_TIME_OFFSET, 0L));
	}

	@Override
	public final Object control(String command, IArgs args)
			throws ApplicationException {
		// Disabled devices reject every control command before any subclass handling runs.
		if (!isEnabled()) {
			throw new SecurityApplicationException(getExceptionPrefix()
					+ " disabled"); //$NON-NLS-1$
		}
		return controlBasic(command, args);
	}

	/**
	 * Only "renew" is handled here and returns null. Any other command raises
	 * SecurityApplicationException naming the command; subclasses override this to add commands.
	 */
	protected Object controlBasic(String command, IArgs args)
			throws ApplicationException {
		switch (command) {
		case "renew": //$NON-NLS-1$
			renew();
			break;
		default:
			throw new SecurityApplicationException(getExceptionPrefix()
					+ " control '" + command + "' not supported"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return null;
	}

	@Override
	public final ISecurityApplication createApplication(String id, IArgs args)
			throws ObjectCreationException {
		try {
			if (!isEnabled()) {
				throw new ObjectCreationException(getExceptionPrefix()
						+ " disabled"); //$NON-NLS-1$
			}
			// Besides being enabled, the device must not be UNAVAILABLE, so applications are
			// created only on devices that initialized successfully.
			if (getState().isUnavailable()) {
				throw new ObjectCreationException(getExceptionPrefix()
						+ " unavailable"); //$NON-NLS-1$
			}
			if (logger.isEnabledForLevel(Level.TRACE)) {
				logger.trace("{} create application {}", getLogPrefix(), id); //$NON-NLS-1$
			}
			// The id is read as a class name and resolved with this subclass's class loader, so
			// application classes must be visible to that loader.
			@SuppressWarnings("unchecked")
			Class<ISecurityApplication> clazz = ClassTools
					.createClass(id, ISecurityApplication.class,
							this.getClass().getClassLoader());
			return basicCreateApplication(clazz, args);
		} catch (ObjectCreationException | RuntimeException e) {
			Notice notice = new Notice(30, false,
					"application.failed", "error creating application ''{0}'': ''{1}''", //$NON-NLS-1$ //$NON-NLS-2$
					new Object[] { id, ExceptionTools.getMessageShort(e), e });
			sendNotification(notice);
			throw e;
		}
	}

	/**
	 * Hook for subclasses that report a richer health object; createHealthProperties fills it in.
	 */
	protected CommonDeviceHealth createHealth() {
		return new CommonDeviceHealth();
	}

	/**
	 * The default monitor is a NoopHealthMonitor. Args are applied only when not null.
	 */
	protected IHealthMonitor createHealthMonitor(IArgs args) {
		NoopHealthMonitor monitor = new NoopHealthMonitor();
		if (args != null) {
			monitor.setArgs(args);
		}
		return monitor;
	}

	/**
	 * A device without a license product counts as licensed; otherwise validity comes from the
	 * license environment.
	 */
	protected void createHealthProperties(CommonDeviceHealth health) {
		health.setEnabled(isEnabled());
		health.setId(getId());
		health.setLicensed(getLicenseProduct() == null
				|| LicenseEnvironment.get().getLicenseProductState(
						getLicenseProduct()).isValid());
		health.setState(getState().getId());
		health.setStateReason(getStateReason());
		health.setType(getClass().getName());
	}

	/**
	 * Default label, for example "token1@local".
	 */
	protected String createLabel() {
		return getQualifiedId();
	}

	/**
	 * Called by listCredentials before lock is taken, so subclasses can fill the list lazily, for
	 * example through setCredentials.
	 */
	protected void ensureCredentialsAvailable() {
	}

	/**
	 * Called by listPrincipals before lock is taken, the counterpart of
	 * ensureCredentialsAvailable.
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

	@Override
	public String getDescription() {
		return getTip();
	}

	@Override
	public P getDeviceProvider() {
		return deviceProvider;
	}

	protected EventDispatcher getEventDispatcher() {
		return eventDispatcher;
	}

	public Exception getException() {
		return exception;
	}

	/**
	 * Prefix for error messages, for example "device 'token1@local'".
	 */
	private String getExceptionPrefix() {
		return "device '" + getQualifiedId() + "'"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Compares descriptor types by identity and returns the first match. A matching descriptor
	 * must also be an IFactory, or the cast fails.
	 */
	protected IFactory<? extends ISecurityApplication> getFactory(
			Class<ISecurityApplication> clazz) {
		List<IApplicationDescriptor> itDescriptors = getDeviceProvider()
				.getApplicationDescriptors();
		for (IApplicationDescriptor descriptor : itDescriptors) {
			if (descriptor.getType() == clazz) {
				return (IFactory<? extends ISecurityApplication>) descriptor;
			}
		}
		return null;
	}

	/**
	 * Builds a fresh health object on each call from the current state, so values are never
	 * cached.
	 */
	public IHealthObject getHealth() {
		CommonDeviceHealth health = createHealth();
		createHealthProperties(health);
		return health;
	}

	public IHealthMonitor getHealthMonitor() {
		return healthMonitor;
	}

	@Override
	public IHealthMonitorState getHealthMonitorState() {
		return healthMonitorState;
	}

	@Override
	public String getIconName() {
		return null;
	}

	@Override
	public String getId() {
		return id;
	}

	@InvocableMethod()
	@Override
	public String getLabel() {
		// With no explicit label, the label is computed anew on each call rather than stored.
		if (label == null) {
			return createLabel();
		}
		return label;
	}

	public LicenseProduct getLicenseProduct() {
		return getDeviceProvider().getLicenseProduct();
	}

	@Override
	public EnumLicenseState getLicenseState() {
		return getDeviceProvider().getLicenseState();
	}

	protected String getLogPrefix() {
		return "device " + getQualifiedId(); //$NON-NLS-1$
	}

	protected NotificationBroadcasterSupport getMbean() {
		return mbean;
	}

	protected ObjectName getMbeanName() {
		return mbeanName;
	}

	protected int getMbeanNotificationCounter() {
		return mbeanNotificationCounter;
	}

	@Override
	public List<INotice> getNotices() {
		// Returns an unmodifiable copy, so notices added or removed later do not show up in a list
		// already returned.
		return Collections.unmodifiableList(new ArrayList<INotice>(notices));
	}

	public long getPdfSignatureTimeOffset() {
		return pdfSignatureTimeOffset;
	}

	protected IPreferences getPreferences() {
		// Preferences node path: deviceProviders node, then provider id, then "devices", then
		// device id.
		IPreferences prefRoot = PreferencesFactory.get().getRoot();
		return prefRoot
				.node("de.obvara.prefs.security.deviceProviders")
				.node(getDeviceProvider().getId()).node("devices").node(getId());
	}

	protected List<IPrincipal> getPrincipals() {
		return principals;
	}

	/**
	 * The qualified id, being unique for each device
	 * 
	 */
	public String getQualifiedId() {
		// Joins the device id and the provider id, for example "token1" and "local" give
		// "token1@local".
		return getId() + "@" + getDeviceProvider().getId(); //$NON-NLS-1$
	}

	@Override
	public EnumDeviceState getState() {
		return state;
	}

	public String getStateReason() {
		return stateReason;
	}

	@Override
	public String getTip() {
		return getLabel();
	}

	@InvocableMethod()
	@Override
	public Object getValue(@InvocableArgument(name = "name") String name)
			throws FieldException {
		// Logged at trace level on each call, before delegating to basicGetValue.
		logger.trace("{} getValue({})", getLogPrefix(), name); //$NON-NLS-1$
		return basicGetValue(name);
	}

	public final void init() {
		// JMX publishing failure is only logged; initialization continues without a bean, and the
		// mbeanSend methods then do nothing.
		try {
			mbeanPublish();
		} catch (JMException e) {
			logger.warn("{} JMX publishing failed", this, e); // $NON-NLS-1$
		}
		if (isEnabled()) {
			// An exception recorded earlier skips initialization entirely, leaving the state as
			// setException left it.
			if (getException() == null) {
				try {
					initBasic();
					// The monitor starts only after initBasic succeeded, and the state becomes
					// available last, so a failure at any step leaves the device unavailable.
					startHealthMonitor();
					setStateAvailable();
				} catch (Exception e) {
					// stopHealthMonitor also drops the monitor, so a later init() runs without one
					// unless it is set again.
					stopHealthMonitor();
					setException(e, "initialization failed"); //$NON-NLS-1$
				}
			}
		} else {
			logger.debug("{} is disabled, skip initialization", this); //$NON-NLS-1$
			setStateUnavailable("disabled"); //$NON-NLS-1$
		}
		logState();
		if (isEnabled()) {
			logConfiguration();
		}
	}

	protected void initBasic() throws Exception {
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Builds a filtered copy under lock and returns an iterator over that copy. Callers iterate
	 * without holding lock and see no later changes. A null filter accepts every credential.
	 */
	@Override
	public Iterator<ICredential> listCredentials(final ICredentialFilter filter) {
		ensureCredentialsAvailable();
		synchronized (lock) {
			List<ICredential> tempResult = new ArrayList<ICredential>();
			for (ICredential credential : credentials) {
				if (filter != null) {
					if (!filter.accept(credential)) {
						continue;
					}
				}
				tempResult.add(credential);
			}
			return tempResult.iterator();
		}
	}

	@Override
	public Iterator<IPrincipal> listPrincipals(final IPrincipalFilter filter) {
		ensurePrincipalsAvailable();
		synchronized (lock) {
			List<IPrincipal> tempResult = new ArrayList<IPrincipal>();
			// Same pattern as listCredentials: the filter runs while lock is held, on the
			// principals list.
			for (IPrincipal principal : principals) {
				if (filter != null) {
					if (!filter.accept(principal)) {
						continue;
					}
				}
				tempResult.add(principal);
			}
			return tempResult.iterator();
		}
	}

	protected void logConfiguration() {
	}

	/**
	 * Log the current device state.
	 */
	protected void logState() {
		// Logs the state through toString, then the recorded exception's message if there is one.
		logger.info("{} is {}", this, getState()); //$NON-NLS-1$
		if (getException() != null) {
			logger.info("{} failed with {}", this, //$NON-NLS-1$
					ExceptionTools.getMessage(getException()));
		}
	}

	/**
	 * Default JMX bean; subclasses may return another broadcaster.
	 */
	protected NotificationBroadcasterSupport mbeanCreate() {
		return new JmxCommonDevice<>(this);
	}

	/**
	 * Allows to declare a different hierarchy in the JMX-Space
	 * 
	 * @param properties
	 *            the properties of the key for the JMX-Space
	 */
	protected void mbeanDeclareProperties(Hashtable<String, String> properties) {
		properties.put("type", "device"); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("device-provider", getDeviceProvider().getId()); //$NON-NLS-1$
		properties.put("device", getId()); //$NON-NLS-1$
	}

	/**
	 * The value of the {@code de.obvara} part of the key in the JMX-Space
	 * 
	 * @return the value of the domain part of the key in the JMX-Space
	 */
	protected String mbeanGetDomain() {
		return "de.obvara"; //$NON-NLS-1$
	}

	/**
	 * Unregisters any bean this device published earlier, then builds a new name and bean. A
	 * different bean already registered under the same name is replaced.
	 */
	protected void mbeanPublish() throws JMException {
		mbeanUnpublish();
		String domain = mbeanGetDomain();
		Hashtable<String, String> properties = new Hashtable<String, String>();
		mbeanDeclareProperties(properties);
		setMbean(mbeanCreate(), new ObjectName(domain, properties));
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		if (server.isRegistered(mbeanName)) {
			server.unregisterMBean(getMbeanName());
		}
		server.registerMBean(getMbean(), getMbeanName());
	}

	/**
	 * Does nothing when no bean is published. The sequence counter is shared with
	 * mbeanSendNotification, so numbers grow across both notification kinds.
	 */
	protected void mbeanSendChangeNotification(String attributeName,
			String attributeType, Object oldValue, Object newValue) {
		if (getMbean() == null) {
			return;
		}
		Notification notification = new AttributeChangeNotification(
				getMbeanName(), mbeanNotificationCounter++,
				System.currentTimeMillis(), attributeName + " changed" + " (" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						+ newValue + ")", //$NON-NLS-1$
				attributeName, attributeType, oldValue, newValue);
		getMbean().sendNotification(notification);
	}

	protected void mbeanSendNotification(String type, String message,
			int severity) {
		if (getMbean() == null) {
			return;
		}
		// The severity travels in the user data map under the key "severity".
		Notification notification = new Notification(type, getMbeanName(),
				mbeanNotificationCounter++, System.currentTimeMillis(), message);
		Map<String, Object> userData = new HashMap<String, Object>();
		userData.put("severity", severity); //$NON-NLS-1$
		notification.setUserData(userData);
		getMbean().sendNotification(notification);
	}

	/**
	 * A no-op when nothing was published; otherwise removes the bean from the platform server and
	 * clears both fields.
	 */
	protected void mbeanUnpublish() throws JMException {
		if (getMbeanName() == null) {
			return;
		}
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		server.unregisterMBean(getMbeanName());
		setMbean(null, null);
	}

	@Override
	public void refresh() {
	}

	/**
	 * Adds under lock but fires the event after releasing it, so listeners never run while lock is
	 * held. The list accepts duplicates.
	 */
	public void registerCredential(ICredential credential) {
		synchronized (lock) {
			credentials.add(credential);
		}
		triggerEvent(new AttributeChangedEvent(this, ATTR_CREDENTIALS, null,
				credential));
	}

	/**
	 * Callback to register an newly discovered principal
	 * 
	 * @param principal
	 *            The principal to register.
	 */
	public void registerPrincipal(IPrincipal principal) {
		synchronized (lock) {
			principals.add(principal);
		}
		triggerEvent(new AttributeChangedEvent(this, ATTR_PRINCIPALS, null,
				principal));
	}

	@Override
	public Object removeAttribute(Object key) {
		// The event fires even when the key was absent, with null as the old value.
		Object oldValue = attributes.removeAttribute(key);
		triggerEvent(new AttributeChangedEvent(this, key, oldValue, null));
		return oldValue;
	}

	@Override
	public boolean removeNotice(INotice notice) {
		// The event fires only when the notice was actually present and removed.
		if (notices.remove(notice)) {
			triggerEvent(new AttributeChangedEvent(this, ATTR_NOTICES, notice,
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

	public void renew() {
		// may be overridden by subclasses
	}

	/**
	 * Maps the notice's code, text and severity onto a JMX notification; nothing is sent when no
	 * bean is published.
	 */
	public void sendNotification(INotice notice) {
		mbeanSendNotification(notice.getCode(), notice.getString(),
				notice.getSeverity());
	}

	/**
	 * Writes the provider class name as "factory" and the id when it is set; the label and the
	 * time offset are not written.
	 */
	public void serialize(IElement element) throws ElementSerializationException {
		element.setAttributeValue("factory", getDeviceProvider().getClass() //$NON-NLS-1$
				.getName());
		if (id != null) {
			element.setAttributeValue("id", getId()); //$NON-NLS-1$
		}
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		// Fires an event on every call, even when the new value equals the old one.
		Object oldValue = attributes.setAttribute(key, value);
		triggerEvent(new AttributeChangedEvent(this, key, oldValue, value));
		return oldValue;
	}

	/**
	 * An equal list causes no change and no event. Otherwise the contents are replaced, and the
	 * event carries null for both old and new values to signal a change of the whole list.
	 */
	protected void setCredentials(List<ICredential> pCredentials) {
		synchronized (lock) {
			if (credentials.equals(pCredentials)) {
				return;
			}
			credentials.clear();
			credentials.addAll(pCredentials);
		}
		triggerEvent(new AttributeChangedEvent(this, ATTR_CREDENTIALS, null,
				null));
	}

	/**
	 * Changes only the flag; the state changes at the next init(), and control and
	 * createApplication check the flag on each call.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Set a new exception (and reason for the current device state)
	 */
	protected void setException(Exception exception, String context) {
		Exception oldException = this.exception;
		this.exception = exception;
		if (exception == null) {
			if (oldException != null) {
				logger.warn("{} {}", this, context); //$NON-NLS-1$
				setStateAvailable();
			}
		} else {
			if (oldException == null) {
				String msg = "{} {} - {}"; //$NON-NLS-1$
				String exMessage = ExceptionTools.getMessage(exception);
				if (logger.isEnabledForLevel(Level.DEBUG)) {
					logger.warn(msg, this, context, exMessage, exception);
				} else {
					logger.warn(msg, this, context, exMessage);
				}
				setStateUnavailable(exMessage);
			}
		}
	}

	public void setHealthMonitor(IHealthMonitor healthMonitor) {
		this.healthMonitor = healthMonitor;
	}

	/**
	 * A null state or a non-failed state clears the exception, so a passing health check makes a
	 * device that failed a check available again.
	 */
	@Override
	public void setHealthMonitorState(IHealthMonitorState monitorState) {
		this.healthMonitorState = monitorState;
		if (monitorState != null && monitorState.isFailed()) {
			setException(monitorState.getException(), "health check failed"); //$NON-NLS-1$
		} else {
			setException(null, "health check success"); //$NON-NLS-1$
		}
	}

	/**
	 * Validates before assigning, so an id rejected by DeviceTools never replaces the current one.
	 */
	public void setId(String id) {
		DeviceTools.validateId(id);
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	protected void setMbean(NotificationBroadcasterSupport mbean,
			ObjectName mbeanName) {
		this.mbean = mbean;
		this.mbeanName = mbeanName;
	}

	protected void setMbeanName(ObjectName mbeanName) {
		this.mbeanName = mbeanName;
	}

	protected void setMbeanNotificationCounter(int mbeanNotificationCounter) {
		this.mbeanNotificationCounter = mbeanNotificationCounter;
	}

	public void setPdfSignatureTimeOffset(long pdfSignatureTimeOffset) {
		this.pdfSignatureTimeOffset = pdfSignatureTimeOffset;
	}

	protected void setPrincipals(List<IPrincipal> pPrincipals) {
		synchronized (lock) {
			if (principals.equals(pPrincipals)) {
				return;
			}
			principals.clear();
			principals.addAll(pPrincipals);
		}
		triggerEvent(new AttributeChangedEvent(this, ATTR_PRINCIPALS, null,
				null));
	}

	/**
	 * State and reason are always set together; the reason is null while the device is available.
	 */
	protected void setStateAvailable() {
		state = EnumDeviceState.AVAILABLE;
		stateReason = null;
	}

	/**
	 * UNAVAILABLE also makes createApplication refuse new applications.
	 */
	protected void setStateUnavailable(String reason) {
		state = EnumDeviceState.UNAVAILABLE;
		stateReason = reason;
	}

	@Override
	public Object setValue(String name, Object value) throws FieldException {
		// property writing not supported
		return null;
	}

	/**
	 * Passes this device as the monitor target; without a monitor nothing starts.
	 */
	protected void startHealthMonitor() {
		if (getHealthMonitor() != null) {
			getHealthMonitor().start(this);
		}
	}

	/**
	 * Stops the monitor and clears the reference, so a second call does nothing.
	 */
	protected void stopHealthMonitor() {
		if (getHealthMonitor() != null) {
			getHealthMonitor().stop();
			setHealthMonitor(null);
		}
	}

	@Override
	public String toString() {
		// Used as the device text in log messages, for example "MyDevice 'token1@local'".
		return ClassTools.getUnqualifiedName(getClass()) + " '" //$NON-NLS-1$
				+ getQualifiedId() + "'"; //$NON-NLS-1$
	}

	/**
	 * Sends events through this device's dispatcher; subclasses can call it to announce their own
	 * changes.
	 */
	protected void triggerEvent(Event event) {
		eventDispatcher.triggerEvent(event);
	}

	/**
	 * The event fires even when the credential was not registered.
	 */
	public void unregisterCredential(ICredential credential) {
		synchronized (lock) {
			credentials.remove(credential);
		}
		triggerEvent(new AttributeChangedEvent(this, ATTR_CREDENTIALS,
				credential, null));
	}

	/**
	 * As with unregisterCredential, the event fires whether or not the principal was present.
	 */
	public void unregisterPrincipal(IPrincipal principal) {
		synchronized (lock) {
			principals.remove(principal);
		}
		triggerEvent(new AttributeChangedEvent(this, ATTR_PRINCIPALS, principal,
				null));
	}

}
