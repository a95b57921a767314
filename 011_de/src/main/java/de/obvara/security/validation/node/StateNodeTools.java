/*
 * Wraps the located node factory, turning an ObjectCreationException into a logged warning and a
 * null result. Callers must check for null; other exceptions pass through.
 */
package de.obvara.security.validation.node;

import de.obvara.security.validation.IValidationState;
import de.obvara.tools.reflect.ObjectCreationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StateNodeTools {

	private static final Logger Log = LoggerFactory.getLogger(StateNodeTools.class);

	public static IStateNode createNode(IValidationState state) {
		try {
			return StateNodeFactory.get().createNode(state);
		} catch (ObjectCreationException e) {
			Log.warn(e.getMessage(), e);
			return null;
		}
	}

	public static IStateNode createNode(IValidationState state, String name) {
		try {
			return StateNodeFactory.get().createNode(state, name);
		} catch (ObjectCreationException e) {
			Log.warn(e.getMessage(), e);
			return null;
		}
	}
}
