/*
 * Container-entry state for timestamp entries, narrowing the entry type and adding the timestamp
 * state.
 */
package de.obvara.security.validation;

import de.obvara.security.signature.ITimestampEntry;

public interface IVSTimestampEntry extends IVSSignatureContainerEntry {

	@Override
	public ITimestampEntry getEntry();

	public IVSTimestamp getTimestampState();

}
