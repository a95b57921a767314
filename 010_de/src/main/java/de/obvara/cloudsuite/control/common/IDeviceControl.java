/*
 * Contract for a control that is also a promise and that exposes its device provider, principal
 * filter and a refresh. getState maps promise completion to the state constants.
 */
package de.obvara.cloudsuite.control.common;

import de.obvara.aaa.authentication.IAuthenticationHandler;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.tools.activity.IActivityClient;
import de.obvara.tools.concurrent.IPromise;
import de.obvara.tools.state.AtomicState;
import de.obvara.tools.state.IState;

public interface IDeviceControl<R>
		extends ICommonControl<R>, IAuthenticationHandler, IActivityClient, IPromise<R> {

	IState STATE_NEW = AtomicState.NEW;
	IState STATE_ACTIVE = AtomicState.ACTIVE;
	IState STATE_CANCELLED = AtomicState.CANCELLED;
	IState STATE_FAILED = AtomicState.FAILED;
	IState STATE_OK = AtomicState.OK;
	/**
	 * The default getState never returns STATE_DONE.
	 */
	IState STATE_DONE = AtomicState.create("done");

	IDeviceProvider<?> getDeviceProvider();

	IPrincipalFilter getPrincipalFilter();

	void refresh();

	/**
	 * @return The state of this control as far as the promise tells it: new while not done,
	 *         then cancelled, failed or ok
	 */
	default IState getState() {
		if (!isDone()) {
			return STATE_NEW;
		}
		if (isCancelled()) {
			return STATE_CANCELLED;
		}
		// Failure can only be detected for AbstractPromise implementations; any other
		// implementation that is done and not cancelled reports STATE_OK.
		if (this instanceof de.obvara.tools.concurrent.AbstractPromise
				&& ((de.obvara.tools.concurrent.AbstractPromise<?>) this).isFailed()) {
			return STATE_FAILED;
		}
		return STATE_OK;
	}

}
