/*
 * Reads document facts and timestamp objects from a whole ETSI validation report by searching its
 * signature validation objects by object type URI. getDocumentObject picks the first signed-data
 * object, and both the document digest and the document name are derived from its representation.
 * Timestamp objects come from the same type filter.
 */
package de.obvara.security.report.etsi.view;

import de.obvara.evr.v1_2.DocumentInfoType;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.etsi.uri._01903.v1_3.DigestAlgAndValueType;
import org.etsi.uri._019102.v1_2.ValidationObjectListType;
import org.etsi.uri._019102.v1_2.ValidationObjectRepresentationType;
import org.etsi.uri._019102.v1_2.ValidationObjectType;
import org.etsi.uri._019102.v1_2.ValidationReportType;

public class ValidationReportView {

	private final ValidationReportType report;

	public ValidationReportView(ValidationReportType report) {
		this.report = report;
	}

	protected IDigest asDigest(DigestAlgAndValueType digestAlgAndValue) {
		String algorithmName = digestAlgAndValue.getDigestMethod().getAlgorithm();
		return DigestTools.createDigest(algorithmName, digestAlgAndValue.getDigestValue());
	}

	public Optional<IDigest> getDocumentDigest() {
		// Empty when there is no signed-data object or it carries no digest algorithm and value.
		return getDocumentObject().map(vor -> vor.getDigestAlgAndValue()).map(this::asDigest);
	}

	public Optional<String> getDocumentName() {
		// The direct representation is read as a document info to obtain the name.
		return getDocumentObject().map(dcoObj -> dcoObj.getDirect()).map(DocumentInfoType.class::cast)
				.map(dit -> dit.getName());
	}

	protected Optional<ValidationObjectRepresentationType> getDocumentObject() {
		return Optional.of(getReport()).map(r -> r.getSignatureValidationObjects())
				.map(svo -> svo.getValidationObject()).flatMap(
						vo -> vo.stream().filter(
								c -> de.obvara.security.report.etsi.ValidationObjectType.SIGNEDDATA.getUri()
										.equals(c.getObjectType())).findFirst())
				.map(vot -> vot.getValidationObject());
	}

	private ValidationReportType getReport() {
		return report;
	}

	public List<ValidationObjectType> getTimestampObjects() {
		return getValidationObjects(de.obvara.security.report.etsi.ValidationObjectType.TIMESTAMP);
	}

	/**
	 * Compares each object's type URI with the given type; an absent object list gives an empty
	 * list, and the result from Stream.toList is unmodifiable.
	 */
	protected List<ValidationObjectType> getValidationObjects(
			de.obvara.security.report.etsi.ValidationObjectType type) {
		ValidationObjectListType signatureValidationObjects = getReport().getSignatureValidationObjects();
		if (signatureValidationObjects == null) {
			return Collections.emptyList();
		}
		List<ValidationObjectType> validationObjects = signatureValidationObjects.getValidationObject();
		return validationObjects.stream().filter(c -> type.getUri().equals(c.getObjectType())).toList();
	}

}
