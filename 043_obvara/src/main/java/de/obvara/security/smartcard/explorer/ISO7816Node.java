/*
 * Top-level ISO 7816 node of the card tree. Its children are the ATR, EF.Dir and EF.Atr panels,
 * one CIA node for each ISO CIA application listed in EF.Dir, and finally a CIA node for the
 * PKCS#15 AID. getApplicationTemplates supplies the EF.Dir entries and falls back to an empty
 * iterator when there is no connection or product.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.dataobject.ApplicationTemplate;
import de.obvara.security.smartcard.iso.dataobject.EFDir;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15Structure;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;

/**
 * A node for the top level ISO7816 objects of a card.
 * 
 */
public class ISO7816Node extends CardExplorerNode {

	public ISO7816Node(CardExplorer explorer, ICardConnection cardConnection) {
		super(explorer, cardConnection);
		setLabel("ISO7816");
	}

	@Override
	protected void basicCreateChildren() {
		super.basicCreateChildren();
		add(new CardExplorerPanelNode(getExplorer(), getCardConnection(), new ISO7816AtrPanel()));
		add(new CardExplorerPanelNode(getExplorer(), getCardConnection(), new ISO7816EfDirPanel()));
		add(new CardExplorerPanelNode(getExplorer(), getCardConnection(), new ISO7816EfAtrPanel()));
		// Errors while reading EF.Dir or walking its templates are ignored. CIA nodes added before
		// the error stay, and the remaining entries are skipped.
		try {
			Iterator<ApplicationTemplate> it = getApplicationTemplates();
			while (it.hasNext()) {
				ApplicationTemplate at = it.next();
				if (at.getApplicationIdentifier().isIsoCia()) {
					add(new ISO7816CiaNode(getExplorer(), getCardConnection(), at.getApplicationIdentifier()
							.asCardFile()));
				}
			}
		} catch (Exception e) {
			// ignore
		}
		// may not be in EfDir but may be present
		add(new ISO7816CiaNode(getExplorer(), getCardConnection(), Pkcs15Structure.PKCS15_AID));
	}

	/**
	 * Returns an empty iterator rather than null when there is no connection or product, so the
	 * loop in basicCreateChildren simply adds no CIA nodes from EF.Dir.
	 */
	protected Iterator<ApplicationTemplate> getApplicationTemplates() throws CardApplicationException, IOException {
		if (getCardConnection() == null) {
			return Collections.emptyIterator();
		}
		ICardProduct product = getCardProduct();
		if (product == null) {
			return Collections.emptyIterator();
		}
		IFileSystemApplication fs = product.createCardApplication(getCardConnection(),
				IFileSystemApplication.class);
		EFDir efDir = EFDir.create(fs);
		return efDir.getApplicationTemplates();
	}
}
