/*
 * Warns once the key size of a signature algorithm has reached its expiry date. basicValidate
 * passes the target to checkEncryptionAlgorithm. That method asks getExpirationDate for a date
 * from CryptoDates, chosen by encryption algorithm and key bit size. It then compares that date
 * with today's date from DateEnvironment. From the expiry day on, it adds a warning whose code
 * starts with the role. A null target, or an encryption algorithm other than RSA, EC or ECDSA,
 * gives no date and so no warning.
 */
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

/**
 * A validator that reports if a given algorithm should not be considered as secure anymore.
 *
 */
public class WeakSignatureAlgorithmValidator extends CommonValidator<SignatureAlgorithm> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);

	private final String role;

	/**
	 * Creates a {@link WeakSignatureAlgorithmValidator} for which the overall role of the
	 * information to be validated is not known.
	 */
	public WeakSignatureAlgorithmValidator() {
		this(null);
	}

	/**
	 * Creates a {@link WeakSignatureAlgorithmValidator}.
	 *
	 * @param role the role to apply in validation messages.
	 * @see CommonValidator
	 */
	public WeakSignatureAlgorithmValidator(String role) {
		this.role = role;
	}

	@Override
	protected void basicValidate(ValidationResult result, SignatureAlgorithm target) {
		checkEncryptionAlgorithm(result, target);
	}

	protected void checkEncryptionAlgorithm(ValidationResult result, SignatureAlgorithm target) {
		final LocalDate expirationDate = getExpirationDate(target);

		if (expirationDate == null) {
			return;
		}

		// The current instant is cut down to a day, so the comparison ignores the time of day.
		final LocalDate now = DateTools.toLocalDate(DateEnvironment.get().now());

		// "Not before" means the expiry day itself already triggers the warning, not only the days
		// after it.
		if (!now.isBefore(expirationDate)) {

			final IMessage msg = Msg.getMessage("WeakSignatureAlgorithmValidator.WarningWeakSignatureAlgorithm",
			        target.getEncryptionAlgorithm().getName(), target.getKeyBitSize(),
			        DATE_TIME_FORMATTER.format(expirationDate));

			// The warning code joins the role and a fixed suffix with a dot, so warnings for
			// different roles stay apart.
			final String code = StringTools.pathAppend(role, ".", "weakSignatureAlgorithm");
			result.addWarning(new AliasMessage(code, msg));
		}

	}

	private LocalDate getExpirationDate(SignatureAlgorithm signatureAlgorithm) {
		if (signatureAlgorithm == null) {
			return null;
		}

		final EncryptionAlgorithm encryptionAlgorithm = signatureAlgorithm.getEncryptionAlgorithm();

		// Enum constants are compared by identity. EC and ECDSA share the ECDSA key-size table,
		// and RSA uses its own.
		if (encryptionAlgorithm == EncryptionAlgorithm.ALG_RSA) {
			return CryptoDates.getExpirationForRSAKeySize(signatureAlgorithm.getKeyBitSize());
		} else if (encryptionAlgorithm == EncryptionAlgorithm.ALG_ECDSA
		        || encryptionAlgorithm == EncryptionAlgorithm.ALG_EC) {
			return CryptoDates.getExpirationForECDSAKeySize(signatureAlgorithm.getKeyBitSize());
		} else {
			// No expiry is known for other encryption algorithms, so the caller returns without a
			// warning.
			return null;
		}

	}

}
