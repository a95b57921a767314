/*
 * Prints a sequence whose first child is the path and whose authId is looked up by getNextTyped
 * from index 1 as an octet string, so an authId of another type is not picked up.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.ASN1OctetString;

/**
 * <b> UnusedSpace ::= SEQUENCE { path Path, authId Identifier OPTIONAL }</b>
 * 
 */

public class UnusedSpace extends ASN1Based {

    static class Factory extends ASN1Based.Factory<UnusedSpace> {
    }

    public static final UnusedSpace.Factory FACTORY = new UnusedSpace.Factory();

    @Override
    public void toString(PrettyPrinter printer) {
        printer.appendMember("path", getValueHolder().getChild(0), null);
        printer.appendMember("authId",getValueHolder().getNextTyped(1, ASN1OctetString.class),null);
    }
}
