/*
 * Tree node for one CIA application, identified by a file selector. When the tree asks it to
 * create children, it reads that application's PKCS#15 structure from the card. It then adds six
 * fixed-text panel nodes: token info, object directory, and the certificate, authentication,
 * private key and public key directories. Each panel holds the string form captured when the child
 * nodes were built.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.pkcs15.Pkcs15Structure;

/**
 * A node showing the PKCS#15 structures of a CIA application.
 * 
 */
public class ISO7816CiaNode extends CardExplorerNode {

	private final CardFileSelector file;

	public ISO7816CiaNode(CardExplorer explorer, ICardConnection cardConnection, CardFileSelector file) {
		super(explorer, cardConnection);
		// The label uses the constructor argument, so it is correct even though the field is
		// assigned afterwards.
		setLabel("CIA " + file.toString());
		this.file = file;
	}

	@Override
	protected void basicCreateChildren() {
		super.basicCreateChildren();
		// Any exception, whether from reading the structure or from one of the getters, stops the
		// sequence without a message. Nodes added before the failure stay, so a node can end up
		// with fewer than six children.
		try {
			Pkcs15Structure pkcs15 = Pkcs15Structure.getPkcs15(getCardProduct(), getCardConnection(), getFile(),
					null);
			add(new CardExplorerPanelNode(getExplorer(), getCardConnection(), new TextPanel("TokenInfo", pkcs15
					.getP15TokenInfo().toString())));
			add(new CardExplorerPanelNode(getExplorer(), getCardConnection(), new TextPanel("ODF", pkcs15
					.getP15ObjectDirectoryFile().toString())));
			add(new CardExplorerPanelNode(getExplorer(), getCardConnection(), new TextPanel("Certificate", pkcs15
					.getP15CertificateObjectDirectory().toString())));
			add(new CardExplorerPanelNode(getExplorer(), getCardConnection(), new TextPanel("Authentication", pkcs15
					.getP15AuthenticationObjectDirectory().toString())));
			add(new CardExplorerPanelNode(getExplorer(), getCardConnection(), new TextPanel("PrivateKey", pkcs15
					.getP15PrivateKeyObjectDirectory().toString())));
			add(new CardExplorerPanelNode(getExplorer(), getCardConnection(), new TextPanel("PublicKey", pkcs15
					.getP15PublicKeyObjectDirectory().toString())));
		} catch (Exception e) {
			// ignore
		}
	}

	protected CardFileSelector getFile() {
		return file;
	}

}
