/*
 * Encodes the to-be-signed part of signature activation data as a DER SEQUENCE of four elements:
 * the token, the key id, the digest algorithm and the hash values.
 */
package de.obvara.security.device.pronext.client.dto;

import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class SadTbs implements ASN1Encodable {
	byte[] token;

	String keyId;

	AlgorithmIdentifier hashAlgorithm;

	List<byte[]> tbsHashValues;

	public SadTbs(byte[] token, String keyId, AlgorithmIdentifier hashAlgorithm, List<byte[]> tbsHashValues) {
		this.token = token;
		this.keyId = keyId;
		this.hashAlgorithm = hashAlgorithm;
		this.tbsHashValues = tbsHashValues;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector hashValues = new ASN1EncodableVector();
		for (byte[] hash : tbsHashValues) {
			hashValues.add(new DEROctetString(hash));
		}
		// The token bytes are parsed as an ASN.1 SEQUENCE, so they must already be DER-encoded.
		// The hash values stay in list order, one OCTET STRING each.
		return new DERSequence(new ASN1Encodable[] { ASN1Sequence.getInstance(token), // idToken
				new DERUTF8String(keyId), // keyID utf8string
				hashAlgorithm, // digest algorithm
				new DERSequence(hashValues) });
	}

}
