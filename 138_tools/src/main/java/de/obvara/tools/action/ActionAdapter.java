package de.obvara.tools.action;

/**
 * An anonymous action without owner, for actions made on the spot that override what they
 * need (typically label, icon and perform).
 */
public class ActionAdapter extends Action {

	/**
	 * No id, no owner and no auto activation, so isEnabled is true unless overridden.
	 */
	public ActionAdapter() {
		super();
	}
}
