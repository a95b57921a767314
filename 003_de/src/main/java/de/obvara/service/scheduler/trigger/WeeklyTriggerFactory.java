package de.obvara.service.scheduler.trigger;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;

/**
 * A trigger firing at a time of day on selected days of the week.
 */
public class WeeklyTriggerFactory extends TimeOfDayTriggerFactory {

	private Set<DayOfWeek> days = new HashSet<DayOfWeek>();

	public WeeklyTriggerFactory() {
		super();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		Set<DayOfWeek> newDays = new HashSet<DayOfWeek>();
		String value = ElementTools.getString(element, "days", ""); //$NON-NLS-1$ //$NON-NLS-2$
		for (String id : value.split(",")) { //$NON-NLS-1$
			// Ids are trimmed, so "monday, friday" works. An unknown or empty id is skipped
			// without failing the configuration.
			DayOfWeek day = DayOfWeek.META.getItem(id.trim());
			if (day != null) {
				newDays.add(day);
			}
		}
		setDays(newDays);
	}

	public Set<DayOfWeek> getDays() {
		return days;
	}

	@Override
	protected boolean isFireDay(Calendar day) {
		// A calendar value without a DayOfWeek item gives null here.
		return days.contains(DayOfWeek.get(day.get(Calendar.DAY_OF_WEEK)));
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		StringBuilder sb = new StringBuilder();
		// Written in META item order, so the output does not depend on the hash set's order.
		for (DayOfWeek day : DayOfWeek.META.getItems()) {
			if (days.contains(day)) {
				sb.append(sb.length() == 0 ? "" : ",").append(day.getId()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		element.setAttributeValue("days", sb.toString()); //$NON-NLS-1$
	}

	public void setDays(Set<DayOfWeek> days) {
		this.days = days;
	}

}
