/*
 * Revocation state listing its request states, with getters generic in the request type the caller
 * chooses.
 */
package de.obvara.security.validation;

import java.util.List;

public interface IVSRevocation extends IValidationState {

	public <R extends IVSRevocationRequest> List<R> getRequestStates();

	public <R extends IVSRevocationRequest> R getSuccessfulRequestState();

}
