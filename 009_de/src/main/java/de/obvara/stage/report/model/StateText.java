package de.obvara.stage.report.model;

import com.rentatix.security.app.validation.details.IStateNode;

import de.obvara.security.validation.IValidationState;

/**
 * The status line of one node of the validation state tree: the node's label, its message and
 * the kind of result (valid, warning, invalid, unknown).
 */
public class StateText {

	public static final String STATE_INVALID = "invalid";

	public static final String STATE_UNKNOWN = "unknown";

	public static final String STATE_VALID = "valid";

	public static final String STATE_WARNING = "warning";

	/**
	 * Reads label, message and result kind from the given node; a null node gives the "not
	 * available" text.
	 */
	public static StateText create(IStateNode stateNode) {
		if (stateNode == null) {
			return new StateText(PACKAGE.Messages.getString("report.NotAvailable"));
		}
		StateText result = new StateText(stateNode.getDisplayMessage());
		result.label = stateNode.getLabel();
		IValidationState state = stateNode.getState();
		// A node without a state keeps unknown and severity -1 from the constructor.
		if (state != null) {
			result.severity = state.getSeverity();
			if (state.isValid()) {
				// A valid state flagged as a warning on the node shows as warning. A state that is
				// neither valid nor invalid shows as unknown.
				result.state = stateNode.isWarning() ? STATE_WARNING : STATE_VALID;
			} else if (state.isInvalid()) {
				result.state = STATE_INVALID;
			} else {
				result.state = STATE_UNKNOWN;
			}
		}
		return result;
	}

	public String label;

	public String text;

	public String state;

	public int severity;

	public StateText(String text) {
		super();
		this.label = "";
		this.text = text;
		this.state = STATE_UNKNOWN;
		// -1 means no severity was read from a state.
		this.severity = -1;
	}
}
