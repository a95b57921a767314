/*
 * Validation state of one archive timestamp, grouping its hash tree state, its renewal state and
 * its timestamp state.
 */
package de.obvara.security.method.ers.validation;

import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IValidationState;

public interface IVSArchiveTimestamp extends IValidationState {

	IVSHashTree getHashTreeState();

	IVSTimestampRenewal getRenewalState();

	IVSTimestamp getTimestampState();

}
