package de.obvara.security.method.xml.signature;

import javax.xml.crypto.dsig.Reference;

/**
 * The data covered by one reference of an XML signature.
 */
public interface ISignatureTarget {

	/**
	 * Create the reference to this target; objects and dereferencers the reference needs are
	 * registered with <code>builder</code>.
	 */
	public Reference createReference(XMLSignatureContainerBuilder builder) throws Exception;
}
