/*
 * Supplies the OCSP-specific parts of a validation object: the encoded OCSP response from the
 * successful request and the OCSP response object type URI. createValidationReport returns null,
 * so no nested report is attached.
 */
package de.obvara.security.report.etsi.builder;

import de.obvara.security.report.etsi.ValidationObjectType;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.IVSOCSPRequest;

import java.io.IOException;

import org.etsi.uri._019102.v1_2.SignatureValidationReportType;

/**
 * Builder instance for a {@link IVSOCSP} object.
 *
 */
public class VOOCSPResponseBuilder extends CommonValidationObjectBuilder {

	private final IVSOCSP state;

	public VOOCSPResponseBuilder(ValidationReportBuilderContext context, IVSOCSP state) {
		super(context);
		this.state = state;
	}

	@Override
	protected byte[] getEncoded() throws BuilderException {
		try {
			// The successful request state is cast to an OCSP request, and an IOException while
			// encoding its response becomes a BuilderException.
			var request = (IVSOCSPRequest) getState().getSuccessfulRequestState();
			return request.getResponse().getEncoded();
		} catch (IOException e) {
			throw new BuilderException(e);
		}
	}

	@Override
	protected String getObjectType() {
		return ValidationObjectType.OCSPRESPONSE.getUri();
	}

	private IVSOCSP getState() {
		return state;
	}

	@Override
	protected SignatureValidationReportType createValidationReport() throws BuilderException {
		return null;
	}

}
