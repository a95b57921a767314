package de.obvara.security.method.xml.signature;

import javax.xml.crypto.dsig.CanonicalizationMethod;

/**
 * Exclusive XML canonicalization (without comments) of the referenced data.
 */
public class ExclusiveCanonicalXMLTransformation extends Transformation {

	/**
	 * The transform gets null parameters, so it carries no inclusive namespace prefix list.
	 */
	public ExclusiveCanonicalXMLTransformation() {
		super(CanonicalizationMethod.EXCLUSIVE);
	}
}
