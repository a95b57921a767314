/*
 * Reporter that forwards every report, unchanged, to its own DefaultReporter. Before forwarding,
 * it beeps through the UI toolkit when the flags ask for it.
 */
package com.rentatix.application.headless;

import de.obvara.tools.message.IMessage;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.DefaultReporter;
import de.obvara.tools.reporter.IReporter;
import de.obvara.tools.ui.Toolkit;

public class HeadlessReporter implements IReporter {

	/**
	 * Each instance holds its own DefaultReporter, which does the actual reporting.
	 */
	private final IReporter defaultReporter = new DefaultReporter();

	private void beepIfRequired(int flags) {
		// Only bit value 2 selects the beep; for example, flags 3 beeps and flags 1 does not.
		if ((flags & 2) != 0) {
			Toolkit.get().beep();
		}
	}

	@Override
	public IProgressMonitor reportActivityStart(IMessage message, int flags) {
		beepIfRequired(flags);
		return defaultReporter.reportActivityStart(message, flags);
	}

	@Override
	public void reportError(String message, String details, Throwable e, int flags) {
		beepIfRequired(flags);
		defaultReporter.reportError(message, details, e, flags);
	}

	@Override
	public void reportMessage(String title, String message, int flags) {
		beepIfRequired(flags);
		defaultReporter.reportMessage(title, message, flags);
	}

	@Override
	public void reportStatus(String message, int flags) {
		beepIfRequired(flags);
		defaultReporter.reportStatus(message, flags);
	}

}
