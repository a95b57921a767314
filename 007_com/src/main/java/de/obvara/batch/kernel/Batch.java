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
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.DeclarationBlock;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.string.StringTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A batch: sources giving the targets, actions applied to each target, destinations receiving the
 * processed targets, and declarations of run attributes. Performing the batch creates a
 * {@link BatchRun}, collects its targets and processes them.
 */
public class Batch implements IFunctor<Object>, IAttributeSupport, INotificationSupport,
		IPresentationSupport {

	/** Attribute changed when the batch definition changes (unsaved changes). */
	public static final Object ATTR_CHANGED = "changed"; //$NON-NLS-1$

	/** Attribute changed when the name changes. */
	public static final Object ATTR_NAME = "name"; //$NON-NLS-1$

	/**
	 * Guarded by its own monitor, like the other template lists. The getters copy under that lock,
	 * so callers can iterate without locking.
	 */
	private final List<IBatchAction> actions = new ArrayList<>();

	private final AttributeMap attributes = new AttributeMap();

	private boolean changed;

	private final IDeclarationBlock declarationBlock = new DeclarationBlock(this);

	private final List<BatchDestinationTemplate> destinationTemplates = new ArrayList<>();

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private ILocator locator;

	private String logFileTemplate;

	private String logPrefix;

	private String name;

	private String pathTemplate;

	private final List<BatchSourceTemplate> sourceTemplates = new ArrayList<>();

	public Batch() {
		super();
	}

	public void addAction(IBatchAction action) {
		synchronized (actions) {
			actions.add(action);
		}
		// Listeners are notified after the lock is released, so they never run while holding the
		// list's monitor.
		triggerChanged("actions", null, action); //$NON-NLS-1$
	}

	/**
	 * Listen to {@link AttributeChangedEvent}s of the batch.
	 */
	public void addChangeListener(INotificationListener listener) {
		dispatcher.addNotificationListener(AttributeChangedEvent.ID, listener);
	}

	public void addDestinationTemplate(BatchDestinationTemplate template) {
		// The batch is set before the template is listed, so the template's expansions and change
		// notifications already go to this batch.
		template.setBatch(this);
		synchronized (destinationTemplates) {
			destinationTemplates.add(template);
		}
		triggerChanged("destinationTemplates", null, template); //$NON-NLS-1$
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	public void addSourceTemplate(BatchSourceTemplate template) {
		template.setBatch(this);
		synchronized (sourceTemplates) {
			sourceTemplates.add(template);
		}
		triggerChanged("sourceTemplates", null, template); //$NON-NLS-1$
	}

	/**
	 * A new run of this batch with <code>args</code>.
	 */
	public BatchRun createRun(IArgs args) throws BatchException {
		return new BatchRun(this, args);
	}

	/**
	 * <code>template</code> with its <code>${...}</code> expressions replaced by batch
	 * attributes, system properties or environment variables (in this order).
	 * 
	 * @throws EvaluationException
	 *             if an expression names none of these
	 */
	public String expand(String template) throws EvaluationException {
		if (template == null) {
			return null;
		}
		// The first non-null lookup wins: batch attribute, then system property, then environment
		// variable. For example, with no attribute "home", ${home} takes the system property
		// "home".
		Object result = TaggedStringEvaluator.decorate((expression, args) -> {
			Object value = getAttribute(expression);
			if (value == null) {
				value = System.getProperty(expression);
			}
			if (value == null) {
				value = System.getenv(expression);
			}
			if (value == null) {
				// An unknown name fails the whole expansion; it is not replaced by an empty
				// string.
				throw new EvaluationException("undefined: " + expression); //$NON-NLS-1$
			}
			return value;
		}).evaluate(template, Args.create());
		return result == null ? null : result.toString();
	}

	public List<IBatchAction> getActions() {
		synchronized (actions) {
			// The snapshot is taken under the lock, so later adds or removes never show in a list
			// already handed out.
			return Collections.unmodifiableList(new ArrayList<>(actions));
		}
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	/**
	 * The declarations of run attributes (see {@link BatchAttributeDeclarator}).
	 */
	public IDeclarationBlock getDeclarationBlock() {
		return declarationBlock;
	}

	@Override
	public String getDescription() {
		return getLabel();
	}

	public List<BatchDestinationTemplate> getDestinationTemplates() {
		synchronized (destinationTemplates) {
			return Collections.unmodifiableList(new ArrayList<>(destinationTemplates));
		}
	}

	@Override
	public String getIconName() {
		return "icons/batch"; //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		// An empty name counts as no name. The label falls back to the locator's name, then to "".
		if (!StringTools.isEmpty(name)) {
			return name;
		}
		return locator == null ? "" : locator.getName(); //$NON-NLS-1$
	}

	/**
	 * Where the batch is stored, or null.
	 */
	public ILocator getLocator() {
		return locator;
	}

	/**
	 * The template of the log file of a run (relative to the batch directory), or null for none.
	 */
	public String getLogFileTemplate() {
		return logFileTemplate;
	}

	/**
	 * The prefix of each log line of a run, or null.
	 */
	public String getLogPrefix() {
		return logPrefix;
	}

	public String getName() {
		return name;
	}

	/**
	 * The directory relative paths of the batch are resolved against: the expanded path template
	 * (relative to the batch file's directory), or the batch file's directory; null if neither is
	 * known.
	 */
	public File getPathResolved() {
		File base = null;
		if (locator instanceof FileLocator) {
			// A base directory exists only when the batch is stored as a file: the folder
			// containing that file.
			base = ((FileLocator) locator).getFile().getAbsoluteFile().getParentFile();
		}
		if (StringTools.isEmpty(pathTemplate)) {
			return base;
		}
		String path;
		try {
			path = expand(pathTemplate);
		} catch (EvaluationException e) {
			// An expression that cannot be expanded does not fail path resolution. The raw
			// template is used as the path instead.
			path = pathTemplate;
		}
		if (base == null) {
			// Without a base, a relative path resolves against the working directory of the
			// process.
			return new File(path);
		}
		return FileTools.resolvePath(base, path);
	}

	public String getPathTemplate() {
		return pathTemplate;
	}

	public List<BatchSourceTemplate> getSourceTemplates() {
		synchronized (sourceTemplates) {
			return Collections.unmodifiableList(new ArrayList<>(sourceTemplates));
		}
	}

	@Override
	public String getTip() {
		return getLabel();
	}

	/**
	 * <code>true</code> if the definition changed since it was last saved.
	 */
	public boolean isChanged() {
		return changed;
	}

	/**
	 * Create a run with the arguments of <code>call</code>, collect its targets and process them.
	 * 
	 * @return the finished run
	 */
	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		try {
			// A call without arguments runs with an empty argument set rather than null.
			BatchRun run = createRun(call.getArgs() == null ? Args.create() : call.getArgs());
			// The run must be initialized before it is started.
			run.initialize();
			return run.start();
		} catch (BatchException e) {
			// Wrapped because perform may only throw FunctorException.
			throw new FunctorException(e);
		}
	}

	public void removeAction(IBatchAction action) {
		synchronized (actions) {
			actions.remove(action);
		}
		triggerChanged("actions", action, null); //$NON-NLS-1$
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

	public void removeSourceTemplate(BatchSourceTemplate template) {
		synchronized (sourceTemplates) {
			sourceTemplates.remove(template);
		}
		triggerChanged("sourceTemplates", template, null); //$NON-NLS-1$
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	public void setChanged(boolean changed) {
		boolean old = this.changed;
		this.changed = changed;
		// Notifies only on a real transition. Repeated setChanged(true) calls from the setters
		// fire the event once until the flag is cleared.
		if (old != changed) {
			dispatcher.triggerChanged(ATTR_CHANGED, old, changed);
		}
	}

	public void setLocator(ILocator locator) {
		// Unlike the other setters, this neither notifies listeners nor marks the batch changed.
		this.locator = locator;
	}

	public void setLogFileTemplate(String logFileTemplate) {
		this.logFileTemplate = logFileTemplate;
		triggerChanged("logFileTemplate", null, logFileTemplate); //$NON-NLS-1$
	}

	public void setLogPrefix(String logPrefix) {
		this.logPrefix = logPrefix;
		triggerChanged("logPrefix", null, logPrefix); //$NON-NLS-1$
	}

	public void setName(String name) {
		String old = this.name;
		this.name = name;
		// Fires the name event with old and new value. setChanged then fires the changed event
		// only if the batch was unchanged before.
		dispatcher.triggerChanged(ATTR_NAME, old, name);
		setChanged(true);
	}

	public void setPathTemplate(String pathTemplate) {
		this.pathTemplate = pathTemplate;
		triggerChanged("pathTemplate", null, pathTemplate); //$NON-NLS-1$
	}

	@Override
	public String toString() {
		return getLabel();
	}

	/**
	 * Notify listeners of a change of the definition and mark the batch changed.
	 */
	protected void triggerChanged(String attribute, Object oldValue, Object newValue) {
		// Listeners see the attribute event before the changed flag is set.
		dispatcher.triggerChanged(attribute, oldValue, newValue);
		setChanged(true);
	}
}
