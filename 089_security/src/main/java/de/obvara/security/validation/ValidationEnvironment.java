/*
 * Provides one shared environment for signature validation: a preferences node with written
 * defaults, a CRL provider built from extension contributions, an OCSP cache, a daemon thread pool
 * and a chain of validation context factories. Preferences, CRL providers, the OCSP cache and the
 * executor are each created lazily on first access and then reused. install builds the factory
 * chain, registers the named decorators, starts the OCSP cache and copies three preference values
 * into fields. uninstall writes those fields back, then stops the cache and the executor. Between
 * these two calls the preload flag, pool size and timeout live only in fields, so setter changes
 * reach the preferences only through preferencesStore.
 */
package de.obvara.security.validation;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.IExtensionPointHandler;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentRegistryException;
import de.obvara.claptz.InstrumentTools;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.security.app.validation.IValidationContextFactory;
import de.obvara.security.app.validation.ValidationContextDecoratorRegistry;
import de.obvara.security.app.validation.common.DecoratedValidationContextFactory;
import de.obvara.security.app.validation.commonpki.CommonPKIValidationContextFactory;
import de.obvara.security.app.validation.commonpki.crypto.CryptoValidationContextDecorator;
import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.security.app.validation.commonpki.qes.QESValidationContextDecorator;
import de.obvara.security.app.validation.commonpki.qes.QualificationSeverity;
import de.obvara.security.app.validation.commonpki.qes.basic.QESBasicValidationContextDecorator;
import de.obvara.security.app.validation.commonpki.qes.sigg.QESSigGValidationContextDecorator;
import de.obvara.security.crl.ICRLProvider;
import de.obvara.security.crl.common.CompositeCRLProvider;
import de.obvara.security.standard.validation.commonpki.OCSPDepth;
import de.obvara.security.standard.validation.ocsp.StandardOCSPCache;
import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.concurrent.ThreadTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.servicelocator.ServiceLocator;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

