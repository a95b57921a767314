/*
 * Assembles an ETSI validation report for one document state. The entry states of all signature
 * containers are flattened and walked from last to first. Each signature entry goes to a
 * SignatureValidationReportBuilder together with the document timestamp entries that follow it,
 * and each timestamp entry gets a validation object in the shared validation object context. When
 * no signature report results, the signed document itself is registered as a validation object.
 * Finally every validation object gathered in the context is copied into the report's validation
 * object list.
 */
package de.obvara.security.report.etsi.builder;

import de.obvara.evr.v1_2.DocumentInfoType;
import de.obvara.security.document.validation.ISignedDocument;
import de.obvara.security.document.validation.IVSDocument;
import de.obvara.security.document.validation.VSDocument;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IVSTimestampEntry;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.etsi.uri._019102.v1_2.SignatureValidationReportType;
import org.etsi.uri._019102.v1_2.SignatureValidatorType;
import org.etsi.uri._019102.v1_2.ValidationObjectListType;
import org.etsi.uri._019102.v1_2.ValidationObjectType;
import org.etsi.uri._019102.v1_2.ValidationReportType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidationReportBuilder extends AbstractBuilder<ValidationReportType> {

	private static final Logger Log = LoggerFactory.getLogger(ValidationReportBuilder.class);

	/**
	 * Set through withDocumentState; when absent, getDocumentState substitutes an empty VSDocument
	 * on first use.
	 */
	private IVSDocument documentState;

	public ValidationReportBuilder(ValidationReportBuilderContext context) {
		super(context);
	}

	@Override
	public ValidationReportType build() throws BuilderException {
		ValidationReportType validationReport = VR12F.createValidationReportType();

		List<IVSSignatureContainerEntry> entryStates = getEntryStates().collect(Collectors.toList());

		List<SignatureValidationReportType> signatureReports = new ArrayList<>();
		List<IVSTimestampEntry> documentTimestampReports = new ArrayList<>();
		// Walking backwards means that when its builder runs, each signature sees in
		// documentTimestampReports just the timestamp entries after it, in entry order. Example:
		// entries S1, T1, S2, T2 give S2 the list [T2] and S1 the list [T1, T2]. Inserting at
		// index 0 in both lists restores forward order.
		ListIterator<IVSSignatureContainerEntry> i = entryStates.listIterator(entryStates.size());
		while (i.hasPrevious()) {
			IVSSignatureContainerEntry entryState = i.previous();
			if (entryState instanceof IVSSignatureEntry) {
				SignatureValidationReportType signatureReport = createSignatureReport((IVSSignatureEntry) entryState,
						documentTimestampReports);
				signatureReports.add(0, signatureReport);
			} else if (entryState instanceof IVSTimestampEntry) {
				processDocumentTimestamp((IVSTimestampEntry) entryState, documentTimestampReports);
				documentTimestampReports.add(0, (IVSTimestampEntry) entryState);
			}

		}
		if (signatureReports.isEmpty()) {
			createSignersDocument();
		} else {
			signatureReports.forEach(sr -> validationReport.getSignatureValidationReport().add(sr));
		}
		validationReport.setSignatureValidator(createValidator());
		validationReport.setSignatureValidationObjects(createValidationObjects());
		return validationReport;
	}

	private SignatureValidationReportType createSignatureReport(IVSSignatureEntry signatureEntryState,
			List<IVSTimestampEntry> documentTimestampStates) throws BuilderException {
		SignatureValidationReportBuilder builder = new SignatureValidationReportBuilder(getContext(),
				signatureEntryState);
		builder.setSignedDocumentProvider(getDocumentState());
		builder.setDocumentTimestampStates(documentTimestampStates);
		return delegateBuild(builder);
	}

	private void createSignersDocument() {
		if (getDocumentState() == null) {
			return;
		}
		ISignedDocument signedDocument = getDocumentState().getSignedDocument();
		if (signedDocument == null) {
			return;
		}
		ILocator locator = signedDocument.getDocument().getLocator();
		VOSignedDataBuilder voSignedDataBuilder = new VOSignedDataBuilder(getContext(), signedDocument.getDocument());
		voSignedDataBuilder.setIncludeBinary(false);
		// The locator is the context key, so a document already registered keeps its existing
		// validation object. In that case the supplier, which builds the object without binary
		// content, is skipped.
		ValidationObjectType vo = getValidationObjectContext().getOrCreateValidationObject(locator,
				() -> delegateBuild(voSignedDataBuilder));
		DocumentInfoType documentInfo = EVR12F.createDocumentInfoType();
		documentInfo.setName(locator.getName());
		try {
			documentInfo.setSize(BigInteger.valueOf(locator.getLength()));
		} catch (IOException e) {
			Log.warn(e.getMessage(), e);
			// A size of -1 marks a length that could not be read.
			documentInfo.setSize(BigInteger.valueOf(-1));
		}
		// Runs for both a new and a reused validation object, replacing any direct document info
		// it had.
		vo.getValidationObject().setDirect(documentInfo);
	}

	private ValidationObjectListType createValidationObjects() {
		ValidationObjectListType validationObjectList = VR12F.createValidationObjectListType();
		// The objects come from a HashMap copy, so their order in the list follows the map's
		// iteration, not the order they were registered in.
		getValidationObjectContext().getValidationObjects().values().stream().flatMap(l -> l.stream())
				.forEach(vo -> validationObjectList.getValidationObject().add(vo));
		return validationObjectList;
	}

	private SignatureValidatorType createValidator() {
		return null;
	}

	private IVSDocument getDocumentState() {
		// fall back to an empty document state when none was given
		if (documentState == null) {
			documentState = new VSDocument(null);
		}
		return documentState;
	}

	private Stream<IVSSignatureContainerEntry> getEntryStates() {
		return getDocumentState().getSignatureContainerStates().stream()
				.flatMap(cs -> cs.getEntryStates().stream());
	}

	private ValidationObjectType processDocumentTimestamp(IVSTimestampEntry timestampEntryState,
			List<IVSTimestampEntry> documentTimestampStates) throws BuilderException {
		IVSTimestamp timestampState = timestampEntryState.getTimestampState();
		// Keyed by the timestamp state, so the same timestamp reached through several entries
		// yields one validation object.
		ValidationObjectType vo = getValidationObjectContext().getOrCreateValidationObject(timestampState,
				() -> delegateBuild(new VOTimestampBuilder(getContext(), timestampState)));

		return vo;
	}

	public ValidationReportBuilder withDocumentState(IVSDocument signedDocumentState) {
		this.documentState = signedDocumentState;
		return this;
	}

}
