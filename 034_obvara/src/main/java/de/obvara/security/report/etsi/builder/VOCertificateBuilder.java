/*
 * Supplies the certificate-specific parts of a validation object: the certificate's DER encoding
 * and the certificate object type URI. No nested signature validation report is produced.
 */
package de.obvara.security.report.etsi.builder;

import de.obvara.security.report.etsi.ValidationObjectType;
import de.obvara.security.validation.IVSCertificate;

import java.security.cert.CertificateEncodingException;

import org.etsi.uri._019102.v1_2.SignatureValidationReportType;

/**
 * Builder instance for a {@link IVSCertificate} object.
 *
 */
public class VOCertificateBuilder extends CommonValidationObjectBuilder {

	private final IVSCertificate state;

	public VOCertificateBuilder(ValidationReportBuilderContext context, IVSCertificate state) {
		super(context);
		this.state = state;
	}

	@Override
	protected SignatureValidationReportType createValidationReport() throws BuilderException {
		return null;
	}

	@Override
	protected byte[] getEncoded() throws BuilderException {
		try {
			// A CertificateEncodingException is wrapped in BuilderException, the only checked
			// exception these builder methods declare.
			return getState().getX509Certificate().getEncoded();
		} catch (CertificateEncodingException e) {
			throw new BuilderException(e);
		}
	}

	@Override
	protected String getObjectType() {
		return ValidationObjectType.CERTIFICATE.getUri();
	}

	private IVSCertificate getState() {
		return state;
	}
}
