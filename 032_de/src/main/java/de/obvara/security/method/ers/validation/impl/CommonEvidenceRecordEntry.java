/*
 * Base entry that wraps an evidence record for use in a signature container. It keeps its own
 * attribute map and a reference to its container, which setSignatureContainer assigns. It adapts
 * only to the default-state factory type. The creation date is read from the first archive
 * timestamp of the first chain.
 */
package de.obvara.security.method.ers.validation.impl;

import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.method.ers.IArchiveTimeStamp;
import de.obvara.security.method.ers.IArchiveTimeStampChain;
import de.obvara.security.method.ers.IEvidenceRecord;
import de.obvara.security.method.ers.validation.IEvidenceRecordEntry;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;

public abstract class CommonEvidenceRecordEntry implements
		IEvidenceRecordEntry, IAdapterSupport {
	private static final ILogger Log = PACKAGE.Log;

	private IEvidenceRecord evidenceRecord;

	private AttributeMap attributes = new AttributeMap();

	/**
	 * The container holding this entry, set by the container that creates it.
	 */
	private ISignatureContainer signatureContainer;

	public CommonEvidenceRecordEntry(IEvidenceRecord evidenceRecord) {
		super();
		this.evidenceRecord = evidenceRecord;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Class<T> clazz) {
		if (clazz == ISignatureContainerEntryDefaultStateFactory.class) {
			// A new factory is created on each call. Every other requested type yields null.
			return (T) new EvidenceRecordEntryDefaultStateFactory();
		}
		return null;
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	@Override
	public Date getCreationDate() {
		try {
			// Only the first timestamp of the first chain is read. For chains [[A, B], [C]], the
			// result is the generation time of A. A record with no chains, or a first chain with
			// no timestamps, yields null.
			Iterator<? extends IArchiveTimeStampChain> it1 = getEvidenceRecord()
					.getArchiveTimeStampChains().iterator();
			if (it1.hasNext()) {
				IArchiveTimeStampChain etsChain = it1.next();
				Iterator<? extends IArchiveTimeStamp> it2 = etsChain
						.getArchiveTimeStamps().iterator();
				if (it2.hasNext()) {
					IArchiveTimeStamp ets = it2.next();
					return ets.getTimestamp().getTimestampInfo()
							.getGenTime();
				}
			}
		} catch (IOException e) {
			// An IOException while reading the timestamp is logged and handled like a missing
			// date, so the method returns null.
			Log.log(Level.WARN, e.getMessage(), e);
		}
		return null;
	}

	@Override
	public IEvidenceRecord getEvidenceRecord() {
		return evidenceRecord;
	}

	public Object getImpl() {
		return getEvidenceRecord();
	}

	public ILocator getSignedDocument() throws IOException {
		return null;
	}

	@Override
	public ISignatureContainer getSignatureContainer() {
		return signatureContainer;
	}

	public void setSignatureContainer(ISignatureContainer signatureContainer) {
		this.signatureContainer = signatureContainer;
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

}
