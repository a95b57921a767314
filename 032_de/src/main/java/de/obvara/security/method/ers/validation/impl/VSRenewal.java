/*
 * Shared base for renewal states, holding the renewal date and the end of validity, both null
 * until set. Renewal states never have a validation target.
 */
package de.obvara.security.method.ers.validation.impl;

import de.obvara.security.method.ers.validation.IVSRenewal;
import de.obvara.security.standard.validation.CommonValidationState;
import de.obvara.security.validation.IValidationTarget;

import java.util.Date;

public abstract class VSRenewal extends CommonValidationState implements
		IVSRenewal {

	private Date validityEndDate;

	private Date renewalDate;

	public VSRenewal() {
		// The cast picks the constructor taking a validation target, because a bare null would
		// also match the one-argument constructor that takes another state.
		super((IValidationTarget) null);
	}

	public VSRenewal(int stateType) {
		super(null, stateType);
	}

	public Date getRenewalDate() {
		return renewalDate;
	}

	public Date getValidityEndDate() {
		return validityEndDate;
	}

	public void setRenewalDate(Date renewalDate) {
		this.renewalDate = renewalDate;
	}

	public void setValidityEndDate(Date validityEndDate) {
		this.validityEndDate = validityEndDate;
	}

}
