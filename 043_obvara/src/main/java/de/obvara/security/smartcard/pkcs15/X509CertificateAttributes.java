package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.RDNSequence;
import de.obvara.tools.string.PrettyPrinter;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * <b> X509CertificateAttributes ::= 
 * 		AbstractValueObjectHolder 
 * 		{ 	
 * 			label				UTF8String OPTIONAL, 		
 * 			subject 			[1] CHOICE 
 * 								{ 
 *                  						seq 	[0] 	SEQUENCE (SIZE (1..MAX)) of CHOICE{ SEQUENCE (SIZE (1..MAX)) of SET (SIZE (1..MAX)) of SEQUENCE {type OBJECT IDENTIFIER ,value EnhancedBasicValue}, EnhancedBasicValue } OPTIONAL, 
 *                 							bytesSubject 	[1] 	ASN1OctetString OPTIONAL 
 *                 				}, 
 *             issuer 				[1] CHOICE 
 *             						{ 
 *             							seq 	[0] 	SEQUENCE (SIZE (1..MAX)) of CHOICE{ SEQUENCE (SIZE (1..MAX)) of SET (SIZE (1..MAX)) of SEQUENCE {type OBJECT IDENTIFIER ,value EnhancedBasicValue}, EnhancedBasicValue }  OPTIONAL, 
 * 										bytesIssuer   [1] 	ASN1OctetString OPTIONAL 
 * 									}, 
 *             serialNumer 			[1] INTEGER OPTIONAL, 
 *             oidx509Extension 	OBJECT IDENTIFIER OPTIONAL, 
 *             valuex509Extension 	[1] ASN1OctetString OPTIONAL
 *            } 
 *            ValueObjectHolder ::= SEQUENCE { label UTF8String OPTIONAL }
 * 			AbstractValueObjectHolder ::= [0] ValueObjectHolder OPTIONAL</b>
 * 
 */

public class X509CertificateAttributes extends AbstractValueObjectHolder {

    static class Factory extends ASN1Based.Factory<X509CertificateAttributes> {
    }

    public static final X509CertificateAttributes.Factory FACTORY = new X509CertificateAttributes.Factory();

    /**
     * 
     * issuer [1] CHOICE
     *        { seq [0] SEQUENCE (SIZE (1..MAX)) of 
     *      	  CHOICE{ SEQUENCE (SIZE (1..MAX)) of SET (SIZE (1..MAX)) of SEQUENCE 
     *      	  {type OBJECT IDENTIFIER ,value EnhancedBasicValue}, EnhancedBasicValue }  OPTIONAL, 
     *          bytesIssuer    [1] ASN1OctetString OPTIONAL }, 
     */
    public RDNSequence getIssuer() {
        // Issuer is read as the child of the next element tagged [0] from index 1, not by fixed
        // position, because the optional fields before it shift indexes.
        ASN1ValueHolder cv = getValueHolder().getNextTaggedGetChild(1, 0, false);
        // The factory is called even when no tagged element was found, so its handling of a null
        // holder decides the result.
        return RDNSequence.FACTORY.create(cv);
    }

    public BigInteger getSerialNumber() {
        // Serial number is optional, so it is found by type from index 1; absent yields null.
        ASN1ValueHolder cv = getValueHolder().getNextTyped(1, ASN1Integer.class);
        return cv == null ? null : cv.toDERInteger().getValue();
    }

    /**
     * subject [1] CHOICE 
     * 	{ seq [0] SEQUENCE (SIZE (1..MAX)) of CHOICE{ 
     * 		SEQUENCE (SIZE (1..MAX)) of SET (SIZE (1..MAX)) of SEQUENCE {type OBJECT IDENTIFIER ,value EnhancedBasicValue}, 
     * 		EnhancedBasicValue } OPTIONAL, 
     * 	bytesSubject [1] ASN1OctetString OPTIONAL }, 
     */
    public RDNSequence getSubject() {
        // Subject is taken as the first SEQUENCE from index 1, so it must precede the issuer in
        // the encoding.
        ASN1ValueHolder cv = getValueHolder().getNextTyped(1, ASN1Sequence.class);
        return RDNSequence.FACTORY.create(cv);
    }

    @Override
    public void toString(PrettyPrinter printer) {
        // Prints the label from the holder part first, then the certificate fields.
        super.toString(printer);
        printer.appendMember("subject", getSubject(), null);
        printer.appendMember("issuer", getIssuer(), null);
        printer.appendMember("serialNumber", getSerialNumber(), null);
    }
}
