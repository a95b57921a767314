package com.rentatix.security.app.validation.details;

import de.obvara.security.validation.IValidationState;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

/**
 * Implement basic tasks on an {@link IValidationState} to be used by factories.
 *
 */
public class StateNodeTools {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Factory failures are logged at WARN and turn into a null result, so callers must handle
	 * null.
	 */
	public static IStateNode createNode(IValidationState state) {
		try {
			return StateNodeFactory.get().createNode(state);
		} catch (ObjectCreationException e) {
			Log.log(Level.WARN, e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Create a suitable node around state
	 * 
	 * @param state
	 *            the {@link IValidationState} to wrap
	 * @param name
	 *            The human readable name for the node
	 * @return An {@link IStateNode} wrapping state
	 */
	public static IStateNode createNode(IValidationState state, String name) {
		try {
			return StateNodeFactory.get().createNode(state, name);
		} catch (ObjectCreationException e) {
			Log.log(Level.WARN, e.getMessage(), e);
		}
		return null;
	}

}
