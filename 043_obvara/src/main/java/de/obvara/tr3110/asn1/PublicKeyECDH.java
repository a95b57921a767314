/*
 * Adds reading and writing of an elliptic-curve point, stored at element 1 as an implicit
 * context-tag-6 octet string in X9 uncompressed form.
 */
package de.obvara.tr3110.asn1;

import de.obvara.security.algorithm.ec.EcTools;

import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERTaggedObject;

public class PublicKeyECDH extends PublicKey {

	static public class Factory extends PublicKey.Factory<PublicKeyECDH> {
		@Override
		public boolean isExplicit() {
			return false;
		}
	}

	static public final Factory FACTORY = new Factory();

	public PublicKeyECDH() {
		super();
	}

	public ECPoint getPublic() {
		DEROctetString o = getValueHolder().getChild()
				.getNextTaggedGetChild(0, 6, false).toDEROctetString();
		byte[] data = o.getOctets();
		// Decoding takes only the bytes, while encoding in setPublic also needs the curve.
		return EcTools.decodeECPointX9Uncompressed(data);
	}

	public void setPublic(EllipticCurve curve, ECPoint value) {
		byte[] bytes = EcTools.encodeECPointX9Uncompressed(curve, value);
		// Always writes at index 1, right after the identifier at index 0, and replaces any point
		// already there.
		getValueHolder().getChild().setChild(1,
				new DERTaggedObject(false, 6, new DEROctetString(bytes)));
	}
}
