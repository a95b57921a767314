package de.obvara.batch.kernel;

import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.string.StringTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * One run of a {@link Batch}: initializing collects the targets of all sources and creates the
 * destinations; starting begins all actions, lets each action visit each target (depth first),
 * hands each processed target to the destination named like its state and ends the actions. A
 * run can be suspended, resumed and stopped; it logs to the batch's log file, if any.
 */
public class BatchRun implements IAttributeSupport, INotificationSupport, IPresentationSupport {

	/**
	 * Passed in at construction and never replaced; the run only hands it out through getArgs.
	 */
	private final IArgs args;

	private final AttributeMap attributes = new AttributeMap();

	private final Batch batch;

	private final List<IBatchDestination> destinations = new ArrayList<>();

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private File logFile;

	private BatchRunLogger logger;

	/**
	 * The label and the tip of the run show this creation time as "yyyy-MM-dd HH:mm:ss".
	 */
	private final Date created = new Date();

	private BatchRunState state = BatchRunState.NEW;

	/**
	 * Set by stop() or by an interrupt while suspended, and never reset. Once set, a run can only
	 * end as ABORTED.
	 */
	private boolean stopRequested;

	private final List<IBatchTarget> targets = new ArrayList<>();

	public BatchRun(Batch batch, IArgs args) {
		this.batch = batch;
		this.args = args;
	}

