package de.obvara.security.method.cms.signature;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.EncapsulatedContentInfo;
import de.obvara.asn1.cms.SignedData;
import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.method.cms.timestamp.TimestampToken;
import de.obvara.security.method.cms.timestamp.TimestampTokenContainer;
import de.obvara.security.method.cms.validation.CMSSignatureContainerValidator;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorSupport;
import de.obvara.tools.locator.LocatorByReference;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * A {@link CMSSignatureContainer} is an abstraction of a Cryptographic Message
 * Syntax object as a container for digital signatures according to
 * "RFC3369 Cryptographic Message Syntax". Each signature is represented by a
 * {@link CMSSignatureEntry} within the {@link CMSSignatureContainer}.
 * <p>
 * An instance of {@link CMSSignatureContainer} is bound to a
 * {@link ILocatorSupport} instance with signature data.
 * 
 * 
 */
public class CMSSignatureContainer extends
		CMSBasedSignatureContainer<CMSSignatureEntry> {

	/**
	 * Key under which the locator-to-container map is cached on an IAttributeSupport signed data
	 * object.
	 */
	protected final static Attribute ATTR_SIGNATURECONTAINERS = new Attribute(
			"signatureContainers");

	/**
	 * 
	 * @param signedData
	 *            The container based data that may contain separate signature
	 *            containers. A {@link IAttributeSupport} data container is
	 *            ideal as it may preserve the existing containers (and by that
	 *            a cache for later use).
	 * @param signatureLocator
	 *            The locator with the signature data to look up in the
	 *            containers
	 */
	public static ISignatureContainer getSignatureContainer(Object signedData,
			ILocator signatureLocator) throws IOException {
		CMSBasedSignatureContainer container = null;
		Map<ILocator, CMSBasedSignatureContainer> containers = null;
		if (signedData instanceof IAttributeSupport) {
			containers = (Map<ILocator, CMSBasedSignatureContainer>) ((IAttributeSupport) signedData)
					.getAttribute(ATTR_SIGNATURECONTAINERS);
			// First lookup on this data object: the empty map is attached immediately so later
			// calls share it.
			if (containers == null) {
				containers = new HashMap();
				((IAttributeSupport) signedData).setAttribute(
						ATTR_SIGNATURECONTAINERS, containers);
			} else {
				// A cached container for this locator skips re-parsing the CMS; a miss falls
				// through to creation below.
				container = containers.get(signatureLocator);
			}

		}
		if (container == null) {
			// we do not have a container for that yet
			CMS cms = CMSBasedSignatureContainer.createCMS(signatureLocator);
			if (cms.isSignedData()) {
				SignedData signedDataValue = cms.getSignedData();
				EncapsulatedContentInfo encapContentInfo = signedDataValue
						.getEncapContentInfo();
				// A timestamp token is recognised either by its content type or, failing that, by
				// a "tsr" file extension on the signature locator.
				if (encapContentInfo
						.isContentTypeId(PKCSObjectIdentifiers.id_ct_TSTInfo)
						|| "tsr".equals(LocatorTools
								.getExtension(signatureLocator))) {
					ITimestampToken token = TimestampToken.create(cms);
					container = new TimestampTokenContainer(cms, token);
				} else {
					// Only detached signatures become a CMSSignatureContainer; SignedData with
					// embedded content yields no container and the method returns null.
					if (encapContentInfo.getContentBytes() == null) {
						// a detached signature
						container = new CMSSignatureContainer(cms);
					}
				}
				if (container != null) {
					// the signed content (if possible)
					container.setLocator(signatureLocator);
					// Stays null when signedData is neither an ILocatorSupport nor an ILocator, so
					// the container then has no signed content locator.
					Object contentLocator = null;
					if (signedData instanceof ILocatorSupport) {
						// Wraps by reference so the content locator is resolved from signedData
						// when needed rather than fixed now.
						contentLocator = new LocatorByReference(
								(ILocatorSupport) signedData);
					} else if (signedData instanceof ILocator) {
						contentLocator = ((ILocator) signedData);
					}
					container.setSignedContentLocator((ILocator) contentLocator);
					// Only cached when signedData supports attributes; otherwise every call parses
					// the CMS again.
					if (containers != null) {
						containers.put(signatureLocator, container);
					}
				}
			}
		}
		return container;
	}

	private CMSSignature cmsSignature;
	private List<CMSSignatureEntry> signatureEntries;

	public CMSSignatureContainer(CMS cms) {
		this(new CMSSignature(cms));
	}

	public CMSSignatureContainer(CMSSignature cmsSignature) {
		super(cmsSignature.getCMS());
		this.cmsSignature = cmsSignature;
	}

	/**
	 * Drops the cached entries so the next getEntries call rebuilds them from the current
	 * SignerInfos.
	 */
	public void clearCaches() {
		signatureEntries = null;
	}

	protected CMSSignatureEntry createEntry(int n) {
		return new CMSSignatureEntry(this, n);
	}

	protected ISignatureContainerValidator createSignatureContainerValidator() {
		return new CMSSignatureContainerValidator();
	}

	@Override
	public byte[] getBytes() {
		return getCmsSignature().getBytes();
	}

	public String getContentType() {
		return "application/pkcs7-signature";
	}

	@Override
	public List<CMSSignatureEntry> getEntries() {
		// Entries are built lazily, one per SignerInfo index, and kept until clearCaches resets
		// them.
		if (signatureEntries == null) {
			signatureEntries = new ArrayList<CMSSignatureEntry>();
			int size = getCmsSignature().getSignerInfosSize();
			for (int n = 0; n < size; n++) {
				signatureEntries.add(createEntry(n));
			}
		}
		return signatureEntries;
	}

	public CMSSignature getCmsSignature() {
		return cmsSignature;
	}

	/**
	 * Collects the OIDs of the hash algorithms across all entries; entries without an algorithm
	 * spec are skipped and duplicates collapse into one.
	 */
	public Set<String> getSignatureDigestAlgorithmsUsed() {
		Set<String> algoSet = new HashSet<String>();
		for (CMSSignatureEntry entry : getEntries()) {
			AlgorithmSpec spec = entry.getHashAlgorithmSpec();
			if (spec != null) {
				algoSet.add(spec.getAlgorithm().getOid());
			}
		}
		return algoSet;
	}

	public byte[] getSignedContent() {
		return getCmsSignature().getSignedContent();
	}

	@Override
	public int getSize() {
		// Counts SignerInfos directly, so it does not build or depend on the cached entries.
		return getCmsSignature().getSignerInfosSize();
	}

	@Override
	protected String getTypedNameDefault() {
		return "signature.p7s";
	}

}
