/*
 * Adds no members to the general validation state; it exists as a distinct state type.
 */
package de.obvara.security.validation;

public interface IVSAdESLTV extends IValidationState {

}
