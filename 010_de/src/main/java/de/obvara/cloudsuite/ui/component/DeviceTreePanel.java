package de.obvara.cloudsuite.ui.component;

import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.IDeviceProviderRegistry;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

/**
 * A tree of the registered device providers, their devices and the artifacts the retriever
 * lists for each device. In reduced mode the provider level is left out.
 */
@SuppressWarnings("serial")
public class DeviceTreePanel extends AbstractDeviceArtifactPanel {

	private final IDeviceArtifactPresentation presentation;

	/**
	 * False at construction, so the constructor's refresh builds the full tree with provider
	 * nodes.
	 */
	private boolean reduced;

	private final IDeviceArtifactRetriever<?> retriever;

	private final JTree tree;

	public DeviceTreePanel(IDeviceArtifactRetriever<?> retriever, IDeviceArtifactPresentation presentation) {
		super();
		this.retriever = retriever;
		this.presentation = presentation;
		setLayout(new BorderLayout());
		tree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode()));
		// Root hidden: providers, or devices in reduced mode, form the top level.
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setCellRenderer(new ArtifactRenderer());
		add(new JScrollPane(tree), BorderLayout.CENTER);
		refresh();
	}

	protected void addDevices(DefaultMutableTreeNode parent, IDeviceProvider<?> provider) {
		for (Iterator<? extends IDevice> it = provider.listDevices(null); it.hasNext();) {
			IDevice device = it.next();
			DefaultMutableTreeNode deviceNode = new DefaultMutableTreeNode(device);
			// A device node is added even when the retriever lists no artifacts.
			for (Iterator<?> artifacts = retriever.listArtifacts(device); artifacts.hasNext();) {
				deviceNode.add(new DefaultMutableTreeNode(artifacts.next()));
			}
			parent.add(deviceNode);
		}
	}

	public boolean isReduced() {
		return reduced;
	}

	/**
	 * Build the tree anew from the device providers.
	 */
	public void refresh() {
		// Built from scratch each time; expansion and selection of the previous model are lost.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		IDeviceProviderRegistry registry = DeviceProviderRegistry.get();
		if (registry != null) {
			for (IDeviceProvider<?> provider : registry.getDeviceProviders()) {
				if (isReduced()) {
					addDevices(root, provider);
				} else {
					DefaultMutableTreeNode providerNode = new DefaultMutableTreeNode(provider);
					addDevices(providerNode, provider);
					root.add(providerNode);
				}
			}
		}
		tree.setModel(new DefaultTreeModel(root));
		// getRowCount grows as rows expand, so this loop also reaches and expands nested rows,
		// opening every level.
		for (int i = 0; i < tree.getRowCount(); i++) {
			tree.expandRow(i);
		}
	}

	public void setReduced(boolean reduced) {
		if (this.reduced != reduced) {
			this.reduced = reduced;
			refresh();
		}
	}

	/**
	 * Icon, text and color of each node come from the presentation.
	 */
	private class ArtifactRenderer extends DefaultTreeCellRenderer {

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			Component component = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row,
					hasFocus);
			Object artifact = ((DefaultMutableTreeNode) value).getUserObject();
			if (artifact != null && component instanceof JLabel) {
				JLabel label = (JLabel) component;
				label.setText(presentation.getText(artifact));
				label.setIcon(presentation.getIcon(artifact));
				// Selected rows keep the renderer's selection color so the text stays readable on
				// the highlight.
				if (!selected) {
					label.setForeground(presentation.getStateColor(artifact));
				}
			}
			return component;
		}
	}
}
