/*
 * Encodes archive time-stamp chains as one DER ArchiveTimeStampSequence, keeping the list order.
 */
package de.obvara.security.method.ers.validation.impl.basic;

import de.obvara.asn1.ers.ArchiveTimeStampSequence;
import de.obvara.security.method.ers.IArchiveTimeStampChain;
import de.obvara.security.method.ers.basic.ArchiveTimeStampChain;
import de.obvara.security.method.ers.validation.impl.CommonEvidenceRecordValidator;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("all")
public class EvidenceRecordValidator extends CommonEvidenceRecordValidator {

	protected byte[] encodeArchiveTimeStampSequence(
			List<IArchiveTimeStampChain> atsChains) throws IOException {
		ArchiveTimeStampSequence seq = ArchiveTimeStampSequence.FACTORY
				.createNew();
		for (IArchiveTimeStampChain ats : atsChains) {
			// Each chain must be the basic ArchiveTimeStampChain, so its underlying ASN.1 object
			// can be added.
			seq.add(((ArchiveTimeStampChain) ats)
					.getImpl());
		}
		return seq.getDEREncoded();
	}

}
