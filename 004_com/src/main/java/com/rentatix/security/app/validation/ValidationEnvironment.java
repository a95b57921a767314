/*
 * Sets up and tears down the application's certificate validation services and holds their
 * settings. The constructor publishes the newest instance through get(). install() chains the
 * validation context factories, registers the QES decorators and publishes a CRL provider and an
 * OCSP cache in their global slots; uninstall() stores preferences, clears those slots and stops
 * the cache and executor. Preferences, CRL providers, the composite CRL provider, the OCSP cache
 * and the executor are each built on first use and then kept. CRL providers come from extensions
 * of XP_CRLPROVIDERS and are combined into one composite provider.
 */
package com.rentatix.security.app.validation;

import com.rentatix.security.app.validation.standard.StandardCertificateValidatorFactory;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.IExtensionPointHandler;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentRegistryException;
import de.obvara.claptz.InstrumentTools;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.security.app.validation.ValidationContextDecoratorRegistry;
import de.obvara.security.app.validation.ValidationContextFactory;
import de.obvara.security.app.validation.common.DecoratedValidationContextFactory;
import de.obvara.security.app.validation.commonpki.CommonPKIValidationContextFactory;
import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.security.app.validation.commonpki.qes.QESValidationContextDecorator;
import de.obvara.security.app.validation.commonpki.qes.QualificationSeverity;
import de.obvara.security.app.validation.commonpki.qes.basic.QESBasicValidationContextDecorator;
import de.obvara.security.app.validation.commonpki.qes.sigg.QESSigGValidationContextDecorator;
import de.obvara.security.crl.CRLProvider;
import de.obvara.security.crl.ICRLProvider;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.IX509CRLSelector;
import de.obvara.security.crl.common.CompositeCRLProvider;
import de.obvara.security.standard.validation.commonpki.OCSPDepth;
import de.obvara.security.standard.validation.ocsp.OCSPCache;
import de.obvara.security.standard.validation.ocsp.StandardOCSPCache;
import de.obvara.tools.concurrent.ThreadTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

public class ValidationEnvironment implements IPreferencesSupport, IPreferencesSyncher {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Name of the extension element that declares a CRL provider; crlProviderInstaller passes
	 * elements with any other name on to the base handler.
	 */
	public final static String XE_CRLPROVIDER = "crlprovider"; //$NON-NLS-N$

	/**
	 * Set by every constructor call and never cleared by uninstall, so get() returns null only
	 * before the first instance is built.
	 */
	private static ValidationEnvironment ACTIVE;

	public static ValidationEnvironment get() {
		return ACTIVE;
	}

	public static final String PREF_PRELOAD_CERTIFICATES = "preloadCertificates";

	public static final String XP_CRLPROVIDERS = "com.rentatix.security.crlproviders";

	public static final String PREF_VALIDATE_ON_DOC_OPEN = "validateOnDocOpen";

	public static final boolean DEFAULT_VALIDATE_ON_DOC_OPEN = true;

	public static final String PREF_VC_QUALIFICATION_SEVERITY = "qualificationSeverity";

	public static final String PREF_VC_QUALIFICATION_PROFILE = "qualificationProfile"; //$NON-NLS-N$

	public static final String PREF_DEFAULT_CERTIFICATE_VALIDATOR = "defaultCertificateValidator"; //$NON-NLS-N$

	/**
	 * Used both as the DEFAULT-scope value in preferencesInit and as the fallback when the
	 * configured validator name resolves to no factory.
	 */
	protected final static String DEFAULT_DEFAULT_CERTIFICATE_VALIDATOR = StandardCertificateValidatorFactory.ID;

	public static final String PREF_OCSP_CACHING_TIME = "ocspCachingTime"; //$NON-NLS-N$

	public static final String PREF_VC_CHECK_CRL = "checkCRL"; //$NON-NLS-N$

	public static final String PREF_VC_CHECK_OCSP = "checkOCSP"; //$NON-NLS-N$

	public static final String PREF_VC_OCSP_DEPTH = "ocspDepth"; //$NON-NLS-N$

