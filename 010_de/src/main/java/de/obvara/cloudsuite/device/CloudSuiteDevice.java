package de.obvara.cloudsuite.device;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.device.ICredential;
import de.obvara.security.device.ICredentialFilter;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.device.session.app.SessionSecurityApplication;
import de.obvara.security.device.session.device.GenericSessionDevice;
import de.obvara.tools.component.IDisposable;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.HashSet;
import java.util.Set;

/**
 * 
 * Devices obtain resources during their lifetime that have to be explicitly
 * freed again. On dispose all credentials and principals created by this
 * device are disposed as well.
 * 
 */
public class CloudSuiteDevice extends
		PresentationDevice<CloudSuiteDeviceProvider> implements IDisposable {

	// the root device we are attached to.
	final private CloudSuiteRootDeviceProvider rootDeviceProvider;

	/**
	 * Volatile so refresh on another thread sees disposal.
	 */
	private volatile boolean disposed = false;

	/**
	 * @param rootDeviceProvider
	 *            The root device provider we are attached to.
	 * @param deviceProvider
	 *            The device provider delegate creator.
	 * @param device
	 *            The delegated device.
	 */
	public CloudSuiteDevice(
			CloudSuiteRootDeviceProvider rootDeviceProvider,
			CloudSuiteDeviceProvider deviceProvider,
			IDevice device) {
		super(deviceProvider, device);
		this.rootDeviceProvider = rootDeviceProvider;
	}

	@Override
	public ISecurityApplication createApplication(String name, IArgs args)
			throws ObjectCreationException {
		ISecurityApplication app = (ISecurityApplication) getDelegate().createApplication(name, args);
		// Without a session device the delegate application is returned unwrapped.
		if (rootDeviceProvider.getSessionDevice() == null) {
			return app;
		}
		// A delegate that is already the session device would otherwise wrap its own applications
		// again.
		if (getDelegate() instanceof GenericSessionDevice) {
			// avoid infinite recursion
			return app;
		}
		//
		// there may be already a session application in the session device for
		// this device - if so, this is no longer valid! The new application
		// will be created below.
		//
		ISecurityApplication sessionApplication = rootDeviceProvider
				.getSessionDevice().lookupApplication(name, Args.create());
		// The old session application is disposed for real, not merely released, so the name can
		// be bound to the new app.
		if (sessionApplication instanceof SessionSecurityApplication) {
			((SessionSecurityApplication) sessionApplication)
					.disposeReally();
		}
		IArgs actualArgs = Args.create();
		// The session device wraps the freshly created delegate application passed under this key.
		actualArgs.put("app", app);
		return rootDeviceProvider.getSessionDevice()
				.createApplication(name, actualArgs);
	}

	@Override
	public void dispose() {
		if (disposed) {
			return;
		}
		disposed = true;
		super.dispose();
		rootDeviceProvider.detachFrom(getDelegate());
		getDeviceProvider().dispose();
		// Credentials and principals converted by this device are disposed with it; the set is
		// cleared so a second dispose does not repeat this.
		created.forEach(disposable -> disposable.dispose());
		created.clear();
	}

	@Override
	protected boolean hookAcceptCredential(ICredential credential) {
		ICredentialFilter staticCredentialFilter = getDeviceProvider()
				.getStaticCredentialFilter();
		// A static filter from the root provider, when set, replaces the inherited acceptance
		// check instead of adding to it.
		if (staticCredentialFilter == null) {
			return super.hookAcceptCredential(credential);
		}
		return staticCredentialFilter.accept(credential);
	}

	@Override
	protected boolean hookAcceptPrincipal(IPrincipal principal) {
		IPrincipalFilter staticPrincipalFilter = getDeviceProvider()
				.getStaticPrincipalFilter();
		if (staticPrincipalFilter == null) {
			return super.hookAcceptPrincipal(principal);
		}
		return staticPrincipalFilter.accept(principal);
	}

	/**
	 * Every wrapper this device hands out, kept so that dispose can release them.
	 */
	private final Set<IDisposable> created = new HashSet<>();
	
	@Override
	protected CloudSuiteCredential hookConvertCredential(ICredential credential) {
		CloudSuiteCredential cloudSuiteCredential = rootDeviceProvider
				.createCredential(this, credential);
		created.add(cloudSuiteCredential);
		return cloudSuiteCredential;
	}

	protected IPrincipal hookConvertPrincipal(IPrincipal principal) {
		CloudSuitePrincipal cloudSuitePrincipal = rootDeviceProvider
				.createPrincipal(this, principal);
		created.add(cloudSuitePrincipal);
		return cloudSuitePrincipal;
	}

	public boolean isDisposed() {
		return disposed;
	}

	@Override
	public void refresh() {
		// A disposed device no longer forwards refresh to its delegate.
		if (disposed) {
			return;
		}
		getDelegate().refresh();
	}
}
