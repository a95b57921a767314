/*
 * Records the validation result for one timestamp entry of a signature container, pairing the
 * entry with the state of its timestamp. The entry is wrapped in a DefaultValidationTarget and
 * unwrapped again by getEntry. setTimestampState stores the state and passes it to increaseState.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.signature.ITimestampEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IVSTimestampEntry;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.string.PrettyPrinter;

public class VSTimestampEntry extends VSSignatureContainerEntry implements
		IVSTimestampEntry {

	private IVSTimestamp timestampState;

	public VSTimestampEntry(ITimestampEntry entry) {
		super(new DefaultValidationTarget(entry));
	}

	public VSTimestampEntry(ITimestampEntry entry, int state) {
		super(new DefaultValidationTarget(entry), state);
	}

	public VSTimestampEntry(ITimestampEntry entry, IValidationState state) {
		super(new DefaultValidationTarget(entry), state);
	}

	@Override
	protected void copy(IValidationState state) {
		super.copy(state);
		// Requires an IVSTimestampEntry; any other state type throws ClassCastException.
		IVSTimestampEntry entryState = (IVSTimestampEntry) state;
		timestampState = entryState.getTimestampState();
	}

	@Override
	public ITimestampEntry getEntry() {
		// The cast holds because each constructor wraps the ITimestampEntry itself as the target's
		// impl.
		return (ITimestampEntry) getValidationTarget().getImpl();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.validation.IVSTimestampEntry#getTimestampState()
	 */
	@Override
	public IVSTimestamp getTimestampState() {
		return timestampState;
	}

	@Override
	public boolean isRecoverable() {
		// Recoverable only while this entry is unknown and its timestamp state is recoverable too.
		if (!isUnknown()) {
			return false;
		}
		if (!isRecoverable(getTimestampState())) {
			return false;
		}
		return true;
	}

	public void setTimestampState(IVSTimestamp timestampState) {
		this.timestampState = timestampState;
		increaseState(this.timestampState);
	}

	@Override
	public void toString(PrettyPrinter printer) {
		super.toString(printer);
		printer.appendMember("creationDate", getCreationDate(), null);
		printer.appendMember("timestampState", getTimestampState(), null);
	}

}
