/*
 * Pairs a validation object from a report with the value it was resolved to, of generic type T. It
 * derives an IDigest from the object's representation.
 */
package de.obvara.security.report.etsi.view;

import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;

import java.util.Optional;

import org.etsi.uri._01903.v1_3.DigestAlgAndValueType;
import org.etsi.uri._019102.v1_2.ValidationObjectType;

public class ResolvedValidationObject<T> {

	private ValidationObjectType validationObject;
	private T resolved;

	public ResolvedValidationObject(ValidationObjectType validationObject, T resolved) {
		super();
		this.validationObject = validationObject;
		this.resolved = resolved;
	}

	protected IDigest asDigest(DigestAlgAndValueType digestAlgAndValue) {
		String algorithmName = digestAlgAndValue.getDigestMethod().getAlgorithm();
		return DigestTools.createDigest(algorithmName, digestAlgAndValue.getDigestValue());
	}

	public Optional<IDigest> getDigest() {
		// A null validation object throws at Optional.of. A missing representation or digest entry
		// gives empty.
		return Optional.of(getValidationObject()).map(vot -> vot.getValidationObject()).map(vor -> vor.getDigestAlgAndValue()).map(this::asDigest);
	}

	public T getResolved() {
		return resolved;
	}

	public ValidationObjectType getValidationObject() {
		return validationObject;
	}

}
