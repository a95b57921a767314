package de.obvara.security.signature.common;

/**
 * The plain {@link ISignatureData}: just the encoded signature value.
 */
public class SignatureData implements ISignatureData {

	/**
	 * Create {@link ISignatureData} for an encoded signature value.
	 * 
	 * @param encodedSignature
	 *            The encoded signature value
	 * @return The new {@link SignatureData}
	 */
	public static ISignatureData create(byte[] encodedSignature) {
		return new SignatureData(encodedSignature);
	}

	private final byte[] encodedSignature;

	protected SignatureData(byte[] encodedSignature) {
		super();
		// The array is stored and returned as given, not copied, so later changes by the caller
		// show through.
		this.encodedSignature = encodedSignature;
	}

	@Override
	public byte[] getEncodedSignature() {
		return encodedSignature;
	}

}
