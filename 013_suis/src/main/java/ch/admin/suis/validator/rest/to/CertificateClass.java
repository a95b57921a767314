/*
 * Enumerates certificate classes, with UNKNOWN as a fallback value.
 */
package ch.admin.suis.validator.rest.to;

public enum CertificateClass {
  CLASS_A, CLASS_B, CLASS_C, UNKNOWN
}
