/*
 * Common validation state of a renewal, giving its renewal date and its validity end date.
 */
package de.obvara.security.method.ers.validation;

import de.obvara.security.validation.IValidationState;

import java.util.Date;

public interface IVSRenewal extends IValidationState {
	Date getRenewalDate();

	Date getValidityEndDate();
}
