package com.rentatix.security.certstore;

import de.obvara.security.certificate.IX509Certificate;

/**
 * The singleton used to edit certificates in the application framework's
 * certificate library. gui interface to the storage.
 *
 */
public interface ICertificateStore {

	/**
	 * Listeners are told when the store dialog is about to open, has opened and has closed.
	 */
	public void addListener(ICertificateStoreListener listener);

	/**
	 * Delete this entry
	 *
	 * @param node
	 *            the entry to delete
	 * @return {@code true} if successful
	 */
	public boolean deleteEntry(ICertificateNode node);

	/**
	 * Search and return the first node with the given certificate.
	 *
	 * @param cert
	 *            The certificate to find
	 * @param strict
	 *
	 * @return The first node which is not a container
	 */
	public ICertificateNode findEntry(IX509Certificate cert, boolean strict);

	/**
	 * Search and return the first entry with the given alias.
	 *
	 * @param alias
	 * @return The first entry with the given alias
	 */
	public ICertificateNode findEntry(String alias);

	/**
	 * Looks a node up by its id. Unsaved nodes have no id, so they cannot be found this way.
	 */
	public ICertificateNode findEntryId(String id);

	/**
	 * Import a certificate.
	 *
	 * <p>
	 * A user interface will be displayed for interaction. The certificate may
	 * be refused after validation. In this particular case null will be
	 * returned without further notification.
	 *
	 * @param certificate
	 *            The certificate to import.
	 * @return The entry created or <code>null</code> if the certificate has
	 *         been refused.
	 * @throws Exception
	 *             If any other error occurs for instance during device
	 *             selection.
	 */
	public ICertificateNode importCertificate(IX509Certificate certificate)
			throws Exception;

	/**
	 * Opens the store dialog. Only one dialog is shown at a time; calling this while it is open
	 * does nothing.
	 */
	public void open();

	/**
	 * Removes one registration of the listener.
	 */
	public void removeListener(ICertificateStoreListener listener);

	/**
	 * Selects the node in the open dialog and does nothing when no dialog is open.
	 */
	public void selectEntry(ICertificateNode node);
}
