/*
 * Provides a base for signature containers backed by a parsed CMS, together with a static factory
 * that turns a locator's content into a container. The factory accepts a ContentInfo sequence
 * headed by an OID, or a sequence whose second element is the CMS. It builds a timestamp-token
 * container or a detached PKCS#7 container and caches the result per owner when the owner supports
 * attributes. Each instance keeps the locator it was read from and a locator for the signed data.
 * When no locator was set, getLocator wraps the DER encoding in an embedded byte-array locator.
 */
package de.obvara.security.method.pkcs7.verification;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.EncapsulatedContentInfo;
import de.obvara.asn1.cms.SignedData;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.method.pkcs7.timestamp.TimestampToken;
import de.obvara.security.method.pkcs7.timestamp.TimestampTokenContainer;
import de.obvara.security.signature.AbstractSignatureContainer;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorSupport;
import de.obvara.tools.locator.LocatorByReference;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

public abstract class CMSBasedSignatureContainer extends
		AbstractSignatureContainer {

	/**
	 * Key of the per-owner attribute holding a map from locator to the container already built
	 * from it.
	 */
	private static final Attribute ATTR_SIGNATURECONTAINERS = new Attribute(
			"signatureContainers");

	/**
	 * Return an instance of
	 * {@link de.obvara.asn1.cms.CMS de.obvara.asn1cms.CMS} created from the
	 * <code>asn1Encodable</code>.
	 * 
	 * @param asn1Encodable
	 *            A {@link ASN1Encodable} that holds a
	 *            {@link de.obvara.asn1.cms.CMS de.obvara.asn1cms.CMS} or a
	 *            {@link de.obvara.asn1.cms.SignedData
	 *            de.obvara.asn1cms.SignedData}
	 * @return An instance of {@link de.obvara.asn1.cms.CMS
	 *         de.obvara.asn1cms.CMS}
	 * @throws IOException
	 */
	protected static CMS createCMS(ASN1Encodable asn1Encodable)
			throws IOException {
		// Example: for the sequence (OID, [0] content) the CMS is created from the whole input;
		// for (sequence, sequence) it is created from the second element.
		ASN1Primitive asn1Prim = asn1Encodable.toASN1Primitive();
		if ((asn1Prim instanceof ASN1Sequence)
				&& (((ASN1Sequence) asn1Prim).size() > 0)) {
			ASN1Sequence asn1Sequence = (ASN1Sequence) asn1Prim;
			ASN1Primitive element0 = asn1Sequence.getObjectAt(0)
					.toASN1Primitive();
			if (element0 instanceof ASN1ObjectIdentifier) {
				// starts with OID signedData, is a CMS
				return CMS.FACTORY.create(asn1Encodable);
			} else if ((element0 instanceof ASN1Sequence)
					&& (asn1Sequence.size() > 1)) {
				ASN1Primitive element1 = asn1Sequence.getObjectAt(1)
						.toASN1Primitive();
				if (element1 instanceof ASN1Sequence) {
					// the second element is the CMS
					return CMS.FACTORY.create(element1);
				}
			}
		}
		// Every other shape, including an empty sequence or a non-sequence, ends here with an
		// IllegalArgumentException rather than an IOException.
		throw new IllegalArgumentException("asn1Encodable");
	}

	/**
	 * Return an instance of {@link de.obvara.asn1.cms.CMS} created from the
	 * content of <code>locator</code>.
	 * 
	 * @param locator
	 *            The locator to read the content from.
	 * @return An instance of {@link de.obvara.asn1.cms.CMS}.
	 * @throws IOException
	 */
	protected static CMS createCMS(ILocator locator) throws IOException {
		InputStream input = null;
		try {
			input = locator.getInputStream();
			return createCMS(ASN1Tools.create(input));
		} finally {
			// Runs whether parsing succeeds or throws, so the stream opened from the locator is
			// released in both cases.
			StreamTools.close(input);
		}
	}

	public static ISignatureContainer getSignatureContainer(Object owner,
			ILocator locator) throws IOException {
		CMSBasedSignatureContainer container = null;
		Map<ILocator, CMSBasedSignatureContainer> sigContainers = null;
		// Caching happens only for owners with attribute support; for them the map is created and
		// attached on first use, and lookups rely on the locator's equals.
		if (owner instanceof IAttributeSupport) {
			sigContainers = (Map<ILocator, CMSBasedSignatureContainer>) ((IAttributeSupport) owner)
					.getAttribute(ATTR_SIGNATURECONTAINERS);
			if (sigContainers == null) {
				sigContainers = new HashMap<ILocator, CMSBasedSignatureContainer>();
				((IAttributeSupport) owner).setAttribute(
						ATTR_SIGNATURECONTAINERS, sigContainers);
			} else {
				container = sigContainers.get(locator);
			}
		}
		if (container == null) {
			CMS cms = createCMS(locator);
			// A CMS without signed data leaves the container null, so null is returned.
			if (cms.isSignedData()) {
				SignedData signedData = cms.getSignedData();
				EncapsulatedContentInfo encapContentInfo = signedData
						.getEncapContentInfo();
				// A TSTInfo content type or the locator type "tsr" makes the content a timestamp
				// token.
				if (encapContentInfo.isContentTypeId(PKCSObjectIdentifiers.id_ct_TSTInfo)
						|| "tsr".equals(locator.getType())) {
					container = new TimestampTokenContainer(new TimestampToken(
							cms));
				} else if (encapContentInfo.getContentBytes() == null) {
					// only detached signatures are supported
					container = new PKCS7SignatureContainer(cms);
				}
				// Encapsulated content matches neither branch, so the container stays null, null
				// is returned and nothing is cached.
				if (container != null) {
					container.setLocator(locator);

					// set locator, which can be used to access referenced
					// signedData
					ILocator signedDataLocator = null;
					// The signed data locator refers to the owner when it supports locators, is
					// the owner itself when it is a locator, and is null otherwise.
					if (owner instanceof ILocatorSupport) {
						signedDataLocator = new LocatorByReference(
								(ILocatorSupport) owner);
					} else if (owner instanceof ILocator) {
						signedDataLocator = (ILocator) owner;
					}
					container.setSignedDataLocator(signedDataLocator);
					if (sigContainers != null) {
						// Only containers that were built are cached; inputs that produce null are
						// parsed again on every call.
						sigContainers.put(locator, container);
					}
				}
			}
		}
		return container;
	}

	private ILocator locator;

	private ILocator signedDataLocator;

	protected CMSBasedSignatureContainer(CMS cms) {
		super(cms);
	}

	public byte[] getBytes() {
		try {
			return getCms().getDEREncoded();
		} catch (IOException e) {
			// An encoding failure turns into null, which getLocator then passes into the embedded
			// locator.
			return null;
		}
	}

	public CMS getCms() {
		return (CMS) getImpl();
	}

	@Override
	public CMS getImpl() {
		return (CMS) super.getImpl();
	}

	public ILocator getLocator() {
		if (locator == null) {
			// Built once and kept, so later getTypedName calls delegate to it; the name comes from
			// getTypedNameDefault because locator is still null at this point.
			locator = new ByteArrayLocator(getBytes(), "embedded",
					getTypedName());
		}
		return locator;
	}

	public ILocator getSignedDataLocator() {
		return signedDataLocator;
	}

	public int getSize() {
		return getEntries().size();
	}

	public String getTypedName() {
		if (locator != null) {
			return locator.getTypedName();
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

	public void setSignedDataLocator(ILocator signedDataLocator) {
		this.signedDataLocator = signedDataLocator;
	}

}
