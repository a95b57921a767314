package com.rentatix.security.crlstore;

/**
 * A callback listener directed to the crl store ui dialog.
 * 
 */
public interface ICRLStoreListener {

	/**
	 * The crl store dialog has been closed.
	 */
	public void dialogClosed();

	/**
	 * The crl store dialog has been opened.
	 */
	public void dialogOpened();
}
