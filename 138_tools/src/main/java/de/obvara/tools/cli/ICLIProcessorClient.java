package de.obvara.tools.cli;

import de.obvara.tools.attribute.IAttributeSupport;

/**
 * The program a {@link CLIProcessor} works for; it takes the operands left
 * on the stack when all options are processed.
 */
public interface ICLIProcessorClient {

	/**
	 * Release what the processing left in the attributes of the processor
	 * (for instance a license automation session); called when a command line
	 * is done.
	 */
	public default void cleanupLicenseAttributes(IAttributeSupport attributeSupport) {
		// nothing by default
	}

	/**
	 * Handle an operand left on the stack, for example a document to show.
	 */
	public default void processCommandlineRemainingOperand(Object operand)
			throws CLIException {
		// nothing by default
	}
}
