/*
 * Client action that carries source text for the client plus a disabled setting held as a string.
 * Both fields are kept out of JSON and reach the client only through the "source" and "disabled"
 * args entries written by init.
 */
package de.obvara.cloudsuite.gears.core.action;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.obvara.cloudsuite.gears.action.ClientAction;
import de.obvara.cloudsuite.gears.action.CommonAction;

import jakarta.annotation.PostConstruct;

/**
 * Evaluate the given source in the client
 */
public class Eval extends ClientAction {
	@JsonIgnore
	private String disabled;

	@JsonIgnore
	private String source;

	/**
	 * Strings are immutable, so plain assignment is enough for the copy; the copy must be an Eval
	 * or the cast throws.
	 */
	@Override
	protected void copyDeep(CommonAction copy) {
		super.copyDeep(copy);
		((Eval) copy).disabled = disabled;
		((Eval) copy).source = source;
	}

	public String getDisabled() {
		return disabled;
	}

	public String getSource() {
		return source;
	}

	/**
	 * Setters must run first, because values set later are not put into the args.
	 */
	@PostConstruct
	public void init() {
		getArgs().put("source", getSource());
		getArgs().put("disabled", getDisabled());
	}

	public void setDisabled(String disabled) {
		this.disabled = disabled;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
