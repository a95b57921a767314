package de.obvara.service.scheduler.trigger;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;

/**
 * A trigger firing at a time of day on selected days of the month; day number
 * {@link #LAST_DAY} stands for the last day of each month.
 */
public class MonthlyTriggerFactory extends TimeOfDayTriggerFactory {

	public static final int LAST_DAY = -1;

	private Set<Integer> days = new HashSet<Integer>();

	public MonthlyTriggerFactory() {
		super();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		Set<Integer> newDays = new HashSet<Integer>();
		// A comma separated list such as "1,15,-1". Blank entries are skipped; one non-numeric
		// entry fails the whole configuration. Without the attribute the set is empty and the
		// trigger never fires.
		String value = ElementTools.getString(element, "days", ""); //$NON-NLS-1$ //$NON-NLS-2$
		for (String day : value.split(",")) { //$NON-NLS-1$
			if (!day.trim().isEmpty()) {
				try {
					newDays.add(Integer.valueOf(day.trim()));
				} catch (NumberFormatException e) {
					throw new ConfigurationException("invalid day '" + day + "'"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		setDays(newDays);
	}

	public Set<Integer> getDays() {
		return days;
	}

	@Override
	protected boolean isFireDay(Calendar day) {
		int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
		// A plain day number only matches months that have it: 31 never fires in April.
		if (days.contains(dayOfMonth)) {
			return true;
		}
		// LAST_DAY follows the month length, e.g. the 28th or 29th in February and the 30th in
		// April.
		return days.contains(LAST_DAY) && dayOfMonth == day.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		StringBuilder sb = new StringBuilder();
		// Sorted so the written list does not depend on hash order, e.g. "-1,1,15".
		for (Integer day : new TreeSet<Integer>(days)) {
			sb.append(sb.length() == 0 ? "" : ",").append(day); //$NON-NLS-1$ //$NON-NLS-2$
		}
		element.setAttributeValue("days", sb.toString()); //$NON-NLS-1$
	}

	public void setDays(Set<Integer> days) {
		this.days = days;
	}

}
