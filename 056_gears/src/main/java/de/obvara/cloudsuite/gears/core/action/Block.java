/*
 * Client action that groups a list of nested actions with an optional catch action and finally
 * action. The three fields are kept out of JSON and reach the client only as the "actions",
 * "catch" and "finally" args entries that init writes; copyDeep carries them over to copies.
 */
package de.obvara.cloudsuite.gears.core.action;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.obvara.cloudsuite.gears.action.ClientAction;
import de.obvara.cloudsuite.gears.action.CommonAction;
import de.obvara.tools.lang.LangTools;

import jakarta.annotation.PostConstruct;

import java.util.List;

public class Block extends ClientAction {

	@JsonIgnore
	private List<Object> actions;

	@JsonIgnore
	private Object catchAction;

	@JsonIgnore
	private Object finallyAction;

	/**
	 * The copy must be a Block or the casts throw; every nested action goes through
	 * LangTools.copyDeep instead of being assigned directly.
	 */
	@Override
	protected void copyDeep(CommonAction copy) {
		super.copyDeep(copy);
		((Block) copy).actions = LangTools.copyDeep(actions);
		((Block) copy).catchAction = LangTools.copyDeep(catchAction);
		((Block) copy).finallyAction = LangTools.copyDeep(finallyAction);
	}

	public List<Object> getActions() {
		return actions;
	}

	public Object getCatchAction() {
		return catchAction;
	}

	public Object getFinallyAction() {
		return finallyAction;
	}

	/**
	 * Reads the fields once, so the setters must run before it; a field still unset is put as
	 * null.
	 */
	@PostConstruct
	public void init() {
		getArgs().put("actions", getActions());
		getArgs().put("catch", getCatchAction());
		getArgs().put("finally", getFinallyAction());
	}

	public void setActions(List<Object> actions) {
		this.actions = actions;
	}

	public void setCatchAction(Object catchAction) {
		this.catchAction = catchAction;
	}

	public void setFinallyAction(Object finallyAction) {
		this.finallyAction = finallyAction;
	}
}
