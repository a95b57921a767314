/*
 * Assertion whose check returns without doing anything, so it always passes; configured arguments
 * are stored through setArgs but never read.
 */
package de.obvara.cloudsuite.gears.core.service.common.impl;

import de.obvara.cloudsuite.gears.assertion.IAssert;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IArgsAccess;

/**
 * An {@link IAssert} that always passes
 */
public class AssertSuccess implements IAssert, IArgsAccess {

	private IArgs args;

	public AssertSuccess() {
		super();
	}

	@Override
	public void check(IArgs argsCheck) {
		// this is the point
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
