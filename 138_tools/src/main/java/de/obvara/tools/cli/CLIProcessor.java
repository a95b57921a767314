package de.obvara.tools.cli;

import de.obvara.tools.component.IReferenceCounter;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The standard {@link ICLIProcessor}: processes the options of a command
 * line with the registered option processors (see
 * {@link CommonCLIOptionProcessor}). Options without processor and options
 * already processed are skipped. The operand stack holds a reference to the
 * operands that count references ({@link IReferenceCounter}): pushing takes
 * one, popping drops it.
 */
public class CLIProcessor implements ICLIProcessor {

	private static final ILogger Log = LogTools.getLogger(CLIProcessor.class);

	/**
	 * <code>true</code> if <code>option</code> is the option described by
	 * <code>descriptor</code>.
	 */
	static boolean matches(ICLIOption option, ICLIOptionDescriptor descriptor) {
		// A descriptor with only one name still matches, because a null name never matches (see
		// the overload below).
		return matches(option, descriptor.getShortName())
				|| matches(option, descriptor.getLongName());
	}

	/**
	 * <code>true</code> if <code>option</code> has the (short or long) name
	 * <code>name</code>.
	 */
	static boolean matches(ICLIOption option, String name) {
		return name != null
				&& (name.equals(option.getShortName()) || name.equals(option
						.getLongName()));
	}

