package com.rentatix.security.trustedlist;

import com.rentatix.security.app.validation.ValidationEnvironment;
import com.rentatix.security.certstore.CertificateStoreEnvironment;

import de.obvara.security.tl.ITrustedListManager;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.servicelocator.ServiceLocator;
import de.obvara.tools.yalf.api.ILogger;

import javax.annotation.PostConstruct;

/**
 * Registers itself as the active instance on construction; install builds the lazy manager from
 * the "tlmanager" configuration element and sets it as the global trusted list manager.
 */
public class TrustedListEnvironment implements IElementConfigurable {

	private static final ILogger Log = PACKAGE.Log;

	private static TrustedListEnvironment Active;

	public static TrustedListEnvironment get() {
		// Without a configured instance, a bare one is created whose configuration stays null.
		if (Active == null) {
			new TrustedListEnvironment();
		}
		return Active;
	}

	private IElement config;

	public TrustedListEnvironment() {
		super();
		Active = this;
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		this.config = element;
	}

	protected void createTrustedListManager() {
		final LazyTrustedListManager manager = new LazyTrustedListManager(
				getConfig().element("tlmanager"));
		// With preloading on, the manager initializes in the background on the validation
		// executor; otherwise on first use. The setting is read as the certificate store reads it
		// (off while no validation environment is installed yet: the instruments install their
		// beans in the order of their names).
		if (CertificateStoreEnvironment.get().isPreloadCertificates()) {
			manager.initializeWith(ValidationEnvironment.get()
					.getExecutorService());
		}
		ServiceLocator.get().put(ITrustedListManager.class, manager);
	}

	protected IElement getConfig() {
		return config;
	}

	@PostConstruct
	public void install() {
		createTrustedListManager();
	}

}
