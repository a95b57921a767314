package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.CardTools;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.PinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.OperationNotSupported;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.concurrent.ITaskCallback;
import de.obvara.tools.concurrent.TaskFailed;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tr3110.asn1.CertificateHolderAuthorizationTemplate;
import de.obvara.tr3110.pace.IPaceApplication;
import de.obvara.tr3110.pace.PaceInputDataException;
import de.obvara.tr3110.pace.PaceInputEstablishChannel;
import de.obvara.tr3110.pace.PaceOutput;
import de.obvara.tr3110.pace.PaceOutputEstablishChannel;
import de.obvara.tr3110.pace.PaceTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.Future;

/**
 * PACE through the card terminal's own PACE feature: each call is sent as a control command to the
 * terminal's execute PACE feature and never as an APDU to the card.
 */
public class EmbeddedPaceApplication extends CardTerminalApplicationAdapter
		implements IPaceApplication {

	/**
	 * Bit masks tested against the value from getReaderPACECapabilities; each supportsX method
	 * checks a single bit.
	 */
	private static final int CAP_EID = 0x20;
	private static final int CAP_ESIGN = 0x10;
	private static final int CAP_PACE = 0x40;

	private static final int CAP_DESTROY = 0x80;

	/*
	 * These values are used for the embedded PACE implementation
	 */
	private static final byte FUNC_GetReadersPaceCapabilities = (byte) 0x01;
	private static final byte FUNC_EstablishPaceChannel = (byte) 0x02;
	private static final byte FUNC_DestroyPaceChannel = (byte) 0x03;

	/**
	 * Stored on the card, so every application instance on that card sees the same channel state;
	 * null means no known channel.
	 */
	private static final Attribute ATTR_PACE_CHANNELATTRIBUTES = new Attribute(
			"pace_channelAttributes");
	/**
	 * Stored on the card terminal and holds a Future of the second shared connection, so each
	 * terminal has at most one helper.
	 */
	private static final Attribute ATTR_PACE_HELPERCONNECTION = new Attribute(
			"pace_helperConnection");

	/**
	 * Switch PACE helper connection functionality on/off.
	 * 
	 * The helper connection keeps a second connection by the same application in
	 * the context of the card during a pace connection on a card terminal that
	 * does not support electronic removal of cards. With that the pace state of
	 * the card does not get lost while the application is temporarily removing
	 * the card from the reader after the pace channel is established.
	 * 
	 */
	public static final String PROP_PACEHELPERCONNECTION = "de.obvara.tr3110.pace.helperconnection";

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Does nothing unless the system property is true. The check and the set run under one lock,
	 * so two channels opened at the same time cannot create two helper connections for one
	 * terminal.
	 */
	protected static void createHelperConnection(ICard card) {
		if (!isPaceHelperConnectionActive()) {
			return;
		}
		synchronized (ATTR_PACE_HELPERCONNECTION) {
			if (card.getCardTerminal().getAttribute(ATTR_PACE_HELPERCONNECTION) == null) {
				Log.info("PACE helper connection connect...");
				final ICardTerminal cardTerminal = card.getCardTerminal();
				Future<ICardConnection> attribute = CardTools.connectShared(card,
						new ITaskCallback<ICardConnection>() {
							@Override
							public void failed(TaskFailed cause) {
								Log.warn("PACE helper connection connect failed ("
										+ cause.getMessage() + ")");
							}

							@Override
							public void finished(ICardConnection result) {
								Log.info("PACE helper connection success");
							}
						});
				card.getCardTerminal().setAttribute(
						ATTR_PACE_HELPERCONNECTION, attribute);
				// The finalizer closes the helper when the terminal releases its secondary
				// resources, so the helper never outlives the terminal.
				cardTerminal.addSecondaryResourceFinalizer(new Runnable() {
					@Override
					public void run() {
						destroyHelperConnection(cardTerminal);
					}
				});
			}
		}
	}

	/**
	 * Clears the attribute before it tears down the helper, so a later createHelperConnection can
	 * set up a new one even if the teardown fails.
	 */
	protected static void destroyHelperConnection(ICardTerminal cardTerminal) {
		synchronized (ATTR_PACE_HELPERCONNECTION) {
			Future<ICardConnection> attribute = (Future<ICardConnection>) cardTerminal
					.getAttribute(ATTR_PACE_HELPERCONNECTION);
			if (attribute == null) {
				return;
			}
			cardTerminal.setAttribute(ATTR_PACE_HELPERCONNECTION, null);
			// If cancel succeeds, the connect never finished and there is no PACE context to end.
			if (attribute.cancel(true)) {
				Log.debug("PACE helper connection cancelled");
				return;
			}
			// connection has success, destroy the pace context
			ICardConnection helperConnection = null;
			try {
				helperConnection = attribute.get();
				IPaceApplication paceApplication = PaceTools
						.getPaceApplication(helperConnection);
				if (paceApplication != null) {
					Log.debug("PACE helper channel close...");
					if (paceApplication.supportsDestroy()) {
						paceApplication.destroyPaceChannel();
						Log.debug("PACE helper channel closed");
					} else {
						/*
						 * no destroy capability. Try to change the channel to a random
						 * one. If we succeed, the terminal will not forget the PACE
						 * context in a electronic remove event forcing the old key to
						 * be active next time. In that case we issue the warning.
						 */
						PaceInputEstablishChannel estInput = new PaceInputEstablishChannel();
						// Reference 0 with no CHAT, PIN or description. A PaceInputDataException
						// is the expected outcome and counts as closed. A call that completes
						// throws below, so the exception handler logs it as a failure.
						estInput.setPinInfo(new PinInfo("null", 0, null, null));
						estInput.setChat(null);
						estInput.setPin(null);
						estInput.setCertificateDescription(null);
						paceApplication.establishPaceChannel(estInput);
						throw new IllegalStateException("Random PACE channel created");
					}
				}
			} catch (PaceInputDataException e) {
				// success
				Log.debug("PACE helper channel closed");
			} catch (Exception e) {
				Log.info("PACE helper channel close failure (" + e.getMessage()
						+ ")");
			} finally {
				try {
					if (helperConnection != null) {
						// Runs on every path so the shared connection is released; close errors
						// are ignored because the attribute is already cleared.
						helperConnection.close(0);
					}
				} catch (CardException e) {
					// ignore
				}
				Log.debug("PACE helper connection closed");
			}
		}
	}

	public static boolean isPaceHelperConnectionActive() {
		return Boolean.parseBoolean(System.getProperty(
				PROP_PACEHELPERCONNECTION, Boolean.FALSE.toString()));
	}

	/**
	 * -1 means not queried yet. A failed query stores 0, so the terminal is asked at most once per
	 * instance.
	 */
	private int readerCapabilities = -1;

	public EmbeddedPaceApplication() {
		super();
	}

	/**
	 * Request layout: function byte, then the input length as 2 bytes little endian, then the
	 * input. For example, 300 input bytes give the header 02 2C 01. Null or empty input sends only
	 * 00 00 as the length.
	 */
	private byte[] buildInBuffer(byte function, byte[] input) {
		/*
		 * <ucFunctionID> The function code. <ucInputLength> The length in bytes
		 * of the input data to follow (2 bytes, little endian). <input data>
		 */
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		// ucFunctionID
		bOut.write(function);
		if ((input == null) || (input.length == 0)) {
			bOut.write(new byte[] { 0x00, 0x00 }, 0, 2);
		} else {
			// ucInputLength
			byte[] b = ByteArrayTools.toBytesLittleEndian(input.length, 2);
			bOut.write(b, 0, 2);
			bOut.write(input, 0, input.length);
		}
		return bOut.toByteArray();
	}

	@Override
	public void destroyPaceChannel() throws CardApplicationException {
		// we will get a new channel. Clear the channel state.
		getCard().setAttribute(ATTR_PACE_CHANNELATTRIBUTES, null);
		// The channel state is cleared before the command runs, so a failed destroy still leaves
		// no channel recorded.
		executePaceFunction(FUNC_DestroyPaceChannel, null);
	}

	@Override
	public PaceOutputEstablishChannel establishPaceChannel(
			PaceInputEstablishChannel input) throws CardApplicationException {
		// ensure to select mf or msd
		selectCardRoot();
		// assume that we will get a new channel. Clear the channel state.
		getCard().setAttribute(ATTR_PACE_CHANNELATTRIBUTES, null);
		// build input data
		ByteArrayOutputStream dataOutputStream = new ByteArrayOutputStream();
		// Only the low byte of the PIN reference is written.
		dataOutputStream.write(input.getPinInfo().getReference());
		// chat tlv
		byte[] data;
		// The CHAT and PIN lengths are single bytes, so data longer than 255 bytes would write a
		// wrong length. A null field is sent as length 0.
		if (input.getChat() == null) {
			dataOutputStream.write(0);
		} else {
			try {
				data = input.getChat().getDEREncoded();
			} catch (IOException e) {
				throw CardApplicationException.create(e);
			}
			dataOutputStream.write(data.length);
			dataOutputStream.write(data, 0, data.length);
		}
		// pin tlv
		if (input.getPin() == null) {
			dataOutputStream.write(0);
		} else {
			data = input.getPin();
			dataOutputStream.write(data.length);
			dataOutputStream.write(data, 0, data.length);
		}
		// certificate description tlv
		if (input.getCertificateDescription() == null) {
			// The certificate description length takes 2 bytes, little endian, unlike the one-byte
			// lengths above.
			dataOutputStream.write(0);
			dataOutputStream.write(0);
		} else {
			byte[] b = ByteArrayTools.toBytesLittleEndian(
					input.getCertificateDescription().length, 2);
			dataOutputStream.write(b, 0, 2);
			data = input.getCertificateDescription();
			dataOutputStream.write(data, 0, data.length);
		}
		// execute function
		byte[] output = executePaceFunction(FUNC_EstablishPaceChannel,
				dataOutputStream.toByteArray());
		PaceOutputEstablishChannel paceOutput = new PaceOutputEstablishChannel(output);
		// Runs before the channel attributes are stored, so the channel is recorded only when the
		// return value check passes.
		PaceOutput.checkReturnValue(paceOutput, getCardProduct());
		PaceChannelAttributes channelAttributes = new PaceChannelAttributes(input
				.getPinInfo().getReference(), input.getChat());
		getCard().setAttribute(ATTR_PACE_CHANNELATTRIBUTES, channelAttributes);
		// setup a secure helper connection as a service to the terminal
		// no electronic remove support
		createHelperConnection(getCardConnection().getCard());
		return paceOutput;
	}

	protected byte[] executePaceFunction(byte functionCode, byte[] data)
			throws CardApplicationException {
		// An execute PACE feature of 0 means the terminal has no such control code.
		if (getFeatureList().getExecutePace() == 0) {
			throw new OperationNotSupported("PACE not supported");
		}
		byte[] buffer = buildInBuffer(functionCode, data);
		try {
			// The last argument allows a response of up to 4096 bytes.
			return getCardConnection().control(getFeatureList().getExecutePace(),
					buffer, 0, buffer.length, 4096);
		} catch (CardException e) {
			throw CardApplicationException.create(e);
		}
	}

	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IPaceApplication.class;
	}

	@Override
	public CommonCardTerminalProduct getCardTerminalProduct() {
		return (CommonCardTerminalProduct) super.getCardTerminalProduct();
	}

	public int getReaderPACECapabilities() {
		if (readerCapabilities == -1) {
			try {
				byte[] output = executePaceFunction(
						FUNC_GetReadersPaceCapabilities, null);
				PaceOutput paceOutput = new PaceOutput(output);
				byte[] data = paceOutput.getData();
				// All returned data bytes are read as one little endian integer.
				readerCapabilities = ByteArrayTools.toLittleEndianInt(data, 0,
						data.length);
			} catch (Exception e) {
				// something did go wrong. Lets accept we have nothing
				readerCapabilities = 0;
			}
		}
		return readerCapabilities;
	}

	@Override
	public void initialize() throws CardApplicationException {
		super.initialize();
		// just set the card product if we have one that has become
		// valid while we were not existing
		setCardProduct(CardProductTools.getCardProduct(getCardConnection()));
	}

	@Override
	public boolean isNative() {
		return false;
	}

	@Override
	public boolean isPaceEstablished(IPinInfo pin,
			CertificateHolderAuthorizationTemplate chat)
			throws CardApplicationException {
		PaceChannelAttributes channelAttributes;
		try {
			channelAttributes = (PaceChannelAttributes) getCard().getAttribute(
					ATTR_PACE_CHANNELATTRIBUTES);
			// True only when the stored channel matches both the PIN reference and the CHAT, so
			// any other request must open a new channel.
			PaceChannelAttributes current = new PaceChannelAttributes(pin.getReference(),
					chat);
			if (current.equals(channelAttributes)) {
				return true;
			}
		} catch (Exception e) {
			// something wild happened. forget the state and try again
			getCard().setAttribute(ATTR_PACE_CHANNELATTRIBUTES, null);
			return false;
		}
		return false;
	}

	private void selectCardRoot() throws CardApplicationException {
		IFileSystemApplication application = getCardProduct()
				.createCardApplication(getCardConnection(),
						IFileSystemApplication.class);
		application.selectRoot(false);
	}

	@Override
	public boolean supportsDestroy() {
		return (getReaderPACECapabilities() & CAP_DESTROY) != 0;
	}

	@Override
	public boolean supportsEid() {
		return (getReaderPACECapabilities() & CAP_EID) != 0;
	}

	@Override
	public boolean supportsESign() {
		return (getReaderPACECapabilities() & CAP_ESIGN) != 0;
	}

	@Override
	public boolean supportsPace() throws CardApplicationException {
		// Without the execute PACE feature, PACE is reported as unsupported whatever the product
		// says.
		if (getFeatureList().getExecutePace() == 0) {
			return false;
		}
		try {
			// my product knows more
			return getCardTerminalProduct().supportsPace(getCardConnection());
		} catch (CardApplicationException e) {
			return false;
		}
	}

	public boolean supportsPaceFull() {
		return (getReaderPACECapabilities() & CAP_PACE) != 0;
	}

}
