/*
 * Records the result of checking a digest: the algorithm name, the computed and reference digests,
 * a change level and an optional source of later document changes. The validation state itself
 * lives in the ValidationState base. The factories add one message and use 0 for valid, 2 for
 * unknown and 3 for invalid. copy and merge take the digest fields from another IVSDigest but not
 * the change level or change provider. getChangeLevel derives a level from the state until one has
 * been set.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IChangeProvider;
import de.obvara.security.validation.IDocumentChange;
import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.IValidationTarget;

import java.io.IOException;
import java.util.List;

public class VSDigest extends ValidationState implements IVSDigest {

	public static VSDigest createInvalid(IValidationMessage message) {
		VSDigest result = new VSDigest(3);
		result.addMessage(message);
		return result;
	}

	public static IVSDigest createUnknown(IValidationMessage message) {
		VSDigest result = new VSDigest(2);
		result.addMessage(message);
		return result;
	}

	public static IVSDigest createValid(IValidationMessage message) {
		VSDigest result = new VSDigest(0);
		result.addMessage(message);
		return result;
	}

	private String algorithmName;
	private byte[] calculatedDigest;

	private byte[] referenceDigest;

	/**
	 * Optional; while it is null, getSubsequentChanges returns null.
	 */
	private IChangeProvider changeProvider;
	// -1 marks a change level that was not set explicitly
	private int changeLevel = -1;

	public VSDigest() {
		// The cast selects the base constructor taking an IValidationTarget, since a bare null
		// would be ambiguous with the other one-argument constructor used by VSDigest(IVSDigest).
		super((IValidationTarget) null);
	}

	/**
	 * @param state
	 */
	public VSDigest(int state) {
		super(null, state);
	}

	/**
	 * @param vs
	 */
	public VSDigest(IVSDigest vs) {
		super(vs);
	}

	/**
	 * @see ValidationState#copy(IValidationState)
	 */
	@Override
	protected void copy(IValidationState vs) {
		super.copy(vs);
		// Unlike merge there is no instanceof check here, so a state that is not an IVSDigest
		// throws ClassCastException.
		IVSDigest dvs = (IVSDigest) vs;
		algorithmName = dvs.getAlgorithmName();
		calculatedDigest = dvs.getCalculatedDigest();
		referenceDigest = dvs.getReferenceDigest();
	}

	/**
	 * @see IVSDigest#getAlgorithmName()
	 */
	@Override
	public String getAlgorithmName() {
		return algorithmName;
	}

	/**
	 * @see IVSDigest#getCalculatedDigest()
	 */
	@Override
	public byte[] getCalculatedDigest() {
		return calculatedDigest;
	}

	/**
	 * @see IVSDigest#getChangeLevel()
	 */
	@Override
	public int getChangeLevel() {
		// without an explicit level, derive it from the validation state
		if (changeLevel == -1) {
			// Example: with no explicit level, an undefined state reports -1, a valid one reports
			// 0, and any state that is neither undefined nor valid reports 2.
			if (isUndefined()) {
				return -1;
			} else if (isValid()) {
				return 0;
			} else {
				return 2;
			}
		}
		return changeLevel;
	}

	public IChangeProvider getChangeProvider() {
		return changeProvider;
	}

	/**
	 * @see IVSDigest#getReferenceDigest()
	 */
	@Override
	public byte[] getReferenceDigest() {
		return referenceDigest;
	}

	/**
	 * @see IVSDigest#getSubsequentChanges()
	 */
	@Override
	public List<IDocumentChange> getSubsequentChanges() {
		if (getChangeProvider() != null) {
			try {
				// An IOException from the provider is printed and turned into null, so null means
				// either no provider or a failed lookup.
				return getChangeProvider().getSubsequentChanges();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}

	public void increaseChangeLevel(int newLevel) {
		// Only raises the stored field: starting from -1, calls with 1 and then 0 leave 1. The
		// derived value from getChangeLevel plays no part in this comparison.
		if (newLevel > changeLevel) {
			changeLevel = newLevel;
		}
	}

	/**
	 * @see IValidationState#merge(IValidationState)
	 */
	@Override
	public void merge(IValidationState vs) {
		super.merge(vs);
		// Other state types contribute only what the base merge takes, and the digest fields stay
		// as they were.
		if (!(vs instanceof IVSDigest)) {
			return;
		}
		IVSDigest dvs = (IVSDigest) vs;
		// Incoming values overwrite the receiver's fields even when they are null.
		setAlgorithmName(dvs.getAlgorithmName());
		setCalculatedDigest(dvs.getCalculatedDigest());
		setReferenceDigest(dvs.getReferenceDigest());
	}

	/**
	 * @param algorithmName
	 */
	public void setAlgorithmName(String algorithmName) {
		this.algorithmName = algorithmName;
	}

	/**
	 * @param digest
	 */
	public void setCalculatedDigest(byte[] digest) {
		this.calculatedDigest = digest;
	}

	/**
	 * @see #increaseChangeLevel(int)
	 * 
	 * @param changeLevel
	 */
	public void setChangeLevel(int changeLevel) {
		// Unlike increaseChangeLevel this can lower the level, and setting -1 makes getChangeLevel
		// derive the level from the state again.
		this.changeLevel = changeLevel;
	}

	/**
	 * @param cp
	 */
	public void setChangeProvider(IChangeProvider cp) {
		changeProvider = cp;
	}

	/**
	 * @param reference
	 */
	public void setReferenceDigest(byte[] reference) {
		this.referenceDigest = reference;
	}
}
