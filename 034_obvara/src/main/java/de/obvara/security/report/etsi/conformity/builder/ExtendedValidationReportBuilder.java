/*
 * Turns a plain ETSI validation report into an extended one that carries conformity check results.
 * Callers first record results, for the whole document or for one signature by its position,
 * through passed, failed, indeterminate and the withConformityCheckResult or
 * withSignatureConformityCheckResult methods. Repeated results for the same target are merged: the
 * worse main indication is kept and the sub-indications are appended. build then takes the base
 * report, building it from the document state if none was set, and copies each signature report
 * with its conformity check report attached as an extra element. It also adds the overall report,
 * which must exist by then.
 */
package de.obvara.security.report.etsi.conformity.builder;

import de.obvara.evr.v1_2.ConformityCheckReportType;
import de.obvara.evr.v1_2.ExtendedValidationReportType;
import de.obvara.security.document.validation.IVSDocument;
import de.obvara.security.report.etsi.ETSIReportTools;
import de.obvara.security.report.etsi.StatusMainIndication;
import de.obvara.security.report.etsi.builder.AbstractBuilder;
import de.obvara.security.report.etsi.builder.BuilderException;
import de.obvara.security.report.etsi.builder.ValidationReportBuilder;
import de.obvara.security.report.etsi.builder.ValidationReportBuilderContext;

import jakarta.xml.bind.JAXBElement;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import javax.xml.namespace.QName;

import org.etsi.uri._019102.v1_2.SignatureValidationReportType;
import org.etsi.uri._019102.v1_2.ValidationReportType;
import org.etsi.uri._019102.v1_2.ValidationStatusType;

public class ExtendedValidationReportBuilder extends AbstractBuilder<ExtendedValidationReportType> {

	/**
	 * Set by withValidationReport or filled in by the first build from documentState; once set,
	 * later builds reuse it instead of rebuilding.
	 */
	private ValidationReportType baseReport;
	private IVSDocument documentState;
	private String policyId;
	/**
	 * The overall result, created by the first withConformityCheckResult call; build fails without
	 * it.
	 */
	private ConformityCheckReportType conformityCheckReport;
	/**
	 * Indexed by the position of a signature report in the base report; null slots mean no result
	 * was recorded for that signature.
	 */
	private ConformityCheckReportType[] signatureConformityCheckReports = new ConformityCheckReportType[5];

	public ExtendedValidationReportBuilder(ValidationReportBuilderContext context) {
		super(context);
	}

	@Override
	public ExtendedValidationReportType build() throws BuilderException {
		ExtendedValidationReportType extendedValidationReport = EVR12F.createExtendedValidationReportType();

		if (baseReport == null) {
			baseReport = buildBaseReport();
			if (baseReport == null) {
				throw new BuilderException("no base report available");
			}
		}

		// The counter is the position in the base report, the same index callers pass to the
		// per-signature methods.
		int index = 0;
		for (SignatureValidationReportType svr : baseReport.getSignatureValidationReport()) {
			SignatureValidationReportType esvr = extend(index, svr);
			extendedValidationReport.getSignatureValidationReport().add(esvr);
			index++;
		}
		// Validation objects and validator are shared by reference with the base report, not
		// copied.
		extendedValidationReport.setSignatureValidationObjects(baseReport.getSignatureValidationObjects());
		extendedValidationReport.setSignatureValidator(baseReport.getSignatureValidator());
		// Checked only after the signature reports are extended, so a failing build has already
		// stored default PASSED reports for every signature.
		if (conformityCheckReport == null) {
			throw new BuilderException("no conformity check report available");
		}
		extendedValidationReport.setConformityCheckReport(conformityCheckReport);
		return extendedValidationReport;
	}

	private ValidationReportType buildBaseReport() throws BuilderException {
		if (documentState == null) {
			throw new BuilderException("no document state available");
		}
		return new ValidationReportBuilder(getContext()).withDocumentState(documentState).build();
	}

	private ConformityCheckReportType createConformityCheckReport(StatusMainIndication statusMainIndication) {
		return createConformityCheckReport(statusMainIndication.getUri());
	}

	private ConformityCheckReportType createConformityCheckReport(String statusMainIndicationUri) {
		ConformityCheckReportType conformityCheckReport = EVR12F.createConformityCheckReportType();
		// The rule identifier is the policy id at creation time; calling withPolicyId later does
		// not change reports already created.
		conformityCheckReport.setRuleIdentifier(getPolicyId());
		ValidationStatusType validationStatus = VR12F.createValidationStatusType();
		validationStatus.setMainIndication(statusMainIndicationUri);
		conformityCheckReport.setValidationStatus(validationStatus);
		return conformityCheckReport;
	}

