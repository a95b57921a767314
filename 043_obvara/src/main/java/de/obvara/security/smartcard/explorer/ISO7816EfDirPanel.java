/*
 * Builds EF.Dir from the card's file-system application each time the panel is shown and displays
 * its string form. A missing connection, product or file, or any other error, becomes a short
 * message in the text area.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.iso.dataobject.EFDir;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.tools.exception.ExceptionTools;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A panel showing the contents of the cards EF.Dir.
 * 
 */
public class ISO7816EfDirPanel extends CardDetailPanel {

	private JTextArea cText;

	public ISO7816EfDirPanel() {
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
		return "EF.Dir"; //$NON-NLS-1$
	}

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
			// EFDir.create does the card access. A CardFileNotFoundException it raises leads to
			// "no EF.Dir", and every other exception becomes "error reading EF.Dir (message)".
			EFDir efDir = EFDir.create(fs);
			return efDir.toString();
		} catch (CardFileNotFoundException e) {
			return "no EF.Dir"; //$NON-NLS-1$
		} catch (Exception e) {
			return "error reading EF.Dir" + " (" + ExceptionTools.getMessage(e) + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	private void init() {
		setLayout(new BorderLayout());
		cText = new JTextArea();
		JScrollPane cScroller = new JScrollPane(cText);
		add(cScroller);
	}

}
