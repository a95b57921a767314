/*
 * Exposes an ordered certificate array to a JTree as a single chain. Element 0 is the root, and
 * each element's only child is the next one, found by identity rather than equals. The listener
 * and edit methods do nothing, so the model never changes; callers replace it to show a new path.
 */
package de.obvara.security.certificate.awt;

import de.obvara.security.certificate.IX509Certificate;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class CertificatePathTreeModel implements TreeModel {

	private final IX509Certificate[] certificates;

	public CertificatePathTreeModel(IX509Certificate[] certificates) {
		this.certificates = certificates;
	}

	@Override
	public void addTreeModelListener(TreeModelListener l) {
	}

	public IX509Certificate[] getCertificates() {
		return certificates;
	}

	@Override
	public Object getChild(Object parent, int index) {
		// Only index 0 exists, since each node has at most one child.
		if (index > 0) {
			return null;
		}
		// A parent not in the array gives -1, so certificates[0] is returned as its child.
		int idx = getIndex(parent);
		if (idx + 1 < certificates.length) {
			return certificates[idx + 1];
		}
		return null;
	}

	@Override
	public int getChildCount(Object parent) {
		if (getIndex(parent) + 1 < certificates.length) {
			return 1;
		}
		return 0;
	}

	protected int getIndex(Object parent) {
		for (int i = 0; i < certificates.length; i++) {
			if (certificates[i] == parent) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		// Always 0, because no node has more than one child.
		return 0;
	}

	@Override
	public Object getRoot() {
		if ((certificates == null) || (certificates.length == 0)) {
			return null;
		}
		return certificates[0];
	}

	@Override
	public boolean isLeaf(Object node) {
		// Only the last element is a leaf; the chain ends there.
		return certificates[certificates.length - 1] == node;
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
	}
}
