/*
 * Fallback node factory. A null state gives null. A state that adapts to IStateNodeFactory has
 * node creation handed to that factory. Any other state gets a plain SNDefault node.
 */
package de.obvara.security.validation.node;

import de.obvara.security.validation.IValidationState;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.reflect.ObjectCreationException;

public class DefaultStateNodeFactory implements IStateNodeFactory {

	@Override
	public IStateNode createNode(final IValidationState state)
			throws ObjectCreationException {
		if (state == null) {
			return null;
		}
		IStateNodeFactory factory = AdapterTools.getAdapter(state,
				IStateNodeFactory.class, null);
		// With no adapter, SNDefault is the last resort, so a non-null state yields null only if
		// an adapted factory returns it.
		if (factory == null) {
			return new SNDefault(state);
		}
		return factory.createNode(state);
	}

	@Override
	public IStateNode createNode(final IValidationState state,
			final String name) throws ObjectCreationException {
		if (state == null) {
			return null;
		}
		IStateNodeFactory factory = AdapterTools.getAdapter(state,
				IStateNodeFactory.class, null);
		if (factory == null) {
			return new SNDefault(name, state);
		}
		return factory.createNode(state, name);
	}

}
