/*
 * Manages the single CRL store dialog and the listeners told when it opens and closes. The dialog
 * counts as open only while its shell exists and is not disposed; otherwise the selection calls do
 * nothing. Lookups and group placement use the shared environment's library and container.
 * triggerDialogClosed clears the dialog, saves the environment and then notifies the listeners.
 */
package com.rentatix.security.crlstore;

import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.ui.SingleObjectSelection;

import de.obvara.security.crl.ICRLContainer;
import de.obvara.security.crl.IX509CRL;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CRLStore implements ICRLStore {

	private CRLStoreDialog dialog;

	private List listeners;

	public CRLStore() {
		listeners = new ArrayList();
	}

	public void addListener(ICRLStoreListener listener) {
		listeners.add(listener);
	}

	protected boolean checkDialogOpen() {
		if ((dialog == null) || (dialog.getShell() == null)
				|| (dialog.getShell().isDisposed())) {
			return false;
		}
		return true;
	}

	public boolean containsCRL(IX509CRL crl) {
		if (crl == null) {
			return false;
		}
		// Searches the library tree for a node that holds this CRL.
		IX509CRLNode finder = CRLStoreTools.findNode(getLibrary(), crl);
		if (finder != null) {
			return true;
		} else {
			return false;
		}
	}

	protected ICRLContainer getCRLContainer() {
		return CRLStoreEnvironment.get().getCRLContainer();
	}

	protected CRLGroupLibrary getLibrary() {
		return CRLStoreEnvironment.get().getCRLLibrary();
	}

	/**
	 * Returns the named top-level group, creating and attaching it if it is absent, so two calls
	 * with "A" give the same node. A null library returns null before the name is checked. A name
	 * that belongs to a non-group child throws.
	 */
	protected CRLGroupNode getLocation(String groupName) {
		CRLGroupLibrary library = getLibrary();
		if (library == null) {
			return null;
		}
		if (groupName == null) {
			throw new IllegalArgumentException("parentName must not be null");
		}
		ICRLNode child = library.getChild(groupName);
		if (child == null) {
			child = new CRLGroupNode();
			child.setName(groupName);
			library.addChild(child);
		}
		if (!(child instanceof CRLGroupNode)) {
			throw new IllegalArgumentException(
					"groupName points to a certificate");
		}
		return (CRLGroupNode) child;
	}

	public ISelection getSelection() {
		if (!checkDialogOpen()) {
			return null;
		}
		ICRLNode node = dialog.getSelectedNode();
		if (!(node instanceof IX509CRLNode)) {
			return null;
		}
		IX509CRL crl = null;
		// A failure to resolve the CRL is printed and treated as no selection.
		try {
			crl = ((IX509CRLNode) node).getX509CRL();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (crl == null) {
			return null;
		}
		return new SingleObjectSelection(crl);
	}

	public boolean importCRL(IX509CRL crl, IApplicationWindow parentWindow)
			throws Exception {
		return false;
	}

	public void importCRL(IX509CRL crl, String name, boolean ask)
			throws Exception {

	}

	public void open(IApplicationWindow parentWindow) {
		// Opening while the dialog is already up does nothing, so listeners hear dialogOpened only
		// once per dialog.
		if (checkDialogOpen()) {
			return;
		}
		dialog = CRLStoreDialog.open(parentWindow, this);
		triggerDialogOpened();
	}

	public void removeListener(ICRLStoreListener listener) {
		listeners.remove(listener);
	}

	protected void save() {
		CRLStoreEnvironment.get().save();
	}

	public void select(IX509CRL crl) {
		if (crl == null) {
			return;
		}
		if (!checkDialogOpen()) {
			return;
		}
		dialog.selectCRL(crl);
	}

	public void setSelection(ISelection selection) {
		if ((selection == null) || selection.isEmpty()) {
			return;
		}
		if (!checkDialogOpen()) {
			return;
		}
		// Only the first element counts, and only if it is a CRL.
		Object selectionObject = selection.getFirstElement();
		if (selectionObject instanceof IX509CRL) {
			select((IX509CRL) selectionObject);
		}
	}

	protected void triggerDialogClosed() {
		// The field is cleared first, so checkDialogOpen already reports closed while saving and
		// during listener callbacks.
		dialog = null;
		save();
		for (Iterator it = listeners.iterator(); it.hasNext();) {
			((ICRLStoreListener) it.next()).dialogClosed();
		}
	}

	protected void triggerDialogOpened() {
		for (Iterator it = listeners.iterator(); it.hasNext();) {
			((ICRLStoreListener) it.next()).dialogOpened();
		}
	}

}
