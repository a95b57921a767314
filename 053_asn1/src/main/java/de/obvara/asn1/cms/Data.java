/*
 * Holds CMS data content, normally an OCTET STRING. New instances start with an empty octet
 * string, and the factory claims the data content type identifier when looked up through
 * findFactory.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;

public class Data extends CMSContent {
	public static class Factory extends CMSContent.Factory<Data> {
		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return ASN1ValueHolder.create(new DEROctetString(new byte[0]));
		}

		@Override
		public boolean isFactoryFor(String contentTypeId) {
			// Any other identifier falls back to the base answer, which is false.
			if (contentTypeId.equals("1.2.840.113549.1.7.1")) { //$NON-NLS-1$
				return true;
			}
			return super.isFactoryFor(contentTypeId);
		}
	}

	static public final Factory FACTORY = new Factory();

	public Data copy() throws IOException {
		return FACTORY.create(basicCopy());
	}

	@Override
	public byte[] getBytes() throws IOException {
		// Returns the raw content bytes, not the DER encoding that the base getBytes returns.
		return getContent();
	}

	public byte[] getContent() {
		ASN1Primitive content = toASN1Primitive();
		// For an OCTET STRING the inner octets are returned. Any other value is encoded whole, and
		// an encoding failure yields an empty array instead of an exception.
		if (content instanceof ASN1OctetString) {
			return ((ASN1OctetString) content).getOctets();
		}
		try {
			return ASN1Tools.toByteArray(content);
		} catch (IOException e) {
			return new byte[0];
		}
	}

	public void setContent(ASN1Primitive data) {
		getValueHolder().setValue(data);
	}

	public void setContent(byte[] data) {
		// Raw bytes are wrapped in an OCTET STRING before being stored.
		setContent(new DEROctetString(data));
	}

}
