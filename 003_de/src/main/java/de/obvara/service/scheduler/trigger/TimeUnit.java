package de.obvara.service.scheduler.trigger;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.message.IMessageBundle;

/**
 * The units of an interval trigger, each holding its length in milliseconds.
 */
public class TimeUnit extends EnumItem {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final EnumMeta<TimeUnit> META = EnumItem.getMeta(TimeUnit.class);

	public static final TimeUnit SECOND = new TimeUnit("second", 1000L); //$NON-NLS-1$

	/**
	 * The L suffix keeps the products in long arithmetic.
	 */
	public static final TimeUnit MINUTE = new TimeUnit("minute", 60 * 1000L); //$NON-NLS-1$

	public static final TimeUnit HOUR = new TimeUnit("hour", 60 * 60 * 1000L); //$NON-NLS-1$

	/**
	 * A fixed 24 * 60 * 60 * 1000 = 86400000 ms, not a calendar day.
	 */
	public static final TimeUnit DAY = new TimeUnit("day", 24 * 60 * 60 * 1000L); //$NON-NLS-1$

	static {
		// MINUTE is the unit an interval trigger uses when none or an unknown one is configured.
		MINUTE.setDefault();
	}

	private final long millis;

	protected TimeUnit(String id, long millis) {
		super(id, Msg.getString("TimeUnit." + id)); //$NON-NLS-1$
		this.millis = millis;
	}

	/**
	 * @return The length of one unit in milliseconds.
	 */
	public long getMillis() {
		return millis;
	}

}
