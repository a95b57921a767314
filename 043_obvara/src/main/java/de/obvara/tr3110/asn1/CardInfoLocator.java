/*
 * Security info entry whose second child is read as a URL string and whose third child is printed
 * as eCardInfo. Its factory claims any OID starting with the given prefix, and otherwise defers to
 * the parent factory's check.
 */
package de.obvara.tr3110.asn1;

import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;

/**
 * 
 * 
 *  id-eid-CardInfoLocator
 * 
 */
public class CardInfoLocator extends SecurityInfo {
    
    public static class Factory extends SecurityInfo.Factory<CardInfoLocator> {
        
        @Override
        public boolean isFactoryFor(String oid) {
            // This is a prefix test, so longer OIDs under this arc are accepted as well.
            if (oid.startsWith("0.4.0.127.0.7.2.2.6")) {
                return true;
            }
            return super.isFactoryFor(oid);
        }
    }
    
    public static final String[] OIDS = new String[] {};

    public static final CardInfoLocator.Factory FACTORY = new CardInfoLocator.Factory();
    
	public String getUrl() {
	    ASN1Primitive primitive = getValueHolder().getChild(1).toASN1Primitive();
		// Child 1 must be an ASN.1 string type, or the cast throws ClassCastException.
		return ((ASN1String)primitive).getString();
	}
    
    @Override
    public void toString(PrettyPrinter printer) {
        super.toString(printer);
        printer.appendMember("url", getUrl(), null);
        printer.appendMember("eCardInfo", getValueHolder().getChild(2),null);
    }
}
