package de.obvara.service.scheduler.trigger;

import java.util.Calendar;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.message.IMessageBundle;

/**
 * The days of the week a weekly trigger fires on.
 */
public class DayOfWeek extends EnumItem {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final EnumMeta<DayOfWeek> META = EnumItem.getMeta(DayOfWeek.class);

	/**
	 * The id is the name used in the configured and serialized days list.
	 */
	public static final DayOfWeek MONDAY = new DayOfWeek("monday", Calendar.MONDAY); //$NON-NLS-1$

	public static final DayOfWeek TUESDAY = new DayOfWeek("tuesday", Calendar.TUESDAY); //$NON-NLS-1$

	public static final DayOfWeek WEDNESDAY = new DayOfWeek("wednesday", Calendar.WEDNESDAY); //$NON-NLS-1$

	public static final DayOfWeek THURSDAY = new DayOfWeek("thursday", Calendar.THURSDAY); //$NON-NLS-1$

	public static final DayOfWeek FRIDAY = new DayOfWeek("friday", Calendar.FRIDAY); //$NON-NLS-1$

	public static final DayOfWeek SATURDAY = new DayOfWeek("saturday", Calendar.SATURDAY); //$NON-NLS-1$

	public static final DayOfWeek SUNDAY = new DayOfWeek("sunday", Calendar.SUNDAY); //$NON-NLS-1$

	static {
		// MONDAY is the default item of META.
		MONDAY.setDefault();
	}

	/**
	 * The day for a {@link Calendar#DAY_OF_WEEK} value, or null.
	 */
	public static DayOfWeek get(int calendarDay) {
		// Linear search over the seven items; a value matching none of the Calendar day constants
		// gives null.
		for (DayOfWeek day : META.getItems()) {
			if (day.getCalendarDay() == calendarDay) {
				return day;
			}
		}
		return null;
	}

	private final int calendarDay;

	protected DayOfWeek(String id, int calendarDay) {
		// The display name comes from the bundle key "DayOfWeek." plus the id, e.g.
		// "DayOfWeek.monday".
		super(id, Msg.getString("DayOfWeek." + id)); //$NON-NLS-1$
		this.calendarDay = calendarDay;
	}

	/**
	 * @return The {@link Calendar#DAY_OF_WEEK} value of this day.
	 */
	public int getCalendarDay() {
		return calendarDay;
	}

}
