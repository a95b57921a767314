/*
 * Enumerates certificate roles in a chain, plus an UNKNOWN fallback.
 */
package ch.admin.suis.validator.rest.to;

public enum CertificateType {
  ROOT, INTERMEDIATE, PERSON, ORGANISATION, MACHINE, TIMESTAMP, UNKNOWN
}
