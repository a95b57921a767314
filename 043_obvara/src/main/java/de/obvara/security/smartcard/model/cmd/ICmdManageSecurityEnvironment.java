package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/***
 * Handler to create APDUs that implement <code>MANAGE SECURITY
 * ENVIRONMENT</code> commands.
 */
public interface ICmdManageSecurityEnvironment extends ICommand {

	/**
	 * The instruction byte of this command class.
	 */
	static final int INS = 0x22;

	/**
	 * P1 value to set a security environment.
	 */
	static final int SET = 0x01;

	/**
	 * P1 value to restore a security environment.
	 */
	static final int RESTORE = 0xf3;

	/**
	 * P2 value for control references for authentication template.
	 */
	static final int COMPONENT_AT = 0xA4;

	/**
	 * P2 value for control references for cryptographic checksum template.
	 */
	static final int COMPONENT_CC = 0xb4;

	/**
	 * P2 value for control references for digital signature template.
	 */
	static final int COMPONENT_DS = 0xb6;

	/**
	 * P2 value for control references for confidentiality template.
	 */
	static final int COMPONENT_CT = 0xb8;

	/**
	 * P2 value for hash code template.
	 */
	static final int COMPONENT_HT = 0xaa;

	/**
	 * Usage qualifier for external authentication
	 */
	static final int UQ_ExternalAuth = 0x80;

	/**
	 * Usage qualifier for internal authentication
	 */
	static final int UQ_InternalAuth = 0x40;

	/**
	 * Usage qualifier for hash code calculation
	 */
	static final int UQ_CalculationHash = 0x40;

	/**
	 * Usage qualifier for immediate calculation of DSO
	 */
	static final int UQ_CalculationDS = 0x40;

	/**
	 * Usage qualifier for verification of DSO
	 */
	static final int UQ_VerificationDS = 0x80;

	/**
	 * Usage qualifier for decipherment
	 */
	static final int UQ_Decipherment = 0x40;

	/**
	 * Usage qualifier for generation of key pair
	 */
	static final int UQ_GenerationOfKeyPair = 0x40;

	/**
	 * Create a request to restore the Set of the given sequenceNumber.
	 * 
	 * @param sequenceNumber
	 *            The sequence number to be used
	 * 
	 * @return
	 */
	public RequestAPDU createRestore(int sequenceNumber);

	/**
	 * Create a request to set a component that depends on an algorithm.
	 * 
	 * @param component
	 * 
	 * @param algoRef
	 * 
	 * @return
	 */
	public RequestAPDU createSetComponentAlgoRef(int component, int algoRef);

	/**
	 * Create a request to set a component that depends on a key.
	 * 
	 * @param component
	 * 
	 * @param key
	 * 
	 * @return
	 */
	public RequestAPDU createSetComponentKey(int component, byte[] key);

	/**
	 * Create a request to set a component that depends on a key and an
	 * algorithm.
	 * 
	 * @param component
	 * 
	 * @param key
	 * 
	 * @param algorithm
	 * 
	 * @return
	 */
	public RequestAPDU createSetComponentKeyAlgo(int component, byte[] key,
			byte[] algorithm);

	/**
	 * Create a request to set a component that depends on a key and an
	 * algorithm reference.
	 * 
	 * @param component
	 * 
	 * @param key
	 * 
	 * @param algoRef
	 * 
	 * @return
	 */
	public RequestAPDU createSetComponentKeyAlgoRef(int component, byte[] key,
			int algoRef);

}
