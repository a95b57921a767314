/*
 * Tree node for a PDF certification signature in the validation details. It keeps the PDF
 * signature node's behaviour and replaces its labels and icons with certification variants. The
 * label depends on the pair of signature level and kind, and each validation outcome has its own
 * certificate icon.
 */
package com.rentatix.security.method.pdf.validation;

import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

public class PDFCertificationEntryStateNode extends PDFSignatureEntryStateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public PDFCertificationEntryStateNode(IValidationState state) {
		super(state);
	}

	public PDFCertificationEntryStateNode(String kind, IValidationState state) {
		super(kind, state);
	}

	/**
	 * Only four level/kind pairs get a specific label: "simple/advanced" or "qualified" combined
	 * with "personal" or "seal". Any other pair, including a null level or kind, falls through to
	 * the default label. For example, "qualified" with "seal" yields LabelQualifiedSeal, while
	 * "qualified" with "other" yields DefaultLabel.
	 */
	@Override
	protected String basicGetLabel(String level, String kind) {
		if ("simple/advanced".equals(level)) {
			if ("personal".equals(kind)) {
				return Msg.getString("PDFCertificationEntryStateNode.LabelSignature");
			} else if ("seal".equals(kind)) {
				return Msg.getString("PDFCertificationEntryStateNode.LabelSeal");
			}
		} else if ("qualified".equals(level)) {
			if ("personal".equals(kind)) {
				return Msg.getString("PDFCertificationEntryStateNode.LabelQualifiedSignature");
			} else if ("seal".equals(kind)) {
				return Msg.getString("PDFCertificationEntryStateNode.LabelQualifiedSeal");
			}
		}
		return Msg.getString("PDFCertificationEntryStateNode.DefaultLabel");
	}

	@Override
	protected String getIconInvalid() {
		return "icons/certificate_error";
	}

	@Override
	protected String getIconUndefined() {
		return "icons/certificate";
	}

	@Override
	protected String getIconUnknown() {
		return "icons/certificate_information";
	}

	@Override
	protected String getIconValid() {
		// Both branches return the same icon, so a valid certification shows the same icon
		// whatever the change level; a missing digest state takes the else branch.
		IVSDigest state = getDigestState();
		if (state != null && state.getChangeLevel() == 1) {
			return "icons/certificate_ok";
		} else {
			return "icons/certificate_ok";
		}
	}

	@Override
	protected String getIconWarning() {
		return "icons/certificate_warning";
	}

}
