/*
 * Parses an RFC 4998 evidence record from a locator's stream and wraps the resulting ASN.1 object.
 * The constructor converts each archive timestamp sequence element into an ArchiveTimeStampChain
 * and the crypto infos into an attribute map. The chains build their timestamps only when asked,
 * and getEncoded serializes the wrapped object back to DER.
 */
package de.obvara.security.method.ers.basic;

import de.obvara.asn1.ers.ArchiveTimeStampSequence;
import de.obvara.asn1.ers.CryptoInfos;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.security.method.ers.IArchiveTimeStampChain;
import de.obvara.security.method.ers.IEvidenceRecord;
import de.obvara.security.method.cms.signature.AttributeMap;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An RFC 4998 evidence record
 */
public class EvidenceRecord implements IEvidenceRecord {

	/**
	 * Load an ER from an {@link ILocator}
	 * 
	 * @param recordSource
	 * @return The evidence record
	 * @throws IOException
	 */
	static public EvidenceRecord load(ILocator recordSource) throws IOException {
		// Declared outside the try so the finally block can reach it, also after a parse failure.
		InputStream in = null;
		try {
			in = recordSource.getInputStream();
			// Decodes the whole stream with the record's ASN.1 factory and casts the result to the
			// ERS record type.
			de.obvara.asn1.ers.EvidenceRecord impl = (de.obvara.asn1.ers.EvidenceRecord) ASN1BasedTools
					.create((ASN1Based.Factory) de.obvara.asn1.ers.EvidenceRecord.FACTORY, in);
			return new EvidenceRecord(impl);
		} finally {
			StreamTools.close(in);
		}
	}

	private de.obvara.asn1.ers.EvidenceRecord impl;

	private List<IArchiveTimeStampChain> chains;

	private IAttributeMap cryptoInfos;

	public EvidenceRecord(de.obvara.asn1.ers.EvidenceRecord impl) {
		super();
		this.impl = impl;
		init();
	}

	@Override
	synchronized public List<IArchiveTimeStampChain> getArchiveTimeStampChains() {
		return chains;
	}

	@Override
	public IAttributeMap getCryptoInfos() {
		return cryptoInfos;
	}

	@Override
	public byte[] getEncoded() throws IOException {
		return getImpl().getDEREncoded();
	}

	public de.obvara.asn1.ers.EvidenceRecord getImpl() {
		return impl;
	}

	protected void init() {
		List<IArchiveTimeStampChain> chains = new ArrayList<>();

		ArchiveTimeStampSequence asn1Chains = getImpl().getArchiveTimeStampSequence();
		// Chains keep the order of the ASN.1 sequence, and an empty sequence yields an empty list
		// rather than null.
		for (int i = 0; i < asn1Chains.size(); i++) {
			chains
					.add(new ArchiveTimeStampChain(asn1Chains.get(i)));
		}
		this.chains = chains;

		CryptoInfos cryptoInfos = getImpl().getCryptoInfos();
		if (cryptoInfos != null) {
			// Left null when the record has no crypto infos, so getCryptoInfos can return null.
			this.cryptoInfos = new AttributeMap(cryptoInfos);
		}
	}

}
