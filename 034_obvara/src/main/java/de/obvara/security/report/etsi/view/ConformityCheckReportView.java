/*
 * Read-only wrapper over a conformity check report that returns optional values instead of nulls.
 * It looks up additional report data by type URN, and it finds an embedded signature validation
 * process detail and wraps it in a ProcessDetailView. That lookup is computed once and then
 * cached.
 */
package de.obvara.security.report.etsi.view;

import de.obvara.evr.v1_2.ConformityCheckReportType;
import de.obvara.evr.v1_2.SignatureValidationProcessDetailType;

import jakarta.xml.bind.JAXBElement;

import java.util.Optional;

import org.etsi.uri._019102.v1_2.AdditionalValidationReportDataType;
import org.etsi.uri._019102.v1_2.TypedDataType;
import org.etsi.uri._019102.v1_2.ValidationStatusType;

public class ConformityCheckReportView {

	private final ConformityCheckReportType report;
	/**
	 * Null means not yet computed. Optional.empty means it was computed and no detail exists.
	 */
	private Optional<ProcessDetailView> processDetail;

	public ConformityCheckReportView(ConformityCheckReportType report) {
		super();
		this.report = report;
	}

	/**
	 * Returns the first report data entry whose type equals urn, or empty when the report has no
	 * additional data block. A null urn throws NullPointerException.
	 */
	public Optional<TypedDataType> getAdditionalData(String urn) {
		AdditionalValidationReportDataType additionalValidationReportData = getReport().getAdditionalValidationReportData();
		if (additionalValidationReportData == null) {
			return Optional.empty();
		}
		return additionalValidationReportData.getReportData().stream().filter(rd -> urn.equals(rd.getType())).findFirst();
	}

	public Optional<ProcessDetailView> getProcessDetail() {
		if (processDetail == null) {
			// Only entries wrapped in JAXBElement are checked, and a bare object in the any list
			// is skipped even if it is a process detail. findAny gives no guarantee which match is
			// picked when there are several.
			processDetail = getReport().getAny().stream().filter(JAXBElement.class::isInstance).map(JAXBElement.class::cast)
					.map(JAXBElement::getValue).filter(SignatureValidationProcessDetailType.class::isInstance)
					.map(SignatureValidationProcessDetailType.class::cast).findAny().map(v -> new ProcessDetailView(v));
		}
		return processDetail;
	}

	private ConformityCheckReportType getReport() {
		return report;
	}

	public Optional<String> getRuleIdentifier() {
		return Optional.ofNullable(report.getRuleIdentifier());
	}

	public Optional<ValidationStatusType> getValidationStatus() {
		return Optional.ofNullable(report.getValidationStatus());
	}
}
