/*
 * Enumerates certificate revocation outcomes, with UNKNOWN when undetermined.
 */
package ch.admin.suis.validator.rest.to;

public enum RevocationState {
  REVOKED, NOT_REVOKED, UNKNOWN
}
