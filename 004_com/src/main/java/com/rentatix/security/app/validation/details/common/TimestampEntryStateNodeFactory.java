/*
 * Turns a timestamp validation entry into a TimestampStateNode built from the entry's nested
 * timestamp state, with either the node's default name or an explicit label.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.IStateNode;
import com.rentatix.security.app.validation.details.IStateNodeFactory;

import de.obvara.security.standard.validation.VSTimestampEntry;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Factory for timestamp validation entries.
 * 
 */
public class TimestampEntryStateNodeFactory implements IStateNodeFactory {

	@Override
	public IStateNode createNode(IValidationState state)
			throws ObjectCreationException {
		// The state must be a VSTimestampEntry, or the cast throws ClassCastException. The node
		// wraps the inner timestamp state rather than the entry itself.
		VSTimestampEntry entry = (VSTimestampEntry) state;
		return new TimestampStateNode(entry.getTimestampState());
	}

	@Override
	public IStateNode createNode(IValidationState state, String label)
			throws ObjectCreationException {
		VSTimestampEntry entry = (VSTimestampEntry) state;
		return new TimestampStateNode(label, entry.getTimestampState());
	}

}
