/*
 * Models a revocation record labelled by an OID: child 0 is the format OID and child 1 the
 * format-specific info. Before an object is created, its factory inspects the encoding. It hands
 * sequences labelled with the OCSP response OID to OCSPRevocationInfo's factory, so callers get
 * that subtype without checking the format themselves. Every other input goes to the inherited
 * selection.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.reflect.ObjectCreationException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;

public class OtherRevocationInfoFormat extends ASN1Based {
	static public class Factory extends ASN1Based.Factory<OtherRevocationInfoFormat> {
		@Override
		protected ASN1Based.Factory<OtherRevocationInfoFormat> selectSubtypeFactory(ASN1Encodable o) throws ObjectCreationException {
			if (o == null) {
				return null;
			}
			if (ASN1Tools.isASN1Sequence(o)) {
				ASN1Sequence seq = (ASN1Sequence) o.toASN1Primitive();
				// The first element must be an OID, because any other type makes this cast throw a
				// ClassCastException.
				ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) seq.getObjectAt(0).toASN1Primitive();
				if (ID_RI_OCSP_RESPONSE.equals(oid.getId())) {
					// The cast through the raw type lets a factory with another type parameter be
					// returned through this signature.
					return (ASN1Based.Factory<OtherRevocationInfoFormat>) (ASN1Based.Factory) OCSPRevocationInfo.FACTORY;
				}
			}

			return super.selectSubtypeFactory(o);
		}
	}

	static final public Factory FACTORY = new Factory();

	/**
	 * OID
	 */
	static public final String ID_RI = "1.3.6.1.5.5.7.16";

	/**
	 * OID
	 */
	static public final String ID_RI_OCSP_RESPONSE = ID_RI + ".2";

	public ASN1ValueHolder getOtherRevInfo() {
		return getValueHolder().getChild(1);
	}

	public String getOtherRevInfoFormat() {
		return getValueHolder().getChild(0).toDERObjectIdentifier().getId();
	}

	public void setOtherRevInfo(ASN1ValueHolder otherRefInfo) {
		getValueHolder().setChild(1, otherRefInfo);
	}

	public void setOtherRevInfoFormat(String otherRefInfoFormat) {
		// The string is parsed into an OID, so a malformed string fails in the
		// ASN1ObjectIdentifier constructor.
		getValueHolder().setChild(0, new ASN1ObjectIdentifier(otherRefInfoFormat));
	}
}
