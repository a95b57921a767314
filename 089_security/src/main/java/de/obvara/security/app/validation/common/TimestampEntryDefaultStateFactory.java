/*
 * Builds a placeholder state for a timestamp entry without validating anything. The state is a
 * VSTimestampEntry holding a new VSTimestamp for the entry's timestamp token.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.ITimestampEntry;
import de.obvara.security.standard.validation.VSTimestamp;
import de.obvara.security.standard.validation.VSTimestampEntry;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.validation.IVSSignatureContainerEntry;

public class TimestampEntryDefaultStateFactory implements
		ISignatureContainerEntryDefaultStateFactory {

	public TimestampEntryDefaultStateFactory() {
		super();
	}

	@Override
	public IVSSignatureContainerEntry createDefaultState(
			ISignatureContainerEntry entry) {
		// Both casts require the entry to be an ITimestampEntry; a signature entry passed here
		// fails with a ClassCastException.
		VSTimestampEntry entryState = new VSTimestampEntry(
				(ITimestampEntry) entry);
		ITimestampToken timestamp = ((ITimestampEntry) entry).getTimestamp();
		entryState.setTimestampState(new VSTimestamp(timestamp));
		return entryState;
	}
}
