/*
 * Supplies signature containers for evidence record resources and caches them per context. When
 * the context supports attributes, a map stored under "ersContainers" holds one container per
 * locator, so repeated requests for one locator reuse the parsed record. Any other context,
 * including null, gets a newly loaded container on every call. Each entry this container creates
 * points back to it.
 */
package de.obvara.security.method.ers.validation.impl.basic;

import de.obvara.security.method.ers.IEvidenceRecord;
import de.obvara.security.method.ers.basic.EvidenceRecord;
import de.obvara.security.method.ers.validation.IEvidenceRecordEntry;
import de.obvara.security.method.ers.validation.impl.CommonEvidenceRecordContainer;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("all")
public class EvidenceRecordContainer extends CommonEvidenceRecordContainer {
	private static final Attribute ATTR_ERSCONTAINERS = new Attribute(
			"ersContainers");

	public static ISignatureContainer getSignatureContainer(Object context,
			ILocator locator) throws IOException {
		/*
		 * take a shortcut -> this method can be invoked often with the same
		 * resource, so think about caching containers for resources, if
		 * context is given...
		 */
		CommonEvidenceRecordContainer container = null;
		Map resources = null;
		// On the first call for a context, the map is created empty and stored, so lookup is
		// skipped.
		if (context instanceof IAttributeSupport) {
			resources = (Map) ((IAttributeSupport) context)
					.getAttribute(ATTR_ERSCONTAINERS);
			if (resources == null) {
				resources = new HashMap();
				((IAttributeSupport) context).setAttribute(ATTR_ERSCONTAINERS,
						resources);
			} else {
				container = (CommonEvidenceRecordContainer) resources
						.get(locator);
			}
		}

		if (container == null) {
			EvidenceRecord ers = EvidenceRecord.load(locator);
			container = new EvidenceRecordContainer(ers);
			container.setLocator(locator);
			// A container is cached only when there is a context map.
			if (resources != null) {
				resources.put(locator, container);
			}
		}
		return container;
	}

	public EvidenceRecordContainer(IEvidenceRecord ers) {
		super(ers);
	}

	/**
	 * Requires the record to be the basic EvidenceRecord implementation, since the cast fails for
	 * any other.
	 */
	protected IEvidenceRecordEntry createEntry(IEvidenceRecord ers) {
		EvidenceRecordEntry entry = new EvidenceRecordEntry((EvidenceRecord) ers);
		entry.setSignatureContainer(this);
		return entry;
	}

}
