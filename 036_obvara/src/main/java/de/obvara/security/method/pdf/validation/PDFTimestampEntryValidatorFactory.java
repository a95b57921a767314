/*
 * Supplies validators for PDF timestamp entries through a single shared factory instance. Unless
 * the arguments say otherwise, the validators do not consider transformations and use Unknown as
 * the default permissions.
 */
package de.obvara.security.method.pdf.validation;

import de.obvara.pdf.pd.MDPPermission;
import de.obvara.security.app.validation.ITimestampEntryValidator;
import de.obvara.security.app.validation.ITimestampEntryValidatorFactory;
import de.obvara.security.signature.ITimestampEntry;
import de.obvara.tools.component.SingletonClass;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

/**
 * Factory to produce TimestampValidator implementations
 *
 */
@SingletonClass
public class PDFTimestampEntryValidatorFactory extends PDFEntryValidatorFactory
		implements ITimestampEntryValidatorFactory {

	/**
	 * Created eagerly when the class loads; get always returns this same object.
	 */
	private static final PDFTimestampEntryValidatorFactory Instance = new PDFTimestampEntryValidatorFactory();

	/**
	 * @return The singleton instance
	 */
	public static PDFTimestampEntryValidatorFactory get() {
		return Instance;
	}

	@Override
	public ITimestampEntryValidator createValidator(ITimestampEntry entry, IArgs args) {
		PDFTimestampEntryValidator validator = new PDFTimestampEntryValidator();
		validator.setConsiderTransformations(ArgTools.getBoolStrict(args, "considerTransformations", false)); //$NON-NLS-1$
		validator
				.setDefaultPermissions(MDPPermission.of(ArgTools.getInt(args, "defaultPermissions", MDPPermission.Unknown.getValue()))); //$NON-NLS-1$
		return validator;
	}

}
