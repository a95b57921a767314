/*
 * Reads a certificate body by fixed child positions in the sequence from getSequenceHolder. The
 * positions are 0 profile identifier, 1 authority reference, 2 public key, 3 holder reference, 4
 * authorization template, 5 and 6 the two dates, and an optional 7 for extensions. Byte-valued
 * getters take the content bytes of the child through getChild().toBytes(). The date getters pass
 * those bytes to Asn1Tools.parseDate.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.exception.UnreachableCodeError;
import de.obvara.tools.string.PrettyPrinter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Iterator;

/**
 * <pre>SEQUENCE {
 * 	CertificateProfileIdentifier 							ASN1OctetString, 
 * 	CertificationAuthorityReference 						CertificationAuthorityReference  
 * 	PublicKey 												0 PublicKey 
 * 	CertificateHolderReference 								CertificateHolderReference 
 * 	CertificateHolderAuthorizationTemplate 					CertificateHolderAuthorizationTemplate 
 * 	CertificateEffectiveDate 								CertificateEffectiveDate 
 * 	CertificateExpirationDate 								CertificateExpirationDate 
 *  CertificateExtensions 									0 CertificateExtensions OPTIONAL 
 * }</pre>
 * 
 */
public class CertificateBody extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<CertificateBody> {
		@Override
		public boolean isExplicit() {
			return false;
		}
	}

	public static final CertificateBody.Factory FACTORY = new CertificateBody.Factory();

	public byte[] getCertificateEffective() {
		// Child 5's content bytes are returned undecoded.
		return getSequenceHolder().getChild(5).getChild().toBytes();
	}

	public Calendar getCertificateEffectiveDate() {
		// parseDate reads the first six bytes as single decimal digits in YYMMDD order, so bytes
		// 1,4,0,3,1,5 give year 2014, month index 2 (March) and day 15. The time of day stays as
		// Calendar.getInstance() set it.
		return Asn1Tools.parseDate(getCertificateEffective());
	}

	public byte[] getCertificateExpiration() {
		return getSequenceHolder().getChild(6).getChild().toBytes();
	}

	public Calendar getCertificateExpirationDate() {
		// Uses the same six-digit decoding as the effective date, applied to child 6.
		return Asn1Tools.parseDate(getCertificateExpiration());
	}
	
	public CertificateExtensions getCertificateExtensions() {
		// With only the seven mandatory children present, the extensions are absent, so child 7 is
		// read only when the size exceeds 7.
		if (getSequenceHolder().size() <= 7) {
			return null;
		}
		return CertificateExtensions.FACTORY
				.create(getSequenceHolder().getChild(7));
	}
	
	public byte[] getCertificateExtensionsBytes() {
	    if (getSequenceHolder().size() <= 7) {
	        return null;
	    }
	    try (ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
            // This concatenates the encodings of the children inside child 7's content, so the
            // result holds the entries back to back without child 7's own tag and length.
            Iterator<ASN1ValueHolder> it = getSequenceHolder().getChild(7).getChild().iterator();
               while (it.hasNext()) {
                   it.next().getValue().encodeTo(stream);
               }
            return stream.toByteArray();
    	} catch (IOException e) {
    	    // A ByteArrayOutputStream writes to memory, so an IOException is turned into an error
    	    // instead of being declared.
    	    throw new UnreachableCodeError();
    	}
	}

	public CertificateReference getCertificateHolderReference() {
		// Wraps the content bytes of child 3 in a CertificateReference.
		return new CertificateReference(getSequenceHolder().getChild(3)
				.getChild().toBytes());
	}

	public CertificateReference getCertificationAuthorityReference() {
		// Wraps the content bytes of child 1 in a CertificateReference.
		return new CertificateReference(getSequenceHolder().getChild(1)
				.getChild().toBytes());
	}

	public CertificateHolderAuthorizationTemplate getChat() {
		return CertificateHolderAuthorizationTemplate.FACTORY
				.create(getSequenceHolder().getChild(4));
	}

	public byte[] getProfileIdentifier() {
		return getSequenceHolder().getChild(0).getChild().toBytes();
	}

	public PublicKey getPublicKey() {
		return PublicKey.FACTORY.create(getSequenceHolder()
				.getChild(2));
	}

	/*
	 * Certificates have an sequence wrapped in an explicit tag
	 */
	protected ASN1ValueHolder getSequenceHolder() {
		// Subclasses can override this method, and every getter above reads its fixed positions
		// from what it returns.
		return getValueHolder().getChild();
	}

	@Override
	public void toString(PrettyPrinter printer) {
	    printer.appendMember("CertificateProfileIdentifier",getProfileIdentifier(),null);
	    printer.appendMember("CertificationAuthorityReference",getCertificationAuthorityReference(),null);
	    printer.appendMember("PublicKey",getPublicKey(),null);
	    printer.appendMember("certificatHolderReference",getCertificateHolderReference(),null);
	    printer.appendMember("certificateHolderAuthorization",getChat(),null);
	    // The dates are printed as raw content bytes, not as Calendar values.
	    printer.appendMember("CertificateEffectiveDate",getCertificateEffective(),null);
	    printer.appendMember("certificateExpirationDate",getCertificateExpiration(),null);
	    printer.appendMember("certificateExtensions",getCertificateExtensions(),null);
	}
}
