/*
 * Base for views over one validation object: it holds the JAXB object and, when that object
 * carries its own validation report, a SignatureValidationReportView of it built once in the
 * constructor.
 */
package de.obvara.security.report.etsi.view;

import java.util.Optional;

import org.etsi.uri._019102.v1_2.ValidationObjectType;

public abstract class ValidationObjectView {

	private final ValidationObjectType validationObject;

	private Optional<SignatureValidationReportView> signatureValidationReport;

	protected ValidationObjectView(ValidationObjectType validationObject) {
		this.validationObject = validationObject;
		this.signatureValidationReport = Optional.ofNullable(validationObject.getValidationReport())
				.map(vo -> new SignatureValidationReportView(vo));
	}

	public Optional<SignatureValidationReportView> getSignatureValidationReport() {
		return signatureValidationReport;
	}

	protected ValidationObjectType getValidationObject() {
		return validationObject;
	}

}
