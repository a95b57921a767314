/*
 * Holds the outcome of verifying a signature value: the raw signature bytes and the names of the
 * encryption algorithm, hash algorithm and encoding scheme, on top of the validation state from
 * ValidationState. Each static factory builds a state with one message, using 3 for invalid, 2 for
 * unknown and 0 for valid. The IMessage and String overloads wrap their argument through
 * ValidationMessage.createError, while the IValidationMessage overloads add it as given. merge
 * copies the algorithm names and signature from another signature state.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IVSMathematicalSignature;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.IValidationTarget;
import de.obvara.tools.message.IMessage;

public class VSMathematicalSignature extends ValidationState implements
		IVSMathematicalSignature {

	/**
	 * @see {@link IVSMathematicalSignature}
	 * @param message
	 * @return
	 */
	public static IVSMathematicalSignature createInvalid(IMessage message) {
		VSMathematicalSignature result = new VSMathematicalSignature(3);
		// Wrapping turns the plain IMessage into an IValidationMessage of error kind before it is
		// stored.
		result.addMessage(ValidationMessage.createError(message));
		return result;
	}

	/**
	 * @see {@link IVSMathematicalSignature}
	 * @param message
	 * @return
	 */
	public static IVSMathematicalSignature createInvalid(
			IValidationMessage message) {
		VSMathematicalSignature result = new VSMathematicalSignature(3);
		result.addMessage(message);
		return result;
	}

	/**
	 * @see {@link IVSMathematicalSignature}
	 * @param message
	 * @return
	 */
	public static IVSMathematicalSignature createInvalid(String message) {
		VSMathematicalSignature result = new VSMathematicalSignature(3);
		result.addMessage(ValidationMessage.createError(message));
		return result;
	}

	/**
	 * @see {@link IVSMathematicalSignature}
	 * @param message
	 * @return
	 */
	public static IVSMathematicalSignature createUnknown(IMessage message) {
		VSMathematicalSignature result = new VSMathematicalSignature(2);
		// The message for the unknown outcome is also created with createError, the same as for
		// the invalid outcome.
		result.addMessage(ValidationMessage.createError(message));
		return result;
	}

	/**
	 * @see {@link IVSMathematicalSignature}
	 * @param message
	 * @return
	 */
	public static IVSMathematicalSignature createUnknown(
			IValidationMessage message) {
		VSMathematicalSignature result = new VSMathematicalSignature(2);
		// A message passed as IValidationMessage keeps whatever kind it already has.
		result.addMessage(message);
		return result;
	}

	/**
	 * @see {@link IVSMathematicalSignature}
	 * @param message
	 * @return
	 */
	public static IVSMathematicalSignature createUnknown(String message) {
		VSMathematicalSignature result = new VSMathematicalSignature(2);
		result.addMessage(ValidationMessage.createError(message));
		return result;
	}

	/**
	 * @see {@link IVSMathematicalSignature}
	 * @param message
	 * @return
	 */
	public static IVSMathematicalSignature createValid(IValidationMessage message) {
		VSMathematicalSignature result = new VSMathematicalSignature(0);
		result.addMessage(message);
		return result;
	}

	private byte[] signature;

	private String encryptionAlgorithmName;

	private String hashAlgorithmName;

	private String encodingSchemeName;

	public VSMathematicalSignature() {
		// The cast picks the base constructor that takes an IValidationTarget, here without a
		// target.
		super((IValidationTarget) null);
	}

	/**
	 * @param state
	 */
	public VSMathematicalSignature(int state) {
		// No target; the state code is one of the values the factories pass, 0, 2 or 3.
		super(null, state);
	}

	/**
	 * @see IVSMathematicalSignature#getEncodingSchemeName()
	 */
	@Override
	public String getEncodingSchemeName() {
		return encodingSchemeName;
	}

	/**
	 * @see #getEncryptionAlgorithmName()
	 */
	public String getEncryptionAlgorithm() {
		// Alias with no state of its own; it returns exactly what getEncryptionAlgorithmName
		// returns.
		return getEncryptionAlgorithmName();
	}

	/**
	 * @see IVSMathematicalSignature#getEncryptionAlgorithmName()
	 */
	@Override
	public String getEncryptionAlgorithmName() {
		return encryptionAlgorithmName;
	}

	/**
	 * @see IVSMathematicalSignature#getHashAlgorithmName()
	 */
	@Override
	public String getHashAlgorithmName() {
		return hashAlgorithmName;
	}

	/**
	 * @see IVSMathematicalSignature#getSignature()
	 */
	@Override
	public byte[] getSignature() {
		return signature;
	}

	/**
	 * @see IValidationState#merge(IValidationState)
	 */
	@Override
	public void merge(IValidationState vs) {
		super.merge(vs);
		// For other state types only the base merge applies, and the signature fields are left
		// unchanged.
		if (!(vs instanceof IVSMathematicalSignature)) {
			return;
		}
		IVSMathematicalSignature ms = (IVSMathematicalSignature) vs;
		// The encoding scheme name is not merged, so it keeps the receiver's own value, while
		// incoming nulls overwrite the other three fields.
		setEncryptionAlgorithmName(ms.getEncryptionAlgorithmName());
		setHashAlgorithmName(ms.getHashAlgorithmName());
		setSignature(ms.getSignature());
	}

	/**
	 * @param encodingSchemeName
	 */
	public void setEncodingSchemeName(String encodingSchemeName) {
		this.encodingSchemeName = encodingSchemeName;
	}

	/**
	 * @param encryptionAlgorithmName
	 */
	public void setEncryptionAlgorithmName(String encryptionAlgorithmName) {
		this.encryptionAlgorithmName = encryptionAlgorithmName;
	}

	/**
	 * @param hashAlgorithmName
	 */
	public void setHashAlgorithmName(String hashAlgorithmName) {
		this.hashAlgorithmName = hashAlgorithmName;
	}

	/**
	 * @param signature
	 */
	public void setSignature(byte[] signature) {
		this.signature = signature;
	}
}
