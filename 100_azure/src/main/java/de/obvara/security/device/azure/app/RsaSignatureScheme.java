package de.obvara.security.device.azure.app;

/**
 * The RSA signature schemes available for signature generation: PKCSv1.5 and PSS.
 */
public enum RsaSignatureScheme {
	PKCSv1_5, PSS;

	/**
	 * Null maps to null, a String must match a constant name exactly, and any other type throws
	 * IllegalArgumentException.
	 */
	public static RsaSignatureScheme create(Object value) {
		if (value == null)
			return null;
		if (value instanceof RsaSignatureScheme)
			return (RsaSignatureScheme) value;
		if (value instanceof String)
			return valueOf((String) value);
		throw new IllegalArgumentException("RSA signature scheme " + value + " not supported");
	}
}
