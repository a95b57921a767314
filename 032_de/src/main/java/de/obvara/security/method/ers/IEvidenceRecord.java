/*
 * Gives read access to an evidence record's archive timestamp chains, its crypto infos attributes
 * and its encoded byte form.
 */
package de.obvara.security.method.ers;

import de.obvara.security.signature.attribute.IAttributeMap;

import java.io.IOException;
import java.util.List;

/**
 * An RFC 4998 evidence record
 */
public interface IEvidenceRecord {

	List<IArchiveTimeStampChain> getArchiveTimeStampChains();

	IAttributeMap getCryptoInfos();

	byte[] getEncoded() throws IOException;
}
