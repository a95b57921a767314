package de.obvara.security.method.xml.signature;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;

import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;

/**
 * A transformation applied to the data of a signature reference before it is digested.
 */
public interface ITransformation {

	/**
	 * @return The XMLDSig transform for <code>factory</code>.
	 */
	public Transform createTransform(XMLSignatureFactory factory)
			throws NoSuchAlgorithmException, InvalidAlgorithmParameterException;

	/**
	 * @return The algorithm URI of the transform.
	 */
	public String getAlgorithm();
}
