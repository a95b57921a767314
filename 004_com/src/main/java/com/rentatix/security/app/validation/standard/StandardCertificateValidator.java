/*
 * Validates a single X.509 certificate as a processor whose result is the certificate state.
 * basicRun stores an error state when no certificate is set, or otherwise the result of
 * doValidate. doValidate builds a validation context from the args and passes the certificate to
 * the context's certificate validator, with the reference date, validity model and key purpose.
 * The setters are read only inside basicRun, so values set afterwards do not affect a run already
 * done.
 */
package com.rentatix.security.app.validation.standard;

import com.rentatix.security.app.validation.ICertificateValidator;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.EnumValidityModel;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.ValidationContextFactory;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.standard.validation.VSCertificate;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVTCertificate;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.Date;

public class StandardCertificateValidator extends
		CommonProcessor<IVSCertificate> implements ICertificateValidator {

	private static final ILogger Log = PACKAGE.Log;
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private IX509Certificate certificate;
	/**
	 * Written only by basicRun, so it is null before the first run; basicGetResult and
	 * getCertificateState both return it as is.
	 */
	private IVSCertificate certificateState;
	private EnumKeyPurpose keyPurpose;
	/**
	 * The date the certificate is tested against, handed over as the date to test; null if never
	 * set.
	 */
	private Date referenceDate;
	private EnumValidityModel validityModel;

	public StandardCertificateValidator(IFactory factory) {
		super(factory);
	}

	@Override
	protected IVSCertificate basicGetResult() {
		return getCertificateState();
	}

	@Override
	protected void basicRun() {
		Log.debug("Enter: " + StandardCertificateValidator.class.getName(),
				"basicRun");
		// A missing certificate is not thrown as an error. The run still ends with ok(), and the
		// failure is carried in the stored state as an error message.
		if (getCertificate() == null) {
			Log.log(Level.SEVERE,
					StandardCertificateValidator.class.getName(), "basicRun",
					"No certificate.");
			VSCertificate result = new VSCertificate((IVTCertificate) null,
					3);
			result
					.addMessage(ValidationMessage
							.createError(Msg
									.getString("CommonCertificateValidator.errorCertificateNotAvailable")));
			this.certificateState = result;
		} else {
			Log.log(Level.TRACE,
					StandardCertificateValidator.class.getName(), "basicRun",
					"Got certificate, starting validation.");
			// Verify is valid:
			this.certificateState = doValidate();
		}
		ok();
		Log.debug("Exit: " + StandardCertificateValidator.class.getName(),
				"basicRun");
	}

	/**
	 * Any of the three parameters may be null and is passed to ValidationParameters unchanged;
	 * validityModel, for one, stays null when the factory got no "validityModel" arg.
	 */
	protected IVSCertificate doValidate() {
		Log.debug("Enter: " + StandardCertificateValidator.class.getName(),
				"doValidate");
		IValidationContext ctx = ValidationContextFactory.get()
				.createValidationContext(getArgs());
		ValidationParameters params = new ValidationParameters();
		params.setDateToTest(getReferenceDate());
		params.setValidityModel(getValidityModel());
		params.setKeyPurpose(getKeyPurpose());
		IVSCertificate result = ctx.getCertificateValidator().validate(
				getCertificate(), params);
		Log.debug("Exit: " + StandardCertificateValidator.class.getName(),
				"doValidate", result);
		return result;
	}

	public IX509Certificate getCertificate() {
		return certificate;
	}

	@Override
	public IVSCertificate getCertificateState() {
		return certificateState;
	}

	public EnumKeyPurpose getKeyPurpose() {
		return keyPurpose;
	}

	public Date getReferenceDate() {
		return referenceDate;
	}

	public EnumValidityModel getValidityModel() {
		return validityModel;
	}

	public void setCertificate(IX509Certificate certificate) {
		this.certificate = certificate;
	}

	public void setKeyPurpose(EnumKeyPurpose keyPurpose) {
		this.keyPurpose = keyPurpose;
	}

	public void setReferenceDate(Date referenceDate) {
		this.referenceDate = referenceDate;
	}

	public void setValidityModel(EnumValidityModel validityModel) {
		this.validityModel = validityModel;
	}
}
