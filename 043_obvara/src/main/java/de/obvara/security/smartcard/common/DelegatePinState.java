/*
 * A PIN state that forwards every query to a wrapped state. Subclasses can override single answers
 * and keep the rest.
 */
package de.obvara.security.smartcard.common;

import de.obvara.security.smartcard.model.IPinInfo;

public class DelegatePinState extends PinState {

	private final PinState delegate;

	public DelegatePinState(PinState delegate) {
		// A null delegate fails here with a NullPointerException. The stored PIN info is captured
		// at construction, but getPinInfo still asks the delegate each time.
		super(delegate.getPinInfo());
		this.delegate = delegate;
	}

	@Override
	public String getId() {
		return delegate.getId();
	}

	@Override
	public IPinInfo getPinInfo() {
		return delegate.getPinInfo();
	}

	@Override
	public int getRetries() {
		return delegate.getRetries();
	}

	@Override
	public boolean isActive() {
		return delegate.isActive();
	}

	@Override
	public boolean isAvailable() {
		return delegate.isAvailable();
	}

	@Override
	public boolean isChangeable() {
		return delegate.isChangeable();
	}

	@Override
	public boolean isInitializable() {
		return delegate.isInitializable();
	}

	@Override
	public boolean isResettable() {
		return delegate.isResettable();
	}

	@Override
	public boolean isVerifiable() {
		return delegate.isVerifiable();
	}

}
