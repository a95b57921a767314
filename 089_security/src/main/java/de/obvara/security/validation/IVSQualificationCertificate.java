/*
 * Qualification state for certificates that adds nothing to the general qualification state.
 */
package de.obvara.security.validation;

public interface IVSQualificationCertificate extends IVSQualification {

}
