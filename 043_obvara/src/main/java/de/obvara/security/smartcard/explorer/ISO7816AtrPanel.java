/*
 * Shows the card's ATR in detailed form, rendered as HTML in an editor pane, or "no card" when the
 * panel has no connection.
 */
package de.obvara.security.smartcard.explorer;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

/**
 * A panel showing the "familiar" structure of the cards ATR.
 * 
 */
public class ISO7816AtrPanel extends CardDetailPanel {

	private JEditorPane cText;

	public ISO7816AtrPanel() {
		super();
		init();
	}

	@Override
	public void eventShow() {
		super.eventShow();
		String temp = getCardConnection() == null ? "no card"
				: getCardConnection().getCard().getAtr().toStringDetail();
		// Setting the content type before the text makes the pane render the detail string as HTML
		// rather than plain text.
		cText.setContentType("text/html");
		cText.setText(temp);
	}

	@Override
	public String getLabel() {
		return "ATR";
	}

	private void init() {
		setLayout(new BorderLayout());
		cText = new JEditorPane();
		JScrollPane cScroller = new JScrollPane(cText);
		add(cScroller);
	}
}
