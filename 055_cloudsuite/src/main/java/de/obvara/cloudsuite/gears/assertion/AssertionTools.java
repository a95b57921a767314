/*
 * Runs the assertions configured under an object's "assert" option for a phase such as "before" or
 * "after". Each binding in that phase's section describes an IAssert to create, and each assertion
 * is checked against the given arguments in iteration order.
 */
package de.obvara.cloudsuite.gears.assertion;

import de.obvara.cloudsuite.gears.core.service.common.api.IOptionSupport;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public final class AssertionTools {

	public static void runAssertions(IArgs assertions, String phase, IArgs argsCheck) {
		IArgs argsPhase = ArgTools.getArgs(assertions, phase, null);
		// A missing section for this phase means there is nothing to check.
		if (argsPhase == null) {
			return;
		}
		for (IArgs.IBinding binding : argsPhase) {
			InstanceSpec<IAssert> assertionSpec = InstanceSpec.createFromArgs(IAssert.class, binding.getValue());
			IAssert assertion;
			try {
				assertion = assertionSpec.createInstance();
			} catch (ObjectCreationException e) {
				// A creation failure surfaces as AssertionError and stops the remaining
				// assertions.
				throw new AssertionError("can not create assertion");
			}
			assertion.check(argsCheck);
		}
	}

	public static void runAssertions(IOptionSupport optionSupport, String phase, IArgs argsCheck) {
		IArgs assertions = ArgTools.toArgs(optionSupport.getOption("assert"));
		// Without an assert option no checks run.
		if (assertions == null) {
			return;
		}
		runAssertions(assertions, phase, argsCheck);
	}

	public static void runAssertionsAfter(IOptionSupport optionSupport, IArgs argsCheck) {
		runAssertions(optionSupport, "after", argsCheck);
	}

	public static void runAssertionsBefore(IOptionSupport optionSupport, IArgs argsCheck) {
		runAssertions(optionSupport, "before", argsCheck);
	}

	private AssertionTools() {
	}

}
