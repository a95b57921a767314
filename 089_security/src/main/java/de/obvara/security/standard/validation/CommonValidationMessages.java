/*
 * Factory for the standard validation messages. Each static method looks up a localized text in
 * the package message bundle under a fixed key and wraps it, through ValidationMessage, as an
 * error, warning or info message. Only the methods that pass an Object array fill placeholders in
 * the text; the rest return the bundle text as it is. The class holds no state apart from the
 * shared bundle reference, so calls can be made in any order.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.message.IMessageBundle;

/**
 * An entry point to create standard {@link IValidationMessage} objects.
 * 
 */
public class CommonValidationMessages {

	/**
	 * Resolved once at class initialization from the package's PACKAGE holder and shared by all
	 * factory methods.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static IValidationMessage ERROR_ALGORITHM_UNKNOWN(Exception e,
			String algorithm) {
		// Formats the text with a single placeholder argument, the algorithm name.
		return ValidationMessage.createError(Msg.getString(
				"CommonValidationMessages.ErrorAlgorithmUnknown", //$NON-NLS-1$
				new Object[] { algorithm }));
	}

	public static IValidationMessage ERROR_CERTIFICATE(Exception e) {
		return ValidationMessage.createError(Msg.getString(
				"CommonValidationMessages.ErrorCertificate")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_CERTIFICATE_NOT_AVAILABLE() {
		return ValidationMessage
				.createError(Msg
						.getString("CommonValidationMessages.ErrorCertificateNotAvailable")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_CERTIFICATE_PATH_DOES_NOT_CHAIN() {
		return ValidationMessage
				.createError(Msg
						.getString("CommonValidationMessages.ErrorCertificatePathDoesNotChain")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_CERTIFICATE_PATH_UNTRUSTED_ROOT() {
		return ValidationMessage
				.createError(Msg
						.getString("CommonValidationMessages.ErrorCertificatePathUntrustedRoot")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_DATA_BAD(String data) {
		return ValidationMessage.createError(Msg
				.getString("CommonValidationMessages.ErrorDataBad")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_DATA_MISSING(String data) {
		return ValidationMessage.createError(Msg
				.getString("CommonValidationMessages.ErrorDataMissing")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_DATA_SCOPE_BIGGER() {
		return ValidationMessage.createError(Msg
				.getString("CommonValidationMessages.ErrorDataScopeBigger")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_DATA_SCOPE_ERROR_INTERNAL(
			Exception e) {
		return ValidationMessage
				.createError(Msg
						.getString("CommonValidationMessages.ErrorDataScopeErrorInternal")); //$NON-NLS-1$
	}

	/**
	 * Produced with warning severity, unlike the neighbouring data-scope messages, which are
	 * errors.
	 */
	public static IValidationMessage ERROR_DATA_SCOPE_SMALLER() {
		return ValidationMessage
				.createWarning(Msg
						.getString("CommonValidationMessages.ErrorDataScopeSmaller")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_DIGEST_VERIFIED_FALSE() {
		return ValidationMessage
				.createError(Msg
						.getString("CommonValidationMessages.ErrorDigestVerifiedFalse")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_EXTENSION_NOT_CRITICAL(
			String extension) {
		// The extension name is the single placeholder argument.
		return ValidationMessage.createError(Msg.getString(
				"CommonValidationMessages.ErrorExtensionNotCritical", //$NON-NLS-1$
				new Object[] { extension }));
	}

	public static IValidationMessage ERROR_ILLEGAL_BLOCK_SIZE(Exception e) {
		return ValidationMessage.createError(Msg
				.getString("CommonValidationMessages.ErrorIllegalBlockSize")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_IO(Exception e) {
		return ValidationMessage.createError(Msg
				.getString("CommonValidationMessages.ErrorIO")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_IO_EXTENSION(Exception e,
			String extension) {
		// Fills two placeholders, the extension name and the exception's localized message. The
		// message is read from e directly, so a null e raises a NullPointerException here.
		return ValidationMessage.createError(Msg.getString(
				"CommonValidationMessages.ErrorIOExtension", //$NON-NLS-1$
				new Object[] { extension, e.getLocalizedMessage() }));
	}

	public static IValidationMessage ERROR_KEY(Exception e) {
		return ValidationMessage.createError(Msg
				.getString("CommonValidationMessages.ErrorKey")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_MISSING_EXTENSION(String extension) {
		// One placeholder, the missing extension's name.
		return ValidationMessage.createError(Msg.getString(
				"CommonValidationMessages.ErrorMissingExtension", //$NON-NLS-1$
				new Object[] { extension }));
	}

	public static IValidationMessage ERROR_PADDING_BAD(Exception e) {
		return ValidationMessage.createError(Msg
				.getString("CommonValidationMessages.ErrorPaddingBad")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_PADDING_UNKNOWN(Exception e,
			String padding) {
		return ValidationMessage.createError(Msg
				.getString("CommonValidationMessages.ErrorPaddingUnknown")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_SIGNATURE(Exception e) {
		return ValidationMessage.createError(Msg
				.getString("CommonValidationMessages.ErrorSignature")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_SIGNATURE_VERIFIED_FALSE() {
		return ValidationMessage
				.createError(Msg
						.getString("CommonValidationMessages.ErrorSignatureVerifiedFalse")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_UNPROCESSED_CRITICAL_EXTENSION(
			String extension) {
		// One placeholder, the name of the critical extension that was not processed.
		return ValidationMessage
				.createError(Msg
						.getString(
								"CommonValidationMessages.ErrorUnprocessedCriticalExtension", //$NON-NLS-1$
								new Object[] { extension }));
	}

	public static IValidationMessage ERROR_VERIFIED_FALSE() {
		return ValidationMessage.createError(Msg
				.getString("CommonValidationMessages.ErrorVerifiedFalse")); //$NON-NLS-1$
	}

	/**
	 * Returns an empty string for null, so callers can embed the result without a check. Otherwise
	 * it returns the localized message, which the exception itself may report as null.
	 */
	protected static String getErrorMessage(Exception e) {
		if (e == null) {
			return ""; //$NON-NLS-1$
		}
		return e.getLocalizedMessage();
	}

	/**
	 * The INFO_ methods below use info severity to report positive outcomes such as a trusted path
	 * or a verified signature.
	 */
	public static IValidationMessage INFO_CERTIFICATE_PATH_TRUSTED() {
		return ValidationMessage
				.createInfo(Msg
						.getString("CommonValidationMessages.InfoCertificatePathTrusted")); //$NON-NLS-1$
	}

	public static IValidationMessage INFO_CERTIFICATE_SELF_SIGNED_TRUSTED() {
		return ValidationMessage
				.createInfo(Msg
						.getString("CommonValidationMessages.InfoCertificateSelfSignedTrusted")); //$NON-NLS-1$
	}

	public static IValidationMessage INFO_DATA_SCOPE_EXACT() {
		return ValidationMessage.createInfo(Msg
				.getString("CommonValidationMessages.InfoDataScopeExact")); //$NON-NLS-1$
	}

	public static IValidationMessage INFO_DATA_UNCHANGED() {
		return ValidationMessage.createInfo(Msg
				.getString("CommonValidationMessages.InfoDataUnchanged")); //$NON-NLS-1$
	}

	public static IValidationMessage INFO_DIGEST_VERIFIED_TRUE() {
		return ValidationMessage.createInfo(Msg
				.getString("CommonValidationMessages.InfoDigestVerifiedTrue")); //$NON-NLS-1$
	}

	public static IValidationMessage INFO_SIGNATURE_VERIFIED_TRUE() {
		return ValidationMessage
				.createInfo(Msg
						.getString("CommonValidationMessages.InfoSignatureVerifiedTrue")); //$NON-NLS-1$
	}

	public static IValidationMessage INFO_VERIFIED_TRUE() {
		return ValidationMessage.createInfo(Msg
				.getString("CommonValidationMessages.InfoVerifiedTrue")); //$NON-NLS-1$
	}

	/**
	 * Warning severity: changed data is reported, but not as an error.
	 */
	public static IValidationMessage WARNING_DATA_INCREMENTALLY_CHANGED() {
		return ValidationMessage
				.createWarning(Msg
						.getString("CommonValidationMessages.WarningDataIncrementallyChanged")); //$NON-NLS-1$
	}

	/**
	 * Uses the same bundle key as ERROR_MISSING_EXTENSION, so the text is identical and only the
	 * severity differs.
	 */
	public static IValidationMessage WARNING_MISSING_EXTENSION(String extension) {
		return ValidationMessage.createWarning(Msg.getString(
				"CommonValidationMessages.ErrorMissingExtension", //$NON-NLS-1$
				new Object[] { extension }));
	}

}
