/*
 * Drives a DeviceControl that the subclass builds around a root device provider taken from the
 * registry. Before enter it creates the control, shares its args with it and wires the control's
 * events and outcome back to itself; before publish it enters the control. Authentication, the
 * credential spec, the principal filter and whether any UI is served are all delegated to the
 * control. When the control finishes, this bridglet runs onDeviceControlFinished, sends its result
 * and finishes; when the control is cancelled or fails, so is this bridglet. Release disposes the
 * provider.
 */
package de.obvara.cloudsuite.bridge.control.common;

import de.obvara.aaa.authentication.AuthenticationException;
import de.obvara.aaa.authentication.IAuthenticationHandler;
import de.obvara.aaa.authentication.ISubject;
import de.obvara.cloudsuite.control.common.DeviceControl;
import de.obvara.cloudsuite.device.CloudSuiteRootDeviceProvider;
import de.obvara.cloudsuite.io.common.RemoteException;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.IActivityHandler;
import de.obvara.tools.authenticate.ICredential;
import de.obvara.tools.authenticate.ICredentialSpec;
import de.obvara.tools.concurrent.TaskCallbackAdapter;
import de.obvara.tools.concurrent.TaskFailed;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.reflect.InvocableMethod;

public abstract class DeviceBridglet<C extends DeviceControl> extends CloudSuiteBridglet implements IAuthenticationHandler {

	public static final String RSLT_CERTIFICATE = "certificate";

	public static final String RSLT_STACKTRACE = "stacktrace";

	/**
	 * Created together with the control in createDeviceControl and disposed on release. refresh
	 * and sessionClear use it, so they need the control to have been created first.
	 */
	private CloudSuiteRootDeviceProvider deviceProvider;

	private C deviceControl;

	public DeviceBridglet() {
		super();
	}

	@Override
	public void activityEnter(IActivity activity) {
		super.activityEnter(activity);
		// Only the control's own entry fires the event; any other activity's entry goes to the
		// superclass alone.
		if (activity == getDeviceControl()) {
			// fire an attribute changed event
			triggerEvent(new AttributeChangedEvent(this, null, null, null));
		}
	}

	@Override
	public void authenticate(ICredential credential) throws AuthenticationException {
		getDeviceControl().authenticate(credential);
	}

	protected abstract C basicCreateDeviceControl(CloudSuiteRootDeviceProvider deviceProvider);

	@Override
	protected void basicEnterBefore() throws Exception {
		super.basicEnterBefore();
		// Creates the control before the superclass enter proceeds. Until then getDeviceControl
		// returns null, and the delegating methods here rely on this step having run.
		initializeDeviceControl();
	}

	@Override
	protected void basicPublishBefore() {
		super.basicPublishBefore();
		getDeviceControl().enter();
		if (isDone()) {
			return;
		}
	}

	protected C createDeviceControl() {
		// The provider wraps the registry's provider and records whether the bridge session is
		// explicit.
		deviceProvider = createDeviceProvider((IDeviceProvider<?>) DeviceProviderRegistry.get());
		C deviceControl = basicCreateDeviceControl(deviceProvider);
		// Each attribute change on the control is posted to the client as an "update" event.
		deviceControl.addNotificationListener(AttributeChangedEvent.ID, event -> postUpdate());
		deviceControl.addTaskCallback(new TaskCallbackAdapter() {
			@Override
			protected void onFailedCancellation(TaskFailed cancellation) {
				cancel();
			}

			@Override
			protected void onFailedException(TaskFailed failed) {
				fail(failed);
			}

			@Override
			protected void onFinished(Object result) {
				try {
					// The subclass hook runs before onSendResult so it can still adjust the
					// result, and finish happens only after sending succeeds. A RemoteException
					// while sending fails the bridglet instead.
					onDeviceControlFinished(deviceControl);
					onSendResult();
					finish(null);
				} catch (RemoteException e) {
					fail(e);
				}
			}
		});
		// The control works on this bridglet's own args object and gets this bridglet as its
		// context.
		deviceControl.setArgs(getArgs());
		deviceControl.setContext(this);

		return deviceControl;
	}

	protected CloudSuiteRootDeviceProvider createDeviceProvider(IDeviceProvider<?> deviceProvider) {
		return new CloudSuiteRootDeviceProvider(deviceProvider, getBridgeSession().isExplicitSession());
	}

	/**
	 * If the {@link DeviceControl} is headless do not serve any UI.
	 * 
	 * @return The server side activity actual handler
	 */
	@Override
	public IActivityHandler getActivityHandler() {
		if (getDeviceControl().isHeadless()) {
			return null;
		}
		return super.getActivityHandler();
	}

	@Override
	public ICredentialSpec getCredentialSpec() {
		return getDeviceControl().getCredentialSpec();
	}

	/**
	 * @return Returns the deviceControl.
	 */
	protected C getDeviceControl() {
		return deviceControl;
	}

	/**
	 * @return Returns the deviceProvider.
	 */
	@InvocableMethod
	public IDeviceProvider<?> getDeviceProvider() {
		return deviceProvider;
	}

	public IPrincipalFilter getPrincipalFilter() {
		return getDeviceControl().getPrincipalFilter();
	}

	/**
	 * Always returns null.
	 * 
	 */
	public ISubject getSubject() {
		return null;
	}

	protected void initializeDeviceControl() {
		deviceControl = createDeviceControl();
	}

	@Override
	public boolean isAuthenticationRequired() {
		return getDeviceControl().isAuthenticationRequired();
	}

	public boolean isExplicitSession() {
		return getBridgeSession().isExplicitSession();
	}

	protected void onDeviceControlFinished(C deviceControl) {
		// default: do nothing
	}

	/**
	 * Release the DeviceProvider
	 * 
	 */
	@Override
	protected void onFinallyRelease() {
		super.onFinallyRelease();
		if (deviceProvider != null) {
			deviceProvider.dispose();
		}
	}

	public void refresh() {
		deviceProvider.refresh();
	}

	/**
	 * Clear the bridge session and trigger a change on the deviceProvider.
	 * 
	 */
	public void sessionClear() {
		getBridgeSession().clear();
		deviceProvider.triggerChange();
	}

}
