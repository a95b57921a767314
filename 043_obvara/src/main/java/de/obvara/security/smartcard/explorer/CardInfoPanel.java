/*
 * Each time the panel is shown, fills a text area with the raw card description of the connected
 * card's product. The text is read as UTF-8 from the classpath resource named by the product's
 * factory. A missing connection, an unknown card, a product without a description or a read error
 * each produce a short status text instead.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.CiCardProduct;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.stream.StreamTools;

import java.awt.BorderLayout;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class CardInfoPanel extends CardDetailPanel {

	private JTextArea cText;

	public CardInfoPanel() {
		super();
		init();
	}

	@Override
	public void eventShow() {
		super.eventShow();
		String text;
		if (getCardConnection() == null) {
			text = "no card";
		}
		else {
			try {
				ICardProduct product = CardProductTools
						.getCardProduct(getCardConnection());
				// Only a CiCardProduct exposes a factory with a card info file; any other product
				// gets the placeholder text.
				if (product instanceof CiCardProduct) {
					String filename = ((CiCardProduct) product).getFactory()
							.getCardInfoFile();
					InputStream is = null;
					try {
						is = CiCardProduct.class.getResourceAsStream(filename);
						text = StreamTools
								.getString(is, StandardCharsets.UTF_8);
					} catch (IOException e) {
						text = "error reading card info";
					} finally {
						// Runs on success and on failure alike, so the stream is closed in either
						// case.
						StreamTools.close(is);
					}
				}
				else {
					text = "no card info available";
				}
			} catch (CardApplicationException e) {
				text = "unknown card product";
			}
		}
		cText.setText(text);
	}

	@Override
	public String getLabel() {
		return "Card Info";
	}

	private void init() {
		setLayout(new BorderLayout());
		cText = new JTextArea();
		JScrollPane cScroller = new JScrollPane(cText);
		this.add(cScroller);
	}

}
