/*
 * Adapts the common terminal behaviour to Reiner SCT cyberJack readers, which are recognised by
 * name. PIN verify and modify structures have their maximum digit count capped at 15, and PIN-pad
 * operations are refused for PINs the readers are not used for. When the feature list has a PACE
 * control code, an EID state application is created instead of the superclass one.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pcsc.nativec.PIN_MODIFY_STRUCTURE;
import de.obvara.security.smartcard.pcsc.nativec.PIN_VERIFY_STRUCTURE;
import de.obvara.tools.bean.BeanComponent;

/**
 * The card terminal product when a Reiner-SCT cyberjack is connected.
 * 
 */
@BeanComponent(role = "ICardTerminalProduct")
public class ReinerSct extends CommonCardTerminalProduct {

	@Override
	public boolean accept(ICardConnection connection) {
		// Lowercasing makes the match case-insensitive, so a terminal named "REINER SCT cyberJack"
		// is accepted by either check.
		String name = connection.getCardTerminal().getName().toLowerCase();
		if (name.contains("reiner")) {
			return true;
		}
		if (name.contains("cyberjack")) {
			return true;
		}
		return false;
	}

	@Override
	protected PIN_MODIFY_STRUCTURE applyCardReaderFixes(IPinCodec pin,
			PIN_MODIFY_STRUCTURE input, boolean blockVerify) {
		// Only the maximum is capped. For example, min 4 and max 20 becomes setPINMaxExtraDigit(4,
		// 15).
		if (pin.getMaxCharacters() > 15) {
			input.setPINMaxExtraDigit(pin.getMinCharacters(), 15);
		}
		return input;
	}

	@Override
	protected PIN_VERIFY_STRUCTURE applyCardReaderFixes(IPinCodec pin,
			PIN_VERIFY_STRUCTURE input) {
		if (pin.getMaxCharacters() > 15) {
			input.setPINMaxExtraDigit(pin.getMinCharacters(), 15);
		}
		return input;
	}

	@Override
	protected ICardTerminalStateApplication createStateApplication(
			ICardConnection connection) throws CardApplicationException {
		// A zero control code means the reader offers no PACE function, so the superclass state
		// application is used.
		if (CardTerminalTools.getFeatureList(connection).getExecutePace() == 0) {
			return super.createStateApplication(connection);
		} else {
			EIDCardTerminalStateApplication eInput = new EIDCardTerminalStateApplication();
			eInput.setCardTerminalProduct(this);
			eInput.setCardConnection(connection);
			eInput.initialize();
			return eInput;
		}
	}

	@Override
	public String getVendor() {
		return "Reiner SCT";
	}

	@Override
	public boolean supportsPinModify(IPinCodec pin) {
		// A minimum above 15 would exceed the 15-digit cap applied above. BCD PINs are refused
		// here for modify only; verify does not check the type.
		if (pin.getMinCharacters() > 15) {
			return false;
		} else if ("BCD".equals(pin.getType())) {
			return false;
		}
		return super.supportsPinModify(pin);
	}

	@Override
	public boolean supportsPinVerify(IPinCodec pin) {
		if (pin.getMinCharacters() > 15) {
			return false;
		}
		return super.supportsPinVerify(pin);
	}

}
