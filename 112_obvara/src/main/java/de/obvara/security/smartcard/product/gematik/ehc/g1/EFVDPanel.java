/*
 * Swing panel that rereads and shows text from EF.VD each time it is shown. eventShow calls
 * getText, which creates an IReadXMLData application on the current card connection and reads the
 * region bounded by the offsets in slots 0 and 1. Any failure is shown in the text area as its
 * stack trace instead of being thrown.
 */
package de.obvara.security.smartcard.product.gematik.ehc.g1;

import de.obvara.security.smartcard.explorer.CardDetailPanel;
import de.obvara.security.smartcard.product.gematik.ehc.common.IReadXMLData;
import de.obvara.tools.exception.ExceptionTools;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class EFVDPanel extends CardDetailPanel {
	private JTextArea cText;

	public EFVDPanel() {
		super();
		init();
	}

	@Override
	public void eventShow() {
		super.eventShow();
		cText.setText(getText());
	}

	protected String getText() {
		try {
			if (getCardProduct() == null) {
				return "no card product";
			}
			// read EF.VD
			IReadXMLData app = getCardProduct()
					.createCardApplication(getCardConnection(),
							IReadXMLData.class);
			app.setFileSystemId("EF.VD");
			// This uses the first pair of offset slots, while EFGVDPanel reads the same file
			// through slots 2 and 3.
			app.setOffsetStartSlot(0);
			app.setOffsetEndSlot(1);
			return app.readContent();
		} catch (Exception e) {
			return ExceptionTools.getStackTraceString(e);
		}
	}

	private void init() {
		setLayout(new BorderLayout());
		cText = new JTextArea();
		JScrollPane cScroller = new JScrollPane(cText);
		add(cScroller);
	}
}
