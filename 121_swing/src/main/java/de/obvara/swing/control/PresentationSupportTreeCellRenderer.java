package de.obvara.swing.control;

import de.obvara.tools.presentation.IPresentationSupport;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows tree nodes that present themselves ({@link IPresentationSupport}) with their label and
 * tip; other nodes as the default renderer does.
 */
public class PresentationSupportTreeCellRenderer extends DefaultTreeCellRenderer {

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		// The default renderer returns itself with icon and selection colors already set; only
		// text and tip change here.
		JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, value,
				selected, expanded, leaf, row, hasFocus);
		if (value instanceof IPresentationSupport) {
			IPresentationSupport presentation = (IPresentationSupport) value;
			label.setText(presentation.getLabel());
			// A null tip turns the tooltip off for this node.
			label.setToolTipText(presentation.getTip());
		}
		return label;
	}
}
