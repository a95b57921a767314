/*
 * Base for container validators that holds an IArgs. If none has been set, getArgs lazily creates
 * an empty Args and keeps it for later calls.
 */
package de.obvara.security.app.validation;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * Common superclass for container signature validators.
 */
abstract public class CommonSignatureContainerValidator implements
		ISignatureContainerValidator {

	private IArgs args;

	public CommonSignatureContainerValidator() {
		super();
	}

	public IArgs getArgs() {
		if (args == null) {
			args = Args.create();
		}
		return args;
	}

	public void setArgs(IArgs args) {
		this.args = args;
	}

}
