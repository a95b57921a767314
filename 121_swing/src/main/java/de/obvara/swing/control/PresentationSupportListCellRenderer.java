package de.obvara.swing.control;

import de.obvara.tools.presentation.IPresentationSupport;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Shows list entries that present themselves ({@link IPresentationSupport}) with their label and
 * tip; other entries as the default renderer does.
 */
public class PresentationSupportListCellRenderer extends DefaultListCellRenderer {

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		// Default rendering first, so font, colors and selection look stay; only text and tip are
		// replaced.
		JLabel label = (JLabel) super.getListCellRendererComponent(list, value,
				index, isSelected, cellHasFocus);
		if (value instanceof IPresentationSupport) {
			IPresentationSupport presentation = (IPresentationSupport) value;
			label.setText(presentation.getLabel());
			// A null tip turns the tooltip off for this entry.
			label.setToolTipText(presentation.getTip());
		}
		return label;
	}
}
