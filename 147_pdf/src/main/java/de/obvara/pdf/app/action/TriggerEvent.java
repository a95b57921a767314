package de.obvara.pdf.app.action;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAction;

/**
 * The outcome of triggering an event on a document, page or annotation: the action found for the
 * trigger and whether it was executed.
 */
public class TriggerEvent {

	private final Object target;

	private final COSName trigger;

	private final PDAction action;

	/**
	 * Starts false and is only ever switched on by the execute loop in ActionTools; nothing resets
	 * it.
	 */
	private boolean executed;

	public TriggerEvent(Object target, COSName trigger, PDAction action) {
		super();
		this.target = target;
		this.trigger = trigger;
		this.action = action;
	}

	/**
	 * The action registered for the trigger.
	 */
	public PDAction getAction() {
		return action;
	}

	/**
	 * The object the event was triggered on (document, page or annotation).
	 */
	public Object getTarget() {
		return target;
	}

	/**
	 * The trigger name (for example /O for an opened page); null for the document open action.
	 */
	public COSName getTrigger() {
		return trigger;
	}

	/**
	 * Whether the action (or any action of its chain) was executed.
	 */
	public boolean isExecuted() {
		return executed;
	}

	protected void setExecuted(boolean executed) {
		this.executed = executed;
	}
}
