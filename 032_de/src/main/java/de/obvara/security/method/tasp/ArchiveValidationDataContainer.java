/*
 * Turns an archive validation data XML document into a detached signature container whose entries
 * are the evidence records embedded in it. getSignatureContainer parses the document from a
 * locator and, for contexts that support attributes, caches one container per locator under
 * "avdContainers". Entries are decoded from Base64 on first request. If no locator was set, the
 * container serializes its XML into an in-memory locator on first request.
 */
package de.obvara.security.method.tasp;

import de.obvara.security.method.ers.basic.EvidenceRecord;
import de.obvara.security.method.ers.validation.IEvidenceRecordEntry;
import de.obvara.security.method.ers.validation.impl.basic.EvidenceRecordEntry;
import de.obvara.security.signature.AbstractSignatureContainer;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.encoding.Base64;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentException;

@SuppressWarnings("all")
public class ArchiveValidationDataContainer extends AbstractSignatureContainer {
	private static final Attribute ATTR_AVDCONTAINERS = new Attribute(
			"avdContainers");
	private static final ILogger Log = PACKAGE.Log;

	public static ISignatureContainer getSignatureContainer(Object context,
			ILocator locator) throws IOException {
		/*
		 * take a shortcut -> this method can be invoked often with the same
		 * resource, so think about caching containers for resources, if
		 * context is given...
		 */
		ArchiveValidationDataContainer container = null;
		Map resources = null;
		// Any other context, including null, gets no cache, so the document is parsed again on
		// every call.
		if (context instanceof IAttributeSupport) {
			resources = (Map) ((IAttributeSupport) context)
					.getAttribute(ATTR_AVDCONTAINERS);
			if (resources == null) {
				resources = new HashMap();
				((IAttributeSupport) context).setAttribute(ATTR_AVDCONTAINERS,
						resources);
			} else {
				container = (ArchiveValidationDataContainer) resources
						.get(locator);
			}
		}

		if (container == null) {
			ArchiveValidationData ers;
			try {
				ers = ArchiveValidationDataTools
						.parseArchiveValidationData(locator);
			} catch (DocumentException e) {
				// Parse errors are wrapped so that callers only have to handle IOException.
				throw new IOException("Error parsing archive validation data: "
						+ e.getMessage(), e);
			}
			container = new ArchiveValidationDataContainer(ers);
			// This sets this class's own locator field, so getLocator returns the source locator
			// and does not serialize the XML again.
			container.setLocator(locator);
			if (resources != null) {
				resources.put(locator, container);
			}
		}
		return container;
	}

	private List<IEvidenceRecordEntry> entries;

	/**
	 * Stays null until setLocator is called or getLocator serializes successfully.
	 */
	private ILocator locator;

	public ArchiveValidationDataContainer(ArchiveValidationData impl) {
		super(impl);
	}

	/**
	 * A record that fails to decode or load is logged as a warning and skipped, so the list can be
	 * shorter than the number of EvidenceRecord elements. An empty list means none could be read.
	 */
	protected List<IEvidenceRecordEntry> createEntries() {
		List<IEvidenceRecordEntry> entries = new ArrayList<IEvidenceRecordEntry>();
		for (String der : getImpl().getEvidenceRecords()) {
			try {
				byte[] bytes = Base64.decode(der);
				EvidenceRecord ers = EvidenceRecord.load(new ByteArrayLocator(
						bytes, "record.ers"));
				EvidenceRecordEntry entry = new EvidenceRecordEntry(ers);
				entry.setSignatureContainer(this);
				entries.add(entry);
			} catch (IOException e) {
				Log.log(Level.WARN, e.getMessage(), e);
			}
		}
		return entries;
	}

	public List<IEvidenceRecordEntry> getEntries() {
		if (entries == null) {
			entries = createEntries();
		}
		// Callers get a read-only view, so the cached list can only change in createEntries.
		return Collections.unmodifiableList(entries);
	}

	public ArchiveValidationData getImpl() {
		return (ArchiveValidationData) super.getImpl();
	}

	public ILocator getLocator() {
		if (locator == null) {
			try {
				ByteArrayLocator temp = new ByteArrayLocator(null,
						"ArchiveValidationData", "xml");
				// The locator is assigned only after serialization succeeds. On failure the method
				// logs, returns null and tries again on the next call.
				ArchiveValidationDataTools.serializeArchiveValidationData(
						getImpl(), temp);
				locator = temp;
			} catch (IOException e) {
				Log.log(Level.WARN, e.getMessage(), e);
			} catch (DocumentException e) {
				Log.log(Level.WARN, e.getMessage(), e);
			}
		}
		return locator;
	}

	public boolean isDetached() {
		return true;
	}

	public void setLocator(ILocator locator) {
		this.locator = locator;
	}

}
