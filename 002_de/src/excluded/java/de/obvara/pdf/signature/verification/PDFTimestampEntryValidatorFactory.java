/*
 * Builds timestamp entry validators configured from an argument map. Each call to createValidator
 * returns a new PDFTimestampEntryValidator whose transformation flag and default MDP permissions
 * are read from the "considerTransformations" and "defaultPermissions" arguments. get() lazily
 * creates one shared instance, but the public constructor still allows separate instances.
 */
package de.obvara.pdf.signature.verification;

import de.obvara.pdf.pd.MDPPermission;
import de.obvara.security.app.validation.ITimestampEntryValidator;
import de.obvara.security.app.validation.ITimestampEntryValidatorFactory;
import de.obvara.security.signature.ITimestampEntry;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

public class PDFTimestampEntryValidatorFactory extends PDFEntryValidatorFactory
		implements ITimestampEntryValidatorFactory {

	private static PDFTimestampEntryValidatorFactory Instance;

	public static PDFTimestampEntryValidatorFactory get() {
		if (Instance == null) {
			Instance = new PDFTimestampEntryValidatorFactory();
		}
		return Instance;
	}

	public PDFTimestampEntryValidatorFactory() {
		super();
	}

	@Override
	public ITimestampEntryValidator createValidator(ITimestampEntry entry, IArgs args) {
		PDFTimestampEntryValidator validator = new PDFTimestampEntryValidator();
		validator.setConsiderTransformations(ArgTools.getBoolean(args, "considerTransformations", false));
		// When args has no "defaultPermissions", the int value of MDPPermission.Unknown is used
		// before MDPPermission.of converts it. "considerTransformations" falls back to false in
		// the same way.
		validator.setDefaultPermissions(
				MDPPermission.of(ArgTools.getInt(args, "defaultPermissions", MDPPermission.Unknown.getValue())));
		return validator;
	}

}
