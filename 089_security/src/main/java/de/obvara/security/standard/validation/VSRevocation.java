/*
 * Generic revocation state that collects the states of individual revocation requests, typed by R,
 * and judges recoverability from them. Each request added through addRequestState passes through
 * increaseState, and isRecoverable branches on whether any requests were added, handing the empty
 * case to basicIsRecoverable, which subclasses override.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IVSRevocation;
import de.obvara.security.validation.IVSRevocationRequest;
import de.obvara.security.validation.IValidationTarget;
import de.obvara.tools.string.PrettyPrinter;

import java.util.ArrayList;
import java.util.List;

/**
 * The default implementation of {@link IVSRevocation}.
 * 
 */
public abstract class VSRevocation<R extends IVSRevocationRequest> extends
		CommonValidationState implements IVSRevocation {

	/**
	 * Returned directly by getRequestStates, so callers that add to that list bypass
	 * increaseState.
	 */
	private final List<R> requestStates = new ArrayList<R>(3);

	protected VSRevocation(IValidationTarget target) {
		super(target);
	}

	protected VSRevocation(IValidationTarget validationTarget, int status) {
		super(validationTarget, status);
	}

	public void addRequestState(R requestState) {
		requestStates.add(requestState);
		increaseState(requestState);
	}

	protected boolean basicIsRecoverable() {
		return true;
	}

	@Override
	public List<R> getRequestStates() {
		return requestStates;
	}

	@Override
	public R getSuccessfulRequestState() {
		for (R requestState : getRequestStates()) {
			if (requestState.getSeverity() == SEVERITY_ERROR) {
				return requestState;
			}
		}
		return null;
	}

	@Override
	public boolean isRecoverable() {
		if (!isUnknown()) {
			return false;
		}
		// With no requests recorded the decision goes to basicIsRecoverable, which is true here
		// unless a subclass overrides it.
		if (requestStates.isEmpty()) {
			return basicIsRecoverable();
		}
		if (getSuccessfulRequestState() == null) {
			return true;
		}
		return false;
	}

	@Override
	public void toString(PrettyPrinter pp) {
		super.toString(pp);
		if (!requestStates.isEmpty()) {
			pp.appendMember("requestStates", getRequestStates(), null);
		}
	}

}
