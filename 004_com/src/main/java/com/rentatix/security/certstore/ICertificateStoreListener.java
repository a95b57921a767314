package com.rentatix.security.certstore;

import de.obvara.tools.event.Event;

/**
 * A listener receiving notifications about changes on the {@link ICertificateStore}/
 * 
 */
public interface ICertificateStoreListener {

	/**
	 * Notify listener about a certificate dialog being closed.
	 * 
	 * @param evt
	 */
	public void dialogClosed(Event evt);

	/**
	 * Notify listener about a certificate dialog opened.
	 * 
	 * @param evt
	 *            A opening event.
	 */
	public void dialogOpened(Event evt);

	/**
	 * Notify listener about a certificate dialog being opened.
	 * 
	 * @param evt
	 */
	public void dialogWillOpen(Event evt);

}
