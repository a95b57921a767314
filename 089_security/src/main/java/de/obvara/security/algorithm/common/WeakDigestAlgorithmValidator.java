package de.obvara.security.algorithm.common;

import de.obvara.security.standard.validation.commonpki.CryptoDates;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.date.DateTools;
import de.obvara.tools.message.AliasMessage;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.validation.CommonValidator;
import de.obvara.tools.validation.ValidationResult;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Date;

/**
 * A validator that reports if a given algorithm should not be considered as secure anymore.
 *
 */
public class WeakDigestAlgorithmValidator extends CommonValidator<DigestAlgorithm> {

	/**
	 * Validator that adds a warning, never an error, once the digest algorithm's expiration date
	 * has passed.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);

	private final String role;

	/**
	 * Creates a {@link WeakDigestAlgorithmValidator} for which the overall role of the information
	 * to be validated is not known.
	 */
	public WeakDigestAlgorithmValidator() {
		this(null);
	}

	/**
	 * Creates a {@link WeakDigestAlgorithmValidator}.
	 *
	 * @param role the role to apply in validation messages.
	 * @see CommonValidator
	 */
	public WeakDigestAlgorithmValidator(String role) {
		this.role = role;
	}

	@Override
	protected void basicValidate(ValidationResult result, DigestAlgorithm target) {
		checkDigestAlgorithm(result, target);
	}

	protected void checkDigestAlgorithm(ValidationResult result, DigestAlgorithm target) {
		// A missing algorithm or name is not reported; validation silently passes.
		if (target == null || target.getName() == null) {
			return;
		}

		// Uses the date environment rather than the system clock so the check can be evaluated at
		// a configured point in time.
		final Date now = DateEnvironment.get().now();
		final LocalDate nowDate = DateTools.toLocalDate(now);

		final LocalDate expirationDate = CryptoDates.getExpirationForDigestAlgorithm(target.getName());

		// Strictly after: on the expiration day itself no warning is produced, unlike the
		// signature validator which warns from that day on.
		if (nowDate.isAfter(expirationDate)) {
			final IMessage msg = Msg.getMessage("WeakDigestAlgorithmValidator.WarningWeakDigestAlgorithm",
			        target.getName(), FORMATTER.format(expirationDate));

			// The warning code is prefixed with the role when one is set, letting callers tell
			// apart warnings for different parts of a document.
			final String code = StringTools.pathAppend(getRole(), ".", "weakDigestAlgorithm");
			result.addWarning(new AliasMessage(code, msg));
		}

	}

	public String getRole() {
		return role;
	}

}
