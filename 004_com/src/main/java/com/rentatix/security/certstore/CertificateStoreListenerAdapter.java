/*
 * Implements the three dialog callbacks of ICertificateStoreListener with empty bodies, so
 * subclasses override only the ones they need.
 */
package com.rentatix.security.certstore;

import de.obvara.tools.event.Event;

public abstract class CertificateStoreListenerAdapter implements ICertificateStoreListener {

	@Override
	public void dialogClosed(Event e) {
	}

	@Override
	public void dialogOpened(Event e) {
	}

	@Override
	public void dialogWillOpen(Event e) {
	}

}
