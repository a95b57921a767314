/*
 * Wraps a signature container whose type has no dedicated implementation, built either from raw
 * signature bytes or from an exception, so it can still be processed generically. Each container
 * creates one UnknownSignatureEntry in its constructor, and getEntries returns it as a singleton
 * list. The bytes are read back through the superclass's getImpl, and the locator wraps them under
 * the name "unknown".
 */
package de.obvara.security.signature;

import de.obvara.security.app.validation.BasicSignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;

import java.util.Collections;
import java.util.List;

/**
 * A SignatureContainer implementation used as a wrapper (and exception
 * container) when no implementation should be available for a special
 * {@link ISignatureContainer} type.
 * <p>
 * This is to keep processing the signature container generically.
 * 
 */
public class UnknownSignatureContainer extends
		AbstractSignatureContainer<UnknownSignatureEntry> {

	private boolean detached;

	private final UnknownSignatureEntry entry;

	private Exception exception;

	public UnknownSignatureContainer(final byte[] signature,
			final boolean detached) {
		super(signature);
		this.detached = detached;
		// createEntry runs inside the constructor, so an override in a subclass executes before
		// that subclass's own fields are set.
		this.entry = createEntry();
	}

	public UnknownSignatureContainer(final Exception exception,
			final boolean detached) {
		super(null);
		// The superclass gets null here because there are no signature bytes, and the exception is
		// kept for getException instead.
		this.exception = exception;
		this.detached = detached;
		this.entry = createEntry();
	}

	protected UnknownSignatureEntry createEntry() {
		return new UnknownSignatureEntry(this);
	}

	@Override
	protected ISignatureContainerValidator createSignatureContainerValidator() {
		return new BasicSignatureContainerValidator();
	}

	public byte[] getBytes() {
		return (byte[]) getImpl();
	}

	@Override
	public List<UnknownSignatureEntry> getEntries() {
		return Collections.singletonList(getEntry());
	}

	public UnknownSignatureEntry getEntry() {
		return entry;
	}

	public Exception getException() {
		return exception;
	}

	public ILocator getLocator() {
		return new ByteArrayLocator(getBytes(), getTypedName(), "");
	}

	public String getTypedName() {
		return "unknown";
	}

	@Override
	public boolean isDetached() {
		return detached;
	}

	/**
	 * Always answers false, whatever digest is passed, so a container of this type never passes
	 * this check.
	 */
	public boolean validate(final IDigest refDigest) {
		return false;
	}

}
