/*
 * Represents a single timestamp token as an entry of a TimestampTokenContainer, so the token can
 * be handled through the common signature entry interfaces. The creation date and implementation
 * object come from the token. Caller-supplied attributes live in a private map, and a default
 * state factory is offered through adapter lookup.
 */
package de.obvara.security.method.cms.timestamp;

import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.app.validation.common.TimestampEntryDefaultStateFactory;
import de.obvara.security.signature.ITimestampEntry;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimestampTokenEntry implements ITimestampEntry, IAdapterSupport {

	private static final Logger Log = LoggerFactory.getLogger(TimestampTokenEntry.class);

	private final TimestampTokenContainer signatureContainer;

	private final ITimestampToken token;

	private final AttributeMap attributes = new AttributeMap();

	protected TimestampTokenEntry(TimestampTokenContainer signatureContainer, ITimestampToken token) {
		this.signatureContainer = signatureContainer;
		this.token = token;
	}

	/**
	 * An adapter is returned only for an exact match on
	 * ISignatureContainerEntryDefaultStateFactory, and it is a new factory on each call; any other
	 * class, subtypes included, gives null.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getAdapter(Class<T> clazz) {
		if (clazz == ISignatureContainerEntryDefaultStateFactory.class) {
			return (T) new TimestampEntryDefaultStateFactory();
		}
		return null;
	}

	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	/**
	 * Reads the generation time from the token's parsed timestamp info; if parsing fails with an
	 * IOException, the failure is logged as a warning and null is returned instead of propagating.
	 */
	public Date getCreationDate() {
		try {
			return getTimestamp().getTimestampInfo().getGenTime();
		} catch (IOException e) {
			Log.warn(e.getMessage(), e);
		}
		return null;
	}

	public Object getImpl() {
		return getTimestamp();
	}

	@Override
	public TimestampTokenContainer getSignatureContainer() {
		return signatureContainer;
	}

	public ILocator getSignedDocument() throws IOException {
		return null;
	}

	@Override
	public ITimestampToken getTimestamp() {
		return token;
	}

	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

}
