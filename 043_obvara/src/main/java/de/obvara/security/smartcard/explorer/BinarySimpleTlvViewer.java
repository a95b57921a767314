/*
 * Parses the bytes as ISO 7816 simple TLV and lays out one grid row per element, with the tag in
 * hex on the left and a nested BinaryMultiViewer for the value on the right. Each updateView
 * discards all rows and parses again from the start.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.iso.tlv.Iso7816SimpleInputStream;
import de.obvara.tools.tlv.common.TlvElement;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;

import javax.swing.JLabel;

public class BinarySimpleTlvViewer extends BinaryFormattedViewer {

	public BinarySimpleTlvViewer() {
		super();
		init();
	}

	private void init() {
		setLayout(new GridBagLayout());
	}

	@Override
	public String toString() {
		return "Simple TLV";
	}

	@Override
	protected void updateView() {
		super.updateView();
		removeAll();
		if (getBytes() != null) {
			try {
				final Iso7816SimpleInputStream is = new Iso7816SimpleInputStream(getBytes(),
						0, getBytes().length);
				TlvElement element = is.readElement();
				int row = 0;
				while (element != null) {
					// label (ident)
					JLabel label = new JLabel();
					// Integer.toHexString gives lowercase digits without padding; for example,
					// identifier 0x5F shows as "5f".
					label.setText(Integer.toHexString(element.getIdentifier()));
					GridBagConstraints gbc = new GridBagConstraints();
					gbc.gridx = 0;
					gbc.gridy = row;
					gbc.weightx = 0.0;
					gbc.weighty = 1.0;
					gbc.anchor = GridBagConstraints.NORTH;
					gbc.fill = GridBagConstraints.VERTICAL;
					add(label, gbc);

					// value
					final BinaryViewer viewer = new BinaryMultiViewer();
					viewer.setBytes(element.getValue());
					gbc = new GridBagConstraints();
					gbc.gridx = 1;
					gbc.gridy = row;
					gbc.weightx = 1.0;
					gbc.weighty = 1.0;
					gbc.fill = GridBagConstraints.BOTH;
					add(viewer, gbc);

					row++;
					element = is.readElement();
				}
			} catch (final IOException e) {
				// malformed data, show what was parsed so far
			}
		}
		// Runs even when the bytes are null, so removed rows also disappear from the layout.
		validate();
	}
}
