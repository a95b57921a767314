/*
 * Base control that binds a device provider to an activity, declares its configuration arguments
 * and applies them when it initializes. The constructor stores the provider after
 * decorateDeviceProvider has run. initializeFromArgs first sets the provider's include and exclude
 * lists, then configures each known provider from its own argument subtree, then configures the
 * Telesec environment. On entry, basicEnterAfter arms a DeviceWatchdog whose events reach
 * onDeviceEvent, which fires a fresh attribute-change event with this control as source.
 * mapException turns failures into user messages, and onStepFinished finishes the control when
 * auto commit is on and allowed.
 */
package de.obvara.cloudsuite.control.common;

import de.obvara.aaa.authentication.AuthenticationException;
import de.obvara.aaa.authentication.ISubject;
import de.obvara.cloudsuite.device.CloudSuiteRootDeviceProvider;
import de.obvara.cloudsuite.device.DeviceWatchdog;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.IDeviceProviderRegistry;
import de.obvara.security.device.common.CompositeDeviceProvider;
import de.obvara.security.smartcard.product.telesec.common.TelesecEnvironment;
import de.obvara.tools.activity.CommonActivity;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.activity.Requester;
import de.obvara.tools.authenticate.ICredential;
import de.obvara.tools.authenticate.ICredentialSpec;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.ArgumentDeclaration;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.message.CommonMessages;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.NlsEnvironment;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.Locale;

/**
 * Base Implementation of an {@link IDeviceControl}.
 */
