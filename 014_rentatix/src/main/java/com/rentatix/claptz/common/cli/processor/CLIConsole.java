package com.rentatix.claptz.common.cli.processor;

import com.rentatix.claptz.common.license.ClaptzLicenseTools;

import de.obvara.claptz.IInstrument;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.tools.cli.CLICommandlineParser;
import de.obvara.tools.cli.CLIException;
import de.obvara.tools.cli.CLIOptionDescriptorRegistry;
import de.obvara.tools.cli.CLIProcessor;
import de.obvara.tools.cli.ICLICommandline;
import de.obvara.tools.cli.ICLIOptionDescriptor;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.Set;

/**
 * A common base implementation for all kind of consoles.
 * 
 */
public class CLIConsole implements IStartStop {

	/*
	 * we assume only 1 console instance to be active at any point of time.
	 * the most recently created one is returned by get().
	 */
	private static CLIConsole ACTIVE = new CLIConsole();

	/**
	 * Returns the most recently constructed console, since every constructor call replaces ACTIVE.
	 */
	public static CLIConsole get() {
		return ACTIVE;
	}

	private static String[] builtIns = new String[] { "instruments", "operands", };

	private static final ILogger Log = PACKAGE.Log;

	private String history;
	private ICLIOptionDescriptor[] optionDescriptors;
	private IPreferences preferences;
	private boolean started = false;

	public CLIConsole() {
		ACTIVE = this;
	}

	protected IPreferences createPreferences() {
		IPreferences ip = PreferencesFactory.get().getMain();
		// Defaults are initialised on the "DEFAULT" view, but the full main preferences are
		// returned.
		preferencesInit(ip.restrict("DEFAULT"));
		return ip;
	}

	/**
	 * @return the builtIns
	 */
	public String[] getBuiltIns() {
		return builtIns;
	}

	/**
	 * @return The command history.
	 */
	public String getHistory() {
		return history;
	}

	/**
	 * @return the optionDescriptors
	 */
	public ICLIOptionDescriptor[] getOptionDescriptors() {
		return optionDescriptors;
	}

