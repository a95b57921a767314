package de.obvara.security.encoding;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.PSSParameterSpec;

public class EncodingTools {
	
	/**
	 * Create an encoding matching {@code algSpec}.
	 * 
	 * @param algSpec
	 * @return an encoding matching {@code algSpec}
	 * @throws GeneralSecurityException 
	 */
	public static IEncoding createEncoding(AlgorithmParameterSpec algSpec) throws GeneralSecurityException {
		// A null spec yields null rather than an exception, unlike an unsupported spec.
		if (algSpec == null) {
			return null;
		}
		if (algSpec instanceof PSSParameterSpec) {
			return PSSEncoding.createFrom(algSpec);
		}
		throw new InvalidAlgorithmParameterException( "AlgorithmParameterSpec " + algSpec + " not supported" );
	}
	
	/**
	 * Create an encoding scheme of type {@code encodingTypeName}.
	 * 
	 * @param encodingTypeName
	 *            String identifier of the encoding type
	 * 
	 * @return An instance of {@link IEncoding} matching the given encoding scheme.
	 * @throws GeneralSecurityException
	 *             If the encoding scheme is not supported.
	 */
	public static IEncoding createEncoding(String encodingTypeName)	throws GeneralSecurityException {
		if (PKCS1Type1Encoding.NAME.equals(encodingTypeName)) {
			return new PKCS1Type1Encoding();
		} else if (PKCS1Type2Encoding.NAME.equals(encodingTypeName)) {
			return new PKCS1Type2Encoding();
		} else if (ISO9796p2s1Encoding.NAME.equals(encodingTypeName)) {
			return new ISO9796p2s1Encoding();
		} else if (Dinsig9796Encoding.NAME.equals(encodingTypeName)) {
			return new Dinsig9796Encoding();
		} else if ("WellKnown".equals(encodingTypeName)) {
			return new WellKnownEncoding();
		} else if (NoopEncoding.NAME.equals(encodingTypeName)) {
			return new NoopEncoding();
		} else
			throw new InvalidAlgorithmParameterException("encoding scheme " + encodingTypeName + " not supported");
	}

	/**
	 * Try to guess the encoding applied to an unencrypted ASN.1 structure from
	 * the padding bytes. If no digest type encoding is discovered, null returns.
	 * 
	 * @param encodedMessage
	 * @return the guessed encoding or null
	 */
	public static IEncoding guessEncoding(byte[] encodedMessage) {
		// The type byte sits at index 1 after a leading zero, or at index 0 when the leading zero
		// was stripped. An array shorter than two bytes throws an index exception.
		int typIndex = 1;
		if (encodedMessage[0] != 0) {
			typIndex--;
		}
		if (encodedMessage[typIndex] == 1) {
			return new PKCS1Type1Encoding();
		} else if (encodedMessage[typIndex] == 2) {
			return new PKCS1Type2Encoding();
		} else if ((encodedMessage[encodedMessage.length - 1] & 0xff) == 0xbc) {
			if (encodedMessage[0] == 0x60) {
				return new Dinsig9796Encoding();
			} else {
				return new ISO9796p2s1Encoding();
			}
		}
		return null;
	}
}
