package de.obvara.security.crlstore;

/**
 * Notified about the CRL store dialog opening and closing.
 */
public interface ICRLStoreListener {

	/**
	 * Sent to listener when dialog has been closed.
	 */
	void dialogClosed();

	/**
	 * Sent to listener when dialog has been opened.
	 */
	void dialogOpened();

}
