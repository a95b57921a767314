package de.obvara.tools.cli;

import de.obvara.tools.attribute.Attribute;

/**
 * Base of option processors. A processor describes its option
 * ({@link #getOptionDescriptor()}) and is registered with the
 * {@link CLIOptionDescriptorRegistry}. Plain option processors modify the
 * data of the main option before them (see
 * {@link CommonCLIOptionMainProcessor}).
 */
public abstract class CommonCLIOptionProcessor implements ICLIOptionDescriptor {

	/**
	 * The processor data holding the arguments collected for the current main
	 * option.
	 */
	public static final Attribute ATTR_PROCESSORARGS = new Attribute(
			"processorArgs"); //$NON-NLS-1$

	protected CommonCLIOptionProcessor() {
		super();
	}

	/**
	 * Fail if there is no operand.
	 */
	protected void checkEmpty(ICLIProcessor processor) throws CLIException {
		// Only an empty stack fails; a null operand on the stack passes.
		if (processor.isEmpty()) {
			throw new CLIException("no operand"); //$NON-NLS-1$
		}
	}

	/**
	 * Push a copy of the top operand.
	 */
	protected void dup(ICLIProcessor processor) throws CLIException {
		checkEmpty(processor);
		// Pushes the same object again rather than a copy of it; a reference-counted operand gets
		// one more reference.
		processor.push(processor.peek());
	}

	@Override
	public String getDescription() {
		// All descriptor methods delegate to getOptionDescriptor(), so it must never answer null.
		return getOptionDescriptor().getDescription();
	}

	/**
	 * The long name of the option.
	 */
	protected String getLongOpt() {
		return getOptionDescriptor().getLongName();
	}

	@Override
	public String getLongName() {
		return getOptionDescriptor().getLongName();
	}

	/**
	 * The description of the option.
	 */
	public abstract CLIOptionDescriptor getOptionDescriptor();

	@Override
	public String getShortName() {
		return getOptionDescriptor().getShortName();
	}

	/**
	 * Prepare the processing of <code>option</code>; called before the
	 * options that modify it are processed.
	 */
	public void initOption(ICLIProcessor processor, ICLIOption option)
			throws CLIException {
		// nothing by default
	}

	/**
	 * <code>true</code> for a main option, see
	 * {@link CommonCLIOptionMainProcessor}.
	 */
	public boolean isMainOption() {
		return false;
	}

	/**
	 * The top operand, which must be a <code>type</code>.
	 */
	protected Object peek(ICLIProcessor processor, Class<?> type)
			throws CLIException {
		checkEmpty(processor);
		Object result = processor.peek();
		// A null operand passes every type check.
		if (result != null && !type.isInstance(result)) {
			throw new CLIException("operand is no " + type.getSimpleName()); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Remove and answer the top operand, which must be a <code>type</code>.
	 */
	@SuppressWarnings("unchecked")
	protected <T> T pop(ICLIProcessor processor, Class<T> type)
			throws CLIException {
		// The type is checked before popping, so a failed check leaves the stack unchanged.
		peek(processor, type);
		return (T) processor.pop();
	}

	/**
	 * Process <code>option</code>.
	 */
	public abstract void processOption(ICLIProcessor processor,
			ICLIOption option) throws CLIException;

	protected void push(ICLIProcessor processor, Object operand) {
		processor.push(operand);
	}

	@Override
	public String toString() {
		return getOptionDescriptor().toString();
	}
}
