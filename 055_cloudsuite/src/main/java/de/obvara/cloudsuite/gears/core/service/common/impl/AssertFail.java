/*
 * Assertion whose check throws an IllegalStateException on every call, ignoring both the check
 * arguments and any configured ones.
 */
package de.obvara.cloudsuite.gears.core.service.common.impl;

import de.obvara.cloudsuite.gears.assertion.IAssert;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IArgsAccess;

/**
 * An {@link IAssert} that always fail
 */
public class AssertFail implements IAssert, IArgsAccess {

	/**
	 * Held only to satisfy IArgsAccess; check never reads it.
	 */
	private IArgs args;

	public AssertFail() {
		super();
	}

	@Override
	public void check(IArgs argsCheck) {
		throw new IllegalStateException("doomed to failure");
	}

	@Override
	public IArgs getArgs() {
		return args;
	}

	@Override
	public void setArgs(IArgs args) {
		this.args = args;
	}
}