	public static final String PREF_VC_OCSP_WARN_ON_NO_URL = "ocspWarnOnNoURL"; //$NON-NLS-N$

	public static final String PREF_VC_OCSP_DEFAULT_ACCEPT_PERIOD = "ocspDefaultAcceptPeriod"; //$NON-NLS-N$

	public static final String PREF_VC_HTTP_CONNECT_TIMEOUT = "httpConnectTimeout";

	public static final String PREF_VC_HTTP_READ_TIMEOUT = "httpReadTimeout";

	private static IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Composite over crlProviders, built on the first getCrlProvider call and reused afterwards.
	 */
	private ICRLProvider crlProvider;

	/**
	 * In-memory copy of PREF_PRELOAD_CERTIFICATES. preferencesRestore loads it and
	 * preferencesStore writes it back, so setPreloadCertificates changes the stored preference
	 * only when preferencesStore runs, for example in uninstall.
	 */
	private boolean preloadCertificates;

	/**
	 * Null until getCRLProviders first runs; filled by crlProviderInstaller while the extensions
	 * are installed.
	 */
	private List<ICRLProvider> crlProviders;

	private StandardOCSPCache ocspCache;

	private final IExtensionPointHandler crlProviderInstaller = new ExtensionPointHandlerAdapter() {
		@Override
		protected Object basicInstallInsert(IExtension extension, IElement element) {
			if (XE_CRLPROVIDER.equals(element.getName())) {
				// A provider that cannot be created is logged and skipped, so the remaining
				// provider elements are still installed.
				try {
					ICRLProvider provider = ElementTools.createObject(element, ICRLProvider.class,
							extension.getProvider(), Args.create());
					// Non-null here because the installer runs only from getCRLProviders, after
					// that method has created the list.
					crlProviders.add(provider);
				} catch (ObjectCreationException e) {
					log(Log, Level.SEVERE, extension, element, "error installing extension", e); //$NON-NLS-N$
				}
				return null;
			}
			return super.basicInstallInsert(extension, element);
		}
	};

	private IPreferences preferences;
	private ExecutorService executor;

	/**
	 * Used as both core and maximum pool size, and only read when the executor is first created; a
	 * later setExecutorPoolSize does not resize an existing pool.
	 */
	private int executorPoolSize = 5;

	public ValidationEnvironment() {
		super();
		// Publishes the instance before install() runs, so get() can return an environment that is
		// not yet installed.
		ACTIVE = this;
	}

	protected IPreferences createPreferences() {
		String preferencesName = getPreferencesName();
		IPreferences preferences = PreferencesFactory.get().getRoot().node(preferencesName);
		// Writes the built-in values through the view restricted to the DEFAULT scope, before the
		// node is handed out.
		preferencesInit(preferences.restrict("DEFAULT"));
		return preferences;
	}

	public CommonPKIProfile getCommonPKIProfile() {
		// An unknown or null profile id yields the profile META marks as default.
		return CommonPKIProfile.META.getItemOrDefault(getQualificationProfile());
	}

	protected ICRLProvider getCrlProvider() {
		if (crlProvider == null) {
			crlProvider = new CompositeCRLProvider(getCRLProviders());
		}
		return crlProvider;
	}

	public List<ICRLProvider> getCRLProviders() {
		// The list is created before installing extensions because the installer adds to it. If
		// the registry fails, a warning without the exception is logged and the list keeps
		// whatever was added up to that point.
		if (crlProviders == null) {
			crlProviders = new ArrayList<ICRLProvider>();
			try {
				InstrumentTools.installExtensions(InstrumentRegistry.get(), XP_CRLPROVIDERS,
						crlProviderInstaller);
			} catch (InstrumentRegistryException e) {
				Log.log(Level.WARN, "error registering extension point '" + XP_CRLPROVIDERS + "'");
			}
		}
		return crlProviders;
	}

