package com.rentatix.security.crlstore;

import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.common.ui.ISelectionSupport;

import de.obvara.security.crl.IX509CRL;

/**
 * The representation of the hierarchical crl store in the claptz context.
 * 
 * 
 */
public interface ICRLStore extends ISelectionSupport {

	/**
	 * Whether the store already holds an equal CRL.
	 */
	public boolean containsCRL(IX509CRL crl);

	/**
	 * Import the <code>crl</code>into the crl store.
	 * 
	 * @return <code>true</code> if the crl is imported, else an error
	 *         occurred and we got informed about.
	 * @throws Exception
	 */
	public boolean importCRL(IX509CRL crl, IApplicationWindow interaction)
			throws Exception;

	/**
	 * Import the <code>crl</code>into the crl store with the <code>name</code>.
	 * 
	 * @param silent
	 *            <code>true</code> if the import happens in a silent mode.
	 * @throws Exception
	 */
	public void importCRL(IX509CRL crl, String name, boolean silent)
			throws Exception;

	/**
	 * Opens the store dialog; listeners are told when it opens and closes.
	 */
	public void open(IApplicationWindow window);

	public void select(IX509CRL crl);

	public void addListener(ICRLStoreListener cl);

	public void removeListener(ICRLStoreListener cl);

}
