/*
 * Keeps the auto encoder's detection but answers the four getters with fixed static encoder
 * instances instead of registry lookups. Binary and composite values therefore go to these classes
 * whatever the registry holds.
 */
package de.obvara.tools.http.content;

/**
 * An auto encoder that uses the obvara primitive encoders for default and
 * composite values.
 * 
 * @see HttpEntityAutoEncoder
 */
public class HttpEntityAutoWithObvaraPrimitiveEncoder extends HttpEntityAutoEncoder {

	/**
	 * BINARY is an octet encoder, so isEnforceMultipart still recognizes it and a container
	 * holding binary values still switches to multipart.
	 */
	private static final IHttpEntityEncoder BINARY = new HttpEntityApplicationOctetEncoder();

	private static final IHttpEntityEncoder DEFAULT = new HttpEntityApplicationObvaraPrimitiveEncoder();

	private static final IHttpEntityEncoder COMPOSITE_MULTIPART = new HttpEntityMultipartFormDataWithObvaraPrimitiveEncoder();

	private static final IHttpEntityEncoder COMPOSITE_URLENCODED = new HttpEntityApplicationFormUrlEncodedWithObvaraPrimitiveEncoder();

	@Override
	protected IHttpEntityEncoder getEncoderBinary() {
		return BINARY;
	}

	@Override
	protected IHttpEntityEncoder getEncoderCompositeMultipart() {
		return COMPOSITE_MULTIPART;
	}

	@Override
	protected IHttpEntityEncoder getEncoderCompositeUrlEncoded() {
		return COMPOSITE_URLENCODED;
	}

	@Override
	protected IHttpEntityEncoder getEncoderDefault() {
		return DEFAULT;
	}

}
