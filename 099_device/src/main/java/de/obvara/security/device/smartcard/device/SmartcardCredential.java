/*
 * Represents one PIN on a smartcard as a credential. It combines a fixed PIN description with the
 * last PIN state read from the card. The state starts as unknown and changes only through
 * updatePinState. Retries, activity and the capability checks all delegate to that state. A fixed
 * PIN is never reported as changeable, initializable or resettable, whatever the state says.
 */
package de.obvara.security.device.smartcard.device;

import de.obvara.security.device.ICredential;
import de.obvara.security.device.common.CommonCredential;
import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateUnknown;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class SmartcardCredential extends CommonCredential {

	/**
	 * Static description of the PIN. Its id serves as both the credential id and the name.
	 */
	private final IPinInfo pinInfo;

	/**
	 * Last state known from the card. It is replaced by each update and reset to unknown when an
	 * update fails.
	 */
	private PinState pinState;

	protected SmartcardCredential(SmartcardDevice device, IPinInfo pinInfo) {
		super(device, pinInfo.getId());
		this.pinInfo = pinInfo;
		this.pinState = new PinStateUnknown(pinInfo);
	}

	@Override
	public SmartcardDevice getDevice() {
		return (SmartcardDevice) super.getDevice();
	}

	public String getLabel() {
		return getPinInfo().getLabel();
	}

	public String getName() {
		return getPinInfo().getId();
	}

	public IPinInfo getPinInfo() {
		return pinInfo;
	}

	public ICredential getResettingCredential() {
		// No separate credential, such as an unblocking PIN, is linked for resetting this one.
		return null;
	}

	public int getRetries() {
		return pinState.getRetries();
	}

	public boolean isActive() {
		return pinState.isActive();
	}

	public boolean isChangeable() {
		// The fixed flag is checked first, so the card state is never consulted for a fixed PIN.
		if (pinInfo.isFixed()) {
			return false;
		}
		return pinState.isChangeable();
	}

	public boolean isInitializable() {
		if (pinInfo.isFixed()) {
			return false;
		}
		return pinState.isInitializable();
	}

	public boolean isResettable() {
		if (pinInfo.isFixed()) {
			return false;
		}
		return pinState.isResettable();
	}

	public boolean isVerifiable() {
		return pinState.isVerifiable();
	}

	public void updatePinState(ICardConnection connection) throws CardApplicationException {
		try {
			ICardProduct product = CardProductTools.getCardProduct(connection);
			// A PIN-state application is created on the given connection for this card's product,
			// so the connection must point at the card this PIN belongs to.
			IPinStateApplication app = product.createCardApplication(connection, IPinStateApplication.class);
			this.pinState = app.getPinState(pinInfo);
		} catch (CardApplicationException e) {
			// The state falls back to unknown before rethrowing, so callers never see a state from
			// an earlier successful read after a failed one.
			pinState = new PinStateUnknown(pinInfo);
			throw e;
		}
	}

}
