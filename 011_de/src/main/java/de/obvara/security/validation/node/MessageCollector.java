/*
 * Visitor that walks a state node tree and gathers matching validation messages into one list. Two
 * inclusive severity ranges filter it: the state range decides which children are descended into,
 * and the message range decides which messages of each visited node are kept. Messages add up
 * across visits, so each query needs a fresh collector, as CommonStateNode creates.
 */
package de.obvara.security.validation.node;

import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;

import java.util.ArrayList;
import java.util.List;

public class MessageCollector extends StateNodeVisitorDeep {

	private List<IValidationMessage> messages;

	private int minStateSeverity;
	private int maxStateSeverity;

	private int minMessageSeverity;
	private int maxMessageSeverity;

	private boolean collectDeep;

	public MessageCollector() {
		super();
		messages = new ArrayList<IValidationMessage>();
		minStateSeverity = 0;
		// Defaults are 0 to 2 for both ranges, with deep collection on.
		maxStateSeverity = 2;
		minMessageSeverity = 0;
		maxMessageSeverity = 2;
		collectDeep = true;
	}

	@Override
	protected void basicVisit(IStateNode stateNode) {
		// Adds to the list held by the collector, which getMessages returns directly, so repeated
		// visits accumulate.
		getMessages().addAll(getMessages(stateNode.getState()));
	}

	@Override
	protected boolean basicVisitChildAccept(IStateNode childNode,
			IStateNode parentNode) {
		// Checks run in order: collectDeep, then the child's state severity, then the inherited
		// rule; the first failure returns false.
		if (!isCollectDeep()) {
			return false;
		}
		int severity = childNode.getState().getSeverity();
		if (severity < getMinStateSeverity()
				|| severity > getMaxStateSeverity()) {
			return false;
		}
		return super.basicVisitChildAccept(childNode, parentNode);
	}

	public int getMaxMessageSeverity() {
		return maxMessageSeverity;
	}

	public int getMaxStateSeverity() {
		return maxStateSeverity;
	}

	public List<IValidationMessage> getMessages() {
		return messages;
	}

	protected List<IValidationMessage> getMessages(IValidationState state) {
		List<IValidationMessage> result = new ArrayList<IValidationMessage>();
		List<IValidationMessage> messages = state.getMessages();
		for (IValidationMessage message : messages) {
			int severity = message.getSeverity();
			// Bounds are inclusive: with min 1 and max 1, messages of severity 0, 1 and 2 yield
			// only the one of severity 1.
			if (severity < getMinMessageSeverity()
					|| severity > getMaxMessageSeverity()) {
				continue;
			}
			result.add(message);
		}
		return result;
	}

	public int getMinMessageSeverity() {
		return minMessageSeverity;
	}

	public int getMinStateSeverity() {
		return minStateSeverity;
	}

	public boolean isCollectDeep() {
		return collectDeep;
	}

	public void setCollectDeep(boolean collectDeep) {
		this.collectDeep = collectDeep;
	}

	public void setMaxMessageSeverity(int maxdeltaMessageSeverity) {
		this.maxMessageSeverity = maxdeltaMessageSeverity;
	}

	public void setMaxStateSeverity(int maxStateSeverity) {
		this.maxStateSeverity = maxStateSeverity;
	}

	public void setMinMessageSeverity(int minMessageSeverity) {
		this.minMessageSeverity = minMessageSeverity;
	}

	public void setMinStateSeverity(int minStateSeverity) {
		this.minStateSeverity = minStateSeverity;
	}

}
