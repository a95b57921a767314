/*
 * Base for signature containers backed by a CMS structure. The static createCMS helpers parse raw
 * ASN.1 or a locator's stream into a CMS, the constructor hands it to the superclass as the
 * implementation object, and getCms and getImpl cast it back. A locator over the DER encoding is
 * created lazily unless one was set, and the typed name comes from that locator when present,
 * otherwise from an overridable default. The locator for signed content is held only as set by
 * callers.
 */
package de.obvara.security.method.cms.signature;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.signature.AbstractSignatureContainer;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

public abstract class CMSBasedSignatureContainer<T extends ISignatureContainerEntry>
		extends AbstractSignatureContainer<T> {

	private ILocator locator;
	private ILocator signedContentLocator;

	/**
	 * Accepts two shapes. A sequence that starts with an OID goes whole to the CMS factory. A
	 * sequence whose first element is a sequence and whose second element is also a sequence
	 * yields a CMS built from that second element. Anything else, including an empty sequence,
	 * raises IllegalArgumentException.
	 */
	protected static CMS createCMS(ASN1Encodable asn1Encodable)
			throws IOException {
		ASN1Primitive asn1 = asn1Encodable.toASN1Primitive();
		if (asn1 instanceof ASN1Sequence) {
			ASN1Sequence seq = (ASN1Sequence) asn1;
			if (seq.size() > 0) {
				ASN1Primitive obj0 = seq.getObjectAt(0).toASN1Primitive();
				if (obj0 instanceof ASN1ObjectIdentifier) {
					return CMS.FACTORY.create(asn1Encodable);
				} else if (obj0 instanceof ASN1Sequence && seq.size() > 1) {
					ASN1Primitive obj1 = seq.getObjectAt(1).toASN1Primitive();
					if (obj1 instanceof ASN1Sequence) {
						return CMS.FACTORY.create(obj1);
					}
				}
			}
		}
		throw new IllegalArgumentException("asn1Encodable");
	}

	protected static CMS createCMS(ILocator locator) throws IOException {
		InputStream in = null;
		try {
			in = locator.getInputStream();
			ASN1Encodable asn1Encodable = ASN1Tools.create(in);
			return createCMS(asn1Encodable);
		} finally {
			// Closing in finally releases the stream even when parsing throws.
			StreamTools.close(in);
		}
	}

	protected CMSBasedSignatureContainer(CMS cms) {
		super(cms);
	}

	public byte[] getBytes() {
		try {
			// On an encoding failure the caller gets null rather than an exception.
			return getCms().getDEREncoded();
		} catch (IOException e) {
			return null;
		}
	}

	public CMS getCms() {
		return getImpl();
	}

	@Override
	public CMS getImpl() {
		return (CMS) super.getImpl();
	}

	public ILocator getLocator() {
		// Built on the first call and cached. The name comes from getTypedName, which at this
		// point falls back to getTypedNameDefault because locator is still null.
		if (locator == null) {
			locator = new ByteArrayLocator(getBytes(), "embedded",
					getTypedName());
		}
		return locator;
	}

	public ILocator getSignedContentLocator() {
		return signedContentLocator;
	}

	public int getSize() {
		return getEntries().size();
	}

	public String getTypedName() {
		if (locator != null) {
			return locator.getName();
		}
		return getTypedNameDefault();
	}

	protected String getTypedNameDefault() {
		return "default.cms";
	}

	public boolean isDetached() {
		return true;
	}

	public void setLocator(ILocator locator) {
		this.locator = locator;
	}

	public void setSignedContentLocator(ILocator signedDataReference) {
		this.signedContentLocator = signedDataReference;
	}
}
