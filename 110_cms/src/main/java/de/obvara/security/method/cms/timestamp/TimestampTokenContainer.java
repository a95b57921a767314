package de.obvara.security.method.cms.timestamp;

import de.obvara.asn1.cms.CMS;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.method.cms.signature.CMSBasedSignatureContainer;
import de.obvara.security.method.cms.validation.TimestampTokenContainerValidator;
import de.obvara.security.timestamp.ITimestampToken;

import java.util.Collections;
import java.util.List;

/**
 * TimestampTokenContainer implementation for CMS based ITimestampToken.
 */
public class TimestampTokenContainer extends CMSBasedSignatureContainer<TimestampTokenEntry> {

	/**
	 * A timestamp token container always holds exactly one entry, and that entry is created once
	 * in the constructor.
	 */
	private final TimestampTokenEntry entry;

	/**
	 * Create a timestamp token container for a given CMS document
	 *
	 * @param cms
	 *            The underlying CMS data
	 * @param token
	 *            The associated {@link ITimestampToken} instance
	 */
	public TimestampTokenContainer(CMS cms, ITimestampToken token) {
		super(cms);
		// The entry gets a reference to this container before the constructor has finished, so an
		// overriding createEntry must not depend on subclass fields.
		this.entry = createEntry(token);
	}

	protected TimestampTokenEntry createEntry(ITimestampToken token) {
		return new TimestampTokenEntry(this, token);
	}

	protected ISignatureContainerValidator createSignatureContainerValidator() {
		return new TimestampTokenContainerValidator();
	}

	@Override
	public List<TimestampTokenEntry> getEntries() {
		// This list is immutable and always has size one, so callers cannot add or remove entries
		// through it.
		return Collections.singletonList(getEntry());
	}

	/**
	 * @return The single entry associated with this timestamp token container.
	 */
	public TimestampTokenEntry getEntry() {
		return entry;
	}

}
