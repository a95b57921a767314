/*
 * Resolves a validation object from its identifier string.
 */
package de.obvara.security.report.etsi.view;

import org.etsi.uri._019102.v1_2.ValidationObjectType;

public interface IValidationObjectProvider {

	ValidationObjectType lookup(String id);

}