	private SignatureValidationReportType extend(int index, SignatureValidationReportType signatureValidationReport)
			throws BuilderException {
		SignatureValidationReportType extended = VR12F.createSignatureValidationReportType();
		// Each part is taken over by reference. Only the any list is a new list, receiving the
		// base elements plus the conformity check element.
		extended.setSignatureAttributes(signatureValidationReport.getSignatureAttributes());
		extended.setSignatureIdentifier(signatureValidationReport.getSignatureIdentifier());
		extended.setSignatureQuality(signatureValidationReport.getSignatureQuality());
		extended.setSignatureValidationProcess(signatureValidationReport.getSignatureValidationProcess());
		extended.setSignerInformation(signatureValidationReport.getSignerInformation());
		extended.setSignersDocument(signatureValidationReport.getSignersDocument());
		extended.setValidationConstraintsEvaluationReport(
				signatureValidationReport.getValidationConstraintsEvaluationReport());
		extended.setSignatureValidationStatus(signatureValidationReport.getSignatureValidationStatus());
		extended.setValidationTimeInfo(signatureValidationReport.getValidationTimeInfo());
		extended.getAny().addAll(signatureValidationReport.getAny());

		ConformityCheckReportType conformityCheckReport = getSignatureConformityCheckReport(index, true);
		// Wrapped in a JAXBElement under the extended report namespace, with local name
		// ConformityCheckReport, so it can go into the any list.
		JAXBElement conformityCheckReportElement = new JAXBElement(new QName(ETSIReportTools.NS_ExtendedValidationReport_1_2,"ConformityCheckReport"),
				ConformityCheckReportType.class, conformityCheckReport);
		extended.getAny().add(conformityCheckReportElement);
		return extended;
	}

	public ConformityCheckReportType failed(int index, String statusSubIndicationUri) {
		return withSignatureConformityCheckResult(index, StatusMainIndication.FAILED, statusSubIndicationUri);
	}

	/**
	 * Whole-document failure uses TOTAL_FAILED, while failed(int, String) marks a single signature
	 * as FAILED.
	 */
	public ConformityCheckReportType failed(String... statusSubIndicationUri) {
		return withConformityCheckResult(StatusMainIndication.TOTAL_FAILED, statusSubIndicationUri);
	}

	public ValidationReportType getBaseReport() {
		return baseReport;
	}

	public ConformityCheckReportType getConformityCheckReport() {
		return conformityCheckReport;
	}

	public String getPolicyId() {
		return policyId;
	}

	/**
	 * With create false, this only reads, and it returns null for missing or out-of-range slots.
	 * With create true, a missing report is made with main indication PASSED and stored, growing
	 * the array to index + 5 when needed. For example, index 7 with length 5 gives a new length of
	 * 12. A negative index throws ArrayIndexOutOfBoundsException.
	 */
	private ConformityCheckReportType getSignatureConformityCheckReport(int index, boolean create) {
		ConformityCheckReportType signatureConformityCheckReport = null;
		if (index < signatureConformityCheckReports.length) {
			signatureConformityCheckReport = signatureConformityCheckReports[index];
		}
		if (signatureConformityCheckReport == null && create) {
			signatureConformityCheckReport = createConformityCheckReport(StatusMainIndication.PASSED);
			if (index >= signatureConformityCheckReports.length) {
				signatureConformityCheckReports = Arrays.copyOf(signatureConformityCheckReports, index + 5);
			}
			signatureConformityCheckReports[index] = signatureConformityCheckReport;
		}
		return signatureConformityCheckReport;
	}

	public Stream<ConformityCheckReportType> getSignatureConformityCheckReports() {
		// Yields results in index order, skipping signatures with nothing recorded.
		return Arrays.stream(signatureConformityCheckReports).filter(r -> r != null);
	}

	public Stream<ConformityCheckReportType> getSignatureStatusFailed() {
		return getSignatureConformityCheckReports().filter(
				r -> StatusMainIndication.FAILED.getUri().equals(r.getValidationStatus().getMainIndication()));
	}

	public Stream<ConformityCheckReportType> getSignatureStatusIndeterminate() {
		return getSignatureConformityCheckReports()
				.filter(r -> StatusMainIndication.INDETERMINATE.getUri()
				.equals(r.getValidationStatus().getMainIndication()));
	}

	public Stream<String> getSignatureStatusSubIndications() {
		// Sub-indications of all signatures, duplicates removed, in order of first appearance.
		return getSignatureConformityCheckReports()
				.map(cc -> cc.getValidationStatus().getSubIndication())
				.flatMap(l -> l.stream())
				.distinct();
	}

