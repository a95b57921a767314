/*
 * Exposes an ASN.1 archive timestamp chain as a list of ArchiveTimeStamp wrappers that is built on
 * the first request and then cached.
 */
package de.obvara.security.method.ers.basic;

import de.obvara.security.method.ers.IArchiveTimeStamp;
import de.obvara.security.method.ers.IArchiveTimeStampChain;

import java.util.ArrayList;
import java.util.List;

/**
 * A chain of timestamps
 */
public class ArchiveTimeStampChain implements IArchiveTimeStampChain {

	private de.obvara.asn1.ers.ArchiveTimeStampChain impl;

	private List<IArchiveTimeStamp> timestamps;

	public ArchiveTimeStampChain(de.obvara.asn1.ers.ArchiveTimeStampChain impl) {
		super();
		this.impl = impl;
	}

	@Override
	synchronized public List<IArchiveTimeStamp> getArchiveTimeStamps() {
		// Synchronization makes sure the list is built at most once, and later calls return the
		// same cached list instance.
		if (timestamps == null) {
			List<IArchiveTimeStamp> list = new ArrayList<>();
			// Creates one wrapper per ASN.1 element, kept in sequence order.
			for (int i = 0; i < getImpl().size(); i++) {
				list.add(new ArchiveTimeStamp(getImpl()
						.get(i)));
			}
			timestamps = list;
		}
		return timestamps;
	}

	public de.obvara.asn1.ers.ArchiveTimeStampChain getImpl() {
		return impl;
	}

}
