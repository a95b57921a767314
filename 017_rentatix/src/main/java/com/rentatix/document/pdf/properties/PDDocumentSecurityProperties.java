/*
 * Builds a titled property group describing how a PDF document is encrypted. An unencrypted
 * document yields the group with only its title. For an encrypted one it adds an algorithm row,
 * and, when a standard security handler is present, a row saying whether metadata is encrypted.
 */
package com.rentatix.document.pdf.properties;

import de.obvara.pdf.crypt.ISecurityHandler;
import de.obvara.pdf.crypt.ISystemSecurityHandler;
import de.obvara.pdf.crypt.StandardSecurityHandler;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.PropertyPresentationGroup;

/**
 * Builds a property group describing the encryption of a PDF document.
 * 
 */
public class PDDocumentSecurityProperties {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	public static PropertyPresentationGroup getProperties(PDDocument document) {
		PropertyPresentationGroup properties = new PropertyPresentationGroup(document,
				Msg.getString("PDDocumentSecurityProperties.Title"));

		// An unencrypted document returns early with the title and no rows.
		if (!document.isEncrypted()) {
			return properties;
		}

		ISystemSecurityHandler cssh = document.cosGetDoc().stGetDoc().getReadSecurityHandler();
		ISecurityHandler sh = cssh.getSecurityHandler();

		StandardSecurityHandler ssh = null;
		if (sh instanceof StandardSecurityHandler) {
			ssh = (StandardSecurityHandler) sh;
		}

		// The Unknown label remains when the handler is not a StandardSecurityHandler or its
		// revision is outside 2 to 6.
		String pText = Msg.getString("PDDocumentSecurityProperties.LabelUnknown");

		if (ssh != null) {
			if (ssh.getRevision() == 2) {
				// The revision label is joined with the key length and "bit" with no space before
				// it. For example, revision 3 with length 128 gives "<revision 3 label>, 128bit".
				pText = Msg.getString("PDDocumentSecurityProperties.LabelRevision2") + ", " + cssh.getLength() + "bit";
			} else if (ssh.getRevision() == 3) {
				pText = Msg.getString("PDDocumentSecurityProperties.LabelRevision3") + ", " + cssh.getLength() + "bit";
			} else if (ssh.getRevision() == 4) {
				pText = Msg.getString("PDDocumentSecurityProperties.LabelRevision4") + ", " + cssh.getLength() + "bit";
			} else if (ssh.getRevision() == 5) {
				pText = Msg.getString("PDDocumentSecurityProperties.LabelRevision5") + ", " + cssh.getLength() + "bit";
			} else if (ssh.getRevision() == 6) {
				pText = Msg.getString("PDDocumentSecurityProperties.LabelRevision6") + ", " + cssh.getLength() + "bit";
			}
		}

		properties.addProperty(Msg.getString("PDDocumentSecurityProperties.LabelAlgorithm"), pText);

		// The encrypted-parts row appears only for a standard handler, because only that handler
		// exposes the metadata flag.
		if (ssh != null) {
			if (ssh.isEncryptMetadata()) {
				pText = Msg.getString("PDDocumentSecurityProperties.LabelEncryptedPartsMetadata");
			} else {
				pText = Msg.getString("PDDocumentSecurityProperties.LabelEncryptedPartsNoMetadata");
			}
			properties.addProperty(Msg.getString("PDDocumentSecurityProperties.LabelEncryptedParts"), pText);
		}

		return properties;
	}
}
