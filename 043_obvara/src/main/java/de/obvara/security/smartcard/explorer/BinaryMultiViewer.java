/*
 * Lets the user choose how the bytes are shown: the combo box holds one hex viewer and one simple
 * TLV viewer, and the selected one is placed below it. Construction, a selection change and new
 * bytes all end in updateView, which forwards the bytes only to the viewer currently shown.
 */
package de.obvara.security.smartcard.explorer;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class BinaryMultiViewer extends BinaryViewer {

	private JComboBox cSelector;

	private BinaryViewer cData;

	private JPanel cSelection;

	public BinaryMultiViewer() {
		super();
		init();
	}

	private void init() {
		setLayout(new GridBagLayout());

		// The combo items are the viewers themselves, so their toString supplies the visible text;
		// the first item added, the hex viewer, becomes the initial selection.
		cSelector = new JComboBox<>();
		cSelector.addItem(new BinaryHexViewer());
		cSelector.addItem(new BinarySimpleTlvViewer());
		cSelector.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					onSelected((BinaryViewer) e.getItem());
				}
			}
		});
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(cSelector, gbc);

		cSelection = new JPanel();
		cSelection.setLayout(new BorderLayout());

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		add(cSelection, gbc);

		updateViewData();
	}

	protected void onSelected(BinaryViewer item) {
		updateViewData();

	}

	@Override
	protected void updateView() {
		super.updateView();
		if (cData != null) {
			cData.setBytes(getBytes());
		}
		repaint();
	}

	protected void updateViewData() {
		final BinaryViewer tempViewer = (BinaryViewer) cSelector.getSelectedItem();
		// Swaps the child panel only when the selection actually changed; updateView still runs
		// afterwards, so the newly shown viewer receives the current bytes.
		if (tempViewer != cData) {
			cSelection.removeAll();
			cData = tempViewer;
			if (cData != null) {
				cSelection.add(cData);
			}
			validate();
		}
		updateView();
	}
}
