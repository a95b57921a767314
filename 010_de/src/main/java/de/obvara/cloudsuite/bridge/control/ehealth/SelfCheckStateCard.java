/*
 * Records what the self check learned about the card in one terminal: the card itself, which is
 * null for an empty terminal, descriptive fields read from the card, and whether another party
 * held it. toArgs turns this into a result entry whose shape depends on which of these cases
 * applies.
 */
package de.obvara.cloudsuite.bridge.control.ehealth;

import de.obvara.security.smartcard.card.ICard;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

public class SelfCheckStateCard extends SelfCheckState {

	public static final String STATE_UNAVAILABLE = "unavailable";

	public static final String STATE_INUSE = "inuse";

	public static final String RESULT_ATR = "atr";

	private static final String RESULT_SERIALNUMBER = "serialNumber";

	private static final String RESULT_PRODUCTID = "productId";

	private static final String RESULT_ISSUER = "issuer";

	private static final String RESULT_LABEL = "label";

	private static final String RESULT_NAME = "name";

	private final ICard card;

	/**
	 * Each descriptive field starts as unknown, so an ok entry shows unknown for any value the
	 * card read did not supply.
	 */
	private String issuer = "unknown";

	private String label = "unknown";

	private String name = "unknown";

	private String productId = "unknown";

	private String serialNumber = "unknown";

	private boolean inUse = false;

	public SelfCheckStateCard(ICard card) {
		super();
		this.card = card;
	}

	public ICard getCard() {
		return card;
	}

	public String getIssuer() {
		return issuer;
	}

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public String getProductId() {
		return productId;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public boolean isInUse() {
		return inUse;
	}

	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	/**
	 * Cases are checked in order: an error wins, then a missing card gives unavailable, then in
	 * use hides the details; only a present, free, error-free card yields ok with ATR and details.
	 * For example a present card with inUse set serializes as just state inuse.
	 */
	public Object toArgs() {
		IArgs result = Args.create();
		if (isErrorState()) {
			result.put(RESULT_STATE, STATE_FAILED);
			result.put(RESULT_ERRORCODE, getErrorCode());
			result.put(RESULT_PCSCCODE, getPcscCode());
		} else if (getCard() != null) {
			if ( isInUse() ) {
				result.put(RESULT_STATE, STATE_INUSE);
			} else{
				result.put(RESULT_STATE, STATE_OK);
				result.put(RESULT_ATR, getCard().getAtr());
				result.put(RESULT_SERIALNUMBER, getSerialNumber());
				result.put(RESULT_PRODUCTID, getProductId());
				result.put(RESULT_NAME, getName());
				result.put(RESULT_LABEL, getLabel());
				result.put(RESULT_ISSUER, getIssuer());
			}
		} else {
			result.put(RESULT_STATE, STATE_UNAVAILABLE);
		}
		return result;
	}

}
