/*
 * Walks a tree of state nodes and gathers the validation messages of each visited node into one
 * shared list, keeping only messages whose severity lies inside the message range. Whether the
 * walk enters a node's children is decided in basicVisitChildAccept. The walk stops at that node
 * when deep collection is off, or when the node's own state severity lies outside the state range.
 * Otherwise the decision passes to the base visitor. The list is never cleared, so repeated walks
 * keep appending to it.
 */
package com.rentatix.security.app.validation.details;

import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;

import java.util.ArrayList;
import java.util.List;

public class MessageCollector extends StateNodeVisitorDeep {

	/**
	 * Accumulates across every visit; callers read the result through getMessages() after the
	 * walk.
	 */
	private List<IValidationMessage> messages = new ArrayList();

	/**
	 * Both bounds are inclusive: a value passes only if min <= value <= max, so which severities
	 * pass depends on the numeric order of the severity constants.
	 */
	private int minStateSeverity = IValidationState.SEVERITY_ERROR;
	private int maxStateSeverity = IValidationState.SEVERITY_INFO;

	private int minMessageSeverity = IValidationState.SEVERITY_ERROR;
	private int maxMessageSeverity = IValidationState.SEVERITY_INFO;

	private boolean collectDeep = true;

	protected void basicVisit(IStateNode stateNode) {
		getMessages().addAll(getMessages(stateNode.getState()));
	}

	@Override
	protected boolean basicVisitChildAccept(IStateNode stateNode,
			IStateNode child) {
		if (!isCollectDeep()) {
			return false;
		}
		int severity = stateNode.getState().getSeverity();
		// This tests the state of stateNode, the parent, not the child. It decides whether
		// stateNode's children are entered, not whether stateNode's own messages are collected.
		if (severity < getMinStateSeverity() || severity > getMaxStateSeverity()) {
			return false;
		}
		return super.basicVisitChildAccept(stateNode, child);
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
		List result = new ArrayList();
		// The raw double cast turns the untyped list from the state into a typed one, so each
		// element must be an IValidationMessage or the loop throws ClassCastException.
		for (IValidationMessage message : (List<IValidationMessage>) (List) state
				.getMessages()) {
			int severity = message.getSeverity();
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

	public void setMaxMessageSeverity(int maxMessageSeverity) {
		this.maxMessageSeverity = maxMessageSeverity;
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
