package de.obvara.tools.reporter;

import de.obvara.tools.message.IMessage;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.progress.NullProgressMonitor;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

/**
 * A reporter writing all reports to the log.
 */
public class DefaultReporter implements IReporter {

	private static final ILogger Log = LogTools.getLogger(DefaultReporter.class);

	public DefaultReporter() {
		super();
	}

	@Override
	public IProgressMonitor reportActivityStart(IMessage message, int flags) {
		// The flags are ignored, and a null message logs as null.
		Log.info("activity: {}", message == null ? null : message.getString());
		// Progress is not tracked, so the returned monitor does nothing.
		return NullProgressMonitor.get();
	}

	@Override
	public void reportError(String title, String message, Throwable throwable, int flags) {
		if (throwable == null) {
			// Without a throwable, only the title and message are logged.
			Log.error("{}: {}", title, message);
		} else {
			Log.error("{}: {}", title, message, throwable);
		}
	}

	@Override
	public void reportMessage(String title, String message, int flags) {
		Log.info("{}: {}", title, message);
	}

	@Override
	public void reportStatus(String message, int flags) {
		Log.info("{}", message);
	}

}
