package de.obvara.cloudsuite.gears.core.service.common.impl;

import de.obvara.cloudsuite.flow.common.CommonFlow;
import de.obvara.tools.functor.IArgs;

/**
 * An {@link IAssert} that checks a predefined set of values against the flow's
 * {@link CommonFlow#getArgs()}.
 */
public class AssertArgumentValues extends AssertValues {

	/**
	 * Reads the "flow" entry of the check arguments as a CommonFlow and compares the expected
	 * values with its arguments.
	 */
	@Override
	protected IArgs lookupValues(IArgs checkArgs) {
		CommonFlow flowSigner = (CommonFlow) checkArgs.get("flow");
		return flowSigner.getArgs();
	}
}
