/*
 * Base for container entry validators that holds an IArgs. If none was set, getArgs creates an
 * empty Args on first use.
 */
package de.obvara.security.app.validation;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

abstract public class CommonSignatureContainerEntryValidator implements
		ISignatureContainerEntryValidator {

	private IArgs args;

	public CommonSignatureContainerEntryValidator() {
		super();
	}

	public IArgs getArgs() {
		if (args == null) {
			args = Args.create();
		}
		return args;
	}

	/**
	 * Passing null makes the next getArgs create a fresh empty Args.
	 */
	public void setArgs(IArgs args) {
		this.args = args;
	}

}
