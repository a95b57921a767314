package de.obvara.cloudsuite.gears.core.service.common.impl;

import de.obvara.cloudsuite.flow.common.CommonFlow;
import de.obvara.tools.functor.IArgs;

/**
 * An {@link IAssert} that checks a predefined set of values against the flow's
 * {@link CommonFlow#getOptions()}.
 */
public class AssertOptionsValues extends AssertValues {

	/**
	 * Compares the expected values with the options of the CommonFlow found under "flow".
	 */
	@Override
	protected IArgs lookupValues(IArgs checkArgs) {
		CommonFlow flowSigner = (CommonFlow) checkArgs.get("flow");
		return flowSigner.getOptions();
	}
}
