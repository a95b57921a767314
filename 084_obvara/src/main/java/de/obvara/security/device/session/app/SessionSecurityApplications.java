/*
 * Keeps session-scoped security applications by key under one lock, and prunes entries whose
 * application is expired or invalid whenever they are read. Removal happens under the lock, but
 * disposeReally runs only after the lock is released, so the lock is not held during a slow
 * dispose. Once dispose has run, put throws and the map stays empty.
 */
package de.obvara.security.device.session.app;

import de.obvara.tools.session.ISessionScoped;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Eine Struktur zum Ablegen generierter SecurityApplikationen in einer
 * Sessionumgebung.
 */
public class SessionSecurityApplications implements ISessionScoped {

	private Map<Object, SessionSecurityApplication> apps = new HashMap<Object, SessionSecurityApplication>();

	private Object lock = new Object();

	private boolean disposed = false;

	public SessionSecurityApplications() {
	}

	/**
	 * Idempotent: the flag makes a second call return at once, and entries are copied out and
	 * cleared before disposal, so each application is disposed a single time.
	 */
	public void dispose() {
		List<SessionSecurityApplication> disposeApps = null;
		synchronized (lock) {
			if (disposed) {
				return;
			}
			disposed = true;
			// wir iterieren nicht ueber die Elemente in der Map, weil wir
			// den sync Monitor fuer den dispose freigeben wollen
			disposeApps = new ArrayList<SessionSecurityApplication>(apps
					.values());
			apps.clear();
		}
		for (SessionSecurityApplication app : disposeApps) {
			app.disposeReally();
		}

	}

	/**
	 * Returns null for a missing key and also for a stale one, which is removed and disposed; a
	 * null result therefore does not mean the key was never stored.
	 */
	public SessionSecurityApplication get(Object key) {
		SessionSecurityApplication app = null;
		SessionSecurityApplication appToDispose = null;
		synchronized (lock) {
			app = apps.get(key);
			if (app != null) {
				if (app.isExpired() || !app.isValid()) {
					apps.remove(key);
					appToDispose = app;
					app = null;
				}
			}
		}
		if (appToDispose != null) {
			appToDispose.disposeReally();
		}
		return app;
	}

	@SuppressWarnings("unchecked")
	public List<SessionSecurityApplication> getApps() {
		List<SessionSecurityApplication> result = new ArrayList<SessionSecurityApplication>();
		List<SessionSecurityApplication> disposeApps = new ArrayList<SessionSecurityApplication>();
		synchronized (lock) {
			for (Iterator<SessionSecurityApplication> it = apps.values()
					.iterator(); it.hasNext();) {
				SessionSecurityApplication app = it.next();
				if (!app.isExpired() && app.isValid()) {
					result.add(app);
				} else {
					it.remove();
					disposeApps.add(app);
				}
			}
		}
		for (SessionSecurityApplication app : disposeApps) {
			app.disposeReally();
		}
		return result;
	}

	public boolean isDisposed() {
		synchronized (lock) {
			return disposed;
		}
	}

	/**
	 * Throws IllegalStateException after dispose; a replaced application is returned, not
	 * disposed, so the caller owns it.
	 */
	public SessionSecurityApplication put(Object key,
			SessionSecurityApplication app) {
		SessionSecurityApplication previous = null;
		synchronized (lock) {
			if (disposed) {
				throw new IllegalStateException();
			}
			previous = apps.put(key, app);
		}
		return previous;
	}

}
