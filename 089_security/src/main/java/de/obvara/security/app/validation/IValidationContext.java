/*
 * Bundles the collaborators a validation run draws on: certificate path building and path
 * validation, certificate checks, CRL and OCSP services, and the validators for containers,
 * container entries, signature entries and timestamps, together with the arguments the context
 * carries.
 */
package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.functor.IArgs;

public interface IValidationContext {
	IArgs getArgs();

	ICertificatePathBuilder getCertificatePathBuilder();

	ICertificatePathValidator getCertificatePathValidator();

	ICertificateValidator getCertificateValidator();

	ICRLService getCRLService();

	IOCSPService getOCSPService();

	ISignatureContainerEntryValidator<ISignatureContainerEntry, IVSSignatureContainerEntry> getSignatureContainerEntryValidator();

	ISignatureContainerValidator getSignatureContainerValidator();

	ISignatureEntryValidator getSignatureEntryValidator();

	ITimestampValidator getTimestampValidator();
}
