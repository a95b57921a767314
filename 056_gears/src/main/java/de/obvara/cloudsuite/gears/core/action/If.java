/*
 * Client action for a conditional branch: a condition held as a string, a then action and an else
 * action. The fields are excluded from JSON and are published to the client as the "condition",
 * "then" and "else" args entries that init writes, while copyDeep reproduces them on copies.
 */
package de.obvara.cloudsuite.gears.core.action;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.obvara.cloudsuite.gears.action.ClientAction;
import de.obvara.cloudsuite.gears.action.CommonAction;
import de.obvara.tools.lang.LangTools;

import jakarta.annotation.PostConstruct;

public class If extends ClientAction {

	@JsonIgnore
	private String condition;

	@JsonIgnore
	private Object thenAction;

	@JsonIgnore
	private Object elseAction;

	/**
	 * The immutable condition string is assigned directly, while both Object branches go through
	 * LangTools.copyDeep.
	 */
	@Override
	protected void copyDeep(CommonAction copy) {
		super.copyDeep(copy);
		((If) copy).condition = condition;
		((If) copy).thenAction = LangTools.copyDeep(thenAction);
		((If) copy).elseAction = LangTools.copyDeep(elseAction);
	}

	public String getCondition() {
		return condition;
	}

	public Object getElseAction() {
		return elseAction;
	}

	public Object getThenAction() {
		return thenAction;
	}

	/**
	 * Reads each field once, so the setters must run before it; a branch left unset is put as
	 * null.
	 */
	@PostConstruct
	public void init() {
		getArgs().put("condition", getCondition());
		getArgs().put("then", getThenAction());
		getArgs().put("else", getElseAction());
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public void setElseAction(Object elseAction) {
		this.elseAction = elseAction;
	}

	public void setThenAction(Object thenAction) {
		this.thenAction = thenAction;
	}
}
