/*
 * Detail panel that shows the bytes of one card file. Each time the panel is shown, it reads the
 * file named by setSelector over the current connection into a new CardFileContent and displays
 * record 0. The < and > buttons move recordIndex, and updateViewRecord clamps it. Transparent
 * files hide the record controls, and read errors appear in the message label. The selector has to
 * be set before the panel is shown, or only an empty viewer appears.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CardFilePanel extends CardDetailPanel {

	private JButton cNext;
	private JButton cPrev;
	private JLabel cRecordNo;
	private JLabel cMessage;
	private CardFileSelector selector;
	private JPanel cRecordControl;
	/**
	 * Zero-based position in content's records. The buttons change it freely, and updateViewRecord
	 * pulls it back into range.
	 */
	private int recordIndex;
	private CardFileContent content;
	private BinaryViewer cViewer;

	public CardFilePanel() {
		super();
		init();
	}

	@Override
	public void eventShow() {
		super.eventShow();
		// Without a connection or a selector, the viewer is cleared and no new content is read.
		if (getCardConnection() == null || getSelector() == null) {
			cViewer.setBytes(null);
			return;
		}
		recordIndex = 0;
		// Re-reads the file from the card on every show and starts again at the first record.
		content = new CardFileContent(getCardConnection(), getSelector());
		updateViewRecord();
	}

	protected JButton getcNext() {
		return cNext;
	}

	protected JButton getcPrev() {
		return cPrev;
	}

	public CardFileSelector getSelector() {
		return selector;
	}

	private void init() {
		// Column 0 stacks two rows: the record control strip with weighty 0, and below it the
		// viewer with weighty 1, which takes all extra height.
		setLayout(new GridBagLayout());
		{
			cRecordControl = new JPanel();
			cRecordControl.setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.weightx = 1;
			gbc.weighty = 0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			this.add(cRecordControl, gbc);
			cPrev = new JButton("<");
			cPrev.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					onPrev();
				}
			});
			gbc = new GridBagConstraints();
			gbc.gridy = 0;
			gbc.weightx = 0;
			gbc.weighty = 0;
			gbc.fill = GridBagConstraints.NONE;
			cRecordControl.add(cPrev, gbc);
			cRecordNo = new JLabel();
			gbc = new GridBagConstraints();
			gbc.gridy = 0;
			gbc.weightx = 0;
			gbc.weighty = 0;
			gbc.fill = GridBagConstraints.NONE;
			cRecordControl.add(cRecordNo, gbc);
			cNext = new JButton(">");
			cNext.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					onNext();
				}
			});
			gbc = new GridBagConstraints();
			gbc.gridy = 0;
			gbc.weightx = 0;
			gbc.weighty = 0;
			gbc.fill = GridBagConstraints.NONE;
			cRecordControl.add(cNext, gbc);
			cMessage = new JLabel();
			gbc = new GridBagConstraints();
			// The message label has weightx 1 and takes the spare width of the strip, so the
			// buttons and record number keep their natural size.
			gbc.gridy = 0;
			gbc.weightx = 1;
			gbc.weighty = 0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			cRecordControl.add(cMessage, gbc);
		}
		{
			cViewer = new BinaryMultiViewer();
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.weightx = 1;
			gbc.weighty = 1;
			gbc.fill = GridBagConstraints.BOTH;
			add(cViewer, gbc);
		}
	}

	/**
	 * Can step past the last record; the clamp in updateViewRecord brings it back, for example
	 * from 3 to 2 when there are three records.
	 */
	protected void onNext() {
		recordIndex++;
		updateViewRecord();
	}

	protected void onPrev() {
		recordIndex--;
		updateViewRecord();
	}

	public void setSelector(CardFileSelector selector) {
		this.selector = selector;
	}

	/**
	 * Clamps recordIndex into the valid range, so the prev and next buttons need no bounds checks.
	 * With zero records the index becomes -1 and no record bytes are shown.
	 */
	protected void updateViewRecord() {
		// In the error branch the viewer keeps whatever bytes it showed before, and only the
		// message label changes.
		if (content.getException() == null) {
			if (content.getInfo().isTransparent()) {
				byte[] rec = content.getRecords()[0];
				cViewer.setBytes(rec);
				cRecordControl.setVisible(false);
			}
			else {
				if (recordIndex < 0) {
					recordIndex = 0;
				}
				// Example: with three records, an index of 5 becomes 2 and an index of -1 becomes
				// 0. With zero records the first check gives 0 and this check gives -1.
				if (recordIndex >= content.getRecords().length) {
					recordIndex = content.getRecords().length - 1;
				}
				byte[] rec = recordIndex < 0 ? null : content.getRecords()[recordIndex];
				cViewer.setBytes(rec);
				// Shows the zero-based index, so the first record reads 0 and an empty file reads
				// -1.
				cRecordNo.setText("" + recordIndex);
				cRecordControl.setVisible(true);
			}
		}
		else {
			cRecordControl.setVisible(true);
			cMessage.setText(content.getException().getLocalizedMessage());
		}
	}

}
