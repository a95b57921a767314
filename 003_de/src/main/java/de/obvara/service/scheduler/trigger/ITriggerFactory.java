package de.obvara.service.scheduler.trigger;

import java.util.Date;

import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;

/**
 * The timing of a scheduler service container: tells when the scheduled services run next.
 */
public interface ITriggerFactory extends IElementConfigurable, IElementSerializable {

	/**
	 * The next point in time after <code>after</code> at which the trigger fires.
	 * 
	 * @param after
	 *            The time to start from.
	 * @return The next fire time, or null if the trigger never fires again.
	 */
	public Date getNextFireTime(Date after);

}
