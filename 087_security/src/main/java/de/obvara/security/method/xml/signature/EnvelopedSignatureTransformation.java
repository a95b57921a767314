package de.obvara.security.method.xml.signature;

import javax.xml.crypto.dsig.Transform;

/**
 * Removes the signature element itself from the data it signs.
 */
public class EnvelopedSignatureTransformation extends Transformation {

	/**
	 * The enveloped transform takes no parameters, so the plain algorithm form is enough.
	 */
	public EnvelopedSignatureTransformation() {
		super(Transform.ENVELOPED);
	}
}
