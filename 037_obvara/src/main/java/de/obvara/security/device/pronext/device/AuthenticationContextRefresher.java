/*
 * Refreshes an AuthenticationContext's token on a daemon thread. start schedules refresh at a
 * fixed delay. stop shuts the executor down. wake starts or stops it, depending on whether the
 * context holds a token. Each successful refresh calls wake, so the schedule stops once the
 * context no longer has a token.
 */
package de.obvara.security.device.pronext.device;

import de.obvara.tools.concurrent.ThreadTools;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Refresh the accessToken in a separate thread.
 *
 */
public class AuthenticationContextRefresher {

	private static final Logger Log = LoggerFactory
			.getLogger(AuthenticationContextRefresher.class);

	private final AuthenticationContext authenticationContext;

	private ScheduledExecutorService refreshExecutor;

	private final Object lock = new Object();

	/**
	 * Seconds between refreshes, which also sets the first delay; a change takes effect only at
	 * the next start.
	 */
	private long refreshInterval = 300;

	public AuthenticationContextRefresher(
			AuthenticationContext authenticationContext) {
		this.authenticationContext = authenticationContext;
	}

	public AuthenticationContext getAuthenticationContext() {
		return authenticationContext;
	}

	public long getRefreshInterval() {
		return refreshInterval;
	}

	protected void refresh() {
		try {
			Log.debug("proNEXT token auto-refresh");
			authenticationContext.refresh();
			wake();
		} catch (Throwable e) {
			Log.warn("proNEXT token auto-refresh failed", e);
		}
	}

	public void setRefreshInterval(long refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	public void start() {
		// Calling start twice does nothing, so only one refresh thread exists per refresher.
		if (refreshExecutor != null) {
			return;
		}
		refreshExecutor = Executors.newSingleThreadScheduledExecutor(
				ThreadTools.newThreadFactoryDaemon("proNEXT token auto-refresher"));
		refreshExecutor.scheduleWithFixedDelay(this::refresh, getRefreshInterval(),
				getRefreshInterval(), TimeUnit.SECONDS);
	}

	public void stop() {
		if (refreshExecutor == null) {
			return;
		}
		// shutdown lets a refresh already running finish, and then no more runs are scheduled.
		refreshExecutor.shutdown();
		refreshExecutor = null;
	}

	public void wake() {
		// The lock makes each wake call's check and its start or stop one step against other wake
		// calls.
		synchronized (lock) {
			if (getAuthenticationContext().isAuthenticated()) {
				start();
			} else {
				stop();
			}
		}
	}

}
