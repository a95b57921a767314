package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvTemplate;

/**
 * The card data (content of template 0x66, ISO/IEC 7816-4): card service
 * data, pre-issuing data, card capabilities and so on.
 */
public class CardData extends EFAtr {

	public CardData(TlvTemplate template) {
		// Gives the EFAtr getters over the content of template 0x66.
		super(template);
	}
}
