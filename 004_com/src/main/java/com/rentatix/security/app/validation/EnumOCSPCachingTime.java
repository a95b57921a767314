/*
 * Enumerates the caching durations offered for OCSP responses, each carrying a duration in
 * milliseconds and a localized label, with one day as the default.
 */
package com.rentatix.security.app.validation;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.message.IMessageBundle;

public class EnumOCSPCachingTime extends EnumItem {

	/**
	 * Declared before the constants so it is already initialized when their constructors look up
	 * labels.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final long MINUTE = 60 * 1000;

	private static final long HOUR = 60 * MINUTE;

	/**
	 * 86,400,000 milliseconds: 24 × 60 × 60 × 1000.
	 */
	private static final long DAY = 24 * HOUR;

	public static final EnumMeta META = EnumItem.getMeta(EnumOCSPCachingTime.class);

	public static final EnumOCSPCachingTime NO_CACHING = new EnumOCSPCachingTime("noCaching", 0); //$NON-NLS-1$

	public static final EnumOCSPCachingTime MINUTES_1 = new EnumOCSPCachingTime("1m", 1 * MINUTE); //$NON-NLS-1$

	public static final EnumOCSPCachingTime HOURS_1 = new EnumOCSPCachingTime("1h", 1 * HOUR); //$NON-NLS-1$

	public static final EnumOCSPCachingTime DAYS_1 = new EnumOCSPCachingTime("1d", 1 * DAY); //$NON-NLS-1$

	public static final EnumOCSPCachingTime UNLIMITED = new EnumOCSPCachingTime("unlimited", -1); //$NON-NLS-1$

	static {
		DAYS_1.setDefault();
	}

	private long value;

	public EnumOCSPCachingTime(String label, long value) {
		// The label doubles as the message key suffix, e.g. "1h" looks up
		// EnumOCSPCachingTime.Label_1h.
		super(label, Msg.getString("EnumOCSPCachingTime.Label_" + label)); //$NON-NLS-1$
		this.value = value;
	}

	public long getValue() {
		return value;
	}
}
