package de.obvara.security.signature.common;

import de.obvara.security.timestamp.ITimestampSupport;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IExtendedValidationDataSupport;

/**
 * {@link ISignatureData} that carries a timestamp and/or validation data the signer already
 * obtained together with the signature value.
 */
public class ExtendedSignatureData extends SignatureData implements ITimestampSupport,
		IExtendedValidationDataSupport {

	/**
	 * Timestamp only; the validation data stays null.
	 */
	public static ExtendedSignatureData create(byte[] encodedSignature, ITimestampToken timestamp) {
		return new ExtendedSignatureData(encodedSignature, timestamp, null);
	}

	public static ExtendedSignatureData create(byte[] encodedSignature, ITimestampToken timestamp,
			IExtendedValidationData validationData) {
		return new ExtendedSignatureData(encodedSignature, timestamp, validationData);
	}

	private final ITimestampToken timestamp;

	private final IExtendedValidationData extendedValidationData;

	/**
	 * Both extras may be null, and then the getters return null. The class always implements both
	 * support interfaces, so a caller must check the values, not the type.
	 */
	protected ExtendedSignatureData(byte[] encodedSignature, ITimestampToken timestamp,
			IExtendedValidationData extendedValidationData) {
		// The encoded signature is stored by SignatureData as given.
		super(encodedSignature);
		this.timestamp = timestamp;
		this.extendedValidationData = extendedValidationData;
	}

	@Override
	public IExtendedValidationData getExtendedValidationData() {
		return extendedValidationData;
	}

	@Override
	public ITimestampToken getTimestamp() {
		return timestamp;
	}

}
