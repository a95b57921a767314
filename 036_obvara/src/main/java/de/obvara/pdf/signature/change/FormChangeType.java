/*
 * Maps an AcroForm field to one of the type strings below, based on its field kind and flags.
 */
package de.obvara.pdf.signature.change;

import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.method.pdf.signature.SignatureFactoryETSIRFC3161;

public class FormChangeType {

	static public String TYPE_SIGNATURE = "signature";

	static public String TYPE_TIMESTAMP = "timestamp";

	static public String TYPE_TEXT = "text";

	static public String TYPE_COMBO = "combo";

	static public String TYPE_LIST = "list";

	static public String TYPE_RADIO = "radio";

	static public String TYPE_CHECK = "check";

	static public String TYPE_BUTTON = "button";

	/**
	 * Returns null for a null field or for any kind not tested here. For buttons, the pushbutton
	 * flag is checked before radio, and anything else is a check box; a choice field is a combo if
	 * its combo flag is set, otherwise a list.
	 */
	static public String of(PDAcroFormField field) {
		if (field == null) {
			return null;
		}
		if (field.isTypeBtn()) {
			if (field.getFieldFlags().isPushbutton()) {
				return TYPE_BUTTON;
			} else if (field.getFieldFlags().isRadio()) {
				return TYPE_RADIO;
			} else {
				return TYPE_CHECK;
			}
		} else if (field.isTypeCh()) {
			if (field.getFieldFlags().isCombo()) {
				return TYPE_COMBO;
			} else {
				return TYPE_LIST;
			}
		} else if (field.isTypeSig()) {
			// A signature field counts as a timestamp only if it holds a signature whose subfilter
			// equals the RFC 3161 name; an unsigned field maps to signature.
			PDAFSignatureField sigField = (PDAFSignatureField) field;
			PDSignature signature = sigField.getSignature();
			if (signature != null
					&& SignatureFactoryETSIRFC3161.CN_ETSI_RFC3161
							.equals(signature.getSubFilter())) {
				return TYPE_TIMESTAMP;
			} else {
				return TYPE_SIGNATURE;
			}
		} else if (field.isTypeTx()) {
			return TYPE_TEXT;
		}
		return null;
	}

}
