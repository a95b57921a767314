/*
 * Swing panel that rereads and shows text from EF.PD each time it is shown. eventShow calls
 * getText, which creates an IReadXMLData application on the current card connection and sizes the
 * read from the length in slot 0. Any failure is shown in the text area as its stack trace instead
 * of being thrown.
 */
package de.obvara.security.smartcard.product.gematik.ehc.g1;

import de.obvara.security.smartcard.explorer.CardDetailPanel;
import de.obvara.security.smartcard.product.gematik.ehc.common.IReadXMLData;
import de.obvara.tools.exception.ExceptionTools;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class EFPDPanel extends CardDetailPanel {
	private JTextArea cText;

	public EFPDPanel() {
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
			// read EF.PD
			IReadXMLData app = getCardProduct()
					.createCardApplication(getCardConnection(),
							IReadXMLData.class);
			app.setFileSystemId("EF.PD");
			// Only a length slot is set here and no offset pair, unlike the EF.VD panels.
			app.setLengthSlot(0);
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
