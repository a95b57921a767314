package de.obvara.asn1.model;

import java.io.IOException;

/**
 * Turns a model object of type <code>D</code> into an ASN.1 object of type <code>E</code>.
 * Encoders are registered for their model type with {@link ASN1Tools#registerEncoder(Class, IASN1Encoder)}.
 * 
 * @param <D>
 *            the decoded (model) type
 * @param <E>
 *            the encoded (ASN.1) type
 */
public interface IASN1Encoder<D, E> {

	/**
	 * @param object
	 *            the model object
	 * @return the ASN.1 object
	 * @throws IOException
	 *             if the object can not be encoded
	 */
	E encode(D object) throws IOException;

}
