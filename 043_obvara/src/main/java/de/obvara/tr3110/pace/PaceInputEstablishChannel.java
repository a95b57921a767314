/*
 * Mutable holder for the arguments of establishPaceChannel: PIN info, CHAT, PIN bytes and
 * certificate description, set one by one through setters.
 */
package de.obvara.tr3110.pace;

import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.tr3110.asn1.CertificateHolderAuthorizationTemplate;

public class PaceInputEstablishChannel extends PaceInput {

	private IPinInfo pinInfo;

	private CertificateHolderAuthorizationTemplate chat;

	/**
	 * Both arrays are stored and returned by reference with no copy, so changing the caller's PIN
	 * array later also changes this input.
	 */
	private byte[] pin;

	private byte[] certificateDescription;

	public PaceInputEstablishChannel() {
		super();
	}

	public byte[] getCertificateDescription() {
		return certificateDescription;
	}

	public CertificateHolderAuthorizationTemplate getChat() {
		return chat;
	}

	public byte[] getPin() {
		return pin;
	}

	public IPinInfo getPinInfo() {
		return pinInfo;
	}

	public void setCertificateDescription(byte[] certificateDescription) {
		this.certificateDescription = certificateDescription;
	}

	public void setChat(CertificateHolderAuthorizationTemplate chat) {
		this.chat = chat;
	}

	public void setPin(byte[] pin) {
		this.pin = pin;
	}

	public void setPinInfo(IPinInfo pinInfo) {
		this.pinInfo = pinInfo;
	}

}
