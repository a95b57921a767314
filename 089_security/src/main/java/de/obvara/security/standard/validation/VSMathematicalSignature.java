/*
 * Holds the result of a mathematical signature check: the signature bytes and the signature and
 * hash algorithms. The factories build an invalid, unknown or valid state and add one message.
 * IMessage and String inputs are wrapped as errors, and createValid accepts only a prepared
 * IValidationMessage. merge runs the base merge first and then, for another
 * IVSMathematicalSignature, takes over all three values.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.validation.IVSMathematicalSignature;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.IValidationTarget;
import de.obvara.tools.message.IMessage;

public class VSMathematicalSignature extends CommonValidationState implements
		IVSMathematicalSignature {

	public static IVSMathematicalSignature createInvalid(IMessage message) {
		VSMathematicalSignature state = new VSMathematicalSignature(STATE_INVALID);
		state.addMessage(ValidationMessage.createError(message));
		return state;
	}

	public static IVSMathematicalSignature createInvalid(IValidationMessage message) {
		VSMathematicalSignature state = new VSMathematicalSignature(STATE_INVALID);
		state.addMessage(message);
		return state;
	}

	public static IVSMathematicalSignature createInvalid(String message) {
		VSMathematicalSignature state = new VSMathematicalSignature(STATE_INVALID);
		state.addMessage(ValidationMessage.createError(message));
		return state;
	}

	/**
	 * Even an unknown result records its message at error level when it starts as an IMessage.
	 */
	public static IVSMathematicalSignature createUnknown(IMessage message) {
		VSMathematicalSignature state = new VSMathematicalSignature(STATE_UNKNOWN);
		state.addMessage(ValidationMessage.createError(message));
		return state;
	}

	public static IVSMathematicalSignature createUnknown(
			IValidationMessage message) {
		VSMathematicalSignature state = new VSMathematicalSignature(STATE_UNKNOWN);
		state.addMessage(message);
		return state;
	}

	public static IVSMathematicalSignature createUnknown(String message) {
		VSMathematicalSignature state = new VSMathematicalSignature(STATE_UNKNOWN);
		state.addMessage(ValidationMessage.createError(message));
		return state;
	}

	/**
	 * Only this overload exists for valid states, so the caller chooses the message level.
	 */
	public static IVSMathematicalSignature createValid(IValidationMessage message) {
		VSMathematicalSignature state = new VSMathematicalSignature(STATE_VALID);
		state.addMessage(message);
		return state;
	}

	/**
	 * The raw signature bytes, stored as the given reference and not cloned.
	 */
	private byte[] signature;

	private AlgorithmSpec signatureAlgorithmSpec;

	private AlgorithmSpec hashAlgorithmSpec;

	/**
	 * Create a default mathematical signature state.
	 */
	public VSMathematicalSignature() {
		super((IValidationTarget) null);
	}

	public VSMathematicalSignature(int state) {
		super(null, state);
	}

	@Override
	public AlgorithmSpec getHashAlgorithmSpec() {
		return hashAlgorithmSpec;
	}

	@Override
	public byte[] getSignature() {
		return signature;
	}

	@Override
	public AlgorithmSpec getSignatureAlgorithmSpec() {
		return signatureAlgorithmSpec;
	}

	@Override
	public void merge(IValidationState toMerge) {
		super.merge(toMerge);
		// States of any other type only go through the base merge and leave the signature data
		// unchanged.
		if (!(toMerge instanceof IVSMathematicalSignature)) {
			return;
		}
		IVSMathematicalSignature sigState = (IVSMathematicalSignature) toMerge;
		// All three values are overwritten, including with null, so merging an empty signature
		// state clears them here.
		this.setSignatureAlgorithmSpec(sigState.getSignatureAlgorithmSpec());
		this.setHashAlgorithmSpec(sigState.getHashAlgorithmSpec());
		this.setSignature(sigState.getSignature());
	}

	public void setHashAlgorithmSpec(AlgorithmSpec hashAlgorithmSpec) {
		this.hashAlgorithmSpec = hashAlgorithmSpec;
	}
	
	public void setSignature(byte[] signature) {
		this.signature = signature;
	}

	public void setSignatureAlgorithmSpec(AlgorithmSpec signatureAlgorithmSpec) {
		this.signatureAlgorithmSpec = signatureAlgorithmSpec;
	}

}
