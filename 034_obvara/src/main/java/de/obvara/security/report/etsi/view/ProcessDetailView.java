/*
 * Optional-returning wrapper over one signature validation process detail. Each getter follows a
 * chain of map calls down to a status or flag. When any link in the chain is null, the getter
 * returns empty instead of throwing. Other validations are matched by their type string.
 */
package de.obvara.security.report.etsi.view;

import de.obvara.evr.v1_2.SignatureValidationProcessDetailType;
import de.obvara.security.report.etsi.AdESLevel;

import java.util.Optional;
import java.util.stream.Stream;

import org.etsi.uri._019102.v1_2.ValidationStatusType;

public class ProcessDetailView {

	private final SignatureValidationProcessDetailType processDetail;

	public ProcessDetailView(SignatureValidationProcessDetailType processDetail) {
		super();
		this.processDetail = processDetail;
	}

	public Optional<ValidationStatusType> getCertificateRevocationValidationStatus() {
		return getProcessDetail().map(d -> d.getCertificateValidation()).map(d -> d.getRevocationValidation()).map(v -> v.getValidationStatus());
	}

	public Optional<ValidationStatusType> getCertificateValidationStatus() {
		return getProcessDetail().map(d -> d.getCertificateValidation()).map(v -> v.getValidationStatus());
	}

	public Optional<ValidationStatusType> getIntegrityValidationStatus() {
		return getProcessDetail().map(d -> d.getIntegrityValidation()).map(v -> v.getValidationStatus());
	}

	public Optional<ValidationStatusType> getOtherValidationStatus(String type) {
		// The first other validation whose type equals the argument is used. An entry with a null
		// type throws NullPointerException.
		return getProcessDetail().flatMap(d -> d.getOtherValidation().stream().filter(other -> other.getType().equals(type)).findFirst())
				.map(v -> v.getValidationStatus());
	}

	public Optional<SignatureValidationProcessDetailType> getProcessDetail() {
		// Optional.of throws here if the view was built with a null detail, and every getter goes
		// through this method.
		return Optional.of(processDetail);
	}

	public Optional<ValidationStatusType> getTimestampValidationStatus() {
		return getProcessDetail().map(d -> d.getTimestampValidation()).map(v -> v.getValidationStatus());
	}

	public Optional<Boolean> isLtvEnabled() {
		// Only the B_LT and B_LTA level names give true, and any other level name gives false.
		// With no level set the result is empty.
		return getProcessDetail().map(d -> d.getAdESLevel()).map(v -> AdESLevel.B_LT.getName().equals(v) || AdESLevel.B_LTA.getName().equals(v));
	}

	public Optional<Boolean> isStoredOnSSCD() {
		return getProcessDetail().map(d -> d.getCertificateValidation()).map(v -> v.isStoredOnSSCD());
	}

	public Stream<String> listOtherValidationTypes() {
		// Yields the type of each other validation in list order, and duplicates are kept.
		return getProcessDetail().map(d -> d.getOtherValidation().stream()).orElse(Stream.empty())
				.map(vt -> vt.getType());
	}
}