	/**
	 * Preferences are created lazily on first use.
	 */
	public IPreferences getPreferences() {
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	/**
	 * Return true if command is a builtin console command like "instruments"
	 * or "operands".
	 * 
	 * @param command
	 *            The command string
	 */
	protected boolean isBuiltIn(String command) {
		for (int i = 0; i < builtIns.length; i++) {
			if (builtIns[i].equals(command)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isStarted() {
		return started;
	}

	protected void preferencesInit(IPreferences ip) {
	}

	protected void preferencesRestore(IPreferences ip) {
		IPreferences node = ip.node("console");
		// Restores the history with an empty string as fallback, so it is not null after start.
		history = node.get("history", "");
	}

	protected void preferencesStore(IPreferences ip) {
		IPreferences node = ip.node("console");
		node.put("history", history);
	}

	/**
	 * Process a commandline.
	 * 
	 * @param processor
	 *            The processor for context information. If null a new one is
	 *            created.
	 * @param commandline
	 *            The commandline to process
	 * 
	 */
	public CLIProcessor process(CLIProcessor processor,
			final ICLICommandline commandline) {
		final CLIProcessor localProcessor;
		if (processor == null) {
			localProcessor = new CLIProcessor();
		} else {
			localProcessor = processor;
		}
		// The commandline runs synchronously through the toolkit's invokeNow, and the processor is
		// returned after processing.
		Toolkit.get().invokeNow(new Runnable() {
			@Override
			public void run() {
				processSynch(localProcessor, commandline);
			}
		});
		return localProcessor;
	}

	/**
	 * Process a commandline string.
	 * 
	 * @param processor
	 *            The processor for context information. If null a new one is
	 *            created.
	 * @param commandLine
	 *            The line to process
	 * 
	 */
	public CLIProcessor process(CLIProcessor processor, String commandLine) {
		final CLIProcessor localProcessor;
		if (processor == null) {
			localProcessor = new CLIProcessor();
		} else {
			localProcessor = processor;
		}
		// A null, empty or blank line returns the processor unchanged.
		if (commandLine == null) {
			return localProcessor;
		}
		String[] args = StringTools.parseCommandline(commandLine);
		if ((args == null) || (args.length == 0)) {
			return localProcessor;
		}
		// Built-in commands bypass option parsing, the toolkit and automation stop.
		if (isBuiltIn(args[0])) {
			runConsoleBuiltIn(localProcessor, args);
			return localProcessor;
		}
		final ICLICommandline commandline = new CLICommandlineParser()
				.parse(args);
		Toolkit.get().invokeNow(new Runnable() {
			@Override
			public void run() {
				processSynch(localProcessor, commandline);
			}
		});
		return localProcessor;
	}

	protected void processSynch(CLIProcessor processor,
			ICLICommandline commandline) {
		try {
			processor.processCommandLine(commandline,
					CLIOptionDescriptorRegistry.get().getOptionDescriptors());
			int resultCode = processor.getResultCode();
			String resultMessage = processor.getResultMessage();
			Log.log(Level.INFO, "CLI OK " + resultCode + ": '" + resultMessage
					+ "' (" + commandline + ")");
		} catch (CLIException e) {
			// CLIException: An expected exception thrown during normal
			// processing.
			int resultCode = processor.getResultCode();
			// A CLIException that left result code 0 is forced to -2 so failure is never reported
			// as success; the logged code is the value from before this change.
			if (processor.getResultCode() == 0) {
				processor.setResultCode(-2);
			}
			String resultMessage = processor.getResultMessage();
			// An existing result message wins over the exception message.
			if ((resultMessage == null) || (resultMessage.length() == 0)) {
				resultMessage = e.getMessage();
				processor.setResultMessage(resultMessage);
			}
			Log.log(Level.SEVERE, "CLI ERROR " + resultCode + ": '"
					+ resultMessage + "' (" + commandline + ")", e);
		} catch (RuntimeException e) {
			// RuntimeException: An unexpected exception like
			// NullPointerException triggered by an bug in the processing code.
			processor.setResultCode(-3);
			int resultCode = processor.getResultCode();
			String resultMessage = processor.getResultMessage();
			if ((resultMessage == null) || (resultMessage.length() == 0)) {
				resultMessage = e.getMessage();
				processor.setResultMessage(resultMessage);
			}
			Log.log(Level.SEVERE, "CLI UNEXPECTEDERROR " + resultCode + ": '"
					+ resultMessage + "' (" + commandline + ")", e);
		} finally {
			// Automation stop runs on every outcome, pairing the start each option performs.
			ClaptzLicenseTools.cliStopAutomation(processor);
		}
	}

	/**
	 * Run an builtin console command.
	 * 
	 * @param args
	 *            The command and its arguments
	 */
	protected void runConsoleBuiltIn(CLIProcessor processor, String[] args) {
		String command = args[0];
		// Output goes directly to standard output, not the log.
		System.out.println("[" + command + "]:");
		if (command.equals("instruments")) {
			IInstrument[] is = InstrumentRegistry.get().getInstruments();
			for (int i = 0; i < is.length; i++) {
				IInstrument iInstrument = is[i];
				System.out.println(iInstrument.getId());
			}
		} else if (command.equals("operands")) {
			// Operands are printed with toString, so null operands print as "null".
			Object[] os = processor.getOperands();
			for (int i = 0; i < os.length; i++) {
				Object o = os[i];
				System.out.println(o);
			}
		}
	}

	/**
	 * @param history
	 *            the history to set
	 */
	public void setHistory(String history) {
		this.history = history;
	}

	/**
	 * @param optionDescriptors
	 *            the optionDescriptors to set
	 */
	public void setOptionDescriptors(ICLIOptionDescriptor[] optionDescriptors) {
		this.optionDescriptors = optionDescriptors;
	}

	@Override
	public void start() {
		started = true;
		setOptionDescriptors(CLIOptionDescriptorRegistry.get()
				.getOptionDescriptors());
		preferencesRestore(getPreferences());
	}

	@Override
	public void stop() {
		started = false;
		// Stores the history through the same "console" node that start reads from.
		preferencesStore(getPreferences());
	}

	@Override
	public boolean stopRequested(Set options) {
		// Stop is never vetoed.
		return true;
	}

}
