package de.obvara.batch.kernel;

import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.Slf4jLogger;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

/**
 * The log of a {@link BatchRun}: each record goes to SLF4J and, as a line, to the run's log file
 * (if the batch has one).
 */
public class BatchRunLogger extends Slf4jLogger {

	private final BatchRun run;

	public BatchRunLogger(BatchRun run) {
		// All runs log under the BatchRun class name in SLF4J.
		super(BatchRun.class.getName());
		this.run = run;
	}

	@Override
	public void log(Level level, String message, Object... args) {
		super.log(level, message, args);
		// A null level goes to the superclass but never to the run's log file.
		if (level == null) {
			return;
		}
		// SLF4J fills the {} placeholders, e.g. "read {}" with "a.pdf" gives the line "INFO read
		// a.pdf". A trailing Throwable argument is appended after ": ".
		FormattingTuple tuple = MessageFormatter.arrayFormat(message, args);
		StringBuilder line = new StringBuilder();
		line.append(level.name()).append(' ').append(tuple.getMessage());
		if (tuple.getThrowable() != null) {
			line.append(": ").append(tuple.getThrowable()); //$NON-NLS-1$
		}
		run.log(line.toString());
	}
}