public abstract class DeviceControl
		extends CloudSuiteControl
		implements IDeviceControl<Void> {

	/**
	 * Excludes the "demo" provider by default: decorateDeviceProvider applies it at construction,
	 * and it is both the declared default and the fallback of ARG_DEVICEPROVIDER_EXCLUDE.
	 */
	protected static final String DEFAULT_EXCLUDES = "demo";

	/**
	 * Message keys that mapException looks up in PACKAGE.Messages, one for each failure category.
	 */
	protected static final String MSG_EX_UNKNOWN = "DeviceControl.Ex.Unknown";
	protected static final String MSG_EX_TIMEOUT = "DeviceControl.Ex.Timeout";
	protected static final String MSG_EX_LICENSE = "DeviceControl.Ex.License";
	protected static final String MSG_EX_KNOWN = "DeviceControl.Ex.Known";

	private static final String ARG_AUTOSELECT = "autoSelect";

	/**
	 * Argument paths declared in argsDeclare; the two autostart paths also get fallback values in
	 * argsDefineDefaults.
	 */
	public static final String ARG_CARD_SERIAL_NUMBER = "deviceProvider.smartcard.cardFilterProperties.serialNumber";
	public static final String ARG_CERTIFICATE_VALIDATION_DAYSLEFT_ACTION = "deviceProvider.smartcard.principalValidation.daysLeft.action";
	public static final String ARG_CERTIFICATE_VALIDATION_DAYSLEFT_VALUE = "deviceProvider.smartcard.principalValidation.daysLeft.value";
	public static final String ARG_CERTIFICATE_VALIDATION_NOTAFTER_ACTION = "deviceProvider.smartcard.principalValidation.notAfter.action";
	public static final String ARG_CERTIFICATE_VALIDATION_NOTBEFORE_ACTION = "deviceProvider.smartcard.principalValidation.notBefore.action";
	public static final String ARG_CREDENTIAL_SELECTOR_AUTOSTART = "deviceProvider.smartcard.credentialSelector.autostart";
	public static final String ARG_DEVICEPROVIDER_INCLUDE = "deviceProviderInclude";
	public static final String ARG_DEVICEPROVIDER_EXCLUDE = "deviceProviderExclude";
	public static final String ARG_ENFORCE_SPE = "enforceSpe";
	public static final String ARG_PRINCIPAL_FILTER = "principalFilter";
	public static final String ARG_PRINCIPAL_SELECTOR_AUTOSTART = "deviceProvider.smartcard.principalSelector.autostart";
	public static final String ARG_REMOTE_DEVICE_URL = "deviceProvider.remote.device.0.url";
	public static final String ARG_REMOTE_EXPIRE_TYPE = "deviceProvider.remote.expireType";
	public static final String ARG_REMOTE_EXPIRE_VALUE = "deviceProvider.remote.expireValue";
	public static final String ARG_REMOTE_SCAN_DELAY = "deviceProvider.remote.scanDelay";
	public static final String ARG_REMOTE_SESSION = "deviceProvider.remote.session";
	public static final String ARG_REMOTE_SSL = "deviceProvider.remote.ssl";
	public static final String ARG_REMOTE_TRUSTSTORE = "deviceProvider.remote.truststore";
	public static final String ARG_REMOTE_ZEROCONF = "deviceProvider.remote.zeroconf";
	public static final String ARG_REMOTE_ZEROCONF_SERVICE = "deviceProvider.remote.zeroconfService";
	public static final String ARG_REMOTE_ZEROCONF_TYPE = "deviceProvider.remote.zeroconfType";

	public static final String ARG_TELESEC = "telesec";

	private static final String NAME_PROVIDER_COMPOSITE = "deviceProvider.composite";
	private static final String NAME_PROVIDER_KEYSTORE = "deviceProvider.keystore";
	private static final String NAME_PROVIDER_REMOTE = "deviceProvider.remote";
	private static final String NAME_PROVIDER_SMARTCARD = "deviceProvider.smartcard";
	private static final String NAME_PROVIDER_WINDOWS = "deviceProvider.windows";
	private static final String NAME_PROVIDER_DEMO = "deviceProvider.demo";

	/**
	 * Providers that initializeFromArgsDeviceProviders configures, in this order; the composite
	 * entry comes from the registry, the others from the bean container.
	 */
	private static final String[] KNOWN_PROVIDERS = { NAME_PROVIDER_COMPOSITE, NAME_PROVIDER_KEYSTORE,
			NAME_PROVIDER_REMOTE, NAME_PROVIDER_SMARTCARD, NAME_PROVIDER_DEMO };

	private static final long serialVersionUID = 1L;

	/**
	 * Walks up the parent chain recursively and returns the nearest DeviceControl, starting with
	 * the activity itself. It returns null once the walk reaches an activity that is not a
	 * CommonActivity or that has no parent.
	 */
	public static DeviceControl getFromHierarchy(IActivity<?> activity) {
		if (activity instanceof DeviceControl) {
			return (DeviceControl) activity;
		}
		IActivity<?> parent = null;
		if (activity instanceof CommonActivity) {
			parent = ((CommonActivity) activity).getParent();
		}
		if (parent == null) {
			return null;
		}
		return getFromHierarchy(parent);
	}

	/**
	 * Starts false and is replaced in initializeFromArgs, which uses the current value as its
	 * fallback.
	 */
	private boolean autoSelect = false;

	private CloudSuiteRootDeviceProvider deviceProvider;

	private boolean enforceSpe = true;

	/**
	 * decorateDeviceProvider runs inside this constructor, so an override runs before the
	 * subclass's own field initializers. The decorated instance is what getDeviceProvider returns.
	 */
	public DeviceControl(IActivity<?> parent, CloudSuiteRootDeviceProvider deviceProvider) {
		super(parent);
		this.deviceProvider = decorateDeviceProvider(deviceProvider);
	}

	@Override
	protected void argsDeclare(IDeclarationBlock blockDeclaration) throws DeclarationException {
		super.argsDeclare(blockDeclaration);

		// The declared default is the field's value at declaration time, false unless
		// setAutoSelect was called earlier.
		ArgumentDeclaration.declareConstant(blockDeclaration, ARG_AUTOSELECT, null, autoSelect, Boolean.class,
				"Flag if we automatically select first principal entry available");

		ArgumentDeclaration.declareConstant(blockDeclaration, ARG_PRINCIPAL_FILTER, null, null, String.class,
				"Pre-select principals allowed");
		ArgumentDeclaration.declareConstant(blockDeclaration, ARG_CARD_SERIAL_NUMBER, null, null, String.class,
				"the expected serial number of the card");

		// A certificate counts as near expiry when fewer than 30 days remain, unless this is
		// configured.
		ArgumentDeclaration.declareConstant(blockDeclaration, ARG_CERTIFICATE_VALIDATION_DAYSLEFT_VALUE, null, 30,
				Integer.class,
				"the number of days a certificate must still be valid before a validation action is raised");
		ArgumentDeclaration.declareConstant(blockDeclaration, ARG_CERTIFICATE_VALIDATION_DAYSLEFT_ACTION, null,
				"default", String.class, "action when 'daysLeft' condition is false");
		ArgumentDeclaration.declareConstant(blockDeclaration, ARG_CERTIFICATE_VALIDATION_NOTAFTER_ACTION, null,
				"default", String.class, "action when 'notAfter' condition is false");
		ArgumentDeclaration.declareConstant(blockDeclaration, ARG_CERTIFICATE_VALIDATION_NOTBEFORE_ACTION, null,
				"default", String.class, "action when 'notBefore' condition is false");

		ArgumentDeclaration.declareConstant(blockDeclaration, ARG_REMOTE_SESSION, null, null, String.class,
				"the remote session id");
		ArgumentDeclaration.declareConstant(blockDeclaration, ARG_REMOTE_EXPIRE_TYPE, null, null, String.class,
				"the expiration type of the remote session");
		ArgumentDeclaration.declareConstant(blockDeclaration, ARG_REMOTE_EXPIRE_VALUE, null, null, String.class,
				"the expiration value of the remote session");
		ArgumentDeclaration.declareConstant(blockDeclaration, ARG_REMOTE_SCAN_DELAY, null, null, String.class,
				"delay between two scans for remote sessions");
		ArgumentDeclaration.declareConstant(blockDeclaration, ARG_REMOTE_SSL, null, false, Boolean.class,
				"flag if remote session uses ssl");
		ArgumentDeclaration.declareConstant(blockDeclaration, ARG_REMOTE_ZEROCONF, null, false, Boolean.class,
				"flag if remote session detection uses zeroconf");
		// Default service type used for zeroconf discovery of remote sessions.
		ArgumentDeclaration.declareConstant(blockDeclaration, ARG_REMOTE_ZEROCONF_TYPE, null, "_httprpc._tcp.local.",
				String.class, "remote session zeroconf type");
		ArgumentDeclaration.declareConstant(blockDeclaration, ARG_REMOTE_ZEROCONF_SERVICE, null, null, String.class,
				"remote session zeroconf service");
		ArgumentDeclaration.declareConstant(blockDeclaration, ARG_REMOTE_DEVICE_URL, null, null, String.class,
				"remote session device url");
		ArgumentDeclaration.declareConstant(blockDeclaration, ARG_REMOTE_TRUSTSTORE, null, null, String.class,
				"remote device truststore");

		ArgumentDeclaration.declareConstant(blockDeclaration, ARG_DEVICEPROVIDER_INCLUDE, null, null, String.class,
				"list of included device providers");
		ArgumentDeclaration.declareConstant(blockDeclaration, ARG_DEVICEPROVIDER_EXCLUDE, null, DEFAULT_EXCLUDES,
				String.class, "list of excluded device providers");
	}

	@Override
	protected void argsDefineDefaults() {
		super.argsDefineDefaults();

		// putPathIfAbsent keeps values that are already configured, so by default the credential
		// selector does not autostart and the principal selector does.
		ArgTools.putPathIfAbsent(getArgs(), ARG_CREDENTIAL_SELECTOR_AUTOSTART, false);
		ArgTools.putPathIfAbsent(getArgs(), ARG_PRINCIPAL_SELECTOR_AUTOSTART, true);
	}

	/**
	 * Does nothing with the credential; isAuthenticationRequired returns false for this control.
	 */
	@Override
	public void authenticate(ICredential credential) throws AuthenticationException {
	}

	@Override
	protected void basicEnterAfter() throws Exception {
		super.basicEnterAfter();
		// arm the watchdog to forward device events
		new DeviceWatchdog(getDeviceProvider(), event -> {
			onDeviceEvent(event);
			return null;
		}, this).arm();
		// Fires one synthetic event right away, so listeners and subclass reactions see the
		// current device state without waiting for a change.
		onDeviceEvent(new AttributeChangedEvent(this, null, null, null));
	}

	/**
	 * Decorate the used {@link IDeviceProvider}
	 * 
	 * @param deviceProvider
	 *
	 * @return a possibly enhanced one
	 */
	protected CloudSuiteRootDeviceProvider decorateDeviceProvider(CloudSuiteRootDeviceProvider deviceProvider) {
		// Sets the default exclusion at construction; initializeFromArgs later replaces it with
		// the configured list.
		deviceProvider.setExcludes(DEFAULT_EXCLUDES);
		return deviceProvider;
	}

	@Override
	public ICredentialSpec getCredentialSpec() {
		// No credential spec is offered; this matches the empty authenticate.
		return null;
	}

	/**
	 * Null means no application-specific requirement; a non-null value is appended to
	 * "principal.supports" when a subclass builds its principal filter.
	 */
	protected String getDeviceApplication() {
		return null;
	}

	@Override
	public IDeviceProvider<?> getDeviceProvider() {
		return deviceProvider;
	}

	@Override
	public Locale getLocale() {
		// The locale is not stored in the control; it is read from NlsEnvironment, which setLocale
		// also writes.
		return NlsEnvironment.get().getLocale();
	}

	@Override
	public ILogger getLogger() {
		return PACKAGE.Log;
	}

	public ISubject getSubject() {
		return null;
	}

	@Override
	protected void initializeFromArgs() throws Exception {
		super.initializeFromArgs();

		// The configured flag wins; if it is absent, the current field value stays.
		autoSelect = ArgTools.getBool(getArgs(), ARG_AUTOSELECT, isAutoSelect());
		// Exclusions fall back to "demo" and inclusions to null, and both are set on the provider
		// before any provider is configured.
		deviceProvider.setExcludes(ArgTools.getString(getArgs(), ARG_DEVICEPROVIDER_EXCLUDE, DEFAULT_EXCLUDES));
		deviceProvider.setIncludes(ArgTools.getString(getArgs(), ARG_DEVICEPROVIDER_INCLUDE, null));

		initializeFromArgsDeviceProviders();

		// Uses the "telesec" subtree if present, otherwise an empty Args.
		TelesecEnvironment.get().configure(ArgTools.getArgs(getArgs(), ARG_TELESEC, Args.create()));

	}

	/**
	 * Initialize the device providers involved.
	 * 
	 * @throws ConfigurationException
	 */
	protected void initializeFromArgsDeviceProviders() throws ConfigurationException {
		// Stays null unless the registry object is itself a CompositeDeviceProvider, and then the
		// instanceof check below skips the composite entry.
		CompositeDeviceProvider compositeDeviceProvider = null;
		IDeviceProviderRegistry registry = DeviceProviderRegistry.get();
		if (registry instanceof CompositeDeviceProvider) {
			compositeDeviceProvider = (CompositeDeviceProvider) registry;
		}
		for (String providerName : KNOWN_PROVIDERS) {
			// The identity comparison matches because the loop variable holds the same constant
			// object as the array entry.
			Object deviceProviderHolder = providerName == NAME_PROVIDER_COMPOSITE ? compositeDeviceProvider
					: BeanContainer.get().lookupBean(providerName, IDeviceProvider.class);
			// A name with no bean, or whose bean is not IElementConfigurable, is skipped without
			// error.
			if (deviceProviderHolder instanceof IElementConfigurable) {
				// the args structure for the provider
				IArgs providerArgs = ArgTools.getArgs(getArgs(), providerName, Args.create()).copy();
				// The smartcard provider also gets a copy of its own arguments under "default":
				// for example {a=1} becomes {a=1, default={a=1}}. The copy is taken before put, so
				// it does not contain itself.
				if (providerName == NAME_PROVIDER_SMARTCARD) {
					providerArgs.put("default", providerArgs.copy());
				}
				// create a corresponding element and apply it
				IElement providerElement = ElementTools.toElement(providerArgs);
				((IElementConfigurable) deviceProviderHolder).configure(providerElement);
			}
		}
	}

	@Override
	public boolean isAuthenticationRequired() {
		return false;
	}

	/**
	 * Hook that subclasses can override to hold back the automatic finish in onStepFinished.
	 */
	protected boolean isAutoCommitOK() {
		return true;
	}

	public boolean isAutoSelect() {
		return autoSelect;
	}

	public boolean isEnforceSpe() {
		return enforceSpe;
	}

	/**
	 * Checks run in order: a license exception anywhere in the cause chain, then a known reason,
	 * then a timeout, then anything else. Only the last case logs at WARN with the throwable.
	 */
	public IMessage mapException(Throwable e) {
		IMessage message;
		if (ExceptionTools.isInChain(e, LicenseException.class)) {
			message = PACKAGE.Messages.getMessage(MSG_EX_LICENSE, e.getLocalizedMessage());
			PACKAGE.Log.log(Level.INFO, "{} license error ", getLogLabel(), e.getMessage());
		} else if (ExceptionTools.isKnownReason(e)) {
			message = PACKAGE.Messages.getMessage(MSG_EX_KNOWN, e.getLocalizedMessage());
			PACKAGE.Log.log(Level.INFO, "{} error with known reason ({})", getLogLabel(), e.getMessage());
		} else if (ExceptionTools.isTimeout(e)) {
			message = PACKAGE.Messages.getMessage(MSG_EX_TIMEOUT);
			PACKAGE.Log.log(Level.INFO, "{} timeout", getLogLabel());
		} else {
			message = PACKAGE.Messages.getMessage(MSG_EX_UNKNOWN, e.getLocalizedMessage());
			PACKAGE.Log.log(Level.WARN, "{} unexpected error", getLogLabel(), e);
		}
		return message;
	}

	/**
	 * The incoming event is not passed on; listeners get a new event whose source is this control.
	 */
	protected void onDeviceEvent(AttributeChangedEvent event) {
		// the device has changed a dynamic attribute, propagate as a change of the
		// control itself
		triggerEvent(new AttributeChangedEvent(this, null, null, null));
	}

	/**
	 * Calls finish(null) only when auto commit is on and isAutoCommitOK agrees.
	 */
	protected void onStepFinished(IActivity<?> stepActivity) {
		// finish automatically when auto commit applies
		if (isAutoCommit() && isAutoCommitOK()) {
			finish(null);
		}
	}

	@Override
	public void refresh() {
		deviceProvider.refresh();
	}

	/**
	 * Shows an acknowledge-only requester with error severity and the package's not-authorized
	 * message.
	 */
	protected void reportNotAuthorized() {
		IMessage message = PACKAGE.Messages.getMessage("DeviceControl.error.notAuthorized");
		RequestConfirmation.requestAcknowledge(this, CommonMessages.ErrorTitle, message, Requester.SEVERITY_ERROR);
	}

	/**
	 * A configured ARG_AUTOSELECT value overrides this once initializeFromArgs runs, because the
	 * field is only the fallback there.
	 */
	public void setAutoSelect(boolean autoSelect) {
		this.autoSelect = autoSelect;
	}

	public void setEnforceSpe(boolean enforceSpe) {
		this.enforceSpe = enforceSpe;
	}

	@Override
	public void setLocale(String localeCode) {
		NlsEnvironment.get().setLocale(localeCode);
	}

}
