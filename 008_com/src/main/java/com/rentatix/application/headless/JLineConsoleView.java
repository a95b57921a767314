package com.rentatix.application.headless;

import com.rentatix.claptz.common.cli.processor.CLIConsole;

import de.obvara.tools.component.IStartStop;
import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Set;

import jline.ConsoleReader;
import jline.History;
import jline.SimpleCompletor;

/**
 * A JLine based command line view on a {@link CLIConsole}.
 *
 */
public class JLineConsoleView implements IStartStop {

	private static final ILogger Log = PACKAGE.Log;

	private CLIConsole console;

	private ConsoleReader jlineConsole;

	private boolean started = false;

	public JLineConsoleView(CLIConsole console) {
		super();
		this.console = console;
	}

	protected void initConsole() throws IOException {
		// disable direct console access of the jline windows terminal
		System.setProperty("jline.WindowsTerminal.directConsole",
				Boolean.FALSE.toString());

		this.jlineConsole = new ConsoleReader();

		// register the builtins as possible completion options
		SimpleCompletor completor = new SimpleCompletor(console.getBuiltIns());
		this.jlineConsole.addCompletor(completor);

		// restore the history on this CLI
		History history = new History();
		// History is only restored when a previous view saved it to the console with stop.
		if (console.getHistory() != null) {
			history.load(new StringReader(console.getHistory()));
			this.jlineConsole.setHistory(history);
		}
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Run one chunk of the console. The method blocks until the console input is
	 * complete and processed.
	 *
	 * @throws IOException
	 */
	protected void runConsole() throws IOException {
		String line = jlineConsole.readLine("CABAReT>");
		// A null line means the input ended, for example at end of stream, so the view stops
		// itself and the read loop then exits.
		if (line == null) {
			stop();
		} else {
			console.process(null, line);
		}
	}

	/**
	 * Start the JLine command line console.
	 */
	public void start() {
		try {
			initConsole();
		} catch (IOException e) {
			throw new TunnelingException(e);
		}

		// Set before the thread starts. The read loop depends on jlineConsole and not on this
		// flag.
		started = true;

		Runnable eventLoopRunnable = new Runnable() {
			@Override
			public void run() {
				PACKAGE.Log.log(Level.INFO, "CLI console starting up");
				// The loop ends only after stop clears jlineConsole; errors from a single line are
				// logged and the loop continues.
				while (jlineConsole != null) {
					try {
						runConsole();
					} catch (Exception e) {
						Log.log(Level.WARN, e.getMessage(), e);
					}
				}
				PACKAGE.Log.log(Level.INFO, "CLI console shutting down");
			}
		};
		Thread consoleThread = new Thread(eventLoopRunnable, "CLI console");
		consoleThread.start();
	}

	/**
	 * Stop the running JLine command line console.
	 */
	@Override
	public void stop() {
		started = false;
		if (jlineConsole != null) {
			// The history is saved into the CLIConsole so a later view can restore it with
			// initConsole.
			History history = jlineConsole.getHistory();
			StringWriter writer = new StringWriter();
			history.setOutput(new PrintWriter(writer));
			try {
				history.flushBuffer();
			} catch (IOException e) {
				// ignore
			}
			console.setHistory(writer.toString());
			// Clearing the reader ends the read loop after the current readLine returns.
			jlineConsole = null;
		}
	}

	@Override
	public boolean stopRequested(@SuppressWarnings("rawtypes") Set reasons) {
		// Always agrees to a stop request, whatever the reasons.
		return true;
	}
}
