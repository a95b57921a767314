package de.obvara.tools.reporter;

import de.obvara.tools.message.IMessage;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.progress.NullProgressMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * A reporter that forwards reports to the reporters added to it; it keeps the recent messages and
 * errors and replays them to a reporter when it is added.
 */
public class ReplayReporter implements IReporter, IReporterSupport {

	/**
	 * The number of reports kept for replay.
	 */
	public static final int MAX_REPLAY = 50;

	private final Object owner;

	/**
	 * Holds the reports kept for replay, oldest first and at most MAX_REPLAY. Statuses are not
	 * kept.
	 */
	private final List<Consumer<IReporter>> replay = new ArrayList<>();

	private final List<IReporter> reporters = new ArrayList<>();

	public ReplayReporter(Object owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void addReporter(IReporter reporter) {
		List<Consumer<IReporter>> tmpReplay;
		synchronized (this) {
			// A reporter already added is ignored, so it never gets the replay twice.
			if (reporters.contains(reporter)) {
				return;
			}
			reporters.add(reporter);
			// The list is copied under the lock and replayed outside it, so a reporter calling
			// back into this object can't deadlock. Reports forwarded meanwhile may reach it
			// before the replay ends.
			tmpReplay = new ArrayList<>(replay);
		}
		for (Consumer<IReporter> report : tmpReplay) {
			report.accept(reporter);
		}
	}

	protected void forward(Consumer<IReporter> report, boolean keep) {
		List<IReporter> tmpReporters;
		synchronized (this) {
			if (keep) {
				replay.add(report);
				// Drops the oldest report, so the 51st report removes the first.
				if (replay.size() > MAX_REPLAY) {
					replay.remove(0);
				}
			}
			// Reporters are called outside the lock on a copy, so they may add or remove reporters
			// while being called.
			tmpReporters = new ArrayList<>(reporters);
		}
		for (IReporter reporter : tmpReporters) {
			report.accept(reporter);
		}
	}

	/**
	 * The object whose reports are forwarded.
	 */
	public Object getOwner() {
		return owner;
	}

	@Override
	public synchronized void removeReporter(IReporter reporter) {
		reporters.remove(reporter);
	}

	@Override
	public IProgressMonitor reportActivityStart(IMessage message, int flags) {
		List<IReporter> tmpReporters;
		synchronized (this) {
			tmpReporters = new ArrayList<>(reporters);
		}
		// Every reporter is told, but only the first non-null monitor is returned. Progress
		// reaches only that reporter.
		IProgressMonitor result = null;
		for (IReporter reporter : tmpReporters) {
			IProgressMonitor monitor = reporter.reportActivityStart(message, flags);
			if (result == null) {
				result = monitor;
			}
		}
		return result == null ? NullProgressMonitor.get() : result;
	}

	@Override
	public void reportError(String title, String message, Throwable throwable, int flags) {
		forward(reporter -> reporter.reportError(title, message, throwable, flags), true);
	}

	@Override
	public void reportMessage(String title, String message, int flags) {
		forward(reporter -> reporter.reportMessage(title, message, flags), true);
	}

	@Override
	public void reportStatus(String message, int flags) {
		forward(reporter -> reporter.reportStatus(message, flags), false);
	}

}