	public void addChangeListener(INotificationListener listener) {
		dispatcher.addNotificationListener(AttributeChangedEvent.ID, listener);
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * Wait while the run is suspended; <code>false</code> if it is to stop.
	 */
	protected synchronized boolean checkpoint() {
		// The loop tests again after each wake-up, because notifyAll wakes waiters for resume and
		// for stop alike.
		while (state == BatchRunState.SUSPENDED && !stopRequested) {
			try {
				wait();
			} catch (InterruptedException e) {
				// Restores the interrupt flag for the caller. An interrupt while suspended counts
				// as a stop request.
				Thread.currentThread().interrupt();
				stopRequested = true;
			}
		}
		return !stopRequested;
	}

	public IArgs getArgs() {
		return args;
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	public Batch getBatch() {
		return batch;
	}

	@Override
	public String getDescription() {
		return getLabel();
	}

	public List<IBatchDestination> getDestinations() {
		// Returns a copy taken under the lock, so callers such as route can iterate it while
		// initialize replaces the list.
		synchronized (destinations) {
			return Collections.unmodifiableList(new ArrayList<>(destinations));
		}
	}

	@Override
	public String getIconName() {
		return "icons/batchrun"; //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		// A new SimpleDateFormat is made per call because the class is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(created); //$NON-NLS-1$
	}

	/**
	 * The logger of the run; its records also go to the log file (see {@link #log(String)}).
	 */
	public synchronized BatchRunLogger getLog() {
		if (logger == null) {
			logger = new BatchRunLogger(this);
		}
		return logger;
	}

	/**
	 * The log file of the run, or null if the batch has no log file template.
	 */
	public File getLogFile() {
		return logFile;
	}

	public synchronized BatchRunState getState() {
		return state;
	}

	/**
	 * The targets collected from the sources.
	 */
	public List<IBatchTarget> getTargets() {
		synchronized (targets) {
			return Collections.unmodifiableList(new ArrayList<>(targets));
		}
	}

	@Override
	public String getTip() {
		return getLabel();
	}

	/**
	 * Set the run attributes declared by the batch, collect the targets of all sources, create the
	 * destinations and resolve the log file.
	 */
	public void initialize() throws BatchException {
		try {
			new BatchAttributeDeclarator().apply(batch.getDeclarationBlock(), this);
		} catch (DeclarationException e) {
			throw new BatchException(e.getMessage(), e);
		}
		// Targets and destinations are built in local lists first. If a template check or creation
		// throws, the lists of an earlier initialize stay as they were and the state does not
		// change.
		List<IBatchTarget> newTargets = new ArrayList<>();
		for (BatchSourceTemplate template : batch.getSourceTemplates()) {
			template.check();
			IBatchTarget target = template.createTarget(this);
			// A source may yield no target; a null target is skipped.
			if (target != null) {
				newTargets.add(target);
			}
		}
		List<IBatchDestination> newDestinations = new ArrayList<>();
		for (BatchDestinationTemplate template : batch.getDestinationTemplates()) {
			newDestinations.add(template.createDestination(this));
		}
		synchronized (targets) {
			targets.clear();
			targets.addAll(newTargets);
		}
		synchronized (destinations) {
			destinations.clear();
			destinations.addAll(newDestinations);
		}
		// Resolved only here, so a log() call before initialize writes nothing.
		logFile = resolveLogFile();
		setState(BatchRunState.INITIALIZED);
	}

	/**
	 * Append a line to the log file (if any).
	 */
	public void log(String message) {
		if (logFile == null) {
			return;
		}
		// A null prefix is written as nothing.
		String prefix = batch.getLogPrefix() == null ? "" : batch.getLogPrefix(); //$NON-NLS-1$
		String line = prefix + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ").format(new Date()) //$NON-NLS-1$
				+ message + System.lineSeparator();
		// The lock keeps lines from concurrent callers from interleaving in the file.
		synchronized (this) {
			try {
				if (logFile.getParentFile() != null) {
					// The result of mkdirs is ignored; a directory that can't be made shows up as
					// an IOException when the file is opened.
					logFile.getParentFile().mkdirs();
				}
				// Opened in append mode and closed after each line, so lines already written stay
				// in the file if the run fails later.
				try (Writer writer = new OutputStreamWriter(new FileOutputStream(logFile, true),
						StandardCharsets.UTF_8)) {
					writer.write(line);
				}
			} catch (IOException e) {
				// the run goes on without log
			}
		}
	}

	/**
	 * Hand <code>target</code> to the destination named like its state, if there is one.
	 */
	protected void route(IBatchTarget target) throws BatchException {
		// A target with no state, not yet processed, goes to no destination.
		if (target.getState() == null) {
			return;
		}
		for (IBatchDestination destination : getDestinations()) {
			// Names are compared ignoring case, e.g. state "ok" matches a destination "OK". Only
			// the first match gets the target, and a target with no matching destination is not
			// handed on.
			if (target.getState().getName().equalsIgnoreCase(destination.getName())) {
				destination.add(target);
				return;
			}
		}
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	public void removeChangeListener(INotificationListener listener) {
		dispatcher.removeNotificationListener(AttributeChangedEvent.ID, listener);
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	protected File resolveLogFile() {
		String template = batch.getLogFileTemplate();
		if (StringTools.isEmpty(template)) {
			return null;
		}
		String path;
		try {
			path = batch.expand(template);
		} catch (EvaluationException e) {
			// If expansion fails, the raw template is used as the path.
			path = template;
		}
		File base = batch.getPathResolved();
		// A relative path is taken against the batch's resolved path, if it has one.
		return base == null ? new File(path) : FileTools.resolvePath(base, path);
	}

	/**
	 * Continue a suspended run.
	 */
	public synchronized void resume() throws BatchException {
		if (state != BatchRunState.SUSPENDED) {
			throw new BatchException("batch run is not suspended"); //$NON-NLS-1$
		}
		setState(BatchRunState.RUNNING);
		// Wakes a thread waiting in checkpoint().
		notifyAll();
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	protected void setState(BatchRunState newState) {
		BatchRunState old;
		synchronized (this) {
			old = state;
			state = newState;
		}
		// When called from suspend, resume or stop, the event still fires under their lock.
		dispatcher.triggerChanged("state", old, newState); //$NON-NLS-1$
	}

	/**
	 * Process all targets (initializing the run first if needed).
	 * 
	 * @return this run
	 */
	public Object start() throws BatchException {
		// A NEW run is initialized here. Any state other than NEW or INITIALIZED throws, so a run
		// starts at most once.
		if (getState().isNew()) {
			initialize();
		}
		if (!getState().isInitialized()) {
			throw new BatchException("batch run can not be started in state " + getState()); //$NON-NLS-1$
		}
		setState(BatchRunState.RUNNING);
		log("batch started"); //$NON-NLS-1$
		List<IBatchAction> actions = batch.getActions();
		try {
			for (IBatchAction action : actions) {
				// The first action returning false aborts the run. end is not called for the
				// actions begun before it.
				if (!action.begin(this)) {
					log("batch cancelled by " + action.getLabel()); //$NON-NLS-1$
					setState(BatchRunState.ABORTED);
					return this;
				}
			}
			for (IBatchTarget target : getTargets()) {
				// Stops traversal on a stop request. end is still called on every action below.
				if (!visit(target, actions)) {
					break;
				}
			}
			for (IBatchAction action : actions) {
				action.end(this);
			}
		} catch (BatchException | RuntimeException e) {
			log("batch failed: " + e.getMessage()); //$NON-NLS-1$
			setState(BatchRunState.ABORTED);
			throw e;
		}
		if (stopRequested) {
			log("batch stopped"); //$NON-NLS-1$
			setState(BatchRunState.ABORTED);
		} else {
			log("batch finished"); //$NON-NLS-1$
			setState(BatchRunState.FINISHED);
		}
		return this;
	}

	/**
	 * Stop the run: a running or suspended run ends after the current target, a run not yet
	 * started is aborted.
	 */
	public synchronized void stop() throws BatchException {
		if (state.isFinished() || state.isAborted()) {
			return;
		}
		// A running run only gets the flag; the thread in start() sets ABORTED after ending the
		// actions. notifyAll wakes a suspended checkpoint.
		if (state.isRunning() || state.isSuspended()) {
			stopRequested = true;
			notifyAll();
			return;
		}
		// A NEW or INITIALIZED run is aborted at once, and a later start() throws.
		setState(BatchRunState.ABORTED);
	}

	/**
	 * Suspend a running run before the next target.
	 */
	public synchronized void suspend() throws BatchException {
		// Takes effect at the next checkpoint, which is before the next target or child target.
		if (state != BatchRunState.RUNNING) {
			throw new BatchException("batch run is not running"); //$NON-NLS-1$
		}
		setState(BatchRunState.SUSPENDED);
	}

	@Override
	public String toString() {
		return getLabel();
	}

	/**
	 * Let the actions visit <code>target</code> and then its children; <code>false</code> if the
	 * run is to stop.
	 */
	protected boolean visit(IBatchTarget target, List<IBatchAction> actions) {
		// Called for each node, so a suspend or stop also takes effect between the children of a
		// folder.
		if (!checkpoint()) {
			return false;
		}
		// Folders are only traversed: actions visit and route only non-folder targets.
		if (!target.isFolder()) {
			for (IBatchAction action : actions) {
				try {
					if (!action.visit(this, target)) {
						break;
					}
				} catch (BatchException | RuntimeException e) {
					// A failing action marks the target ERROR, skips the remaining actions for it,
					// and the run goes on with the next target.
					target.setState(BatchTargetState.ERROR);
					target.setReason(e.getMessage());
					log(target.getName() + ": " + e.getMessage()); //$NON-NLS-1$
					break;
				}
			}
			try {
				route(target);
			} catch (BatchException e) {
				log(target.getName() + ": " + e.getMessage()); //$NON-NLS-1$
			}
			return true;
		}
		for (IBatchTarget child : target.getChildren()) {
			if (!visit(child, actions)) {
				return false;
			}
		}
		return true;
	}
}
