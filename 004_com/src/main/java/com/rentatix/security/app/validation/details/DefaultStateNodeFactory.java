/*
 * Creates state nodes by first asking the validation state itself for an IStateNodeFactory adapter
 * and passing the call to it; when the state adapts to none, it falls back to a new
 * DefaultStateNode. Both overloads follow the same path, the second also passing the message
 * along.
 */
package com.rentatix.security.app.validation.details;

import de.obvara.security.validation.IValidationState;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.reflect.ObjectCreationException;

public class DefaultStateNodeFactory implements IStateNodeFactory {

	@Override
	public IStateNode createNode(IValidationState state) throws ObjectCreationException {
		IStateNodeFactory factory = AdapterTools.getAdapter(state, IStateNodeFactory.class,
				null);
		if (factory == null) {
			return new DefaultStateNode(state);
		}
		return factory.createNode(state);
	}

	@Override
	public IStateNode createNode(IValidationState state, String message) throws ObjectCreationException {
		IStateNodeFactory factory = AdapterTools.getAdapter(state, IStateNodeFactory.class,
				null);
		if (factory == null) {
			return new DefaultStateNode(message, state);
		}
		return factory.createNode(state, message);
	}

}
