/*
 * Holds a trusted list's validation result as two parts, a signature state and a validity period
 * state, on top of a common state. Each setter stores its part and raises the overall state by it.
 * When no part was set, the getters create default parts on first call, so they never return null.
 */
package de.obvara.security.tl.validation;

import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.standard.validation.CommonValidationState;
import de.obvara.security.standard.validation.DefaultValidationTarget;
import de.obvara.security.standard.validation.VSDefault;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.tl.ITrustedList;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IValidationState;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The result of the validation of a trustedList.
 * 
 */
public class VSTrustedList extends CommonValidationState implements
		IVSTrustedList {

	private static final Logger Log = LoggerFactory
			.getLogger(VSTrustedList.class);

	/**
	 * Null until it is set, copied, or created by getSignatureState.
	 */
	private IVSSignatureContainer signatureState;

	private IValidationState validityPeriodState;

	public VSTrustedList(ITrustedList trustedList) {
		super(new DefaultValidationTarget(trustedList));
	}

	public VSTrustedList(ITrustedList trustedList, int state) {
		super(new DefaultValidationTarget(trustedList), state);
	}

	public VSTrustedList(IVSTrustedList state) {
		super(state);
	}

	/**
	 * Casts to IVSTrustedList, so copying from any other kind of state throws ClassCastException.
	 * Both parts are taken over as the same objects, not as copies.
	 */
	@Override
	protected void copy(IValidationState state) {
		super.copy(state);
		IVSTrustedList tlState = (IVSTrustedList) state;
		signatureState = tlState.getSignatureState();
		validityPeriodState = tlState.getValidityPeriodState();
	}

	@Override
	public IVSSignatureContainer getSignatureState() {
		// The default state is built from the list's signature container. If reading the container
		// fails, the failure is only logged and the state is built with a null container.
		if (signatureState == null) {
			ISignatureContainer signatureContainer = null;
			try {
				signatureContainer = getTrustedList().getSignatureContainer();
			} catch (IOException e) {
				Log.trace(e.getMessage(), e);
			}
			signatureState = new VSSignatureContainer(signatureContainer);
		}
		return signatureState;
	}

	public ITrustedList getTrustedList() {
		return (ITrustedList) getValidationTarget().getImpl();
	}

	@Override
	public IValidationState getValidityPeriodState() {
		if (validityPeriodState == null) {
			validityPeriodState = new VSDefault();
		}
		return validityPeriodState;
	}

	public void setSignatureState(IVSSignatureContainer pSignatureState) {
		signatureState = pSignatureState;
		// Stores the part and also raises this result's overall state by it, so an invalid part
		// makes the whole result at least invalid.
		increaseState(pSignatureState);
	}

	public void setValidityPeriodState(IValidationState validityPeriodState) {
		this.validityPeriodState = validityPeriodState;
		increaseState(validityPeriodState);
	}

	@Override
	public String toString() {
		// Appends each part, indented, between start and end marker lines. The getters are used,
		// so parts that were never set show up as their lazily created defaults.
		StringBuilder b = new StringBuilder(super.toString());
		b.append("--- start signature state ---\n");
		b.append(indent(String.valueOf(getSignatureState())));
		b.append("--- end signature state ---\n");
		b.append("--- start validity period state ---\n");
		b.append(indent(String.valueOf(getValidityPeriodState())));
		b.append("--- end validity period state ---\n");
		return b.toString();
	}
}
