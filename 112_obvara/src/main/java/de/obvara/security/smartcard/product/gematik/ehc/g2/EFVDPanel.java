/*
 * Swing panel that shows decoded text from the first region of EF.VD. On each show event it
 * creates an IReadXMLData application for the current connection and sets start slot 0 and end
 * slot 1. It then displays readContent, or the stack trace of any failure.
 */
package de.obvara.security.smartcard.product.gematik.ehc.g2;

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
		// Every show reads the card again, so the text follows the card currently connected.
		cText.setText(getText());
	}

	protected String getText() {
		try {
			if (getCardProduct() == null) {
				return "no card product";
			}

			IReadXMLData app = getCardProduct()
					.createCardApplication(getCardConnection(),
							IReadXMLData.class);
			app.setFileSystemId("EF.VD");
			// Slots 0 and 1 select the first region of EF.VD; EFGVDPanel reads the same file using
			// slots 2 and 3.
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
