/*
 * Checks a certificate's revocation status over OCSP as a processor whose result is the OCSP
 * state. basicRun records an error state when no certificate is set, and otherwise calls
 * basicValidate. basicValidate first builds a certificate path for the certificate, then creates a
 * validation context from a copy of the args. That context's OCSP service then validates the
 * certificate against the path at the reference date. The current ValidationContext is saved
 * beforehand and restored in a finally block. Both branches end with ok(), so failures appear only
 * in the returned state.
 */
package de.obvara.security.processor.validation.standard;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.app.validation.ICertificatePathBuilder;
import de.obvara.security.app.validation.IOCSPService;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.certificate.common.X509CertificatePath;
import de.obvara.security.processor.validation.IOCSPValidator;
import de.obvara.security.standard.validation.VSOCSP;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.ValidationEnvironment;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The default implementation for {@link IOCSPValidator}.
 * 
 * 
 */
public class StandardOCSPValidator extends CommonProcessor<IVSOCSP>
		implements IOCSPValidator {

	private static final Logger Log = LoggerFactory
			.getLogger(StandardOCSPValidator.class);

	private static final IMessageBundle Msg = de.obvara.security.processor.validation.standard.PACKAGE.Messages;

	private IX509Certificate certificate;

	/**
	 * Null until basicRun has run; both branches of basicRun assign it.
	 */
	private IVSOCSP ocspState;

	private Date referenceDate;

	public StandardOCSPValidator(IFactory factory) {
		super(factory);
	}

	@Override
	protected IVSOCSP basicGetResult() {
		return getOcspState();
	}

	protected void basicRun() {
		Log.debug("Enter: " + StandardOCSPValidator.class.getName(), "basicRun");
		if (getCertificate() == null) {
			Log.error(StandardOCSPValidator.class.getName(), "basicRun",
					"No certificate.");
			// 3 marks an error result
			VSOCSP ocspState = new VSOCSP(3);
			ocspState
					.addMessage(ValidationMessage
							.createError(Msg
									.getString("StandardOCSPValidator.errorCertificateNotAvailable"))); //$NON-NLS-1$
			this.ocspState = ocspState;
		} else {
			Log.trace(StandardOCSPValidator.class.getName(), "basicRun",
					"Got certificate, starting validation.");
			this.ocspState = basicValidate();
		}
		ok();
		Log.debug("Exit: " + StandardOCSPValidator.class.getName(), "basicRun");
	}

	protected IVSOCSP basicValidate() {
		// Captured first so the finally block can put it back once the OCSP call returns or
		// throws.
		IValidationContext previousContext = ValidationContext.getCurrent();
		IX509CertificatePath certificatePath = getCertificatePath(getCertificate());
		IArgs contextArgs = getArgs().copy();
		IValidationContext context = ValidationEnvironment.get()
				.getValidationContextFactory().createValidationContext(
						contextArgs);
		try {
			IOCSPService ocspService = context.getOCSPService();
			ValidationParameters parameters = new ValidationParameters();
			parameters.setDateToTest(getReferenceDate());
			// Only the date to test is set on the parameters; key purpose and validity model are
			// not set here.
			return ocspService.validateCertificate(
					getCertificate(), certificatePath, parameters);
		} finally {
			// Restores the context that was current when basicValidate began, whether the OCSP
			// call returns or throws.
			ValidationContext.setCurrent(previousContext);
		}
	}

	/**
	 * @return the certificate
	 */
	public IX509Certificate getCertificate() {
		return certificate;
	}

	/**
	 * Builds the path through a separate context whose args turn off checkCRL, checkOCSP and
	 * stopOnIntermediateTrustAnchor for path building.
	 */
	protected IX509CertificatePath getCertificatePath(
			IX509Certificate certificate) {
		IArgs args = Args.create();
		args.put("stopOnIntermediateTrustAnchor", false); //$NON-NLS-1$
		args.put("checkCRL", false); //$NON-NLS-1$
		args.put("checkOCSP", false); //$NON-NLS-1$
		IValidationContext validationContext = ValidationEnvironment.get()
				.getValidationContextFactory().createValidationContext(args);
		ICertificatePathBuilder pathBuilder = validationContext
				.getCertificatePathBuilder();
		ValidationParameters parameters = new ValidationParameters();
		IVSCertificatePath state = pathBuilder.buildCertificatePath(
				certificate, parameters);
		// When the builder gives no state or no path, a path holding just the certificate is used,
		// so the OCSP service still gets a non-null path. For example, a null state yields a path
		// of length one.
		if (state == null || state.getCertPath() == null) {
			return new X509CertificatePath(ListTools.with(certificate));
		} else {
			return state.getCertPath();
		}
	}

	/**
	 * @return the ocspState
	 */
	public IVSOCSP getOcspState() {
		return ocspState;
	}

	/**
	 * @return the referenceDate
	 */
	public Date getReferenceDate() {
		return referenceDate;
	}

	/**
	 * @param certificate
	 *            the certificate to set
	 */
	public void setCertificate(IX509Certificate certificate) {
		this.certificate = certificate;
	}

	/**
	 * @param referenceDate
	 *            the referenceDate to set
	 */
	public void setReferenceDate(Date referenceDate) {
		this.referenceDate = referenceDate;
	}

}
