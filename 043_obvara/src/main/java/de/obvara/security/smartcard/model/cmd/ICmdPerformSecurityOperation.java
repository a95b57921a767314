package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/***
 * Handler to create APDUs that implement <code>PERFORM SECURITY OPERATION</code>
 * commands.
 */
public interface ICmdPerformSecurityOperation extends ICommand {

	/**
	 * The instruction byte of this command class.
	 */
	static final int INS = 0x2A;

	/**
	 * "no padding" cipher option constant.
	 */
	static final int PADDING_NO_PADDING = 0x00;

	/**
	 * The base P1/P2 value of PSO-CDS.
	 */
	static final int PSO_CDS = 0x9e;

	/**
	 * The base P1/P2 value of PSO-CDS used for DataObject upload.
	 */
	static final int PSO_CDS_DATA = 0x9a;

	/**
	 * Has the same value as PSO_CDS_DATA, so these two constants are interchangeable.
	 */
	static final int PSO_CDS_DATA_OBJECTS = 0x9a;

	/**
	 * Value used together with PSO_CDS_DATA_OBJECTS when uploading data object values.
	 */
	static final int PSO_CDS_DATA_OBJECTS_VALUE = 0xac;

	/**
	 * The base P1/P2 value of PSO-DEC.
	 */
	static final int PSO_DEC = 0x80;

	/**
	 * P2 value paired with PSO_DEC for decipher requests.
	 */
	static final int PSO_DEC_P2 = 0x86;

	/**
	 * The base P1/P2 value of PSO-Hash.
	 */
	static final int PSO_HASH = 0x90;

	/**
	 * The base P1/P2 value of PSO-Hash upload.
	 */
	static final int PSO_HASH_UPLOAD = 0xa0;

	/**
	 * Builds the signature request from a signature object that has already been prepared.
	 */
	RequestAPDU createComputeDigitalSignature(byte[] signatureObject);

	RequestAPDU createComputeDigitalSignature(byte[] data, int algoRef);

	/**
	 * Padding takes option constants such as PADDING_NO_PADDING.
	 */
	RequestAPDU createDecipher(byte[] data, int algoRef, int padding);

	RequestAPDU createHashUpload(byte[] data);

	/**
	 * Builds a request that has the card verify the given certificate.
	 */
	RequestAPDU createVerifyCertificate(byte[] certificate);

}
