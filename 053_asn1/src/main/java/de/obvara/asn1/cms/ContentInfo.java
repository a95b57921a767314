package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * The abstract base class for all CMS content objects.
 * 
 * <p>
 * A contentinfo consists of the contentType (as an object identifier) and a
 * ASN1Encodable (content).
 * </p>
 * 
 */
abstract public class ContentInfo extends ASN1Based {

	public static class Factory<T extends ContentInfo> extends
			ASN1Based.Factory<T> {
	}

	/**
	 * Get the content of this {@link CMS} object. For {@link Data} this will be
	 * a DEROctetString, for specialized subclasses it will return the concrete
	 * object for the type.
	 * 
	 * 
	 * @return Get the content of this {@link CMS} object.
	 */
	public ASN1Primitive getContent() {
		// Assumes the content at child 1 exists; unlike CMS.getContentObject there is no size
		// check.
		ASN1ValueHolder vhContent = getValueHolder().getChild(1);
		vhContent.setExplicit(true);
		return vhContent.getChild().toASN1Primitive();
	}

	/**
	 * Get the content type of this ContentInfo.
	 * 
	 * 
	 * @return The content type of this ContentInfo.
	 */
	public ContentType getContentType() {
		return ContentType.FACTORY.create(getValueHolder().getChild(0));
	}

	public String getContentTypeId() {
		// Reads the identifier directly from child 0 without building a ContentType.
		return getValueHolder().getChild(0).toDERObjectIdentifier().getId();
	}

	protected void setContent(ASN1Encodable object) {
		// Content is always stored with an explicit [0] tag, replacing any existing child 1.
		ASN1TaggedHolder tagged = new ASN1TaggedHolder(true, 0, object);
		getValueHolder().setChild(1, tagged);
	}

	/**
	 * Set the content type of this ContentInfo to a new value.
	 * 
	 * @param newContentType
	 * @see ContentInfo#getContentType()
	 */
	public void setContentType(ContentType newContentType) {
		getValueHolder().setChild(0, newContentType);
	}

	@Override
	public void toString(PrettyPrinter pp) {
		pp.appendMember("contentType", getValueHolder().getChild(0), null); //$NON-NLS-1$
		if (getValueHolder().size() > 1) {
			pp.appendMember("content", getValueHolder().getChild(1), null); //$NON-NLS-1$
		}
	}
}
