/*
 * Runs an OCSP check for one certificate as a processor step. basicRun stores one of two states: a
 * status-3 state with an error message when no certificate is set, or otherwise the result of
 * basicValidate. basicGetResult hands back whichever state was stored. basicValidate first builds
 * a certificate path with CRL and OCSP checks switched off, falling back to a one-element path. It
 * then asks the OCSP service of a fresh validation context, built from a copy of the processor's
 * args, for the certificate's status at the reference date. The certificate and reference date
 * have to be set before the run.
 */
package com.rentatix.security.app.validation.standard;

import com.rentatix.security.app.validation.IOCSPValidator;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.app.validation.IOCSPService;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.ValidationContextFactory;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.certificate.common.X509CertificatePath;
import de.obvara.security.standard.validation.VSOCSP;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.Date;

public class StandardOCSPValidator extends CommonProcessor<IVSOCSP> implements
		IOCSPValidator {

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private IX509Certificate certificate;

	/**
	 * State produced by the last run; stays null until basicRun has stored one.
	 */
	private IVSOCSP ocspState;

	/**
	 * Date the OCSP status is checked for; passed on as the date to test and left null if never
	 * set.
	 */
	private Date referenceDate;

	public StandardOCSPValidator(IFactory producer) {
		super(producer);
	}

	@Override
	protected IVSOCSP basicGetResult() {
		// Returns the stored state, so this is null when read before basicRun.
		return getOcspState();
	}

	@Override
	protected void basicRun() {
		Log.debug("Enter: " + StandardOCSPValidator.class.getName(), //$NON-NLS-1$
				"basicRun");
		if (getCertificate() == null) {
			Log.log(Level.SEVERE, StandardOCSPValidator.class.getName(),
					"basicRun", "No certificate."); //$NON-NLS-1$
			// status 3: validation aborted
			VSOCSP vsTrustAnchor = new VSOCSP(3);
			vsTrustAnchor
					.addMessage(ValidationMessage
							.createError(Msg
									.getString("StandardOCSPValidator.errorCertificateNotAvailable"))); //$NON-NLS-1$
			ocspState = vsTrustAnchor;
		} else {
			Log.log(Level.TRACE, StandardOCSPValidator.class.getName(),
					"basicRun", "Got certificate, starting validation."); //$NON-NLS-1$
			ocspState = basicValidate();
		}
		// Both branches reach ok(); a missing certificate is reported only through the status-3
		// state held in ocspState.
		ok();
		Log.debug("Exit: " + StandardOCSPValidator.class.getName(), //$NON-NLS-1$
				"basicRun");
	}

	/**
	 * Validates the certificate
	 * 
	 * @return object containing the validation result
	 */
	protected IVSOCSP basicValidate() {
		// Remembers the current validation context so the finally block can set it back once the
		// OCSP call returns or throws.
		IValidationContext exChain = ValidationContext.getCurrent();
		IX509CertificatePath path = getCertificatePath(getCertificate());
		// Works on a copy, so whatever the new context does with its args does not reach this
		// processor's own args.
		IArgs args = getArgs().copy();
		IValidationContext validationContext = ValidationContextFactory.get()
				.createValidationContext(args);
		try {
			IOCSPService ocspService = validationContext.getOCSPService();
			ValidationParameters params = new ValidationParameters();
			// With no reference date set, this passes null as the date to test.
			params.setDateToTest(getReferenceDate());
			return ocspService
					.validateCertificate(getCertificate(), path, params);
		} finally {
			ValidationContext.setCurrent(exChain);
		}
	}

	/**
	 * @return certificate
	 */
	public IX509Certificate getCertificate() {
		return certificate;
	}

	/**
	 * Get a certificate path for this certificate. Depending on the state of
	 * the certstore, this may also be an incomplete path (e. g. if it does not
	 * go up to the trust anchor).
	 * @param certificate
	 * @return Certificate path.
	 */
	protected IX509CertificatePath getCertificatePath(
			IX509Certificate certificate) {
		// The path is only needed to give the OCSP service the issuer chain, so revocation checks
		// are turned off here and building does not stop at an intermediate trust anchor.
		IArgs params = Args.create();
		params.put("stopOnIntermediateTrustAnchor", false); //$NON-NLS-1$
		params.put("checkCRL", false); //$NON-NLS-1$
		params.put("checkOCSP", false); //$NON-NLS-1$
		IValidationContext context = ValidationContextFactory.get()
				.createValidationContext(params);
		IVSCertificatePath vsPath = context.getCertificatePathBuilder()
				.buildCertificatePath(certificate, new ValidationParameters());
		// A missing result or missing path falls back to a path holding only the certificate
		// itself, so basicValidate always passes a non-null path.
		if (vsPath == null || vsPath.getCertPath() == null) {
			return new X509CertificatePath(ListTools.with(certificate));
		}
		return vsPath.getCertPath();
	}

	/**
	 * @return ocspState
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
