/*
 * Validates a single X.509 certificate as a processor whose result is the certificate state.
 * basicRun first checks that a certificate was set: without one it records an error state carrying
 * a localized message. Otherwise doValidate builds a validation context from the args and passes
 * the reference date, validity model and key purpose to that context's certificate validator. Both
 * branches store their outcome in certificateState and then call ok(), so a missing certificate is
 * reported through the state rather than by an exception. basicGetResult returns the state from
 * the last run.
 */
package de.obvara.security.processor.validation.standard;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.EnumValidityModel;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.processor.validation.ICertificateValidator;
import de.obvara.security.standard.validation.VSCertificate;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVTCertificate;
import de.obvara.security.validation.ValidationEnvironment;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The default implementation for {@link ICertificateValidator}.
 * 
 */
public class StandardCertificateValidator extends
		CommonProcessor<IVSCertificate> implements ICertificateValidator {

	private static final Logger Log = LoggerFactory
			.getLogger(StandardCertificateValidator.class);

	private static final IMessageBundle Msg = de.obvara.security.processor.validation.standard.PACKAGE.Messages;

	private IX509Certificate certificate;

	/**
	 * Null until basicRun has run; both branches of basicRun assign it.
	 */
	private IVSCertificate certificateState;

	private EnumKeyPurpose keyPurpose;

	/**
	 * Passed through as the date to test; the validator itself applies no default when it is null.
	 */
	private Date referenceDate;

	/**
	 * Stays null when the factory finds no validityModel arg, and is then passed to
	 * ValidationParameters as null.
	 */
	private EnumValidityModel validityModel;

	public StandardCertificateValidator(IFactory factory) {
		super(factory);
	}

	@Override
	protected IVSCertificate basicGetResult() {
		return getCertificateState();
	}

	protected void basicRun() {
		Log.debug("Enter: " + StandardCertificateValidator.class.getName(),
				"basicRun");
		if (getCertificate() == null) {
			Log.error(StandardCertificateValidator.class.getName(), "basicRun",
					"No certificate.");
			// 3 marks an error result
			VSCertificate certificateState = new VSCertificate(
					(IVTCertificate) null, 3);
			certificateState.addMessage(ValidationMessage
					.createError(Msg
							.getString("CommonCertificateValidator.errorCertificateNotAvailable"))); //$NON-NLS-1$
			this.certificateState = certificateState;
		} else {
			Log.trace(StandardCertificateValidator.class.getName(), "basicRun",
					"Got certificate, starting validation.");
			this.certificateState = doValidate();
		}
		// ok() runs on the error branch too, so the missing certificate shows up only in the
		// returned state's messages.
		ok();
		Log.debug("Exit: " + StandardCertificateValidator.class.getName(),
				"basicRun");
	}

	protected IVSCertificate doValidate() {
		Log.debug("Enter: " + StandardCertificateValidator.class.getName(),
				"doValidate");
		// A new context is created from the current args on each call, so changes made to the args
		// between runs take effect.
		IValidationContext validationContext = ValidationEnvironment.get()
				.getValidationContextFactory().createValidationContext(
						getArgs());
		ValidationParameters parameters = new ValidationParameters();
		parameters.setDateToTest(getReferenceDate());
		parameters.setValidityModel(getValidityModel());
		parameters.setKeyPurpose(getKeyPurpose());
		// Whatever the context's certificate validator returns becomes certificateState without
		// further checks.
		IVSCertificate result = validationContext.getCertificateValidator()
				.validate(getCertificate(), parameters);
		Log.debug("Exit: " + StandardCertificateValidator.class.getName(),
				"doValidate", result);
		return result;
	}

	/**
	 * @return the certificate
	 */
	public IX509Certificate getCertificate() {
		return certificate;
	}

	@Override
	public IVSCertificate getCertificateState() {
		return certificateState;
	}

	/**
	 * @return the keyPurpose
	 */
	public EnumKeyPurpose getKeyPurpose() {
		return keyPurpose;
	}

	/**
	 * @return the referenceDate
	 */
	public Date getReferenceDate() {
		return referenceDate;
	}

	/**
	 * @return the validityModel
	 */
	public EnumValidityModel getValidityModel() {
		return validityModel;
	}

	/**
	 * @param certificate
	 *            the certificate to set
	 */
	public void setCertificate(IX509Certificate certificate) {
		this.certificate = certificate;
	}

	/**
	 * @param keyPurpose
	 *            the keyPurpose to set
	 */
	public void setKeyPurpose(EnumKeyPurpose keyPurpose) {
		this.keyPurpose = keyPurpose;
	}

	/**
	 * @param referenceDate
	 *            the referenceDate to set
	 */
	public void setReferenceDate(Date referenceDate) {
		this.referenceDate = referenceDate;
	}

	/**
	 * @param validityModel
	 *            the validityModel to set
	 */
	public void setValidityModel(EnumValidityModel validityModel) {
		this.validityModel = validityModel;
	}

}
