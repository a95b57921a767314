/*
 * Holds per-connection session state: the transmitter used for commands, the selected DF and EF
 * with their file info, the password provider, the PIN verified in the current DF and the secure
 * PIN entry flags. create stores one instance as an attribute on the connection, so all callers
 * sharing a connection share this state. Selecting a new DF clears the verified PIN, so code that
 * relies on an earlier verification has to check getVerifiedPinInfo after changing directories.
 */
package de.obvara.security.smartcard.model.app;

import de.obvara.security.smartcard.app.filesystem.CardFileInfo;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTransmitter;
import de.obvara.security.smartcard.card.T0CardTransmitter;
import de.obvara.security.smartcard.card.T1CardTransmitter;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.authenticate.IPasswordProvider;

public class ConnectionState {
	private static final Attribute ATTR_STATE = new Attribute("state");

	/**
	 * Synchronized so that two threads racing on the same connection cannot each create and store
	 * a separate instance.
	 */
	protected static synchronized ConnectionState create(ICardConnection connection) {
		ConnectionState result = (ConnectionState) connection.getAttribute(ATTR_STATE);
		if (result == null) {
			result = new ConnectionState(connection);
			connection.setAttribute(ATTR_STATE, result);
		}
		return result;
	}

	private final ICardConnection cardConnection;
	/**
	 * Null until setCardTransmitter is called.
	 */
	private ICardTransmitter cardTransmitter;
	/**
	 * Starts at the root path; its file info stays null until setCurrentDf is called.
	 */
	private CardFileSelector currentDf = CardFilePath.ROOT;
	private CardFileInfo currentDfFileInfo;
	private CardFileSelector currentEf;
	private CardFileInfo currentEfFileInfo;

	private IPasswordProvider passwordProvider;

	private IPinInfo verifiedPinInfo;
	
	private boolean disableSPE;
	
	private boolean enforceSPE;

	private boolean initialized = false;

	protected ConnectionState(ICardConnection connection) {
		this.cardConnection = connection;
		// Both SPE flags start from the environment settings at creation time and can then be
		// changed per connection without affecting other connections.
		this.enforceSPE = SmartcardEnvironment.get().isEnforceSPE();
		this.disableSPE = SmartcardEnvironment.get().isDisableSPE();
	}

	public ICardConnection getCardConnection() {
		return cardConnection;
	}

	public ICardTransmitter getCardTransmitter() {
		return cardTransmitter;
	}

	public CardFileSelector getCurrentDf() {
		return currentDf;
	}

	public CardFileInfo getCurrentDfFileInfo() {
		return currentDfFileInfo;
	}

	public CardFileSelector getCurrentEf() {
		return currentEf;
	}

	public CardFileInfo getCurrentEfFileInfo() {
		return currentEfFileInfo;
	}

	public IPasswordProvider getPasswordProvider() {
		return passwordProvider;
	}

	public IPinInfo getVerifiedPinInfo() {
		return verifiedPinInfo;
	}

	public boolean isDisableSPE() {
		return disableSPE;
	}

	public boolean isEnforceSPE() {
		return enforceSPE;
	}

	protected boolean isInitialized() {
		return initialized;
	}

	/**
	 * Passing null picks a default transmitter from the connection protocol, so the field is never
	 * null after this call.
	 */
	public void setCardTransmitter(ICardTransmitter cardTransmitter) {
		this.cardTransmitter = cardTransmitter;
		if (this.cardTransmitter == null) {
			// protocol 1 is T=0
			if (getCardConnection().getProtocol() == 1) {
				this.cardTransmitter = new T0CardTransmitter(getCardConnection());
			} else {
				this.cardTransmitter = new T1CardTransmitter(getCardConnection());
			}
		}
	}

	public void setCurrentDf(CardFileSelector path, CardFileInfo info) {
		// after changing CWD, no CHV is verified
		setVerifiedPinInfo(null);
		currentDf = path;
		currentDfFileInfo = info;
	}

	/**
	 * Unlike setCurrentDf, selecting an EF keeps the verified PIN.
	 */
	public void setCurrentEf(CardFileSelector file, CardFileInfo info) {
		currentEf = file;
		currentEfFileInfo = info;
	}

	public void setDisableSPE(boolean enableSPE) {
		this.disableSPE = enableSPE;
	}

	public void setEnforceSPE(boolean enforceSPE) {
		this.enforceSPE = enforceSPE;
	}

	protected void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public void setPasswordProvider(IPasswordProvider passwordProvider) {
		this.passwordProvider = passwordProvider;
	}

	public void setVerifiedPinInfo(IPinInfo verifiedPinInfo) {
		this.verifiedPinInfo = verifiedPinInfo;
	}
}
