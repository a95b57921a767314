/*
 * Works out the card's qualified-signature restriction by reading EF.DIR and checking the label of
 * each application template in it.
 */
package de.obvara.security.smartcard.product.telesec.v20;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.dataobject.ApplicationTemplate;
import de.obvara.security.smartcard.iso.dataobject.EFDir;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.CiCardProduct;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.tlv.common.TlvTemplate;

/**
 * Telesec card implementation.
 * 
 */
public class CardProduct extends CiCardProduct {

	public CardProduct() {
		super();
	}

	@Override
	protected int createQSigRestriction(ICardConnection cardConnection) {
		try {
			IFileSystemApplication fileSystem = createCardApplication(cardConnection,
					IFileSystemApplication.class);
			CardFileSelector efDirSel = getCardInfo().lookupFileSelector("EF.DIR");
			byte[] recordData = fileSystem.readBinary(efDirSel);
			TlvTemplate tpl = Iso7816BerElement.parseTemplate(recordData, 0, recordData.length);
			EFDir efDir = new EFDir(tpl);
			for (ApplicationTemplate appTemplate : IterableTools.in(efDir.getApplicationTemplates())) {
				String applicationLabel = appTemplate.getApplicationLabel();
				if (applicationLabel != null) {
					// A label such as "ESIGN-M" gives -1. Any other label, or no label at all,
					// lets the loop go on.
					if (applicationLabel.startsWith("ESIGN") && applicationLabel.endsWith("-M")) {
						return -1;
					}
				}
			}
			return 1;
		} catch (Exception e) {
			// A failure while reading or parsing gives 1, the same result as finding no matching
			// label.
			return 1;
		}
	}

}