	/**
	 * Parses both URIs. If only one is a known indication, that one wins; if neither is, status1
	 * is returned unchanged. Only when both are known does StatusMainIndication.getWorse decide.
	 */
	protected String getWorseMainStatus(String status1, String status2) {
		Optional<StatusMainIndication> status1value = StatusMainIndication.ofUri(status1);
		Optional<StatusMainIndication> status2value = StatusMainIndication.ofUri(status2);
		if (status1value.isPresent()) {
			if (status2value.isPresent()) {
				return StatusMainIndication.getWorse(status1value.get(), status2value.get()).getUri();
			}
			return status1;
		}
		if (status2value.isPresent()) {
			return status2;
		}
		return status1;
	}

	public ConformityCheckReportType indeterminate(int index, String... statusSubIndicationUri) {
		return withSignatureConformityCheckResult(index, StatusMainIndication.INDETERMINATE, Arrays.asList(statusSubIndicationUri));
	}

	public ConformityCheckReportType indeterminate(String... statusSubIndicationUri) {
		return withConformityCheckResult(StatusMainIndication.INDETERMINATE, statusSubIndicationUri);
	}

	/**
	 * Goes through the merge path, so after an earlier result the main indication becomes
	 * whichever getWorseMainStatus picks, not simply TOTAL_PASSED.
	 */
	public ConformityCheckReportType passed() {
		return withConformityCheckResult(StatusMainIndication.TOTAL_PASSED);
	}

	public ConformityCheckReportType passed(int index) {
		return withSignatureConformityCheckResult(index, StatusMainIndication.PASSED, Collections.emptyList());
	}

	public ConformityCheckReportType withConformityCheckResult(StatusMainIndication statusMainIndication,
			List<String> statusSubIndicationUri) {
		return withConformityCheckResult(statusMainIndication.getUri(), statusSubIndicationUri);
	}

	public ConformityCheckReportType withConformityCheckResult(StatusMainIndication statusMainIndication,
			String... statusSubIndicationUri) {
		return withConformityCheckResult(statusMainIndication, Arrays.asList(statusSubIndicationUri));
	}

	public ConformityCheckReportType withConformityCheckResult(String statusMainIndicationUri,
			List<String> statusSubIndicationUri) {
		// The first call creates the report with the given main indication; later calls merge
		// through getWorseMainStatus. Sub-indications are appended every time, duplicates
		// included.
		if (conformityCheckReport == null) {
			conformityCheckReport = createConformityCheckReport(statusMainIndicationUri);
		} else {
			String newMainStatus = getWorseMainStatus(conformityCheckReport.getValidationStatus().getMainIndication(),
					statusMainIndicationUri);
			conformityCheckReport.getValidationStatus().setMainIndication(newMainStatus);
		}
		conformityCheckReport.getValidationStatus().getSubIndication().addAll(statusSubIndicationUri);
		return conformityCheckReport;
	}

	public ExtendedValidationReportBuilder withDocumentState(IVSDocument signedDocumentState) {
		this.documentState = signedDocumentState;
		return this;
	}

	public ExtendedValidationReportBuilder withPolicyId(String policyId) {
		this.policyId = policyId;
		return this;
	}

	public ConformityCheckReportType withSignatureConformityCheckReport(int index) {
		return getSignatureConformityCheckReport(index, true);
	}

	public ConformityCheckReportType withSignatureConformityCheckResult(int index,
			StatusMainIndication statusMainIndication, List<String> statusSubIndicationUri) {
		// A new signature report starts as PASSED and is then merged. Example: indeterminate(2,
		// "x") on an empty builder creates slot 2 as PASSED, merges it with INDETERMINATE through
		// getWorseMainStatus and adds x as a sub-indication.
		ConformityCheckReportType signatureConformityCheckReport = withSignatureConformityCheckReport(index);
		String newMainStatus = getWorseMainStatus(
				signatureConformityCheckReport.getValidationStatus().getMainIndication(),
				statusMainIndication.getUri());
		signatureConformityCheckReport.getValidationStatus().setMainIndication(newMainStatus);
		signatureConformityCheckReport.getValidationStatus().getSubIndication().addAll(statusSubIndicationUri);
		return signatureConformityCheckReport;
	}

	public ConformityCheckReportType withSignatureConformityCheckResult(int index,
			StatusMainIndication statusMainIndication, String... statusSubIndicationUri) {
		return withSignatureConformityCheckResult(index, statusMainIndication, Arrays.asList(statusSubIndicationUri));
	}

	public ExtendedValidationReportBuilder withValidationReport(ValidationReportType validationReport) {
		this.baseReport = validationReport;
		return this;
	}

}
