package de.obvara.cloudsuite.gears.core.service.common.impl;

import de.obvara.cloudsuite.gears.assertion.IAssert;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IArgsAccess;
import de.obvara.tools.license.LicenseException;

/**
 * An {@link IAssert} that fails with a {@link LicenseException} if the
 * "outcome" argument is "fail".
 */
public class AssertLicenseState implements IAssert, IArgsAccess {

	private IArgs args;

	@Override
	public void check(IArgs argsCheck) {
		// Only the exact, case-sensitive value "fail" triggers the exception; a missing or other
		// outcome passes.
		if ("fail".equals(ArgTools.getString(getArgs(), "outcome", null))) {
			throw new LicenseException("failed");
		}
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
