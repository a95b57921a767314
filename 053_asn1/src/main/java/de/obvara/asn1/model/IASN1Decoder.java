package de.obvara.asn1.model;

import java.io.IOException;

/**
 * Turns an ASN.1 object of type <code>E</code> into a model object of type <code>D</code>.
 * Decoders are registered for their ASN.1 type with {@link ASN1Tools#registerDecoder(Class, IASN1Decoder)}.
 * 
 * @param <D>
 *            the decoded (model) type
 * @param <E>
 *            the encoded (ASN.1) type
 */
public interface IASN1Decoder<D, E> {

	/**
	 * @param object
	 *            the ASN.1 object
	 * @return the decoded model object
	 * @throws IOException
	 *             if the object can not be decoded
	 */
	D decode(E object) throws IOException;

}
