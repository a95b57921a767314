/*
 * Implements the store facade over the CRLStoreEnvironment singleton, fetching the library and
 * container from it on each call instead of caching them. Listeners are kept in registration order
 * and notified of dialog open and close. Closing saves the container before any listener is told.
 */
package de.obvara.security.crlstore;

import de.obvara.security.crl.ICRLContainer;
import de.obvara.security.crl.IX509CRL;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The interface to the crl store system
 * 
 */
public class CRLStore implements ICRLStore {

	private List listeners = new ArrayList();

	public void addListener(ICRLStoreListener listener) {
		listeners.add(listener);
	}

	public boolean containsCRL(IX509CRL crl) {
		if (crl == null) {
			return false;
		}
		// Searches the whole library tree using equals on the loaded CRL. Nodes whose CRL fails to
		// load are skipped rather than failing the search.
		IX509CRLNode node = CRLStoreTools.findNode(getLibrary(), crl);
		return (node != null);
	}

	protected ICRLContainer getCRLContainer() {
		return CRLStoreEnvironment.get().getCRLContainer();
	}

	public CRLGroupLibrary getLibrary() {
		return CRLStoreEnvironment.get().getCRLLibrary();
	}

	/**
	 * Returns null when there is no library, before groupName is checked. A missing group is
	 * created under the library root. CRLContainerNode extends CRLGroupNode, so a container node's
	 * name passes the type check too.
	 */
	protected CRLGroupNode getLocation(String groupName) {
		CRLGroupLibrary library = getLibrary();
		if (library == null) {
			return null;
		}
		if (groupName == null) {
			throw new IllegalArgumentException("parentName must not be null");
		}
		// find group
		ICRLNode location = library.getChild(groupName);
		if (location == null) {
			location = new CRLGroupNode();
			location.setName(groupName);
			library.addChild(location);
		}
		if (!(location instanceof CRLGroupNode)) {
			throw new IllegalArgumentException("groupName points to a certificate");
		}
		return (CRLGroupNode) location;
	}

	public void removeListener(ICRLStoreListener listener) {
		listeners.remove(listener);
	}

	protected void save() {
		CRLStoreEnvironment.get().save();
	}

	public void triggerDialogClosed() {
		// Saving first means listeners run after the container has been written.
		save();
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			ICRLStoreListener listener = (ICRLStoreListener) i.next();
			listener.dialogClosed();
		}
	}

	public void triggerDialogOpened() {
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			ICRLStoreListener listener = (ICRLStoreListener) i.next();
			listener.dialogOpened();
		}
	}

}
