package de.obvara.tools.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import de.obvara.tools.activity.CommonActivity;
import de.obvara.tools.activity.CommonActivityView;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.IActivityHandler;
import de.obvara.tools.activity.IActivityView;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.concurrent.TaskCallbackAdapter;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.yalf.api.Level;

/**
 * The common base of user interface parts: it creates its component in a container
 * ({@link #basicCreateComponent(Object)}, {@link #basicAssociateComponent()}), shows its value
 * and updates the view in the user interface thread ({@link Toolkit}) whenever the value (if it
 * supports notification) changes. If the value is an activity, the activities started below it
 * are presented by the activity handler of this part (see
 * {@link #setActivityHandler(IActivityHandler)}).
 * 
 * @param <M>
 *            the type of the model
 * @param <C>
 *            the type of the parent container
 * @param <T>
 *            the type of the component
 */
public abstract class UIComponent<M, C, T> implements IUIComponent<M, C, T>, IElementConfigurable {

	/**
	 * Presents the activities of the value of a part: the steps (entered, changed, ended) are
	 * passed to the <code>uiActivityXxx</code> methods in the user interface thread.
	 */
	public static class UIComponentActivityHandler implements IActivityHandler {

		/**
		 * Activities are entered and end on different threads, so the list is guarded by its own
		 * lock.
		 */
		private final List<IActivity<?>> activities = new ArrayList<>();

		private final UIComponent<?, ?, ?> owner;

		/**
		 * The handler presenting activities in <code>owner</code>.
		 */
		public UIComponentActivityHandler(UIComponent<?, ?, ?> owner) {
			super();
			this.owner = owner;
		}

		@Override
		public <R> IActivityView activityEnter(final IActivity<R> activity) {
			// Added before any presentation step, so getCurrentActivity sees the activity at once.
			synchronized (activities) {
				activities.add(activity);
			}
			final INotificationListener<Event> listener = new INotificationListener<Event>() {
				@Override
				public void handleEvent(final Event event) {
					if (event instanceof AttributeChangedEvent) {
						// Events may come from any thread; the step runs in the user interface
						// thread and checks isShown when it runs, because the part may be disposed
						// in between.
						Toolkit.get().invokeUpdate(() -> {
							if (isShown()) {
								uiActivityChanged(activity, (AttributeChangedEvent) event);
							}
						});
					}
				}
			};
			activity.addNotificationListener(AttributeChangedEvent.ID, listener);
			// When the activity ends, the listener is removed and the activity leaves the list
			// before the presentation step is queued.
			activity.addTaskCallback(new TaskCallbackAdapter<R>() {
				@Override
				protected void onFinally() {
					activity.removeNotificationListener(AttributeChangedEvent.ID, listener);
					synchronized (activities) {
						activities.remove(activity);
					}
					Toolkit.get().invokeUpdate(() -> {
						if (isShown()) {
							uiActivityFinally(activity);
						}
					});
				}
			});
			Toolkit.get().invokeUpdate(() -> {
				if (isShown()) {
					uiActivityEnter(activity);
				}
			});
			return new CommonActivityView() {
				@Override
				public IActivity<?> getActivity() {
					return activity;
				}
			};
		}

		/**
		 * The activity entered last that is not yet done, null if none.
		 */
		public IActivity<?> getCurrentActivity() {
			synchronized (activities) {
				// Activities ending out of order are removed wherever they are, so this is always
				// the last entered one still running.
				return activities.isEmpty() ? null : activities.get(activities.size() - 1);
			}
		}

		/**
		 * True while the part has its component (activities are presented only then).
		 */
		protected boolean isShown() {
			// After dispose the component is null, so queued presentation steps are dropped.
			return owner.getComponent() != null;
		}

		/**
		 * An attribute of <code>activity</code> changed; called in the user interface thread.
		 */
		protected void uiActivityChanged(IActivity<?> activity, AttributeChangedEvent event) {
			// subclasses present the change
		}

		/**
		 * <code>activity</code> was entered; called in the user interface thread.
		 */
		protected void uiActivityEnter(IActivity<?> activity) {
			// subclasses present the activity
		}

		/**
		 * <code>activity</code> ended; called in the user interface thread.
		 */
		protected void uiActivityFinally(IActivity<?> activity) {
			// subclasses remove the presentation
		}
	}

	/**
	 * One pool for all parts: threads are created as needed and reused when idle, and as daemon
	 * threads they do not keep the JVM alive.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, "UIComponent"); //$NON-NLS-1$
		thread.setDaemon(true);
		return thread;
	});

	private IActivityHandler activityHandler;

	private T component;

	private IElement configuration;

	private C container;

	/**
	 * A single listener instance per part, so disarm removes exactly what arm added.
	 */
	private final INotificationListener<Event> listenValue = new INotificationListener<Event>() {
		@Override
		public void handleEvent(final Event event) {
			// The value may notify from any thread; the component is checked when the step runs,
			// since the part may be disposed by then.
			Toolkit.get().invokeUpdate(() -> {
				if (getComponent() != null) {
					updateView(event);
				}
			});
		}
	};

