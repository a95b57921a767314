package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class extends CMS and so reuses its contentType/content handling, while its factory is a
 * plain ASN1Based factory.
 */
public class EncapsulatedContentInfo extends CMS {

	static public class Factory extends ASN1Based.Factory<EncapsulatedContentInfo> {
	}

	private static final Logger Log = LoggerFactory.getLogger(EncapsulatedContentInfo.class);

	public static final EncapsulatedContentInfo.Factory FACTORY = new Factory();

	/**
	 * @return A deep copy of the receiver
	 */
	@Override
	public EncapsulatedContentInfo copy() throws IOException {
		return FACTORY.create(basicCopy());
	}

	/**
	 * @return the content of the receiver as a byte array
	 */
	public byte[] getContentBytes() {
		// With no content this returns null, but when the content cannot be read it returns an
		// empty array. A caller can tell "absent" from "unreadable" only by that difference.
		CMSContent content = getContentObject();
		if (content == null) {
			return null;
		}
		try {
			// eContent is an OCTET STRING for every content type (RFC 5652), so its octets are
			// returned whatever the content type is.
			if (content.toASN1Primitive() instanceof ASN1OctetString) {
				return ((ASN1OctetString) content.toASN1Primitive()).getOctets();
			}
			return content.getBytes();
		} catch (IOException e) {
			Log.warn("Unable to retrieve contents.", e);
			return new byte[0];
		}
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		// A freshly created instance is given the data content type by default, so a caller that
		// only sets bytes gets a valid data encapsulation.
		setContentTypeData();
	}

	public boolean isContentTypeData() {
		return isData();
	}

	@Override
	public void setContent(ASN1Encodable content) {
		super.setContent(content);
	}

	/**
	 * Set the content of the receiver as a byte array
	 * 
	 */
	public void setContent(byte[] content) {
		// The raw bytes are wrapped in an OCTET STRING before they are stored.
		setContent(new DEROctetString(content));
	}

	public void setContentTypeData() {
		ensureContentType(CMSObjectIdentifiers.data);
	}

}
