/*
 * Converts an IValidationState into an ETSI validation status. The numeric state and the
 * totalStatus flag select the main indication. Every message of the state becomes a typed data
 * item, with its type URI taken from the message severity and its value from the text, all inside
 * a single associated report data block.
 */
package de.obvara.security.report.etsi.builder;

import de.obvara.security.report.etsi.MessageType;
import de.obvara.security.report.etsi.StatusMainIndication;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;

import org.etsi.uri._019102.v1_2.AdditionalValidationReportDataType;
import org.etsi.uri._019102.v1_2.TypedDataType;
import org.etsi.uri._019102.v1_2.ValidationReportDataType;
import org.etsi.uri._019102.v1_2.ValidationStatusType;

public class ValidationStatusBuilder extends AbstractBuilder<ValidationStatusType> {

	/**
	 * Selects the TOTAL_ variants of passed and failed; the three-argument constructor sets it,
	 * and the two-argument one passes true.
	 */
	private boolean totalStatus;

	private final IValidationState state;

	public ValidationStatusBuilder(ValidationReportBuilderContext context, IValidationState state) {
		this(context, state, true);
	}

	public ValidationStatusBuilder(ValidationReportBuilderContext context, IValidationState state, boolean totalStatus) {
		super(context);
		this.state = state;
		this.totalStatus = totalStatus;
	}

	@Override
	public ValidationStatusType build() throws BuilderException {
		ValidationStatusType validationStatus = VR12F.createValidationStatusType();
		StatusMainIndication smi = getStatusMainIndication();
		validationStatus.setMainIndication(smi.getUri());
		ValidationReportDataType reportData = VR12F.createValidationReportDataType();
		AdditionalValidationReportDataType additionalValidationReportData = VR12F
				.createAdditionalValidationReportDataType();
		reportData.setAdditionalValidationReportData(additionalValidationReportData);
		// With no messages, the report data block is still added, holding an empty additional data
		// element.
		for (IValidationMessage message : getState().getMessages()) {
			TypedDataType messageElement = toReportElement(message);
			additionalValidationReportData.getReportData().add(messageElement);
		}
		validationStatus.getAssociatedValidationReportData().add(reportData);
		return validationStatus;
	}

	private IValidationState getState() {
		return state;
	}

	private StatusMainIndication getStatusMainIndication() {
		// state 0 maps to passed, state 3 to failed, anything else is indeterminate
		switch (getState().getState()) {
		// With totalStatus false, state 3 gives FAILED instead of TOTAL_FAILED; INDETERMINATE is
		// returned regardless of the flag.
		case 0:
			return isTotalStatus() ? StatusMainIndication.TOTAL_PASSED : StatusMainIndication.PASSED;
		case 3:
			return isTotalStatus() ? StatusMainIndication.TOTAL_FAILED : StatusMainIndication.FAILED;
		default:
			return StatusMainIndication.INDETERMINATE;
		}
	}

	private boolean isTotalStatus() {
		return totalStatus;
	}

	/**
	 * Protected, so a subclass may override how one message is rendered; the severity-to-URI
	 * mapping comes from MessageType.ofSeverity.
	 */
	protected TypedDataType toReportElement(IValidationMessage message) {
		TypedDataType typedData = VR12F.createTypedDataType();
		typedData.setType(MessageType.ofSeverity(message.getSeverity()).getUri());
		typedData.setValue(message.getText());
		return typedData;

	}

}
