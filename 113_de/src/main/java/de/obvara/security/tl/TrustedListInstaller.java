/*
 * Sets up trusted-list support from an element configuration. configure() stores the element; the
 * @PostConstruct init() then builds the manager from the "tlmanager" child, registers it and an
 * updater in the ServiceLocator, and starts the manager's initialization through the shared
 * EagerInitializer. The registered updater is a thin proxy that looks up the real updater from the
 * manager's implementation on each call.
 */
package de.obvara.security.tl;

import de.obvara.security.tl.manager.EagerInitializableTrustedListManager;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.concurrent.EagerInitializer;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.servicelocator.ServiceLocator;

import jakarta.annotation.PostConstruct;

import java.io.IOException;

public class TrustedListInstaller implements IElementConfigurable {

	private IElement config;

	private EagerInitializableTrustedListManager trustedListManager;

	private ITrustedListUpdater trustedListUpdater;

	public void configure(IElement element) throws ConfigurationException {
		this.config = element;
	}

	protected void createTrustedListManager() {
		// configure() must run first: with no stored element, getConfig() returns null and this
		// call throws NullPointerException.
		this.trustedListManager = new EagerInitializableTrustedListManager(getConfig().element("tlmanager"));
		ServiceLocator.get().put(ITrustedListManager.class, this.trustedListManager);
	}

	protected void createTrustedListUpdater() {
		this.trustedListUpdater = new ITrustedListUpdater() {

			@Override
			public void update(IProgressMonitor progressMonitor) throws IOException {
				// Resolved on each update rather than at creation; when the implementation offers
				// no ITrustedListUpdater adapter, the update fails with IOException.
				ITrustedListUpdater impl = AdapterTools.getAdapter(TrustedListInstaller.this.trustedListManager.getImpl(),
						ITrustedListUpdater.class, null);
				if (impl == null) {
					throw new IOException("Update not supported.");
				}
				impl.update(progressMonitor);
			}
		};
		ServiceLocator.get().put(ITrustedListUpdater.class, this.trustedListUpdater);
	}

	protected IElement getConfig() {
		return this.config;
	}

	@PostConstruct()
	public void init() {
		createTrustedListManager();
		createTrustedListUpdater();
		// Runs last, so both services are already in the ServiceLocator while initialization
		// proceeds.
		this.trustedListManager.initialize(EagerInitializer.get());
	}
}
