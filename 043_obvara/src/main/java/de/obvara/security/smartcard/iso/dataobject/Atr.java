package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;

/**
 * The data objects of EF.ATR (ISO/IEC 7816-4). The interindustry card data
 * may be wrapped in a card data template (0x66) or be given at top level;
 * {@link #getCardData()} gives access to them in both cases.
 */
public class Atr extends EFAtr {

	public Atr(TlvTemplate template) {
		super(template);
	}

	/**
	 * The card data: the content of the card data template (0x66) if present,
	 * else the top level data objects.
	 */
	public CardData getCardData() {
		// When a 0x66 element is found, data objects beside it at top level are not reachable
		// through the returned CardData.
		TlvElement e = getElementTagged(TAG_CARD_DATA);
		if (e != null) {
			return new CardData(e.getTemplate());
		}
		return new CardData(getTemplate());
	}
}
