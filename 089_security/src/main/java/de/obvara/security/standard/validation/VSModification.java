/*
 * Records a document modification check: an explicit change level and an optional source of later
 * document changes. When no level has been set, getChangeLevel derives one from the validation
 * state. merge and copy take over the level and, from another VSModification only, the change
 * provider. VSDigest creates one of these on demand as its default modification state.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IChangeProvider;
import de.obvara.security.validation.IDocumentChange;
import de.obvara.security.validation.IVSModification;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.IValidationTarget;

import java.io.IOException;
import java.util.List;

/**
 * A validation state for document modification checks.
 */
public class VSModification extends CommonValidationState implements
		IVSModification {

	public static VSModification createInvalid(IValidationMessage message) {
		VSModification state = new VSModification(STATE_INVALID);
		state.addMessage(message);
		return state;
	}

	public static IVSModification createUnknown(IValidationMessage message) {
		VSModification state = new VSModification(STATE_UNKNOWN);
		state.addMessage(message);
		return state;
	}

	public static IVSModification createValid(IValidationMessage message) {
		VSModification state = new VSModification(STATE_VALID);
		state.addMessage(message);
		return state;
	}

	/** -1 is the "undefined" level */
	private int changeLevel = CHANGELEVEL_UNDEFINED;

	/**
	 * Supplies the later changes. Without it, getSubsequentChanges returns null.
	 */
	private IChangeProvider changeProvider;

	/**
	 * Create a default modification state.
	 * <p>
	 * A default value is used from {@link VSDigest} as return when an
	 * undefined state is demanded.
	 */
	public VSModification() {
		super((IValidationTarget) null);
	}

	public VSModification(int state) {
		super(null, state);
	}

	@Override
	protected void copy(IValidationState state) {
		super.copy(state);
		IVSModification other = (IVSModification) state;
		this.changeLevel = other.getChangeLevel();
		if (other instanceof VSModification) {
			this.changeProvider = ((VSModification) other).getChangeProvider();
		}
	}

	@Override
	public int getChangeLevel() {
		// With no explicit level, the result depends on the state. An undefined state stays
		// undefined, a valid one counts as unchanged, and anything else is forbidden; for example,
		// a state built with STATE_INVALID and no level reports CHANGELEVEL_FORBIDDEN.
		if (changeLevel == CHANGELEVEL_UNDEFINED) {
			if (isUndefined()) {
				return CHANGELEVEL_UNDEFINED;
			}
			if (isValid()) {
				return CHANGELEVEL_UNCHANGED;
			}
			return CHANGELEVEL_FORBIDDEN;
		}
		return changeLevel;
	}

	public IChangeProvider getChangeProvider() {
		return changeProvider;
	}

	@Override
	public List<IDocumentChange> getSubsequentChanges() {
		if (getChangeProvider() != null) {
			try {
				return getChangeProvider().getSubsequentChanges();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	public void increaseChangeLevel(int newLevel) {
		// The level only rises. The comparison is against the stored field, not the value
		// getChangeLevel would derive.
		if (newLevel > changeLevel) {
			changeLevel = newLevel;
		}
	}

	@Override
	public void merge(IValidationState toMerge) {
		super.merge(toMerge);
		if (!(toMerge instanceof IVSModification)) {
			return;
		}
		IVSModification other = (IVSModification) toMerge;
		// The other state's level may be derived, and it replaces this level even if it is lower.
		setChangeLevel(other.getChangeLevel());
		if (other instanceof VSModification) {
			setChangeProvider(((VSModification) other).getChangeProvider());
		}
	}

	public void setChangeLevel(int changeLevel) {
		this.changeLevel = changeLevel;
	}

	public void setChangeProvider(IChangeProvider changeProvider) {
		this.changeProvider = changeProvider;
	}

}
