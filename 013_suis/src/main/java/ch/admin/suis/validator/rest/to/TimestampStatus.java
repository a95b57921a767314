/*
 * Enumerates timestamp check outcomes, including MISSING when absent.
 */
package ch.admin.suis.validator.rest.to;

public enum TimestampStatus {
  VALID, NOT_VALID, NOT_TRUSTED, UNKNOWN, MISSING
}
