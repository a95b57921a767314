package de.obvara.service.scheduler.trigger;

import java.util.Date;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;

/**
 * A trigger firing repeatedly, every <code>interval</code> units of time.
 */
public class IntervalTriggerFactory implements ITriggerFactory {

	private int interval = 1;

	private TimeUnit unit = TimeUnit.META.getDefault();

	public IntervalTriggerFactory() {
		super();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// A missing interval attribute keeps the current value, 1 by default.
		setInterval(ElementTools.getInt(element, "interval", getInterval())); //$NON-NLS-1$
		// A missing or unknown unit id falls back to the default unit, MINUTE.
		setUnit(TimeUnit.META.getItemOrDefault(ElementTools.getString(element, "unit", null))); //$NON-NLS-1$
	}

	public int getInterval() {
		return interval;
	}

	/**
	 * A non positive interval never fires.
	 */
	@Override
	public Date getNextFireTime(Date after) {
		if (interval <= 0) {
			return null;
		}
		// Example: interval 5 with MINUTE adds 5 * 60000 = 300000 ms. The product is computed in
		// long because getMillis returns long.
		return new Date(after.getTime() + interval * unit.getMillis());
	}

	public TimeUnit getUnit() {
		return unit;
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		element.setAttributeValue("interval", String.valueOf(getInterval())); //$NON-NLS-1$
		element.setAttributeValue("unit", getUnit().getId()); //$NON-NLS-1$
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void setUnit(TimeUnit unit) {
		this.unit = unit;
	}

}
