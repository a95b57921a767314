/*
 * Enumerates the kinds of validation checks, from integrity to timestamp.
 */
package ch.admin.suis.validator.rest.to;

public enum ValidationType {

  INTEGRITY,
  CERTIFICATE,
  REVOCATION,
  MANDATOR,
  TIMESTAMP
}
