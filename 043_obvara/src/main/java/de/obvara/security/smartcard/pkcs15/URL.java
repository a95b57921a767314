/*
 * Wraps an ASN.1 value expected to be a PrintableString and prints its text through the shared
 * FACTORY instance.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERPrintableString;

/**
 * <b> URL ::= PrintableString </b>
 * 
 */
public class URL extends ASN1Based {

    public static class Factory extends ASN1Based.Factory<URL> {
    }

    public static final URL.Factory FACTORY = new URL.Factory();

    public Object getChoice() {
        ASN1Primitive tmpChild = getValueHolder().getValue();
        // Any other primitive type, such as a UTF8String, gives null here rather than an
        // exception, so toString then prints a null value.
        if (tmpChild instanceof DERPrintableString) {
            return ((DERPrintableString) tmpChild).getString();
        }
        return null;
    }

    @Override
    public void toString(PrettyPrinter printer) {
        printer.appendValue(getChoice());
    }
}
