package com.rentatix.security.app.validation.details;

import de.obvara.security.validation.IValidationState;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * All kind of subclasses of SignatureState can be converted to and IStateNode instance, that can be displayed as
 * Table/Tree node. Use this Factory to decouple this different implementations.
 * 
 * 
 */
public interface IStateNodeFactory {

	public IStateNode createNode(IValidationState state) throws ObjectCreationException;

	public IStateNode createNode(IValidationState state, String message) throws ObjectCreationException;
}
