/*
 * Holds the result of a digest check: the algorithm, the expected and computed digest bytes, and a
 * modification sub-state. Change level, change provider and subsequent changes are all read from
 * that sub-state. It is created lazily as a VSModification, so those reads do not fail on a null
 * sub-state. merge and copy carry over the algorithm and both digests.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.validation.IChangeProvider;
import de.obvara.security.validation.IDocumentChange;
import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSModification;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.IValidationTarget;

import java.util.List;

/**
 * The state of a digest calculation.
 * 
 */
public class VSDigest extends CommonValidationState implements IVSDigest {

	public static VSDigest createInvalid(IValidationMessage message) {
		VSDigest state = new VSDigest(STATE_INVALID);
		state.addMessage(message);
		return state;
	}

	public static IVSDigest createUnknown(IValidationMessage message) {
		VSDigest state = new VSDigest(STATE_UNKNOWN);
		state.addMessage(message);
		return state;
	}

	public static IVSDigest createValid(IValidationMessage message) {
		VSDigest state = new VSDigest(STATE_VALID);
		state.addMessage(message);
		return state;
	}

	/**
	 * The expected digest. Setters and copy keep the given array reference, so it is not cloned.
	 */
	private byte[] referenceDigest;

	private byte[] calculatedDigest;

	private AlgorithmSpec algorithmSpec;

	private IVSModification modificationState;

	/**
	 * Create a default digest state.
	 */
	public VSDigest() {
		super((IValidationTarget) null);
	}

	public VSDigest(int state) {
		super(null, state);
	}

	public VSDigest(IVSDigest state) {
		super(state);

	}

	@Override
	protected void copy(IValidationState state) {
		super.copy(state);
		// The source must be an IVSDigest, or the cast fails.
		IVSDigest digestState = (IVSDigest) state;
		this.algorithmSpec = digestState.getAlgorithmSpec();
		this.calculatedDigest = digestState.getCalculatedDigest();
		this.referenceDigest = digestState.getReferenceDigest();
	}

	@Override
	public AlgorithmSpec getAlgorithmSpec() {
		return algorithmSpec;
	}

	@Override
	public byte[] getCalculatedDigest() {
		return calculatedDigest;
	}

	@Override
	public int getChangeLevel() {
		// Never null here, because getModificationState creates a default VSModification on first
		// use.
		return getModificationState().getChangeLevel();
	}

	public IChangeProvider getChangeProvider() {
		// Only the concrete VSModification exposes a change provider; any other IVSModification
		// gives null.
		if (getModificationState() instanceof VSModification) {
			return ((VSModification) getModificationState()).getChangeProvider();
		}
		return null;
	}

	public IVSModification getModificationState() {
		if (modificationState == null) {
			modificationState = new VSModification();
		}
		return modificationState;
	}

	@Override
	public byte[] getReferenceDigest() {
		return referenceDigest;
	}

	@Override
	public List<IDocumentChange> getSubsequentChanges() {
		return getModificationState().getSubsequentChanges();
	}

	@Override
	public void merge(IValidationState toMerge) {
		super.merge(toMerge);
		// The base merge always runs first. A non-digest state contributes only through it.
		if (!(toMerge instanceof IVSDigest)) {
			return;
		}
		IVSDigest digestState = (IVSDigest) toMerge;
		// The merged values replace this state's values even when they are null.
		this.setAlgorithmSpec(digestState.getAlgorithmSpec());
		this.setCalculatedDigest(digestState.getCalculatedDigest());
		this.setReferenceDigest(digestState.getReferenceDigest());
	}

	public void setAlgorithmSpec(AlgorithmSpec algorithmSpec) {
		this.algorithmSpec = algorithmSpec;
	}

	public void setCalculatedDigest(byte[] calculatedDigest) {
		this.calculatedDigest = calculatedDigest;
	}

	public void setModificationState(IVSModification modificationState) {
		this.modificationState = modificationState;
	}

	public void setReferenceDigest(byte[] referenceDigest) {
		this.referenceDigest = referenceDigest;
	}

}
