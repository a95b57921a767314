/*
 * Stores decorators in a HashMap keyed by id; registering under an id that is already present
 * replaces the earlier decorator.
 */
package de.obvara.security.app.validation;

import java.util.HashMap;
import java.util.Map;

public class StandardValidationContextDecoratorRegistry implements
		IValidationContextDecoratorRegistry {
	private Map<String, IValidationContextDecorator> decorators = new HashMap<String, IValidationContextDecorator>();

	@Override
	public IValidationContextDecorator[] getDecorators() {
		// Builds a new array on each call, in the map's unspecified iteration order; an empty
		// registry gives an empty array.
		return decorators.values().toArray(
				new IValidationContextDecorator[decorators.values().size()]);
	}

	@Override
	public IValidationContextDecorator lookupDecorator(String id) {
		return decorators.get(id);
	}

	@Override
    public void registerDecorator(String id, IValidationContextDecorator decorator) {
		decorators.put(id, decorator);
	}

	@Override
    public void unregisterDecorator(String id, IValidationContextDecorator decorator) {
		// Removal goes by id alone and drops whatever decorator is currently registered under it.
		decorators.remove(id);
	}

}
