package de.obvara.service.scheduler.trigger;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;

/**
 * Base of the triggers firing at a time of day on selected days: the next fire time is the first
 * matching day (starting with the day of <code>after</code>) whose time lies after
 * <code>after</code>.
 */
public abstract class TimeOfDayTriggerFactory implements ITriggerFactory {

	/**
	 * Days searched ahead for a matching one; a year covers every month and weekday.
	 */
	private static final int MAX_DAYS = 366;

	private int hour;

	private int minute;

	private int second;

	protected TimeOfDayTriggerFactory() {
		super();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// Missing attributes keep the current values, so the time defaults to 00:00:00.
		setHour(ElementTools.getInt(element, "hour", getHour())); //$NON-NLS-1$
		setMinute(ElementTools.getInt(element, "minute", getMinute())); //$NON-NLS-1$
		setSecond(ElementTools.getInt(element, "second", getSecond())); //$NON-NLS-1$
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	@Override
	public Date getNextFireTime(Date after) {
		// Uses the default time zone, so days and the time of day are local ones.
		GregorianCalendar c = new GregorianCalendar();
		c.setTime(after);
		c.set(Calendar.HOUR_OF_DAY, getHour());
		c.set(Calendar.MINUTE, getMinute());
		c.set(Calendar.SECOND, getSecond());
		c.set(Calendar.MILLISECOND, 0);
		// i runs from 0 to 366, trying 367 days starting with the day of after; if none matches,
		// for example with no days selected, the result is null.
		for (int i = 0; i <= MAX_DAYS; i++) {
			// On the day of after, a time of day not later than after is skipped. Example: after
			// 10:00 with hour 9 moves on to 09:00 of the next matching day. The result is always
			// strictly after after.
			if (c.getTime().after(after) && isFireDay(c)) {
				return c.getTime();
			}
			// Only the date moves; the hour, minute and second set above stay in the calendar
			// fields.
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return null;
	}

	public int getSecond() {
		return second;
	}

	/**
	 * @return true if the trigger fires on the day of <code>day</code>.
	 */
	protected abstract boolean isFireDay(Calendar day);

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		element.setAttributeValue("hour", String.valueOf(getHour())); //$NON-NLS-1$
		element.setAttributeValue("minute", String.valueOf(getMinute())); //$NON-NLS-1$
		element.setAttributeValue("second", String.valueOf(getSecond())); //$NON-NLS-1$
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public void setSecond(int second) {
		this.second = second;
	}

}