	public IFactory getDefaultCertificateValidatorFactory() {
		// Resolves the factory named in the preferences. If no name is stored or no factory exists
		// for it, the default id is written back and looked up instead. For example, a stored name
		// with no registered factory is overwritten with StandardCertificateValidatorFactory.ID.
		// The method returns null if that default is not registered either.
		IFactory factory = null;
		String validatorName = getPreferences().get(PREF_DEFAULT_CERTIFICATE_VALIDATOR);
		if (validatorName != null) {
			factory = Outlet.get().lookupFactory(validatorName);
		}
		if (factory == null) {
			String defaultValidatorName = DEFAULT_DEFAULT_CERTIFICATE_VALIDATOR;
			getPreferences().put(PREF_DEFAULT_CERTIFICATE_VALIDATOR, defaultValidatorName);
			factory = Outlet.get().lookupFactory(defaultValidatorName);
		}
		return factory;
	}

	public int getExecutorPoolSize() {
		return executorPoolSize;
	}

	public ExecutorService getExecutorService() {
		if (executor == null) {
			// Fixed pool of executorPoolSize threads with an unbounded queue, so extra tasks wait
			// instead of being rejected. The threads are daemon threads.
			ThreadPoolExecutor executor = new ThreadPoolExecutor(getExecutorPoolSize(), getExecutorPoolSize(), 10,
					TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
					ThreadTools.newThreadFactoryDaemon("validation executor")); //$NON-NLS-N$
			// Lets even core threads end after 10 idle seconds, so an unused pool holds no
			// threads.
			executor.allowCoreThreadTimeOut(true);
			this.executor = executor;
		}
		return executor;
	}

	public StandardOCSPCache getOcspCache() {
		if (ocspCache == null) {
			ocspCache = new StandardOCSPCache();
			// The cache's maximum age comes from the stored caching-time id, resolved through
			// getOCSPCachingTime.
			ocspCache.setMaxCachingTime(getOCSPCachingTime().getValue());
		}
		return ocspCache;
	}

	public EnumOCSPCachingTime getOCSPCachingTime() {
		String cachingTimeId = getPreferences().get(PREF_OCSP_CACHING_TIME);
		// An unknown or missing id falls back to the default item; the cast is needed because META
		// returns a general item type.
		return (EnumOCSPCachingTime) EnumOCSPCachingTime.META.getItemOrDefault(cachingTimeId);
	}

	@Override
	public final IPreferences getPreferences() {
		// Created on first access, so preferencesInit has filled the DEFAULT scope before any
		// value is read through this node.
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return "com.rentatix.prefs.security.digsig/validation"; //$NON-NLS-N$
	}

	@Deprecated
	public String getQualificationProfile() {
		return getValidationContextPreferences().get(PREF_VC_QUALIFICATION_PROFILE);
	}

	public String getQualificationSeverity() {
		return getValidationContextPreferences().get(PREF_VC_QUALIFICATION_SEVERITY);
	}

	public IPreferences getValidationContextPreferences() {
		// Same child node that preferencesInit fills with the validation-context defaults.
		return getPreferences().node("validationContext"); //$NON-NLS-N$
	}

	@PostConstruct
	public void install() {
		// register basic factories for validators, decorators, crl providers
		CommonPKIValidationContextFactory factory = CommonPKIValidationContextFactory.get();
		DecoratedValidationContextFactory decoratedFactory = new DecoratedValidationContextFactory(factory);
		ValidationContextFactory.set(new StageValidationContextFactory(decoratedFactory));
		de.obvara.security.validation.ValidationEnvironment.get().setValidationContextFactory(ValidationContextFactory.get());

		ValidationContextDecoratorRegistry.get().registerDecorator("QES", new QESValidationContextDecorator());
		ValidationContextDecoratorRegistry.get().registerDecorator("QES_Basic", new QESBasicValidationContextDecorator());
		ValidationContextDecoratorRegistry.get().registerDecorator("QES_SigG", new QESSigGValidationContextDecorator());

		// Each lookup is delegated to getCrlProvider(), so extension CRL providers are loaded on
		// the first CRL lookup rather than during install.
		CRLProvider.set(new ICRLProvider() {

			public Stream<IX509CRL> lookupCRLs(IX509CRLSelector selector, String applicationName) throws IOException {
				return getCrlProvider().lookupCRLs(selector, applicationName);
			}
		});

		// Started before it is published as the global OCSP cache.
		getOcspCache().start();
		OCSPCache.set(getOcspCache());

		// Runs last, loading preloadCertificates from the now-initialised preferences.
		preferencesRestore();
	}

