package de.obvara.security.crlstore;

import de.obvara.security.crl.IX509CRL;

/**
 * A common crl store interface
 * 
 */
public interface ICRLStore {

	/**
	 * Adds an {@link ICRLStoreListener} to this store.
	 * 
	 * @param listener
	 *            The listener to add
	 */
	void addListener(ICRLStoreListener listener);

	/**
	 * Return <code>true</code> if a given crl is already stored in store.
	 * 
	 * @param crl
	 * @return boolean
	 */
	boolean containsCRL(IX509CRL crl);

	/**
	 * Return a library containing all group and crl nodes
	 * 
	 * @return {@link CRLGroupLibrary}
	 */
	CRLGroupLibrary getLibrary();

	/**
	 * Removes <code>listener</code> from this store.
	 * 
	 * @param listener
	 *            The listener to remove
	 */
	void removeListener(ICRLStoreListener listener);

	/**
	 * Indicate that selection for this dialog has been completed and the dialog
	 * is closing.
	 */
	void triggerDialogClosed();

	/**
	 * Indicate that this selection dialog is now open.
	 */
	void triggerDialogOpened();

}
