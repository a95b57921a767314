/*
 * Reads EF.Atr from the card each time the panel is shown, parses it as a BER-TLV template and
 * shows its string form in a text area. Missing connection, missing product, missing file and any
 * other failure are each reported as a short message instead of the content.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.iso.dataobject.EFAtr;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.tlv.common.TlvTemplate;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A panel showing the contents of the cards EF.Atr.
 * 
 */
public class ISO7816EfAtrPanel extends CardDetailPanel {

	private JTextArea cText;

	public ISO7816EfAtrPanel() {
		super();
		init();
	}

	@Override
	public void eventShow() {
		super.eventShow();
		String text = getText();
		cText.setText(text);
	}

	@Override
	public String getLabel() {
		return "EF.Atr";
	}

	/**
	 * The checks run in this order: connection, then product, then file access. For example, with
	 * a connection but no product, "no product" is returned and the card is never touched.
	 */
	protected String getText() {
		try {
			if (getCardConnection() == null) {
				return "no connection"; //$NON-NLS-1$
			}
			ICardProduct product = getCardProduct();
			if (product == null) {
				return "no product"; //$NON-NLS-1$
			}
			IFileSystemApplication fs = product.createCardApplication(getCardConnection(),
					IFileSystemApplication.class);
			// The file is selected before it is read, and the whole byte array from offset 0 is
			// parsed as one template.
			fs.selectEf(EFAtr.FILE_PATH, false);
			byte[] bytes = fs.readBinary(EFAtr.FILE_PATH);
			TlvTemplate template = Iso7816BerElement.parseTemplate(bytes, 0, bytes.length);
			EFAtr file = new EFAtr(template);
			return file.toString();
		} catch (CardFileNotFoundException e) {
			return "no EF.Atr"; //$NON-NLS-1$
		} catch (Exception e) {
			return "error reading EF.Atr" + " (" + ExceptionTools.getMessage(e) + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	private void init() {
		setLayout(new BorderLayout());
		cText = new JTextArea();
		JScrollPane cScroller = new JScrollPane(cText);
		add(cScroller);
	}
}
