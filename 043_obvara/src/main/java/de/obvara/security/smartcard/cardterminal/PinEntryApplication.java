package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pcsc.nativec.PIN_MODIFY_STRUCTURE;
import de.obvara.security.smartcard.pcsc.nativec.PIN_VERIFY_STRUCTURE;
import de.obvara.tools.message.IMessage;

import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Secure PIN entry on the terminal's PIN pad through the PC/SC part 10 features
 * (VERIFY/MODIFY_PIN_DIRECT, or the START/FINISH pairs).
 */
public class PinEntryApplication extends CardTerminalApplicationAdapter
		implements IPinEntryApplication {

	private static final Logger Log = LoggerFactory
			.getLogger(PinEntryApplication.class);

	/** Answer buffer size for a PIN command: response data plus status word. */
	private static final int RESPONSE_SIZE = 258;

	private int timeout;

	private int timeoutKeyPress;

	/**
	 * Off by default: direct commands then run without a card transaction.
	 */
	private boolean lockDirect;

	protected CommonCardTerminalProduct getCommonProduct() {
		ICardTerminalProduct product = getCardTerminalProduct();
		if (product instanceof CommonCardTerminalProduct) {
			return (CommonCardTerminalProduct) product;
		}
		// If the product is not a CommonCardTerminalProduct, a fresh standard product builds the
		// structures.
		return new StandardCardTerminalProduct();
	}

	public int getTimeout() {
		return timeout;
	}

	public int getTimeoutKeyPress() {
		return timeoutKeyPress;
	}

	public boolean isLockDirect() {
		return lockDirect;
	}

	/**
	 * Sends the structure with the direct feature if present, else with the start/finish pair.
	 * With lockDirect a card transaction is held around the direct command.
	 */
	protected ResponseAPDU send(int direct, int start, int finish,
			byte[] structure) throws CardApplicationException {
		ICardConnection connection = getCardConnection();
		try {
			byte[] answer;
			// A control code of 0 means the terminal lacks the feature (FeatureList returns 0 for
			// it).
			if (direct != 0) {
				boolean locked = false;
				// An already open transaction is used as it is: it is neither nested nor ended
				// here.
				if (lockDirect && !connection.isTransactionActive()) {
					try {
						// Blocks until the transaction is granted or fails; the cause of a failure
						// is passed on.
						connection.beginTransaction(null).get();
						locked = true;
					} catch (InterruptedException e) {
						// Restores the interrupt flag before giving up.
						Thread.currentThread().interrupt();
						throw new CardApplicationException("interrupted"); //$NON-NLS-1$
					} catch (ExecutionException e) {
						throw CardApplicationException.create(e.getCause());
					}
				}
				try {
					answer = connection.control(direct, structure, 0,
							structure.length, RESPONSE_SIZE);
				} finally {
					// Ends only a transaction opened here, even when control fails.
					if (locked) {
						connection.endTransaction();
					}
				}
			} else if (start != 0 && finish != 0) {
				// The start command takes the structure and expects no answer; the response comes
				// from finish.
				connection.control(start, structure, 0, structure.length, 0);
				answer = connection.control(finish, null, 0, 0, RESPONSE_SIZE);
			} else {
				throw new CardApplicationException(
						"card terminal " + getCardTerminalName() + " has no secure PIN entry"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// An answer under 2 bytes cannot hold the status word that ResponseAPDU needs.
			if (answer == null || answer.length < 2) {
				throw new CardApplicationException("no response from PIN entry"); //$NON-NLS-1$
			}
			return new ResponseAPDU(answer);
		} catch (CardException e) {
			throw CardApplicationException.create(e);
		}
	}

	@Override
	public ResponseAPDU sendModifyRequest(RequestAPDU apdu, IPinCodec pinCodec,
			boolean enterCurrentPIN, IMessage[] messages)
			throws CardApplicationException {
		if (messages != null) {
			for (IMessage message : messages) {
				if (message != null) {
					// Messages are only logged here; nothing is sent to the pad's display.
					Log.info("PIN pad: {}", message.getString()); //$NON-NLS-1$
				}
			}
		}
		PIN_MODIFY_STRUCTURE structure = getCommonProduct()
				.createPINModifyStructure(apdu, pinCodec, enterCurrentPIN,
						timeout, timeoutKeyPress);
		// Read on each call, so direct versus start/finish follows the current list.
		FeatureList features = getFeatureList();
		return send(features.getModifyPinDirect(),
				features.getModifyPinStart(), features.getModifyPinFinish(),
				structure.toByteArray());
	}

	@Override
	public ResponseAPDU sendVerifyRequest(RequestAPDU apdu, IPinCodec pinCodec,
			IMessage message) throws CardApplicationException {
		if (message != null) {
			Log.info("PIN pad: {}", message.getString()); //$NON-NLS-1$
		}
		PIN_VERIFY_STRUCTURE structure = getCommonProduct()
				.createPINVerifyStructure(apdu, pinCodec, timeout,
						timeoutKeyPress);
		FeatureList features = getFeatureList();
		return send(features.getVerifyPinDirect(),
				features.getVerifyPinStart(), features.getVerifyPinFinish(),
				structure.toByteArray());
	}

	public void setLockDirect(boolean lockDirect) {
		this.lockDirect = lockDirect;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setTimeoutKeyPress(int timeoutKeyPress) {
		this.timeoutKeyPress = timeoutKeyPress;
	}

	@Override
	public boolean supportsPinModify(IPinCodec pinCodec) {
		FeatureList features = getFeatureList();
		boolean hasFeature = features != null
				&& (features.getModifyPinDirect() != 0 || (features
						.getModifyPinStart() != 0 && features.getModifyPinFinish() != 0));
		return hasFeature && getCommonProduct().supportsPinModify(pinCodec);
	}

	@Override
	public boolean supportsPinModifyIndirect(IPinCodec pinCodec) {
		FeatureList features = getFeatureList();
		// Indirect means supported, but only through the start/finish pair.
		return supportsPinModify(pinCodec) && features.getModifyPinDirect() == 0;
	}

	@Override
	public boolean supportsPinVerify(IPinCodec pinCodec) {
		FeatureList features = getFeatureList();
		boolean hasFeature = features != null
				&& (features.getVerifyPinDirect() != 0 || (features
						.getVerifyPinStart() != 0 && features.getVerifyPinFinish() != 0));
		return hasFeature && getCommonProduct().supportsPinVerify(pinCodec);
	}

	@Override
	public boolean supportsPinVerifyIndirect(IPinCodec pinCodec) {
		FeatureList features = getFeatureList();
		// Same rule as supportsPinModifyIndirect, using the verify features.
		return supportsPinVerify(pinCodec) && features.getVerifyPinDirect() == 0;
	}
}
