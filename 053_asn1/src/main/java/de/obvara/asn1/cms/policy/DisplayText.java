/*
 * Wraps one ASN.1 string value in a scalar holder. setText stores the text as a UTF8String, and
 * getText reads back any ASN1String kind held there.
 */
package de.obvara.asn1.cms.policy;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ScalarHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.DERUTF8String;

public class DisplayText extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<DisplayText> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1ScalarHolder();
		}
	}

	public static final Factory FACTORY = new Factory();

	private static final int DISPLAY_TEXT_MAXIMUM_SIZE = 200;

	public String getText() {
		return ((ASN1String) getValueHolder().getValue()).getString();
	}

	public void setText(String text) {
		// Longer text is cut to its first 200 UTF-16 chars, so a 250-char string keeps chars 0 to
		// 199.
		if (text.length() > DISPLAY_TEXT_MAXIMUM_SIZE) {
			text = text.substring(0, DISPLAY_TEXT_MAXIMUM_SIZE);
		}
		getValueHolder().setValue(new DERUTF8String(text));
	}
}
