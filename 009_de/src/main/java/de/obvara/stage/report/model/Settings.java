package de.obvara.stage.report.model;

import com.rentatix.security.document.validation.IVSSignedDocument;

import de.obvara.tools.message.IMessageBundle;

/**
 * The settings the document was validated with: the validation time.
 */
public class Settings {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/** The time of the validation */
	public String validationTime;

	public Settings(IVSSignedDocument signedDocumentState) {
		super();
		this.validationTime = Msg.getString("report.NotAvailable");
		// Without a state or a validation time, the not available text stays.
		if (signedDocumentState != null && signedDocumentState.getValidationTime() != null) {
			this.validationTime = Report.DATE_FORMAT.format(signedDocumentState.getValidationTime());
		}
	}
}
