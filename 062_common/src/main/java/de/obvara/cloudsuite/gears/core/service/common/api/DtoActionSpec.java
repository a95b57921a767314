package de.obvara.cloudsuite.gears.core.service.common.api;

import java.util.Map;

/**
 * A dto specifying an action by factory name and arguments.
 */
public class DtoActionSpec {

	private String factory;
	private Map<String, Object> args;

	public DtoActionSpec() {
	}

	public Map<String, Object> getArgs() {
		return args;
	}

	public String getFactory() {
		return factory;
	}

	public void setArgs(Map<String, Object> args) {
		this.args = args;
	}

	public void setFactory(String factory) {
		this.factory = factory;
	}

}
