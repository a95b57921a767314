package de.obvara.security.standard.validation;

import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSMathematicalSignature;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.string.PrettyPrinter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The default implementation of {@link IVSSignature}.
 * 
 */
public class VSSignature extends CommonValidationState implements IVSSignature {

	private List<IVSDigest> digestStates;

	private IVSMathematicalSignature signatureState;

	public VSSignature(IDigest calculatedDigest) {
		// A null digest gives a state with no validation target instead of a target wrapping null.
		super(calculatedDigest == null ? null : new DefaultValidationTarget(
				calculatedDigest));
	}

	public VSSignature(IDigest calculatedDigest, int status) {
		super(calculatedDigest == null ? null : new DefaultValidationTarget(
				calculatedDigest), status);
	}

	public VSSignature(IVSSignature pSignatureState) {
		super(pSignatureState);
	}

	/**
	 * Adds a {@link IVSDigest} to the {@link IVSSignature}. The influence on
	 * the {@link IValidationState#getSeverity()} is taken into account.
	 * 
	 * @param pDigestState
	 * 
	 */
	public void addDigestState(IVSDigest pDigestState) {
		if (pDigestState == null) {
			return;
		}
		// Delegates to the array form so the severity update happens in one place.
		addDigestStates(new IVSDigest[] { pDigestState });
	}

	/**
	 * Adds a set of {@link IVSDigest}s to the {@link IVSSignature}. The status
	 * of the {@link IVSSignature} is set to the highest value
	 * 
	 * @param pDigestStates
	 * 
	 */
	public void addDigestStates(IVSDigest[] pDigestStates) {
		// Null or empty input is ignored and leaves the list uninitialized.
		if (pDigestStates == null || pDigestStates.length == 0) {
			return;
		}
		if (digestStates == null) {
			digestStates = new ArrayList(pDigestStates.length);
		}
		for (IVSDigest digestState : pDigestStates) {
			digestStates.add(digestState);
			// Each digest state can raise the signature's status; the highest severity wins.
			increaseState(digestState);
		}
	}

	@Override
	protected void copy(IValidationState result) {
		super.copy(result);
		VSSignature copy = (VSSignature) result;
		if (copy.digestStates != null) {
			// The list is copied so the two states do not share one mutable list; the signature
			// state itself is shared.
			digestStates = new ArrayList<IVSDigest>(copy.digestStates);
		}
		signatureState = copy.signatureState;
	}

	@Override
	public List<IVSDigest> getDigestStates() {
		if (digestStates == null) {
			// Returns a shared immutable empty list when no digest was ever added; otherwise a
			// copy, so callers cannot change the internal list.
			return Collections.EMPTY_LIST;
		}
		return new ArrayList<IVSDigest>(digestStates);
	}

	@Override
	public IVSMathematicalSignature getSignatureState() {
		if (signatureState == null) {
			// Lazily creates a default mathematical signature state; it is not passed through
			// increaseState.
			signatureState = new VSMathematicalSignature();
		}
		return signatureState;
	}

	/**
	 * Removes a {@link IVSDigest} from the {@link IVSSignature}
	 * 
	 * The state is left as is!!
	 * 
	 * @param pDigestState
	 * 
	 */
	public void removeDigestState(IVSDigest pDigestState) {
		if (pDigestState == null) {
			return;
		}
		if (digestStates == null) {
			return;
		}
		// Removing a digest never lowers a severity already raised by it.
		digestStates.remove(pDigestState);
	}

	/**
	 * Removes all {@link IVSDigest}s from the {@link IVSSignature}
	 * 
	 * The state is left as is!!
	 * 
	 */
	public void removeDigestStates() {
		digestStates = null;
	}

	/**
	 * Sets the {@link IVSMathematicalSignature}. This also increases the state
	 * of ourself
	 * 
	 * @param signatureState
	 */
	public void setSignatureState(IVSMathematicalSignature signatureState) {
		this.signatureState = signatureState;
		increaseState(signatureState);
	}

	@Override
	public void toString(PrettyPrinter pp) {
		super.toString(pp);
		pp.appendMember("digestStates", getDigestStates(), null);
		pp.appendMember("signatureState", getSignatureState(), null);
	}

}
