/*
 * Maps an AcroForm field to a short string naming its kind. Button fields split by their flags
 * into push button, radio or check box, and choice fields into combo or list. Signature fields
 * become timestamp when their signature's sub filter equals the RFC 3161 constant, and signature
 * otherwise. Text fields become text.
 */
package de.obvara.pdf.signature.change;

import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.pdf.signature.verification.SignatureFactoryETSIRFC3161;

public class FormChangeType {

    public static String TYPE_SIGNATURE = "signature";

    public static String TYPE_TIMESTAMP = "timestamp";

    public static String TYPE_TEXT = "text";

    public static String TYPE_COMBO = "combo";

    public static String TYPE_LIST = "list";

    public static String TYPE_RADIO = "radio";

    public static String TYPE_CHECK = "check";

    public static String TYPE_BUTTON = "button";

    /**
     * Returns null for a null field and for any field that matches none of the four type checks.
     */
    public static String of(PDAcroFormField field) {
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
            PDSignature signature = ((PDAFSignatureField) field).getSignature();
            if (signature != null) {
                // The constant comes first, so a signature without a sub filter compares false
                // instead of throwing.
                if (SignatureFactoryETSIRFC3161.CN_ETSI_RFC3161.equals(signature
                        .getSubFilter())) {
                    return TYPE_TIMESTAMP;
                }
            }
            return TYPE_SIGNATURE;
        } else if (field.isTypeTx()) {
            return TYPE_TEXT;
        }
        return null;
    }

}
