package de.obvara.asn1.cms;

/**
 * The unsigned attributes set of a {@link SignerInfo}.
 * 
 * <pre>
 * UnsignedAttributes ::= SET SIZE (1..MAX) OF Attribute
 * </pre>
 */
public class UnsignedAttributes extends CMSAttributes {
	static public class Factory extends CMSAttributes.Factory<UnsignedAttributes> {
	}

	/**
	 * Shared factory; SignerInfo.getUnsignedAttrs creates instances through it.
	 */
	static final public Factory FACTORY = new Factory();

}
