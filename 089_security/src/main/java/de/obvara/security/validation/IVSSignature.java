/*
 * Signature check state combining a list of digest states with the mathematical signature state.
 */
package de.obvara.security.validation;

import java.util.List;

public interface IVSSignature extends IValidationState {

	public List<IVSDigest> getDigestStates();

	public IVSMathematicalSignature getSignatureState();
}
