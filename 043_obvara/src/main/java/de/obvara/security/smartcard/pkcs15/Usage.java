package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.DERBitString;

/**
 * <b> Usage ::= BIT STRING
 *     {
 *        decipher (0),
 *        sign (1),
 *        signRecover (2) [M],
 *        encipher (3),
 *        verify (4),
 *        verifyRecover (5) [M],
 *        wrap (6),
 *        unwrap (7),
 *        derive (8),
 *        nonRepudiation (9) [M]
 *     }</b>
 * 
 */
public class Usage extends ASN1Based {

    static class Factory extends ASN1Based.Factory<Usage> {
    }

    public static final Usage.Factory FACTORY = new Usage.Factory();

    @Override
    public void toString(PrettyPrinter printer) {
        // The whole value is the bit string, so the first typed match from index 0 is printed
        // under the keyUsage label.
        printer.appendMember("keyUsage",getValueHolder().getNextTyped(0, DERBitString.class),null);
    }
}
