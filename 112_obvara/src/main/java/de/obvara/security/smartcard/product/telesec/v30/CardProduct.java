/*
 * Works out the qualified-signature restriction value for this card product by reading EF.DIR
 * through the card's file-system application and scanning its application templates. It returns -1
 * as soon as a label starts with "ESIGN" and ends with "-M", and 1 otherwise.
 */
package de.obvara.security.smartcard.product.telesec.v30;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.dataobject.ApplicationTemplate;
import de.obvara.security.smartcard.iso.dataobject.EFDir;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.CiCardProduct;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.tlv.common.TlvTemplate;

public class CardProduct extends CiCardProduct {

	@Override
	protected int createQSigRestriction(ICardConnection cardConnection) {
		try {
			IFileSystemApplication cardApp = createCardApplication(
					cardConnection, IFileSystemApplication.class);
			CardFileSelector efDirSel = getCardInfo().lookupFileSelector(
					"EF.DIR"); //$NON-NLS-1$
			byte[] data = cardApp.readBinary(efDirSel);
			TlvTemplate berTlvStructure = Iso7816BerElement.parseTemplate(data,
					0, data.length);
			EFDir efDir = new EFDir(berTlvStructure);
			for (ApplicationTemplate appTemplate : IterableTools
					.in(efDir.getApplicationTemplates())) {
				String appLabel = appTemplate.getApplicationLabel();
				// A null label is skipped. For example, "ESIGN-M" or "ESIGN2-M" gives -1, while
				// "ESIGN" does not match.
				if (appLabel != null && appLabel.startsWith("ESIGN") //$NON-NLS-1$
						&& appLabel.endsWith("-M")) { //$NON-NLS-1$
					return -1;
				}
			}
		} catch (Exception e) {
			// ignore it and treat the card as a non-M card
		}
		// This is also reached when any step throws, such as a failed read or a parse of malformed
		// data.
		return 1;
	}
}
