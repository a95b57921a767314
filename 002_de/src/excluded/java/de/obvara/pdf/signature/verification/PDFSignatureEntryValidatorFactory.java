/*
 * Builds a PDFSignatureEntryValidator, ignoring the entry, with two settings read from args.
 * considerTransformations defaults to true, and defaultPermissions defaults to
 * FillSignAndAnnotate's value.
 */
package de.obvara.pdf.signature.verification;

import de.obvara.pdf.pd.MDPPermission;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.ISignatureEntryValidatorFactory;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

public class PDFSignatureEntryValidatorFactory extends
		PDFEntryValidatorFactory implements ISignatureEntryValidatorFactory {

	@Override
	public ISignatureEntryValidator createValidator(ISignatureEntry entry,
			IArgs args) {
		PDFSignatureEntryValidator validator = new PDFSignatureEntryValidator();
		validator.setConsiderTransformations(ArgTools.getBoolean(args,
				"considerTransformations", true));
		// The numeric argument is turned back into a permission through MDPPermission.of.
		validator.setDefaultPermissions(MDPPermission.of(ArgTools.getInt(args,
				"defaultPermissions",
				MDPPermission.FillSignAndAnnotate.getValue())));
		return validator;
	}
}
