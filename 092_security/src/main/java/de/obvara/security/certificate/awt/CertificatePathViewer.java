/*
 * Shows the path of the current certificate as a fully expanded tree that cannot be collapsed.
 * basicUpdateView asks ValidationTools for the path, passing the certificate provider when one is
 * set. It wraps the result in a new CertificatePathTreeModel and expands every row, and it does
 * nothing before createControl has made the tree. Each row is labeled by
 * CertificateTools.getSubjectLabel and drawn without icons.
 */
package de.obvara.security.certificate.awt;

import de.obvara.security.app.validation.ValidationTools;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.swing.common.SwingTools;
import de.obvara.swing.viewer.common.Viewer;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

public class CertificatePathViewer extends Viewer<IX509Certificate> {

	private JTree cTree;

	private ICertificateProvider certificateProvider;

	public CertificatePathViewer(int style) {
		super(style);
	}

	@Override
	protected void basicUpdateView() {
		// The tree exists only after createControl; until then an update does nothing.
		if (cTree != null) {
			IX509Certificate[] certificates;
			if (getValue() == null) {
				// An empty array gives the model a null root, so the tree shows no rows.
				certificates = new IX509Certificate[0];
			} else {
				if (getCertificateProvider() == null) {
					certificates = ValidationTools.getCertificatePath(
							getValue(), false);
				} else {
					certificates = ValidationTools.getCertificatePath(
							getValue(), false, getCertificateProvider());
				}
			}
			// A fresh model on each update, since the model itself cannot be changed.
			CertificatePathTreeModel model = new CertificatePathTreeModel(
					certificates);
			cTree.setModel(model);
			SwingTools.expandAll(cTree);
		}
	}

	@Override
	protected Component createControl(int style) {
		JPanel pBody = new JPanel();
		pBody.setLayout(new GridBagLayout());
		// Collapsing is overridden to do nothing, so every row opened by expandAll stays open.
		cTree = new JTree() {
			@Override
			public void collapsePath(TreePath path) {
				// disable collapsing
			}

			@Override
			public String convertValueToText(Object value, boolean selected,
					boolean expanded, boolean leaf, int row, boolean hasFocus) {
				// Values that are not certificates fall back to their toString.
				if (!(value instanceof IX509Certificate)) {
					return value.toString();
				}
				IX509Certificate certificate = (IX509Certificate) value;
				return CertificateTools
						.getSubjectLabel(certificate);
			}
		};
		DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) cTree
				.getCellRenderer();
		// Icons are cleared for leaf, closed and open nodes alike.
		renderer.setLeafIcon(null);
		renderer.setClosedIcon(null);
		renderer.setOpenIcon(null);

		JScrollPane scrollPane = new JScrollPane(cTree);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		pBody.add(scrollPane, gridBagConstraints);

		return pBody;
	}

	public ICertificateProvider getCertificateProvider() {
		return certificateProvider;
	}

	public JTree getTree() {
		return cTree;
	}

	/**
	 * The provider is only stored here; the path is recomputed with it on the next
	 * basicUpdateView.
	 */
	public void setCertificateProvider(ICertificateProvider certificateProvider) {
		this.certificateProvider = certificateProvider;
	}

}
