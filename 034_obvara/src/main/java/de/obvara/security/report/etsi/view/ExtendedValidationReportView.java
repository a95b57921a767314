/*
 * Read-only wrapper over an extended validation report that picks validation objects by their
 * object type URI. The signed-data object supplies the document's digest and name. Timestamp
 * objects are returned as a list. A missing object list gives an empty result rather than null.
 */
package de.obvara.security.report.etsi.view;

import de.obvara.evr.v1_2.DocumentInfoType;
import de.obvara.evr.v1_2.ExtendedValidationReportType;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.etsi.uri._01903.v1_3.DigestAlgAndValueType;
import org.etsi.uri._019102.v1_2.ValidationObjectListType;
import org.etsi.uri._019102.v1_2.ValidationObjectRepresentationType;
import org.etsi.uri._019102.v1_2.ValidationObjectType;

public class ExtendedValidationReportView {

	private final ExtendedValidationReportType report;

	public ExtendedValidationReportView(ExtendedValidationReportType report) {
		super();
		this.report = report;
	}

	/**
	 * The digest is built from the algorithm URI of the digest method together with the raw digest
	 * value.
	 */
	protected IDigest asDigest(DigestAlgAndValueType digestAlgAndValue) {
		String algorithmName = digestAlgAndValue.getDigestMethod().getAlgorithm();
		return DigestTools.createDigest(algorithmName, digestAlgAndValue.getDigestValue());
	}

	public Optional<IDigest> getDocumentDigest() {
		return getDocumentObject().map(vor -> vor.getDigestAlgAndValue()).map(this::asDigest);
	}

	public Optional<String> getDocumentName() {
		// The direct content is cast to DocumentInfoType. Any other direct type throws
		// ClassCastException, and null direct content gives empty.
		return getDocumentObject().map(dcoObj -> dcoObj.getDirect()).map(DocumentInfoType.class::cast).map(dit -> dit.getName());
	}

	protected Optional<ValidationObjectRepresentationType> getDocumentObject() {
		// Takes the first object whose type equals the SIGNEDDATA URI and returns its
		// representation. A null report throws at Optional.of, while a null object list gives
		// empty.
		return Optional.of(getReport()).map(r -> r.getSignatureValidationObjects()).map(svo -> svo.getValidationObject())
				.flatMap(vo -> vo.stream()
						.filter(c -> de.obvara.security.report.etsi.ValidationObjectType.SIGNEDDATA.getUri().equals(c.getObjectType()))
						.findFirst())
				.map(vot -> vot.getValidationObject());
	}

	private ExtendedValidationReportType getReport() {
		return report;
	}

	public List<ValidationObjectType> getTimestampObjects() {
		return getValidationObjects(de.obvara.security.report.etsi.ValidationObjectType.TIMESTAMP);
	}

	protected List<ValidationObjectType> getValidationObjects(de.obvara.security.report.etsi.ValidationObjectType type) {
		ValidationObjectListType signatureValidationObjects = getReport().getSignatureValidationObjects();
		if (signatureValidationObjects == null) {
			return Collections.emptyList();
		}
		List<ValidationObjectType> validationObjects = signatureValidationObjects.getValidationObject();
		// toList returns an unmodifiable list in report order, so callers must copy it before
		// changing it.
		return validationObjects.stream().filter(c -> type.getUri().equals(c.getObjectType())).toList();
	}

}