	public boolean isPreloadCertificates() {
		return preloadCertificates;
	}

	public boolean isValidateOnDocOpen() {
		return getPreferences().getBoolean(PREF_VALIDATE_ON_DOC_OPEN, DEFAULT_VALIDATE_ON_DOC_OPEN);
	}

	protected void preferencesInit(IPreferences preferences) {
		// Built-in values: OCSP and CRL checking on, no warning when OCSP has no URL, and
		// enumerated settings at their META defaults.
		preferences.putBoolean(PREF_PRELOAD_CERTIFICATES, true);
		preferences.putBoolean(PREF_VALIDATE_ON_DOC_OPEN, DEFAULT_VALIDATE_ON_DOC_OPEN);

		preferences.put(PREF_DEFAULT_CERTIFICATE_VALIDATOR, DEFAULT_DEFAULT_CERTIFICATE_VALIDATOR);
		preferences.put(PREF_OCSP_CACHING_TIME, EnumOCSPCachingTime.META.getDefault().getId());

		IPreferences validationContextPreferences = preferences.node("validationContext"); //$NON-NLS-N$
		validationContextPreferences.put(PREF_VC_QUALIFICATION_SEVERITY,
				QualificationSeverity.META.getDefault().getId());
		validationContextPreferences.put(PREF_VC_QUALIFICATION_PROFILE,
				CommonPKIProfile.META.getDefault().getId());
		validationContextPreferences.put(PREF_VC_CHECK_OCSP, true);
		validationContextPreferences.put(PREF_VC_CHECK_CRL, true);
		validationContextPreferences.put(PREF_VC_OCSP_DEPTH, OCSPDepth.META.getDefault().getId());
		validationContextPreferences.put(PREF_VC_OCSP_WARN_ON_NO_URL, false);
		validationContextPreferences.put(PREF_VC_HTTP_CONNECT_TIMEOUT, 5000);
		validationContextPreferences.put(PREF_VC_OCSP_DEFAULT_ACCEPT_PERIOD, 10000);
		validationContextPreferences.put(PREF_VC_HTTP_READ_TIMEOUT, 15000);
	}

	public void preferencesRestore() {
		// Defaults to true when no value is stored.
		preloadCertificates = getPreferences().getBoolean(PREF_PRELOAD_CERTIFICATES, true);
	}

	public void preferencesStore() {
		getPreferences().putBoolean(PREF_PRELOAD_CERTIFICATES, isPreloadCertificates());
	}

	public void setExecutorPoolSize(int executorPoolSize) {
		this.executorPoolSize = executorPoolSize;
	}

	public void setOCSPCachingTime(EnumOCSPCachingTime time) {
		getPreferences().put(PREF_OCSP_CACHING_TIME, time.getId());
		// If the cache already exists, its maximum time is updated from the id just stored;
		// otherwise it is picked up when the cache is created.
		if (ocspCache != null) {
			ocspCache.setMaxCachingTime(getOCSPCachingTime().getValue());
		}
	}

	public void setPreloadCertificates(boolean preloadCertificates) {
		this.preloadCertificates = preloadCertificates;
	}

	public void setQualificationSeverity(String severity) {
		getValidationContextPreferences().put(PREF_VC_QUALIFICATION_SEVERITY, severity);
	}

	@PreDestroy
	public void uninstall() {
		// Preferences are stored first, and the global slots are cleared before the cache is
		// stopped. The executor exists only if getExecutorService was called; shutdownNow
		// interrupts running tasks and drops queued ones.
		preferencesStore();
		ValidationContextFactory.set(null);
		CRLProvider.set(null);
		OCSPCache.set(null);
		getOcspCache().stop();
		if (executor != null) {
			executor.shutdownNow();
		}
	}

}