@SingletonProvider
public class ValidationEnvironment implements IPreferencesSupport,
		IPreferencesSyncher {
	private static final Logger Log = LoggerFactory
			.getLogger(ValidationEnvironment.class);

	/**
	 * The extension element defining an {@link ICRLProvider}
	 */
	public static final String XE_CRLPROVIDER = "crlprovider"; //$NON-NLS-1$

	public static final String PREF_PRELOAD_CERTIFICATES = "preloadCertificates";

	/**
	 * The extension point id for the extension point
	 */
	public static final String XP_CRLPROVIDERS = "com.rentatix.security.crlproviders"; //$NON-NLS-1$

	/**
	 * Preference for automatic validation of documents when opened
	 */
	public static final String PREF_VALIDATE_ON_DOC_OPEN = "validateOnDocOpen";

	public static final boolean DEFAULT_VALIDATE_ON_DOC_OPEN = true;

	/**
	 * The preference to store the qualification severity to use. The value is one of {@link QualificationSeverity}.
	 */
	public static final String PREF_VC_QUALIFICATION_SEVERITY = "qualificationSeverity";

    /**
     * The preference to store the qualification profile to use. The value is one of {@link CommonPKIProfile}.
     */
    public static final String PREF_VC_QUALIFICATION_PROFILE = "qualificationProfile";

	public static final String PREF_OCSP_CACHING_TIME = "ocspCachingTime";

	/**
	 * needs a check against CRL, qes certs need a check at least
	 */
	public static final String PREF_VC_CHECK_CRL = "checkCRL";

	/**
	 * ocsp might be omitted for SigB type certs
	 */
	public static final String PREF_VC_CHECK_OCSP = "checkOCSP";

	/**
	 * the min depth of issuer ocsp checks required
	 */
	public static final String PREF_VC_OCSP_DEPTH = "ocspDepth";

	/**
	 * false is the default, OCSP is not enforced, true enforces the existence
	 * of a valid ocsp at the signer and the complete issuer chain. It is used
	 * for coloring of the validation information.
	 */
	public static final String PREF_VC_OCSP_WARN_ON_NO_URL = "ocspWarnOnNoURL";

	/**
	 * The deadline for checking a revocation update. This depends on the CRL
	 * issuance period and the delta regarded to be acceptable in the validation
	 * context
	 */
	public static final String PREF_VC_OCSP_DEFAULT_ACCEPT_PERIOD = "ocspDefaultAcceptPeriod";

	public static final String PREF_VC_HTTP_CONNECT_TIMEOUT = "httpConnectTimeout";

	/**
	 * The timeout for http(s) connections
	 */
	public static final String PREF_VC_HTTP_READ_TIMEOUT = "httpReadTimeout";

	public static final String PREF_VALIDATION_TIMEOUT = "validationTimeout";

	public static final String PREF_VALIDATION_THREAD_COUNT = "validationThreadCount";

	/**
	 *
	 * @return The default implementation of {@link ValidationEnvironment}
	 */
	public static ValidationEnvironment get() {
		return ServiceLocator.get().get(ValidationEnvironment.class);
	}

	static private IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Built on the first getCRLProvider call unless setCRLProvider assigned one earlier; once it
	 * is non-null, getCRLProvider returns it unchanged.
	 */
	private ICRLProvider crlProvider;

	private boolean preloadCertificates;

	/**
	 * Stays null until getCRLProviders runs; it is then filled by crlProviderInstaller while the
	 * extensions are installed.
	 */
	private List<ICRLProvider> crlProviders;

	private StandardOCSPCache ocspCache;

	/**
	 * Three minutes, the same 180000 ms that preferencesInit writes as the default;
	 * preferencesRestore overwrites it.
	 */
	private Duration defaultValidationTimeout = Duration.ofMinutes(3L);

	/**
	 * An extension point handler that installs instances of
	 * {@link ICRLProvider} from extension point contributions into the
	 * manager.
	 *
	 */
	private final IExtensionPointHandler crlProviderInstaller = new ExtensionPointHandlerAdapter() {

		@Override
		protected Object basicInstallInsert(final IExtension extension,
				final IElement element) {
			// Only elements named crlprovider are consumed here; any other element goes to the
			// adapter's default handling.
			if (XE_CRLPROVIDER.equals(element.getName())) {
				try {
					// The provider is instantiated from the element with the contributing
					// extension's provider and an empty argument set; if creation fails, the error
					// is logged and that contribution is skipped without aborting the rest.
					ICRLProvider provider = ElementTools.createObject(element,
							ICRLProvider.class, extension.getProvider(),
							Args.create());
					// crlProviders is never null here, because getCRLProviders assigns the list
					// before it starts installing extensions.
					crlProviders.add(provider);
				} catch (ObjectCreationException e) {
					String msg = "error installing extension";
					log(Log, Level.ERROR, extension, element, msg, e);
				}
				return null;
			} else {
				return super.basicInstallInsert(extension, element);
			}
		}

	};
	private IPreferences preferences;

	private ExecutorService executor;

	/**
	 * Starts at 5 and is overwritten from the validationThreadCount preference in
	 * preferencesRestore.
	 */
	private int executorPoolSize = 5;

	private IValidationContextFactory validationContextFactory;

	/**
	 * Opens the node named by getPreferencesName under the preferences root and writes the
	 * defaults through the view returned by restrict("DEFAULT"), not through the node itself.
	 */
	protected IPreferences createPreferences() {
		String name = ValidationEnvironment.this.getPreferencesName();
		IPreferences root = PreferencesFactory.get().getRoot();
		IPreferences result = root.node(name);
		IPreferences defaultPreferences = result.restrict("DEFAULT");
		preferencesInit(defaultPreferences);
		return result;
	}

	public CommonPKIProfile getCommonPKIProfile() {
		return CommonPKIProfile.META.getItemOrDefault(getQualificationProfile());
	}

	/**
	 * Synchronized, so concurrent first calls build only one CompositeCRLProvider, which wraps the
	 * list returned by getCRLProviders.
	 */
	public synchronized ICRLProvider getCRLProvider() {
		if (crlProvider == null) {
			crlProvider = new CompositeCRLProvider(getCRLProviders());
		}
		return crlProvider;
	}

	/**
	 * @return the list of installed {@link ICRLProvider} instances.
	 */
	protected List<ICRLProvider> getCRLProviders() {
		// A null check guards the first load. If registration fails, a warning is logged and the
		// empty list remains assigned, so later calls return it without retrying.
		if (crlProviders == null) {
			crlProviders = new ArrayList<>();
			try {
				InstrumentTools.installExtensions(InstrumentRegistry.get(),
						ValidationEnvironment.XP_CRLPROVIDERS,
						crlProviderInstaller);
			} catch (InstrumentRegistryException e) {
				Log.warn("error registering extension point '" +
						XP_CRLPROVIDERS + "'");
			}
		}
		return crlProviders;
	}

	public Duration getDefaultValidationTimeout() {
		return defaultValidationTimeout;
	}

	public int getExecutorPoolSize() {
		return executorPoolSize;
	}

	/**
	 * Not synchronized; the pool is built from the pool size current at the first call, and
	 * setExecutorPoolSize afterwards does not resize it.
	 */
	public ExecutorService getExecutorService() {
		if (executor == null) {
			// Core and maximum size are equal and the queue is unbounded, so with a size of 5 and
			// 8 submitted tasks, 5 run and 3 wait; idle threads end after 10 seconds because core
			// threads may time out.
			ThreadPoolExecutor executor = new ThreadPoolExecutor(
					getExecutorPoolSize(),
					getExecutorPoolSize(),
					10L,
					TimeUnit.SECONDS,
					new LinkedBlockingQueue<>(),
					ThreadTools
							.newThreadFactoryDaemon("validation executor"));
			executor.allowCoreThreadTimeOut(true);
			this.executor = executor;
		}
		return executor;
	}

	public synchronized StandardOCSPCache getOcspCache() {
		if (ocspCache == null) {
			ocspCache = new StandardOCSPCache();
			// The cache's maximum caching time is taken from the current ocspCachingTime
			// preference; setOCSPCachingTime updates it later.
			ocspCache.setMaxCachingTime(getOCSPCachingTime().getValue());
		}
		return ocspCache;
	}

	public EnumOCSPCachingTime getOCSPCachingTime() {
		// The stored id is mapped through EnumOCSPCachingTime.META.getItemOrDefault.
		String id = getPreferences().get(PREF_OCSP_CACHING_TIME);
		return EnumOCSPCachingTime.META.getItemOrDefault(id);
	}

	public final IPreferences getPreferences() {
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		// Yields "de.obvara.prefs.security.digsig/validation"; subclasses may override it to place
		// the preferences elsewhere.
		return "de.obvara.prefs.security.digsig" + "/" + "validation";
	}

	/**
	 * @deprecated use methods in {@link CommonPKIProfile} instead
	 */
	@Deprecated
    public String getQualificationProfile() {
		return getValidationContextPreferences().get(
				PREF_VC_QUALIFICATION_PROFILE);
	}

	public String getQualificationSeverity() {
		return getValidationContextPreferences().get(
				PREF_VC_QUALIFICATION_SEVERITY);
	}

	public IValidationContextFactory getValidationContextFactory() {
		return validationContextFactory;
	}

	public IPreferences getValidationContextPreferences() {
		return getPreferences().node("validationContext");
	}

	@PostConstruct
	public void install() {
		// The chain is wrapped inside out, so StageValidationContextFactory is the outermost
		// factory, delegating to DecoratedValidationContextFactory, which delegates to the
		// CommonPKI factory.
		IValidationContextFactory contextFactory = CommonPKIValidationContextFactory
				.get();
		contextFactory = new DecoratedValidationContextFactory(contextFactory);
		contextFactory = new StageValidationContextFactory(contextFactory);
		setValidationContextFactory(contextFactory);
		// Four decorators are registered under the names Crypto, QES, QES_Basic and QES_SigG.
		ValidationContextDecoratorRegistry.get().registerDecorator(
				"Crypto",
				new CryptoValidationContextDecorator());
		ValidationContextDecoratorRegistry.get().registerDecorator(
				"QES",
				new QESValidationContextDecorator());
		ValidationContextDecoratorRegistry.get().registerDecorator(
				"QES_Basic",
				new QESBasicValidationContextDecorator());
		ValidationContextDecoratorRegistry.get().registerDecorator(
				"QES_SigG",
				new QESSigGValidationContextDecorator());
		// The cache is created on demand here, reading the caching time from preferences, before
		// preferencesRestore fills the mirrored fields.
		getOcspCache().start();
		preferencesRestore();
	}

	public boolean isPreloadCertificates() {
		return preloadCertificates;
	}

	public boolean isValidateOnDocOpen() {
		return getPreferences().getBoolean(PREF_VALIDATE_ON_DOC_OPEN,
                DEFAULT_VALIDATE_ON_DOC_OPEN);
	}

	/**
	 * Each value written here is a default: the thread count 5 and the timeout of 180000 ms match
	 * the field initializers, and settings for a single validation context go into the
	 * validationContext child node.
	 */
	protected void preferencesInit(IPreferences preferences) {
		preferences.putBoolean(PREF_PRELOAD_CERTIFICATES, true);
		preferences.putBoolean(PREF_VALIDATE_ON_DOC_OPEN, true);
		preferences.put(PREF_OCSP_CACHING_TIME,
				EnumOCSPCachingTime.META.getDefault().getId());
		preferences.put(PREF_VALIDATION_THREAD_COUNT, 5);
		preferences.put(PREF_VALIDATION_TIMEOUT, 180000L);
		// qes context default settings
		IPreferences pValidationContext = preferences.node("validationContext");
		// Qualification severity, profile and OCSP depth default to the default item of their META
		// tables, stored by id.
		pValidationContext.put(PREF_VC_QUALIFICATION_SEVERITY,
				QualificationSeverity.META.getDefault().getId());
        pValidationContext.put(PREF_VC_QUALIFICATION_PROFILE,
                CommonPKIProfile.META.getDefault().getId());
		pValidationContext.put(PREF_VC_CHECK_OCSP, true);
		pValidationContext.put(PREF_VC_CHECK_CRL, true);
		pValidationContext.put(PREF_VC_OCSP_DEPTH,
				OCSPDepth.META.getDefault().getId());
		pValidationContext.put(PREF_VC_OCSP_WARN_ON_NO_URL, false);
		pValidationContext.put(PREF_VC_HTTP_CONNECT_TIMEOUT, 5000);
		pValidationContext.put(PREF_VC_OCSP_DEFAULT_ACCEPT_PERIOD, 10000);
		pValidationContext.put(PREF_VC_HTTP_READ_TIMEOUT, 15000);
	}

	/**
	 * Restore relevant settings from preferences
	 */
	public void preferencesRestore() {
		IPreferences preferences = getPreferences();
		// Each field's current value serves as the fallback, so a missing key leaves the field
		// unchanged.
		preloadCertificates = preferences.getBoolean(PREF_PRELOAD_CERTIFICATES, true);
		executorPoolSize = preferences.getInt(PREF_VALIDATION_THREAD_COUNT, getExecutorPoolSize());
		long timeoutMillis = preferences.getLong(PREF_VALIDATION_TIMEOUT, getDefaultValidationTimeout().toMillis());
		// The preference is read in milliseconds, for example 180000 becomes a Duration of three
		// minutes.
		defaultValidationTimeout = Duration.ofMillis(timeoutMillis);
	}

	/**
	 * Store relevant settings into preferences
	 */
	public void preferencesStore() {
		// Only the three mirrored fields are written; the other settings are written straight to
		// the preferences by their own setters.
		IPreferences preferences = getPreferences();
		preferences.put(PREF_PRELOAD_CERTIFICATES, isPreloadCertificates());
		preferences.put(PREF_VALIDATION_THREAD_COUNT, getExecutorPoolSize());
		preferences.put(PREF_VALIDATION_TIMEOUT, getDefaultValidationTimeout().toMillis());
	}

	public void setCRLProvider(ICRLProvider crlProvider) {
		this.crlProvider = crlProvider;
	}

	public void setDefaultValidationTimeout(Duration defaultValidationTimeout) {
		// Only the field changes; the value reaches the preferences at the next preferencesStore.
		this.defaultValidationTimeout = defaultValidationTimeout;
	}

	public void setExecutorPoolSize(int executorPoolSize) {
		// Takes effect only if the executor has not been created yet.
		this.executorPoolSize = executorPoolSize;
	}

	public void setOCSPCachingTime(EnumOCSPCachingTime ocspCachingTime) {
		// The preference is written first, and then the new value is read back into a cache that
		// already exists; a cache created later reads it on creation. A null argument fails on
		// getId.
		getPreferences().put(PREF_OCSP_CACHING_TIME, ocspCachingTime.getId());
		if (ocspCache != null) {
			ocspCache.setMaxCachingTime(getOCSPCachingTime().getValue());
		}
	}

	public void setPreloadCertificates(boolean preloadCertificates) {
		this.preloadCertificates = preloadCertificates;
	}

	public void setQualificationSeverity(String value) {
		getValidationContextPreferences().put(PREF_VC_QUALIFICATION_SEVERITY,
				value);
	}

	public void setValidationContextFactory(
			IValidationContextFactory validationContextFactory) {
		this.validationContextFactory = validationContextFactory;
	}

	@PreDestroy
	public void uninstall() {
		// Storing comes first, so the fields are saved even if stopping fails. getOcspCache
		// creates the cache if none exists before stopping it. shutdownNow interrupts running
		// validations and discards queued ones.
		preferencesStore();
		getOcspCache().stop();
		if (executor != null) {
			executor.shutdownNow();
		}
	}

}
