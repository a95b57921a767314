/*
 * Gathers extended validation data; collecting may fail with an IOException.
 */
package de.obvara.security.app.validation;

import de.obvara.security.validation.IExtendedValidationData;

import java.io.IOException;

public interface IValidationDataCollector {
	IExtendedValidationData collect() throws IOException;
}
