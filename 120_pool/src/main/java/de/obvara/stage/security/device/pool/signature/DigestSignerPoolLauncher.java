/*
 * Starts and stops all pools in the PoolRegistry as part of the container lifecycle. start and
 * stop use the started flag, changed under lock, so repeated calls do nothing until the opposite
 * call comes. Starting is handed to the shared Executor and touches only auto-start pools.
 * Stopping runs on the caller's thread and stops every registered pool. A pool that fails is
 * reported through the Reporter, and the loop goes on to the next pool.
 */
package de.obvara.stage.security.device.pool.signature;

import de.obvara.security.device.pool.impl.CommonPool;
import de.obvara.security.device.pool.device.PoolRegistry;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.concurrent.Executor;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.yalf.api.ILogger;

import java.util.Set;

/**
 * The class starting/stopping all pools registered once the framework is
 * started.
 */
@BeanComponent(role = "container.lifecycle")
public class DigestSignerPoolLauncher implements IStartStop {

	private static ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Object lock = new Object();

	/**
	 * Set to true by start and back to false by stop, while holding lock.
	 */
	private boolean started = false;

	/**
	 * A pool that fails to start is reported with its id, and the remaining pools are still
	 * started.
	 */
	protected void basicStart() {
		CommonPool[] pools = PoolRegistry.get().getPools();
		for (CommonPool pool : pools) {
			if (pool.isAutoStart()) {
				try {
					pool.start();
				} catch (Exception e) {
					Reporter.get().reportError(
							Msg.getString("DigestSignerPoolLauncher.reporter.title"),
							Msg.getString("DigestSignerPoolLauncher.errorFailedStarting",
									pool.getId()),
							e,
							0);
				}
			}
		}
	}

	protected void basicStop() {
		CommonPool[] pools = PoolRegistry.get().getPools();
		// Stop is called on every registered pool, including those that were not auto-started.
		for (CommonPool pool : pools) {
			try {
				pool.stop();
			} catch (Exception e) {
				Reporter.get().reportError(
						Msg.getString("DigestSignerPoolLauncher.reporter.title"),
						Msg.getString("DigestSignerPoolLauncher.errorFailedStopping",
								pool.getId()),
						e,
						0);
			}
		}
	}

	/**
	 * Return true iff the receiver is started
	 * 
	 * @return Returns the started.
	 */
	public boolean isStarted() {
		return started;
	}

	@Override
	public void start() {
		// Checking and setting the flag in one locked step means two concurrent start calls launch
		// basicStart only once.
		synchronized (lock) {
			if (started) {
				return;
			}
			started = true;
		}
		Log.debug("signature pool launcher starting");
		// start returns right away, and pools are started later on an executor thread.
		Executor.get().execute(new Runnable() {
			@Override
			public void run() {
				basicStart();
				Log.debug("signature pool launcher started");
			}
		});
	}

	@Override
	public void stop() {
		synchronized (lock) {
			if (!started) {
				return;
			}
			started = false;
		}
		Log.debug("signature pool launcher stopping");
		// Unlike start, pools are stopped on the calling thread, so stop returns only after every
		// pool has been asked to stop.
		basicStop();
		Log.debug("signature pool launcher stopped");
	}

	@Override
	public boolean stopRequested(Set setReject) {
		// Always agrees to be stopped, without looking at the given set.
		return true;
	}
}
