package de.obvara.tools.component;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Expires after a number of uses.
 */
public class ExpireUsage extends ExpirationPredicate {

	private final AtomicInteger usages = new AtomicInteger();

	private final int value;

	public ExpireUsage(int value) {
		super();
		this.value = value;
	}

	@Override
	public ExpirationPredicate copy() {
		// The copy starts with zero uses; only the limit is carried over.
		return new ExpireUsage(value);
	}

	/**
	 * The number of uses until expiration.
	 */
	public int getValue() {
		return value;
	}

	@Override
	public boolean isExpired() {
		// Expired once touch was called value times; a value of 0 or less means expired from the
		// start.
		return usages.get() >= value;
	}

	@Override
	public String toString() {
		return "usage " + usages.get() + "/" + value;
	}

	@Override
	public void touch() {
		usages.incrementAndGet();
	}

}
