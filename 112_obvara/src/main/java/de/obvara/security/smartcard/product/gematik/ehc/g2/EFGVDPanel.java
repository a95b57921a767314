/*
 * Swing panel that shows decoded text from part of EF.VD in a scrolling text area. Each show event
 * creates an IReadXMLData application on the current connection, sets the file id and slots, and
 * puts the result of readContent into the area. Failures show up as a stack trace in the same area
 * instead of being thrown.
 */
package de.obvara.security.smartcard.product.gematik.ehc.g2;

import de.obvara.security.smartcard.explorer.CardDetailPanel;
import de.obvara.security.smartcard.product.gematik.ehc.common.IReadXMLData;
import de.obvara.tools.exception.ExceptionTools;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class EFGVDPanel extends CardDetailPanel {

	private JTextArea cText;

	public EFGVDPanel() {
		super();
		init();
	}

	@Override
	public void eventShow() {
		super.eventShow();
		// The text is read from the card again on every show; nothing is kept between shows.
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
			// Slots 2 and 3 pick a different region of EF.VD from the one EFVDPanel reads with
			// slots 0 and 1.
			app.setOffsetStartSlot(2);
			app.setOffsetEndSlot(3);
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
