/*
 * Supplies the CRL-specific parts of a validation object: the encoded CRL from the successful
 * request and the CRL object type URI. No nested signature validation report is produced for a
 * CRL.
 */
package de.obvara.security.report.etsi.builder;

import de.obvara.security.report.etsi.ValidationObjectType;
import de.obvara.security.validation.IVSCRL;
import de.obvara.security.validation.IVSCRLRequest;

import java.security.GeneralSecurityException;

import org.etsi.uri._019102.v1_2.SignatureValidationReportType;

/**
 * Builder instance for a {@link IVSCRL} object.
 *
 */
public class VOCRLBuilder extends CommonValidationObjectBuilder {

	private final IVSCRL state;

	public VOCRLBuilder(ValidationReportBuilderContext context, IVSCRL state) {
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
			// The successful request state is cast to a CRL request, and its CRL is encoded. A
			// GeneralSecurityException from encoding is wrapped in BuilderException.
			var request = (IVSCRLRequest) getState().getSuccessfulRequestState();
			return request.getCRL().getEncoded();
		} catch (GeneralSecurityException e) {
			throw new BuilderException(e);
		}
	}

	@Override
	protected String getObjectType() {
		return ValidationObjectType.CRL.getUri();
	}

	private IVSCRL getState() {
		return state;
	}
}
