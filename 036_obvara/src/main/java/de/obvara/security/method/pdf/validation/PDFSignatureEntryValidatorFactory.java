/*
 * Creates PDF signature validators that consider transformations unless "considerTransformations"
 * is false, and use FillSignAndAnnotate as the default permissions unless "defaultPermissions"
 * supplies another value.
 */
package de.obvara.security.method.pdf.validation;

import de.obvara.pdf.pd.MDPPermission;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.ISignatureEntryValidatorFactory;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

/**
 * Factory to produce SignatureValidator implementations
 *
 */
public class PDFSignatureEntryValidatorFactory extends PDFEntryValidatorFactory
		implements ISignatureEntryValidatorFactory {

	@Override
	public ISignatureEntryValidator createValidator(ISignatureEntry signatureEntry, IArgs args) {
		PDFSignatureEntryValidator validator = new PDFSignatureEntryValidator();
		// The default here is true, while the timestamp factory defaults to false.
		validator.setConsiderTransformations(ArgTools.getBoolStrict(args, "considerTransformations", true)); //$NON-NLS-1$
		validator
				.setDefaultPermissions(MDPPermission.of(ArgTools.getInt(args, "defaultPermissions", MDPPermission.FillSignAndAnnotate.getValue()))); //$NON-NLS-1$
		return validator;
	}

}
