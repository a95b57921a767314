/*
 * Implements IReporter by routing reports to the wrapped activity. Activity starts become a
 * ReportStatus entered under it. Errors and messages are logged and raised as acknowledgement
 * requests with error or info severity, and status text is only logged at debug level.
 */
package de.obvara.cloudsuite.control.common;

import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.ReportStatus;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.activity.Requester;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.IReporter;
import de.obvara.tools.yalf.api.Level;

/**
 * A {@link IReporter} implementation forwarding all events as appropriate
 * activity messages to the {@link IActivity} instance provided.
 * 
 */
public class ActivityReporter implements IReporter {

	private final IActivity<?> activity;

	public ActivityReporter(IActivity<?> activity) {
		super();
		this.activity = activity;
	}

	protected IActivity<?> getActivity() {
		return activity;
	}

	@Override
	public IProgressMonitor reportActivityStart(IMessage message, int flags) {
		// Entered before it is returned, so the caller receives a monitor already running under
		// the activity; the flags argument is ignored here and in every other method.
		ReportStatus status = new ReportStatus(getActivity());
		status.setMessage(message);
		status.enter();
		return status;
	}

	@Override
	public void reportError(String title, String message, Throwable e, int flags) {
		// Cancellations produce neither a log entry nor a user prompt.
		if (ExceptionTools.isCancellation(e)) {
			// don't report cancellations!
			return;
		}
		PACKAGE.Log.log(Level.WARN, message, e);
		// Title and message text are wrapped as messages keyed "title" and "message" for the
		// acknowledgement request.
		RequestConfirmation.requestAcknowledge(getActivity(),
				MessageTools.createMessage("title", title),
				MessageTools.createMessage("message", message),
				Requester.SEVERITY_ERROR);
	}

	@Override
	public void reportMessage(String title, String message, int flags) {
		PACKAGE.Log.log(Level.INFO, message);
		RequestConfirmation.requestAcknowledge(getActivity(),
				MessageTools.createMessage("title", title),
				MessageTools.createMessage("message", message),
				Requester.SEVERITY_INFO);

	}

	@Override
	public void reportStatus(String status, int flags) {
		PACKAGE.Log.log(Level.DEBUG, status);
	}
}
