package de.obvara.security.device.pronext.client.dto;

import java.util.Optional;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;

/**
 * Signature activation data
 *
 * i.e.
 *
 * <pre>
 *  SignatureActivationData = SEQUENCE {
 *    ToBeSigned  SEQUENCE {
 *      AccessToken  	SEQUENCE
 *      KeyId  			UTF8String
 *      DigestAlgorithm AlgorithmIdentifier
 *      SequenceOfOctetstring SEQUENCE of OCTET STRING
 *    },
 *  SignatureValue	BIT STRING
 * }
 * </pre>
 *
 */
public class SignatureActivationData implements ASN1Encodable {
	SadTbs tbs;

	byte[] signature;

	/**
	 * Always empty in the public constructor, and never read by the encoding below.
	 */
	Optional<byte[]> raw;

	public SignatureActivationData(SadTbs tbs, byte[] signature) {
		this(tbs, signature, Optional.empty());
	}

	private SignatureActivationData(SadTbs tbs, byte[] signature, Optional<byte[]> raw) {
		this.tbs = tbs;
		this.signature = signature;
		this.raw = raw;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		// The signature is wrapped as a BIT STRING with no unused bits, placed after the tbs part
		// as in the class comment.
		return new DERSequence(new ASN1Encodable[] { tbs, new DERBitString(signature) });
	}

}