	/**
	 * Process <code>commandline</code> with the registered options; the
	 * operands left are handed to <code>client</code> (bottom first). The
	 * command line is marked as processed and the client cleans up the
	 * attributes of the processor. An option that fails is logged and the
	 * options after it are still processed (so a closing "-e" is reached); the
	 * result is that of the first failure.
	 * 
	 * @return the result code
	 */
	public static int processCommandline(ICLICommandline commandline,
			ICLIProcessorClient client) {
		// A new processor for each command line, so operands, data and the first failure never
		// carry over to the next one.
		CLIProcessor processor = new CLIProcessor();
		try {
			try {
				processor.processCommandLine(commandline,
						CLIOptionDescriptorRegistry.get().getOptionDescriptors());
			} finally {
				// the documents loaded are handed over after a failing option too
				for (Object operand : processor.getOperands()) {
					// If the client throws here, that exception replaces any one thrown by
					// processCommandLine.
					client.processCommandlineRemainingOperand(operand);
				}
			}
		} catch (CLIException e) {
			// A result code of 0 means success, so a failure that set no code of its own is
			// reported as -2. A code or message set by an option is kept.
			if (processor.getResultCode() == 0) {
				processor.setResultCode(-2);
			}
			if (processor.getResultMessage() == null) {
				processor.setResultMessage(e.getMessage());
			}
			// The first option failure was already logged by processOption; only other exceptions,
			// such as one thrown by the client, are logged here.
			if (e != processor.failure) {
				Log.log(Level.SEVERE, "CLI ERROR " + processor.getResultCode() + ": '" //$NON-NLS-1$ //$NON-NLS-2$
						+ processor.getResultMessage() + "' (" + commandline + ")", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} finally {
			// Each pop releases a reference-counted operand, balancing the acquire in push. This
			// also runs after a failure.
			while (!processor.isEmpty()) {
				processor.pop();
			}
			commandline.setProcessed(true);
			// Runs last, after the operands are released, whatever the outcome.
			client.cleanupLicenseAttributes(processor);
		}
		return processor.getResultCode();
	}

	private final Map<Object, Object> data = new HashMap<>();

	private final List<Object> operands = new ArrayList<>();

	private int resultCode;

	private String resultMessage;

	/**
	 * Null until saveOperands() is called; getSavedOperands() then answers an empty array.
	 */
	private List<Object> savedOperands;

	/**
	 * The first failure of an option of the command line processed.
	 */
	private CLIException failure;

	public CLIProcessor() {
		super();
	}

	@Override
	public synchronized void freeOperands() {
		savedOperands = null;
	}

	@Override
	public synchronized Object getAttribute(Object key) {
		return data.get(key);
	}

	@Override
	public Object getData(Object key) {
		return getAttribute(key);
	}

	@Override
	public synchronized Object[] getOperands() {
		// Answers a copy, so the loop in processCommandline is not affected if the client changes
		// the stack.
		return operands.toArray();
	}

	@Override
	public int getResultCode() {
		return resultCode;
	}

	@Override
	public String getResultMessage() {
		return resultMessage;
	}

	/**
	 * The operands kept by {@link #saveOperands()}, bottom first.
	 */
	public synchronized Object[] getSavedOperands() {
		return savedOperands == null ? new Object[0] : savedOperands.toArray();
	}

	@Override
	public synchronized boolean isEmpty() {
		return operands.isEmpty();
	}

	protected CommonCLIOptionProcessor lookupProcessor(ICLIOption option,
			ICLIOptionDescriptor[] descriptors) {
		for (ICLIOptionDescriptor descriptor : descriptors) {
			if (descriptor instanceof CommonCLIOptionProcessor
					&& matches(option, descriptor)) {
				return (CommonCLIOptionProcessor) descriptor;
			}
		}
		return null;
	}

	@Override
	public synchronized Object peek() {
		return operands.isEmpty() ? null : operands.get(operands.size() - 1);
	}

	@Override
	public synchronized Object pop() {
		// Popping an empty stack answers null instead of failing. release(null) drops the
		// reference that push took.
		Object operand = operands.isEmpty() ? null : operands.remove(operands.size() - 1);
		if (operand instanceof IReferenceCounter) {
			((IReferenceCounter) operand).release(null);
		}
		return operand;
	}

	/**
	 * Process the options of <code>commandline</code> with the processors
	 * among <code>descriptors</code>.
	 */
	public void processCommandLine(ICLICommandline commandline,
			ICLIOptionDescriptor[] descriptors) throws CLIException {
		// At most one main option is pending at a time. It is initialized when met, the plain
		// options after it are processed at once, and it is processed itself when the next main
		// option or the end of the line is reached. For "-a -x -b -y" with main options a and b,
		// the order is: init a, x, process a, init b, y, process b.
		CommonCLIOptionProcessor mainProcessor = null;
		ICLIOption mainOption = null;
		for (ICLIOption option : commandline.getOptions()) {
			// Skips options handled by an earlier pass; processOption marks every option it
			// handles, even when it fails.
			if (option.isProcessed()) {
				continue;
			}
			CommonCLIOptionProcessor processor = lookupProcessor(option,
					descriptors);
			// Options that no registered processor knows are left unmarked.
			if (processor == null) {
				continue;
			}
			if (processor.isMainOption()) {
				if (mainProcessor != null) {
					processOption(commandline, mainProcessor, mainOption, false);
				}
				mainProcessor = processor;
				mainOption = option;
				// Called outside processOption, so an exception here leaves the loop at once, is
				// not kept as the failure, and leaves the option unmarked.
				processor.initOption(this, option);
			} else {
				processOption(commandline, processor, option, true);
			}
		}
		if (mainProcessor != null) {
			processOption(commandline, mainProcessor, mainOption, false);
		}
		// Thrown only after all options have run, so one failure does not stop the others.
		if (failure != null) {
			throw failure;
		}
	}

	/**
	 * Process <code>option</code> (initialized first if <code>init</code>); a
	 * failure is logged and kept with its result code and message if it is the
	 * first one.
	 */
	protected void processOption(ICLICommandline commandline, CommonCLIOptionProcessor processor,
			ICLIOption option, boolean init) {
		// The code and message from before the option. They show whether the option set its own
		// code, and they are restored after a later failure.
		int code = resultCode;
		String message = resultMessage;
		try {
			if (init) {
				processor.initOption(this, option);
			}
			processor.processOption(this, option);
		} catch (CLIException e) {
			// Uses -2 when the failing option left the result code unchanged.
			int optionCode = resultCode == code ? -2 : resultCode;
			Log.log(Level.SEVERE, "CLI ERROR " + optionCode + ": '" + e.getMessage() //$NON-NLS-1$ //$NON-NLS-2$
					+ "' (" + commandline + ")", e); //$NON-NLS-1$ //$NON-NLS-2$
			if (failure == null) {
				failure = e;
				setResultCode(optionCode);
				if (resultMessage == null) {
					setResultMessage(e.getMessage());
				}
			} else {
				// Only the first failure decides the result; a later one restores the code and
				// message from before it.
				setResultCode(code);
				setResultMessage(message);
			}
		} finally {
			// Marked even on failure, so another pass does not run the option again.
			option.setProcessed(true);
		}
	}

	@Override
	public synchronized void push(Object operand) {
		// Every push takes its own reference, so an object pushed twice (see dup) needs two pops
		// to be fully released.
		if (operand instanceof IReferenceCounter) {
			((IReferenceCounter) operand).acquire();
		}
		operands.add(operand);
	}

	@Override
	public synchronized Object removeAttribute(Object key) {
		return data.remove(key);
	}

	@Override
	public synchronized void saveOperands() {
		savedOperands = new ArrayList<>(operands);
	}

	@Override
	public synchronized Object setAttribute(Object key, Object value) {
		return data.put(key, value);
	}

	@Override
	public void setData(Object key, Object value) {
		setAttribute(key, value);
	}

	@Override
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	@Override
	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}
}
