/*
 * Declares a validator that checks an evidence record against the supplied digest providers and
 * validation parameters and returns its validation state.
 */
package de.obvara.security.method.ers.validation;

import de.obvara.security.app.validation.IDigestProvider;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.method.ers.IEvidenceRecord;

import java.util.List;

public interface IEvidenceRecordValidator {

	IVSEvidenceRecord validate(IEvidenceRecord evidenceRecord,
			List<? extends IDigestProvider> digestProviders,
			IValidationParameters validationParameters);

}
