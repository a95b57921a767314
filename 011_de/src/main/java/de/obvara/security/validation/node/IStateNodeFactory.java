package de.obvara.security.validation.node;

import de.obvara.security.validation.IValidationState;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.servicelocator.ServiceImplementation;

/**
 * A factory to create {@link IStateNode} handlers from {@link IValidationState}
 * objects.
 * 
 * 
 */
@ServiceImplementation(DefaultStateNodeFactory.class)
public interface IStateNodeFactory {

	/**
	 * Create a {@link IStateNode} matching the IValidationState parameter.
	 * 
	 * @param state
	 *            The {@link IValidationState} informational object.
	 * 
	 * @return An initialized {@link IStateNode}
	 */
	public IStateNode createNode(IValidationState state)
			throws ObjectCreationException;

	/**
	 * Create a {@link IStateNode} matching the IValidationState parameter.
	 * 
	 * @param state
	 *            The {@link IValidationState} informational object.
	 * 
	 * @return An initialized {@link IStateNode}
	 */
	public IStateNode createNode(IValidationState state, final String name)
			throws ObjectCreationException;

}
