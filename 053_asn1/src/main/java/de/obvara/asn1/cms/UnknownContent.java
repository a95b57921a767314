package de.obvara.asn1.cms;

/**
 * The content of a CMS object whose content type is none of the PKCS#7 types known here; its
 * structure is kept as is.
 */
public class UnknownContent extends CMSContent {

	static public class Factory extends CMSContent.Factory<UnknownContent> {
	}

	static final public Factory FACTORY = new Factory();

	/**
	 * Adds no fields; all content comes from the CMSContent base.
	 */
	public UnknownContent() {
		super();
	}

}
