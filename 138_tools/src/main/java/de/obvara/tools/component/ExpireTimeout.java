package de.obvara.tools.component;

/**
 * Expires after a time (milliseconds) without use.
 */
public class ExpireTimeout extends ExpirationPredicate {

	/**
	 * The clock starts at creation, so a fresh copy counts as just used.
	 */
	private volatile long lastUse = System.currentTimeMillis();

	private final long value;

	public ExpireTimeout(long value) {
		super();
		this.value = value;
	}

	@Override
	public ExpirationPredicate copy() {
		return new ExpireTimeout(value);
	}

	/**
	 * The timeout in milliseconds.
	 */
	public long getValue() {
		return value;
	}

	@Override
	public boolean isExpired() {
		// Strictly greater. Example: value 1000 with the last use 1001 ms ago is expired; 1000 ms
		// ago is not.
		return System.currentTimeMillis() - lastUse > value;
	}

	@Override
	public String toString() {
		return "timeout " + value + "ms";
	}

	@Override
	public void touch() {
		lastUse = System.currentTimeMillis();
	}

}