	private final IUIComponent<?, ?, ?> parent;

	private M value;

	/**
	 * A part of <code>parent</code> (null for a top level part).
	 */
	protected UIComponent(IUIComponent<?, ?, ?> parent) {
		super();
		this.parent = parent;
		// Registered while constructing, before subclass fields are set, so the container disposes
		// this part with itself.
		if (parent instanceof UIContainer) {
			((UIContainer<?, ?, ?>) parent).addChild(this);
		}
	}

	/**
	 * Called after the component is created, e.g. to add it to the container.
	 */
	protected void basicAssociateComponent() {
		// subclasses place the component
	}

	/**
	 * Creates the component in <code>parentContainer</code>.
	 */
	protected abstract T basicCreateComponent(C parentContainer);

	/**
	 * Releases the component; subclasses remove it from the container first.
	 */
	protected void basicDispose() {
		// Subclasses remove the component from the container before calling this.
		component = null;
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		this.configuration = element;
	}

	@Override
	public void createComponent(C parentContainer) {
		// Order matters: basicAssociateComponent needs the component, and the full update needs it
		// placed.
		this.container = parentContainer;
		this.component = basicCreateComponent(parentContainer);
		basicAssociateComponent();
		updateView(null);
	}

	@Override
	public void dispose() {
		// Disarmed first so no more updates are queued for the value; the value itself is kept.
		disarm(value);
		basicDispose();
	}

	/**
	 * Runs <code>runnable</code> in a background thread, so the user interface is not blocked;
	 * a failure is logged.
	 */
	protected void execute(final Runnable runnable) {
		// Runtime exceptions are logged and do not reach the caller; errors are not caught.
		EXECUTOR.execute(() -> {
			try {
				runnable.run();
			} catch (RuntimeException e) {
				PACKAGE.Log.log(Level.WARN, "{} background task failed", this, e); //$NON-NLS-1$
			}
		});
	}

	/**
	 * The handler of the activities started below the value, null if none.
	 */
	public IActivityHandler getActivityHandler() {
		return activityHandler;
	}

	@Override
	public T getComponent() {
		return component;
	}

	/**
	 * The configuration, null if not configured.
	 */
	public IElement getConfiguration() {
		return configuration;
	}

	/**
	 * The container of the component.
	 */
	public C getContainer() {
		return container;
	}

	/**
	 * The activity of the activity handler that is current, null if none.
	 */
	public IActivity<?> getCurrentActivity() {
		if (activityHandler instanceof UIComponentActivityHandler) {
			return ((UIComponentActivityHandler) activityHandler).getCurrentActivity();
		}
		return null;
	}

	@Override
	public IUIComponent<?, ?, ?> getParent() {
		return parent;
	}

	@Override
	public M getValue() {
		return value;
	}

	/**
	 * Sets the handler of the activities started below the value.
	 */
	public void setActivityHandler(IActivityHandler activityHandler) {
		this.activityHandler = activityHandler;
		// The current value gets the handler too, so activities it starts from now on go to the
		// new handler.
		if (value instanceof CommonActivity) {
			((CommonActivity<?, ?>) value).setActivityHandler(activityHandler);
		}
	}

	@Override
	public void setValue(M newValue) {
		// Only the same instance is ignored; an equal but distinct object is rearmed and redrawn.
		if (newValue == value) {
			return;
		}
		// The old value is disarmed before the new one is armed, so the part listens to exactly
		// one value.
		disarm(value);
		value = newValue;
		arm(newValue);
		// A null handler is not passed on, so a handler the activity already has stays.
		if (activityHandler != null && newValue instanceof CommonActivity) {
			((CommonActivity<?, ?>) newValue).setActivityHandler(activityHandler);
		}
		// Without a component there is nothing to update; createComponent does the full update
		// later.
		if (component != null) {
			Toolkit.get().invokeUpdate(() -> {
				if (getComponent() != null) {
					updateView(null);
				}
			});
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [value=" + value + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Shows the value; <code>event</code> is the change of the value, null for a full update.
	 * Called in the user interface thread.
	 */
	protected void updateView(Event event) {
		// subclasses show the value
	}

	private void arm(Object object) {
		if (object instanceof INotificationSupport) {
			((INotificationSupport) object).addNotificationListener(EventType.ALWAYS, listenValue);
		}
	}

	private void disarm(Object object) {
		if (object instanceof INotificationSupport) {
			((INotificationSupport) object).removeNotificationListener(EventType.ALWAYS, listenValue);
		}
	}
}
