/*
 * Enumerates the four certificate qualification values, named as they stand.
 */
package ch.admin.suis.validator.rest.to;

public enum CertificateQualification {
  FORTGESCHRITTEN, QUALIFIZIERT, ELDIV, GEREGELT
}
