package de.obvara.tools.activity;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.concurrent.AbstractPromise;
import de.obvara.tools.concurrent.Executor;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * The common implementation of {@link IActivity}.
 * <p>
 * {@link #enter()} runs these steps once:
 * <ol>
 * <li>{@link #basicEnterBefore()}</li>
 * <li>the ancestors that are {@link IActivityClient}s are told
 * ({@link IActivityClient#activityEnter(IActivity)})</li>
 * <li>{@link #basicPublishBefore()}</li>
 * <li>the activity handler presents the activity
 * ({@link IActivityHandler#activityEnter(IActivity)})</li>
 * <li>{@link #basicEnterAfter()}</li>
 * </ol>
 * An exception in these steps fails the activity. When the activity is done
 * (finished, failed or cancelled) the hooks {@link #onFinished(Object)},
 * {@link #onFailed(Throwable)} or {@link #onCancelled()} are called, then
 * {@link #onFinally()} and {@link #onFinallyRelease()}.
 * 
 * @param <R>
 *            the type of the result
 * @param <P>
 *            the type of the parent activity
 */
public abstract class CommonActivity<R, P extends IActivity<?>> extends
		AbstractPromise<R> implements IActivity<R>, IActivityClient,
		IAttributeSupport {

	private static final ILogger Log = LogTools.getLogger(CommonActivity.class);

	private IActivityHandler activityHandler;

	private final Map<Object, Object> attributes = new HashMap<>();

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private boolean entered;

	private ExecutorService executorService;

	/**
	 * Guards the state of subclasses.
	 */
	protected final Object lock = new Object();

	private IMessage message;

	private boolean modal;

	private final P parent;

	private IMessage title;

	private IActivityView view;

	protected CommonActivity() {
		this(null);
	}

	/**
	 * An activity entered within <code>parent</code>, which must be a
	 * <code>P</code>.
	 */
	@SuppressWarnings("unchecked")
	protected CommonActivity(IActivity<?> parent) {
		super();
		// The cast is unchecked: a parent that is not a P fails only where getParent is used as a
		// P.
		this.parent = (P) parent;
	}

	/**
	 * An activity was entered below this one (or this one itself). Tells
	 * nothing by default.
	 */
	@Override
	public void activityEnter(IActivity<?> activity) {
		// nothing to do by default
	}

	@Override
	public <T extends Event> void addNotificationListener(
			EventType<? extends T> type, INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * The work of an activity that does it itself (and completes itself), run by {@link #enter()}
	 * on the executor of this activity once it was presented. Does nothing by default.
	 * 
	 * @throws Exception
	 *             fails the activity
	 */
	protected void execute() throws Exception {
		// nothing to do by default
	}

	/**
	 * Hook called by {@link #enter()} after the handler presented the
	 * activity.
	 * 
	 * @throws Exception
	 *             fails the activity
	 */
	protected void basicEnterAfter() throws Exception {
		// nothing to do by default
	}

	/**
	 * Hook called by {@link #enter()} before anything else; prepare the
	 * activity here.
	 * 
	 * @throws Exception
	 *             fails the activity
	 */
	protected void basicEnterBefore() throws Exception {
		// nothing to do by default
	}

	/**
	 * Hook called by {@link #enter()} when no handler presents the activity.
	 * Does nothing by default: the activity stays open until it is completed
	 * otherwise.
	 */
	protected void basicEnterWithoutHandler() {
		Log.debug("{} no activity handler", getLogLabel()); //$NON-NLS-1$
	}

	/**
	 * Hook called by {@link #enter()} after the ancestors were told and just
	 * before the handler presents the activity.
	 */
	protected void basicPublishBefore() {
		// nothing to do by default
	}

	/**
	 * Cancel the activity (without interrupting).
	 */
	public void cancel() {
		cancel(false);
	}

	/**
	 * Create the executor used by {@link #getExecutorService()} when none is
	 * set: that of the parent if it is a {@link CommonActivity}, else the
	 * shared {@link Executor}.
	 * 
	 * @return the executor
	 */
	protected ExecutorService createExecutor() {
		if (getParent() instanceof CommonActivity) {
			return ((CommonActivity<?, ?>) getParent()).getExecutorService();
		}
		return Executor.get();
	}

	@Override
	public IActivityView enter() {
		// Only the first call enters; later calls get the current view, null while the handler has
		// not returned one yet.
		synchronized (lock) {
			if (entered) {
				return view;
			}
			entered = true;
		}
		try {
			basicEnterBefore();
			// A hook may complete the activity; then nothing further is told or presented and null
			// is returned.
			if (isDone()) {
				return null;
			}
			IActivity<?> ancestor = getContextParent();
			// Every client ancestor up to the root is told; the walk stops at this activity so it
			// never tells itself through a cycle.
			while (ancestor != null && ancestor != this) {
				if (ancestor instanceof IActivityClient) {
					((IActivityClient) ancestor).activityEnter(this);
				}
				ancestor = ancestor.getParent();
			}
			basicPublishBefore();
			if (isDone()) {
				return null;
			}
			IActivityHandler handler = getActivityHandler();
			IActivityView newView = null;
			if (handler == null) {
				basicEnterWithoutHandler();
			} else {
				newView = handler.activityEnter(this);
			}
			// The view is set before basicEnterAfter, so the hook and getView see it.
			synchronized (lock) {
				view = newView;
			}
			basicEnterAfter();
			// execute runs in the background only while the activity is open, checked again in the
			// task since it may be completed in between; any Throwable, errors included, fails the
			// activity.
			if (!isDone()) {
				getExecutorService().execute(() -> {
					try {
						if (!isDone()) {
							execute();
						}
					} catch (Throwable e) {
						fail(e);
					}
				});
			}
			return newView;
		} catch (Exception e) {
			Log.debug("{} enter failed", getLogLabel(), e); //$NON-NLS-1$
			fail(e);
			return getView();
		}
	}

	/**
	 * The handler presenting this activity: the one set explicitly, else the
	 * one of the {@link ActivityEnvironment} for this activity, else the one
	 * set explicitly for the nearest ancestor, else the default handler of the
	 * environment.
	 */
	@Override
	public IActivityHandler getActivityHandler() {
		// The lock is held only for the explicit handler and not during the lookups below.
		synchronized (lock) {
			if (activityHandler != null) {
				return activityHandler;
			}
		}
		ActivityEnvironment environment = ActivityEnvironment.get();
		IActivityHandler result = environment.lookupActivityHandler(this);
		if (result != null) {
			return result;
		}
		// From ancestors only explicitly set handlers count, and only those of CommonActivity
		// ancestors.
		IActivity<?> ancestor = getContextParent();
		while (ancestor != null && ancestor != this) {
			if (ancestor instanceof CommonActivity) {
				IActivityHandler handler = ((CommonActivity<?, ?>) ancestor)
						.getOwnActivityHandler();
				if (handler != null) {
					return handler;
				}
			}
			ancestor = ancestor.getParent();
		}
		return environment.getDefaultHandler();
	}

	@Override
	public Object getAttribute(Object key) {
		// Attributes are guarded by the map itself, not by lock.
		synchronized (attributes) {
			return attributes.get(key);
		}
	}

	/**
	 * The parent, or the active activity of the {@link ActivityEnvironment} if
	 * there is no parent.
	 */
	protected IActivity<?> getContextParent() {
		if (getParent() != null) {
			return getParent();
		}
		IActivity<?> active = ActivityEnvironment.get().getActiveActivity();
		// The active activity is not its own context parent.
		return active == this ? null : active;
	}

	/**
	 * The executor for the background work of this activity.
	 * 
	 * @return the executor
	 */
	public ExecutorService getExecutorService() {
		// Created lazily; with a CommonActivity parent the parent's executor is shared, and may be
		// created by this call.
		synchronized (lock) {
			if (executorService == null) {
				executorService = createExecutor();
			}
			return executorService;
		}
	}

	/**
	 * A label identifying this activity in log output.
	 * 
	 * @return the label
	 */
	public String getLogLabel() {
		// An anonymous subclass has an empty simple name, so its label starts with "-".
		return getClass().getSimpleName() + "-" + getId(); //$NON-NLS-1$
	}

	@Override
	public IMessage getMessage() {
		synchronized (lock) {
			return message;
		}
	}

	/**
	 * The handler set explicitly for this activity.
	 * 
	 * @return the handler or <code>null</code>
	 */
	protected IActivityHandler getOwnActivityHandler() {
		synchronized (lock) {
			return activityHandler;
		}
	}

	@Override
	public P getParent() {
		return parent;
	}

	@Override
	public IMessage getTitle() {
		synchronized (lock) {
			return title;
		}
	}

	/**
	 * The view returned by the handler when the activity was entered.
	 * 
	 * @return the view or <code>null</code>
	 */
	public IActivityView getView() {
		synchronized (lock) {
			return view;
		}
	}

	/**
	 * <code>true</code> if {@link #enter()} was called.
	 */
	public boolean isEntered() {
		synchronized (lock) {
			return entered;
		}
	}

	@Override
	public boolean isModal() {
		synchronized (lock) {
			return modal;
		}
	}

	/**
	 * Finish the activity without a result.
	 */
	public void ok() {
		finish(null);
	}

	/**
	 * Hook called when the activity was cancelled; closes the view.
	 */
	protected void onCancelled() {
		// A failing view cancel is only logged so that onFinally and onFinallyRelease still run.
		IActivityView currentView = getView();
		if (currentView != null) {
			try {
				currentView.cancel();
			} catch (RuntimeException e) {
				Log.debug("{} view cancel failed", getLogLabel(), e); //$NON-NLS-1$
			}
		}
	}

	@Override
	protected final void onCompleted() {
		try {
			// Cancellation is tested first, so a cancelled activity gets only onCancelled.
			if (isCancelled()) {
				onCancelled();
			} else if (isFailed()) {
				onFailed(getException());
			} else {
				onFinished(getPromiseResult());
			}
		} catch (RuntimeException e) {
			// Only runtime exceptions are caught; errors from the hooks propagate after the
			// finally steps.
			Log.warn("{} completion hook failed", getLogLabel(), e); //$NON-NLS-1$
		} finally {
			try {
				onFinally();
			} finally {
				// Runs even if onFinally throws; that exception then propagates.
				onFinallyRelease();
			}
		}
	}

	/**
	 * Hook called when the activity failed.
	 */
	protected void onFailed(Throwable exception) {
		Log.debug("{} failed", getLogLabel(), exception); //$NON-NLS-1$
	}

	/**
	 * Hook called after the activity is done, after
	 * {@link #onFinished(Object)}, {@link #onFailed(Throwable)} or
	 * {@link #onCancelled()}.
	 */
	protected void onFinally() {
		// nothing to do by default
	}

	/**
	 * Hook called last when the activity is done: release resources here.
	 */
	protected void onFinallyRelease() {
		// nothing to do by default
	}

	/**
	 * Hook called when the activity finished with <code>result</code>.
	 */
	protected void onFinished(R result) {
		// nothing to do by default
	}

	@Override
	public Object removeAttribute(Object key) {
		synchronized (attributes) {
			return attributes.remove(key);
		}
	}

	@Override
	public <T extends Event> void removeNotificationListener(
			EventType<? extends T> type, INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * Set the handler presenting this activity.
	 */
	public void setActivityHandler(IActivityHandler activityHandler) {
		synchronized (lock) {
			this.activityHandler = activityHandler;
		}
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		synchronized (attributes) {
			return attributes.put(key, value);
		}
	}

	/**
	 * Set the executor for the background work of this activity.
	 */
	public void setExecutorService(ExecutorService executorService) {
		synchronized (lock) {
			this.executorService = executorService;
		}
	}

	@Override
	public void setMessage(IMessage message) {
		IMessage oldValue;
		synchronized (lock) {
			// The old and new value are swapped under the lock, but listeners are told outside it.
			oldValue = this.message;
			this.message = message;
		}
		triggerChanged("message", oldValue, message); //$NON-NLS-1$
	}

	@Override
	public void setModal(boolean modal) {
		synchronized (lock) {
			this.modal = modal;
		}
	}

	@Override
	public void setTitle(IMessage title) {
		IMessage oldValue;
		synchronized (lock) {
			oldValue = this.title;
			this.title = title;
		}
		triggerChanged("title", oldValue, title); //$NON-NLS-1$
	}

	/**
	 * Tell the listeners that <code>attribute</code> changed.
	 */
	protected void triggerChanged(Object attribute, Object oldValue,
			Object newValue) {
		dispatcher.triggerChanged(attribute, oldValue, newValue);
	}

	/**
	 * Tell the listeners about <code>event</code>.
	 */
	protected void triggerEvent(Event event) {
		dispatcher.triggerEvent(event);
	}
}
