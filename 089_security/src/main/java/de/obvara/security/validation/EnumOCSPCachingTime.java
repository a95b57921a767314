/*
 * Defines the selectable caching durations for OCSP responses as enum items, each pairing an id
 * with a duration in milliseconds, with labels taken from the package message bundle by id and
 * one-day caching marked as the default.
 */
package de.obvara.security.validation;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.message.IMessageBundle;

/**
 * Enum metadata class for the configurable time specifications of the
 * <code>OCSPCachingStrategy</code>
 * 
 */

public class EnumOCSPCachingTime extends EnumItem {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Milliseconds per minute; HOUR and DAY build on it, so DAY is 24 * 60 * 60 * 1000 =
	 * 86,400,000.
	 */
	private static final long MINUTE = 60 * 1000;

	private static final long HOUR = 60 * MINUTE;

	private static final long DAY = 24 * HOUR;

	public static final EnumMeta<EnumOCSPCachingTime> META = getMeta(EnumOCSPCachingTime.class);

	public static final EnumOCSPCachingTime NO_CACHING = new EnumOCSPCachingTime(
			"noCaching", 0);

	public static final EnumOCSPCachingTime MINUTES_1 = new EnumOCSPCachingTime(
			"1m", MINUTE);

	public static final EnumOCSPCachingTime HOURS_1 = new EnumOCSPCachingTime(
			"1h", HOUR);

	public static final EnumOCSPCachingTime DAYS_1 = new EnumOCSPCachingTime(
			"1d", DAY);

	/**
	 * A value of -1 lies outside the range of real durations and stands for unlimited caching,
	 * while 0 in NO_CACHING stands for none.
	 */
	public static final EnumOCSPCachingTime UNLIMITED = new EnumOCSPCachingTime(
			"unlimited", -1);

	static {
		DAYS_1.setDefault();
	}

	private long value;

	/**
	 * 
	 * @param id
	 *            The enum id
	 * @param value
	 *            The corresponding value
	 */
	public EnumOCSPCachingTime(String id, long value) {
		// The label key is built from the id, so the id "1h" looks up
		// "EnumOCSPCachingTime.Label_1h".
		super(id, Msg.getMessage("EnumOCSPCachingTime.Label_" + id)); //$NON-NLS-1$
		this.value = value;
	}

	public long getValue() {
		return this.value;
	}

}
