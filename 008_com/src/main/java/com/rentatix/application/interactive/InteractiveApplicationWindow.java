/*
 * Base class for an interactive application window that keeps a list of view parts, tracks which
 * one is active and uses it as the window's subject, and runs the user commands (open, save,
 * print, paging, zoom, undo and redo) against that subject. createWatchdog installs a
 * ProcessorWatchdog that decides which window each newly created processor belongs to and forwards
 * lifecycle events to the UI thread, where they add, remove, activate or deactivate view parts.
 * setSubject moves the undo and location listeners to the new subject and refreshes the labels of
 * the matching actions. basicStart restores the shell bounds and state from preferences, and
 * basicStop stops every view part and writes the current values back.
 */
package com.rentatix.application.interactive;

import com.rentatix.application.common.CommonApplicationWindow;
import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.application.document.processor.DocumentViewerFactory;
import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.common.properties.PropertiesTools;
import com.rentatix.claptz.common.wizard.WizardTools;

import de.obvara.document.location.LocationEvent;
import de.obvara.document.location.LocationManager;
import de.obvara.document.model.IDocument;
import de.obvara.document.undo.UndoEvent;
import de.obvara.document.undo.UndoManager;
import de.obvara.processor.common.ProcessorWatchdog;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.processor.document.model.IViewer;
import de.obvara.processor.model.IProcessor;
import de.obvara.swt.context.DisplayProvider;
import de.obvara.tools.action.Action;
import de.obvara.tools.action.ActionRegistry;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.IOutlet;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.locator.LocatorUsage;
import de.obvara.tools.message.CommonMessages;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.viewer.model.EnumZoom;
import de.obvara.viewer.model.IPagedViewer;
import de.obvara.viewer.model.ITransformationSupport;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;

public abstract class InteractiveApplicationWindow extends
		CommonApplicationWindow {

	private static ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Legacy top-level preference keys; preferencesRestore reads them only when the "shell" node
	 * has no value, and preferencesStore removes them.
	 */
	public static final String PREF_SHELLBOUNDS = "shellBounds";

	public static final String PREF_SHELLSTATE = "shellState";

	/**
	 * Keys inside the "shell" preference node, which preferencesRestore reads first and
	 * preferencesStore writes.
	 */
	public static final String PREF_BOUNDS = "bounds";

	public static final String PREF_STATE = "state";

	/**
	 * Last known actual shell bounds and state, read back through getCurrentShellRect and
	 * getCurrentShellState when preferences are stored.
	 */
	private java.awt.Rectangle lastShellRect = null;

	private String lastShellState = "normal";

	/**
	 * View part that is currently highlighted; changed only through setActiveViewPart so that
	 * highlighting, the subject and the change event stay in step.
	 */
	private IViewPart activeViewPart;

	/**
	 * Application attribute changes go to onApplicationAttributeChanged, which does nothing here.
	 */
	private INotificationListener<AttributeChangedEvent> listenApplicationAttributeChanged = new INotificationListener<AttributeChangedEvent>() {

		public void handleEvent(AttributeChangedEvent event) {
			InteractiveApplicationWindow.this
					.onApplicationAttributeChanged(event);
		}

	};

	/**
	 * Registered on the subject's LocationManager by setSubject; the event source is cast to
	 * LocationManager so the backward and forward action labels can be refreshed.
	 */
	private INotificationListener listenLocationManager = new INotificationListener() {
		public void handleEvent(Event event) {
			InteractiveApplicationWindow.this
					.onLocationManagerChanged((LocationManager) event
							.getSource());
		}

	};

	/**
	 * Added to each view part by addViewPart and removed by removeViewPart; events can arrive off
	 * the UI thread, so the handler runs on it through Toolkit.invokeNow.
	 */
	private final INotificationListener<AttributeChangedEvent> listenProcessorAttributeChanged = new INotificationListener<AttributeChangedEvent>() {
		public void handleEvent(final AttributeChangedEvent event) {
			// tricky part - we need to forward this to the ui thread
			Toolkit.get().invokeNow(new Runnable() {
				public void run() {
					InteractiveApplicationWindow.this
							.onProcessorAttributeChanged(event);
				}
			});
		}

	};

	/**
	 * Registered on the subject document's UndoManager by setSubject for both attribute and undo
	 * events; the event source is cast to UndoManager to refresh the undo and redo labels.
	 */
	private INotificationListener listenUndoManager = new INotificationListener() {
		public void handleEvent(Event event) {
			InteractiveApplicationWindow.this
					.onUndoManagerChanged((UndoManager) event.getSource());
		}

	};

	/**
	 * Bounds and state read from preferences by preferencesRestore; kept apart from the last
	 * values so that restoring does not overwrite what is stored on stop.
	 */
	private java.awt.Rectangle preferredShellRect; // the persisted shell state

	private String preferredShellState = "normal";

	/**
	 * View parts owned by this window, in the order they started; filled by addViewPart and
	 * emptied by removeViewPart and onFinallyRelease.
	 */
	private final List viewParts = new ArrayList();

	private ProcessorWatchdog watchdog;

	public InteractiveApplicationWindow(InteractiveApplication application) {
		super(application);
	}

	/**
	 * Registers the listener before adding, then fires ATTR_VIEWPARTS with null as the old value
	 * and the new part as the new value.
	 */
	protected void addViewPart(IViewPart viewPart) {
		viewPart.addNotificationListener(AttributeChangedEvent.ID,
				this.listenProcessorAttributeChanged);
		this.viewParts.add(viewPart);
		triggerEvent(new AttributeChangedEvent(this,
				ATTR_VIEWPARTS, null, viewPart));
	}

	@Override
	protected void basicStart() {
		// The superclass start runs first, then the application listener is added and the saved
		// shell bounds and state are loaded.
		super.basicStart();
		getApplication().addNotificationListener(AttributeChangedEvent.ID,
				this.listenApplicationAttributeChanged);
		preferencesRestore(getApplication().getPreferences());
	}

	@Override
	protected void basicStop() {
		// Shutdown order: detach from the application, stop the watchdog so no more lifecycle
		// events arrive, stop each view part, then store preferences before the superclass stop.
		getApplication().removeNotificationListener(AttributeChangedEvent.ID,
				this.listenApplicationAttributeChanged);
		if (this.watchdog != null) {
			this.watchdog.stop();
		}
		// Iterates over a copy because onProcessorStopped calls removeViewPart, which removes from
		// viewParts during the loop and would otherwise break the iterator.
		for (Iterator iterator = new ArrayList(this.viewParts).iterator(); iterator
				.hasNext();) {
			IProcessor processor = (IProcessor) iterator.next();
			processor.stop();
			onProcessorStopped(processor);
		}
		preferencesStore(getApplication().getPreferences());
		super.basicStop();
	}

	/**
	 * Asks each view part in order whether it may stop; the first veto returns false at once and
	 * the remaining parts are not asked. With no view parts the result is true.
	 */
	protected boolean basicStopRequested(Set processed) {
		for (Iterator iterator = new ArrayList(this.viewParts).iterator(); iterator
				.hasNext();) {
			IProcessor processor = (IProcessor) iterator.next();
			boolean result = processor.stopRequested(processed);
			if (!result) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Close this window
	 */
	public void cmdAppClose() {
		// A fresh set is passed as the processed collection for this one stop request.
		boolean result = stopRequested(new HashSet());
		if (result) {
			stop();
		}
	}

	/**
	 * Exit the application itself
	 */
	public void cmdAppExit() {
		// The application is only asked to stop when it implements IStartStop; otherwise the
		// command does nothing.
		if (getApplication() instanceof IStartStop) {
			boolean result = getApplication()
					.stopRequested(new HashSet());
			if (result) {
				getApplication().stop();
			}
		}
	}

	/**
	 * The "backward" command.
	 */
	public void cmdBackward() {
		// Does nothing when the subject has no LocationManager.
		LocationManager manager = LocationManager.get(getSubject());
		if (manager != null) {
			manager.backward();
		}
	}

	/**
	 * Reset the information about the most recent locators
	 */
	public void cmdClearHistory() {
		// Clears only the "main" list of recent locators.
		LocatorUsage.get().clearRecentLocators("main");
	}

	/**
	 * The "close" command.
	 */
	public void cmdClose() {
		// Closes the current subject after its own consent: nothing happens with no subject, with
		// a view part whose close is not available, or when stopRequested vetoes.
		IProcessor subject = getSubject();
		if (subject == null) {
			return;
		}
		if (subject instanceof IViewPart) {
			if (!((IViewPart) subject).isCloseAvailable()) {
				return;
			}
		}
		boolean result = subject.stopRequested(new HashSet());
		if (result) {
			subject.stop();
		}
	}

	/**
	 * The "create" command.
	 */
	public void cmdCreate() {
		// The window itself is put into the args so that processors created from this command are
		// assigned to this window by the watchdog's processorCreated.
		Args args = Args.create();
		args.put("com.rentatix.application.window", this);
		args.put("documentType",
				"com.rentatix.document.pdf.PDFDocumentType");
		IDocument document = null;
		try {
			// Runs the creator wizard; a null document means nothing was created and the method
			// returns, the finally block still running.
			document = (IDocument) WizardTools.processProcessorFactoryId(
					"com.rentatix.application.document.processor.DocumentCreatorFactory",
					args);
			if (document == null) {
				return;
			}
			Args documentViewerArgs = Args.create();
			documentViewerArgs.put("document", document);
			// Opens a viewer on the new document through the DocumentViewerFactory functor.
			FunctorTools.perform(DocumentViewerFactory.ID, documentViewerArgs);
		} catch (FunctorCancelledException e) {
			// user abort
		} catch (Exception e) {
			// Other failures are traced and reported using the cause's message when there is a
			// cause, else the exception's own message.
			Log.log(Level.TRACE, e.getMessage(), new Object[] { e });
			Throwable t = e.getCause() == null ? e : e.getCause();
			Reporter.get().reportMessage(
					CommonMessages.ErrorTitle.getString(),
					t.getLocalizedMessage(), 0);
		} finally {
			// Runs on success, cancel and failure alike, as long as a document was created.
			if (document != null) {
				document.release(document);
			}
		}
	}

	/**
	 * The "documentProperties" command.
	 */
	public void cmdDocumentProperties() {
		// The properties dialog is titled with the processor's short name and shows its document.
		if (!(getSubject() instanceof IDocumentProcessor)) {
			return;
		}
		IDocumentProcessor processor = (IDocumentProcessor) getSubject();
		IDocument document = processor.getDocument();
		PropertiesTools
				.showProperties(
						getComponent(),
						document,
						Msg.getString(
								"InteractiveApplicationWindow.TitleDocumentProperties",
								new Object[] { processor.getShortName() }),
						false);
	}

	/**
	 * The "first page" command.
	 */
	public void cmdFirst() {
		// Paging commands do nothing unless the subject is an IPagedViewer.
		if (!(getSubject() instanceof IPagedViewer)) {
			return;
		}
		IPagedViewer viewer = (IPagedViewer) getSubject();
		viewer.selectFirstPage();
	}

	/**
	 * The "forward" command.
	 */
	public void cmdForward() {
		LocationManager manager = LocationManager.get(getSubject());
		if (manager != null) {
			manager.forward();
		}
	}

	/**
	 * The "last page" command.
	 */
	public void cmdLast() {
		if (!(getSubject() instanceof IPagedViewer)) {
			return;
		}
		IPagedViewer viewer = (IPagedViewer) getSubject();
		viewer.selectLastPage();
	}

	/**
	 * The "new window" command
	 */
	public void cmdNewWindow() {
		// Creates, starts and activates a second window of the same application.
		IApplicationWindow win = getApplication().createApplicationWindow();
		win.start();
		win.activate();
	}

	/**
	 * The "next page" command.
	 */
	public void cmdNext() {
		if (!(getSubject() instanceof IPagedViewer)) {
			return;
		}
		IPagedViewer viewer = (IPagedViewer) getSubject();
		viewer.selectNextPage();
	}

	/**
	 * The "open" command.
	 */
	public void cmdOpen() {
		// Passing a null locator leaves the choice of what to open to the opener factory.
		cmdOpen(null);
	}

	/**
	 * The "open" command.
	 */
	public void cmdOpen(Object locator) {
		// As in cmdCreate, the window is passed so the opened processor is assigned here; a cancel
		// is silent and other functor failures are shown to the user.
		Args args = Args.create();
		args.put("com.rentatix.application.window", this);
		args.put("locator", locator);
		try {
			FunctorTools.perform(
					"com.rentatix.application.document.processor.DocumentOpenerFactory",
					args);
		} catch (FunctorCancelledException e) {
			// user abort
		} catch (FunctorException e) {
			Reporter.get().reportMessage(
					CommonMessages.ErrorTitle.getString(),
					e.getLocalizedMessage(), 0);
		}
	}

	/**
	 * The "previous page" command.
	 */
	public void cmdPrevious() {
		if (!(getSubject() instanceof IPagedViewer)) {
			return;
		}
		IPagedViewer viewer = (IPagedViewer) getSubject();
		viewer.selectPreviousPage();
	}

	/**
	 * The "print" command.
	 */
	public void cmdPrint() {
		// Print and save are run by invoking named methods on the document; failures arrive as
		// MethodException, and a wrapped FunctorCancelledException means the user cancelled.
		IApplicationSubject subject = getSubject();
		if (!(subject instanceof IDocumentProcessor)) {
			return;
		}
		IDocument document = ((IDocumentProcessor) subject).getDocument();
		Args args = Args.create();
		// This args object is filled but not the one passed to invoke below.
		args.put("synch", Boolean.FALSE);
		try {
			document.invoke("application_print",
					Args.create());
		} catch (MethodException e) {
			Throwable t = e.getCause() == null ? e : e.getCause();
			if (t instanceof FunctorCancelledException) {
				return; // user abort
			}
			Reporter.get().reportMessage(
					CommonMessages.ErrorTitle.getString(),
					t.getLocalizedMessage(), 0);
		}
	}

	/**
	 * The "save" command.
	 */
	public void cmdSave() {
		IApplicationSubject subject = getSubject();
		if (!(subject instanceof IDocumentProcessor)) {
			return;
		}
		IDocument document = ((IDocumentProcessor) subject).getDocument();
		try {
			// Plain save and save as both invoke "application_save"; they differ only in the
			// saveAs flag in the args.
			document.invoke("application_save",
					Args.create());
		} catch (MethodException e) {
			Throwable t = e.getCause() == null ? e : e.getCause();
			if (t instanceof FunctorCancelledException) {
				return; // user abort
			}
			Reporter.get().reportMessage(
					CommonMessages.ErrorTitle.getString(),
					t.getLocalizedMessage(), 0);
		}
	}

	/**
	 * The "save as" command.
	 */
	public void cmdSaveAs() {
		IApplicationSubject subject = getSubject();
		if (!(subject instanceof IDocumentProcessor)) {
			return;
		}
		IDocument document = ((IDocumentProcessor) subject).getDocument();
		Args args = Args.create();
		// The saveAs flag set to TRUE asks the document to choose a new target before saving.
		args.put("saveAs", Boolean.TRUE);
		try {
			document.invoke("application_save", args);
		} catch (MethodException e) {
			Throwable t = e.getCause() == null ? e : e.getCause();
			if (t instanceof FunctorCancelledException) {
				return; // user abort
			}
			Reporter.get().reportMessage(
					CommonMessages.ErrorTitle.getString(),
					t.getLocalizedMessage(), 0);
		}
	}

	/**
	 * Fit all pages on screen.
	 */
	public void cmdSizeFitAll() {
		// Zoom commands do nothing unless the subject supports transformations.
		if (!(getSubject() instanceof ITransformationSupport)) {
			return;
		}
		ITransformationSupport transformationSupport = (ITransformationSupport) getSubject();
		transformationSupport.setZoom(EnumZoom.FitPage);
	}

	/**
	 * Fit page width on screen width.
	 */
	public void cmdSizeFitWidth() {
		if (!(getSubject() instanceof ITransformationSupport)) {
			return;
		}
		ITransformationSupport transformationSupport = (ITransformationSupport) getSubject();
		transformationSupport.setZoom(EnumZoom.FitPageHorizontal);
	}

	/**
	 * Fit the page to full size 1:1.
	 */
	public void cmdSizeOriginal() {
		if (!(getSubject() instanceof ITransformationSupport)) {
			return;
		}
		ITransformationSupport transformationSupport = (ITransformationSupport) getSubject();
		// A scale of 1.0 shows the page at its original size.
		transformationSupport.setScale(1.0);
	}

	/**
	 * The zoom in command.
	 */
	public void cmdZoomIn() {
		if (!(getSubject() instanceof ITransformationSupport)) {
			return;
		}
		ITransformationSupport transformationSupport = (ITransformationSupport) getSubject();
		// Multiplies the current scale by 1.3, e.g. 1.0 becomes 1.3.
		transformationSupport.setScale(transformationSupport.getScale() * 1.3);
	}

	/**
	 * The zoom out command.
	 */
	public void cmdZoomOut() {
		if (!(getSubject() instanceof ITransformationSupport)) {
			return;
		}
		ITransformationSupport transformationSupport = (ITransformationSupport) getSubject();
		// Multiplies by 0.9, which does not undo a zoom in: 1.0 zoomed in and then out gives 1.3 ×
		// 0.9 = 1.17.
		transformationSupport.setScale(transformationSupport.getScale() * 0.9);
	}

	/**
	 * Starts a watchdog bound to the current Outlet that reports the lifecycle of every IViewPart
	 * processor; each callback ignores processors that belong to another window and runs the
	 * matching on* method on the UI thread.
	 */
	protected void createWatchdog() {
		IOutlet outlet = Outlet.get();
		this.watchdog = new ProcessorWatchdog(outlet) {
			@Override
			protected void processorActivated(final IProcessor processor) {
				// The cast is sound because supports admits only IViewPart processors.
				if (((IViewPart) processor).getApplicationWindow() != InteractiveApplicationWindow.this) {
					return;
				}
				// tricky part - we need to forward this to the ui thread
				Toolkit.get().invokeNow(new Runnable() {
					public void run() {
						InteractiveApplicationWindow.this
								.onProcessorActivated(processor);
					}
				});
			}

			@Override
			protected void processorCreated(final IProcessor processor) {
				// Assigns a window to a processor created without one: the window in its args if
				// present, else this window when it is active or the only window, else none.
				IViewPart viewPart = (IViewPart) processor;
				if (viewPart.getApplicationWindow() == null) {
					IApplicationWindow win = (IApplicationWindow) processor
							.getArgs().get(
									"com.rentatix.application.window");
					// no assignment is done, if an explicit window is configured
					// as start argument
					if ((win == null)) {
						// new documents are only opened in this window
						// iff
						// 1) this window is active
						// 2) there is precisely 1 window
						if (InteractiveApplicationWindow.this.isActive()
								|| (InteractiveApplicationWindow.this.getApplication()
										.getApplicationWindowCount() == 1)) {
							// With several windows, only the active one claims the processor, so
							// each new document goes to exactly one window or to none.
							win = InteractiveApplicationWindow.this;
						} else {
							win = null;
						}
					}
					// Still null when another window should claim the processor or none qualifies.
					viewPart.setApplicationWindow(win);
				}
				// Processors assigned elsewhere or left unassigned are not forwarded to this
				// window.
				if (viewPart.getApplicationWindow() != InteractiveApplicationWindow.this) {
					return;
				}
				// tricky part - we need to forward this to the ui thread
				Toolkit.get().invokeNow(new Runnable() {
					public void run() {
						InteractiveApplicationWindow.this
								.onProcessorCreated(processor);
					}
				});
			}

			@Override
			protected void processorDeactivated(final IProcessor processor) {
				if (((IViewPart) processor).getApplicationWindow() != InteractiveApplicationWindow.this) {
					return;
				}
				// tricky part - we need to forward this to the ui thread
				Toolkit.get().invokeNow(new Runnable() {
					public void run() {
						InteractiveApplicationWindow.this
								.onProcessorDeactivated(processor);
					}
				});
			}

			@Override
			protected void processorStarted(final IProcessor processor) {
				if (((IViewPart) processor).getApplicationWindow() != InteractiveApplicationWindow.this) {
					return;
				}
				// tricky part - we need to forward this to the ui thread
				Toolkit.get().invokeNow(new Runnable() {
					public void run() {
						InteractiveApplicationWindow.this
								.onProcessorStarted(processor);
					}
				});
			}

			@Override
			protected void processorStopped(final IProcessor processor) {
				if (((IViewPart) processor).getApplicationWindow() != InteractiveApplicationWindow.this) {
					return;
				}
				// tricky part - we need to forward this to the ui thread
				Toolkit.get().invokeNow(new Runnable() {
					public void run() {
						InteractiveApplicationWindow.this
								.onProcessorStopped(processor);
					}
				});
			}

			@Override
			protected boolean supports(IProcessor processor) {
				return (processor instanceof IViewPart);
			}
		};
		// The label names the watchdog; once started it runs until basicStop stops it.
		this.watchdog.setLabel("application window watch processors");
		this.watchdog.start();
	}

	/**
	 * @return Returns the viewPart.
	 */
	public IViewPart getActiveViewPart() {
		return this.activeViewPart;
	}

	@Override
	public InteractiveApplication getApplication() {
		// The constructor takes an InteractiveApplication, which makes this cast hold.
		return (InteractiveApplication) super.getApplication();
	}

	/**
	 * Returns the last known values here; subclasses can override to read the live shell, and
	 * preferencesStore saves whatever these return.
	 */
	protected Rectangle getCurrentShellRect() {
		return getLastShellRect();
	}

	protected String getCurrentShellState() {
		return getLastShellState();
	}

	protected Rectangle getLastShellRect() {
		return this.lastShellRect;
	}

	protected String getLastShellState() {
		return this.lastShellState;
	}

	public Rectangle getPreferredShellRect() {
		return this.preferredShellRect;
	}

	public String getPreferredShellState() {
		return this.preferredShellState;
	}

	/**
	 * Title suffix defaults to the application title.
	 */
	protected String getTitleSuffix() {
		return getApplication().getTitle();
	}

	/**
	 * Return the text that is currently to be set into the main application
	 * window.
	 */
	public String getTitleText() {
		// Example: prefix "P", long name "a.pdf" and suffix "App" give "P a.pdf - App"; with an
		// empty prefix and a subject that is not a document processor the title is just "App".
		String prefix = getApplication().getTitlePrefix();
		if (prefix.length() > 0) {
			prefix = prefix + " ";
		}
		String title;
		if (getSubject() instanceof IDocumentProcessor) {
			IDocumentProcessor processor = (IDocumentProcessor) getSubject();
			title = prefix + processor.getLongName() + " - " + getTitleSuffix();
		} else {
			title = prefix + getTitleSuffix();
		}
		return title;
	}

	/**
	 * Return the view parts registered for this window
	 */
	@Override
	public IViewPart[] getViewParts() {
		// Returns a new array, so callers can hold it while view parts are added or removed.
		return (IViewPart[]) this.viewParts.toArray(new IViewPart[this.viewParts
				.size()]);
	}

	/**
	 * Subclasses draw or remove the active marking; setActiveViewPart calls off for the old part
	 * before on for the new one.
	 */
	protected abstract void guiHighlightOff(IViewPart viewPart);

	protected abstract void guiHighlightOn(IViewPart viewPart);

	protected void onApplicationAttributeChanged(AttributeChangedEvent event) {
		// do nothing
	}

	@Override
	protected void onFinallyRelease() {
		// Drops the references to view parts and the watchdog once the superclass has released its
		// own state.
		super.onFinallyRelease();
		this.activeViewPart = null;
		this.viewParts.clear();
		this.watchdog = null;
	}

	/**
	 * A null manager resets the backward and forward actions to their default labels; otherwise
	 * the manager's current labels become both label and tooltip.
	 */
	protected void onLocationManagerChanged(LocationManager manager) {
		IActionRegistry actionRegistry = ActionRegistry.get();
		if (manager == null) {
			Action action = (Action) actionRegistry
					.lookupAction("com.rentatix.action.application.backward");
			// The forward action is only looked up when the backward action exists.
			if (action != null) {
				action.setLabel(LocationManager.getLabelBackwardDefault());
				action.setTip(LocationManager.getLabelBackwardDefault());
				action = (Action) actionRegistry
						.lookupAction("com.rentatix.action.application.forward");
				action.setLabel(LocationManager.getLabelForwardDefault());
				action.setTip(LocationManager.getLabelForwardDefault());
			}
		} else {
			Action action = (Action) actionRegistry
					.lookupAction("com.rentatix.action.application.backward");
			if (action != null) {
				action.setLabel(manager.getLabelBackward());
				action.setTip(manager.getLabelBackward());
				action = (Action) actionRegistry
						.lookupAction("com.rentatix.action.application.forward");
				action.setLabel(manager.getLabelForward());
				action.setTip(manager.getLabelForward());
			}
		}
	}

	protected void onProcessorActivated(IProcessor processor) {
		setActiveViewPart((IViewPart) processor);
	}

	protected void onProcessorAttributeChanged(Event event) {
		// do nothing
	}

	protected void onProcessorCreated(IProcessor processor) {
		// do nothing
	}

	/**
	 * Deactivating only clears the active part if it is the one deactivated; the subject is left
	 * as it is.
	 */
	protected void onProcessorDeactivated(IProcessor processor) {
		if (processor == getActiveViewPart()) {
			setActiveViewPart(null);
		}
	}

	protected void onProcessorStarted(IProcessor processor) {
		// A started processor becomes a view part of this window; creation alone adds nothing.
		addViewPart((IViewPart) processor);
	}

	protected void onProcessorStopped(IProcessor processor) {
		IViewPart viewPart = (IViewPart) processor;
		// Contributions are disarmed and the widget disposed only for parts that have a component;
		// removal then happens in every case.
		if (viewPart.getComponent() != null) {
			WidgetContributionTools.disarmProcessor(processor);
			viewPart.getComponent().dispose();
		}
		removeViewPart(viewPart);
	}

	/**
	 * Same scheme as onLocationManagerChanged for the undo and redo actions, with null meaning the
	 * default labels.
	 */
	protected void onUndoManagerChanged(UndoManager manager) {
		IActionRegistry actionRegistry = ActionRegistry.get();
		if (manager == null) {
			Action action = (Action) actionRegistry
					.lookupAction("com.rentatix.action.application.undo");
			action.setLabel(UndoManager.getLabelUndoDefault());
			action.setTip(UndoManager.getLabelUndoDefault());
			action = (Action) actionRegistry
					.lookupAction("com.rentatix.action.application.redo");
			action.setLabel(UndoManager.getLabelRedoDefault());
			action.setTip(UndoManager.getLabelRedoDefault());
		} else {
			Action action = (Action) actionRegistry
					.lookupAction("com.rentatix.action.application.undo");
			action.setLabel(manager.getLabelUndo());
			action.setTip(manager.getLabelUndo());
			action = (Action) actionRegistry
					.lookupAction("com.rentatix.action.application.redo");
			action.setLabel(manager.getLabelRedo());
			action.setTip(manager.getLabelRedo());
		}
	}

	/**
	 * Restore the shell state of the window.
	 * 
	 * @param preferences
	 */
	protected void preferencesRestore(IPreferences preferences) {
		// The primary monitor is read on the display thread through syncExec and a FutureTask,
		// because the caller may be on another thread.
		Monitor monitor = null;
		try {
			final Display display = DisplayProvider.get().getDisplay();
			if (display != null) {
				final Callable<Monitor> callable = new Callable<Monitor>() {
					public Monitor call() {
						return display.getPrimaryMonitor();
					}
				};
				final FutureTask<Monitor> future = new FutureTask<Monitor>(
						callable);
				display.syncExec(future);
				monitor = ExceptionTools
						.futureSimpleGet(future);
			}
		} catch (ClassCastException e) {
			// When the display provider yields an object of another type, the display current to
			// this thread is used.
			monitor = Display.getCurrent().getPrimaryMonitor();
		}
		int[] defaultDim;
		if (monitor != null) {
			org.eclipse.swt.graphics.Rectangle bounds = monitor.getBounds();
			// The monitor size, given twice, is passed as the default dimensions; e.g. a 1920 ×
			// 1080 monitor gives {1920, 1080, 1920, 1080}.
			defaultDim = new int[] { bounds.width, bounds.height, bounds.width,
					bounds.height };
		} else {
			// Used when no display or monitor is found.
			defaultDim = new int[] { 1024, 768, 1024, 768 };
		}
		String windowState = preferences.node("shell").get(PREF_STATE);
		String windowBounds = preferences.node("shell").get(PREF_BOUNDS);
		// try from legacy preferences
		if (StringTools.isEmpty(windowState)) {
			// Values from the legacy top-level keys are used only when the "shell" node holds
			// none.
			windowState = preferences.get(PREF_SHELLSTATE);
		}
		if (StringTools.isEmpty(windowBounds)) {
			windowBounds = preferences.get(PREF_SHELLBOUNDS);
		}
		setPreferredShellRect(PreferencesTools.toRect(windowBounds, defaultDim));
		setPreferredShellState(windowState);
	}

	/**
	 * Store the shell state of the window
	 * 
	 * @param preferences
	 */
	protected void preferencesStore(IPreferences preferences) {
		// Both legacy keys are removed and the state always written; the bounds are written only
		// when the state is "normal", so for any other state the bounds previously stored in the
		// node stay in place.
		String state = getCurrentShellState();
		Rectangle rectangle = getCurrentShellRect();
		String bounds = null;
		if (rectangle != null) {
			bounds = PreferencesTools.toString(rectangle);
		}
		preferences.remove(PREF_SHELLSTATE);
		preferences.remove(PREF_SHELLBOUNDS);
		IPreferences node = preferences.node("shell");
		node.put(PREF_STATE, state);
		if ("normal".equals(state)) {
			node.put(PREF_BOUNDS, bounds);
		}
	}

	/**
	 * Redoes on the subject's document and then repaints the widget, but only when the subject is
	 * also a view part.
	 */
	public void redo() {
		IApplicationSubject subject = getSubject();
		if (!(subject instanceof IDocumentProcessor)) {
			return;
		}
		IDocument document = ((IDocumentProcessor) subject).getDocument();
		UndoManager.get(document).redo();
		if (!(subject instanceof IViewPart)) {
			return;
		}
		((IViewPart) subject).getComponent().redraw();
	}

	/**
	 * Detaches the part completely: the listener, the list entry and its window link, and it stops
	 * being the subject or active part if it was either; then fires ATTR_VIEWPARTS with the part
	 * as old value and null as new.
	 */
	protected void removeViewPart(IViewPart viewer) {
		viewer.removeNotificationListener(AttributeChangedEvent.ID,
				this.listenProcessorAttributeChanged);
		this.viewParts.remove(viewer);
		viewer.setApplicationWindow(null);
		if (viewer == getSubject()) {
			setSubject(null);
		}
		if (viewer == getActiveViewPart()) {
			setActiveViewPart(null);
		}
		triggerEvent(new AttributeChangedEvent(this,
				ATTR_VIEWPARTS, viewer, null));
	}

	/**
	 * @param viewer
	 *            The viewer to set.
	 */
	public void setActiveViewPart(IViewPart viewer) {
		// Setting the same part again does nothing and fires no event.
		if (this.activeViewPart == viewer) {
			return;
		}
		// The subject is switched before the highlight; passing null keeps the current subject
		// because null is not an IApplicationSubject.
		if (viewer instanceof IApplicationSubject) {
			setSubject((IApplicationSubject) viewer);
		}
		IViewPart oldViewer = this.activeViewPart;
		if (this.activeViewPart != null) {
			guiHighlightOff(this.activeViewPart);
		}
		this.activeViewPart = viewer;
		if (this.activeViewPart != null) {
			guiHighlightOn(this.activeViewPart);
		}
		// The event carries the old and the new active part.
		triggerEvent(new AttributeChangedEvent(this,
				ATTR_ACTIVEVIEWPART, oldViewer,
				this.activeViewPart));
	}

	protected void setLastShellRect(Rectangle lastShellRect) {
		this.lastShellRect = lastShellRect;
	}

	protected void setLastShellState(String lastShellState) {
		this.lastShellState = lastShellState;
	}

	public void setPreferredShellRect(Rectangle rectangle) {
		this.preferredShellRect = rectangle;
	}

	/**
	 * Set the preferred shell state.
	 * 
	 * @param preferredShellState
	 */
	public void setPreferredShellState(String preferredShellState) {
		this.preferredShellState = preferredShellState;
	}

	@Override
	public void setSubject(IApplicationSubject subject) {
		// Listeners must be removed while getSubject still returns the old subject, so the removal
		// comes before the superclass call.
		if (getSubject() == subject) {
			return;
		}
		if (getSubject() instanceof IDocumentProcessor) {
			UndoManager manager = UndoManager
					.get(((IDocumentProcessor) getSubject()).getDocument());
			if (manager != null) {
				manager.removeNotificationListener(AttributeChangedEvent.ID,
						this.listenUndoManager);
				manager.removeNotificationListener(UndoEvent.ID,
						this.listenUndoManager);
			}
		}
		if (getSubject() instanceof IViewer) {
			LocationManager manager = LocationManager
					.get((IViewer) getSubject());
			if (manager != null) {
				manager.removeNotificationListener(AttributeChangedEvent.ID,
						this.listenLocationManager);
				manager.removeNotificationListener(LocationEvent.ID,
						this.listenLocationManager);
			}
		}
		// After this call getSubject returns the new subject, and the listeners are added to its
		// managers.
		super.setSubject(subject);
		UndoManager manager = null;
		if (getSubject() instanceof IDocumentProcessor) {
			manager = UndoManager
					.get(((IDocumentProcessor) getSubject()).getDocument());
			if (manager != null) {
				manager.addNotificationListener(AttributeChangedEvent.ID,
						this.listenUndoManager);
				manager.addNotificationListener(UndoEvent.ID,
						this.listenUndoManager);
			}
		}
		// Called even when the new subject has no undo manager, so the actions fall back to their
		// default labels.
		onUndoManagerChanged(manager);
		LocationManager locationManager = null;
		if (getSubject() instanceof IViewer) {
			locationManager = LocationManager.get((IViewer) getSubject());
			if (locationManager != null) {
				locationManager.addNotificationListener(
						AttributeChangedEvent.ID, this.listenLocationManager);
				locationManager.addNotificationListener(LocationEvent.ID,
						this.listenLocationManager);
			}
		}
		// Likewise resets the backward and forward labels when the new subject has no location
		// manager.
		onLocationManagerChanged(locationManager);
	}

	/**
	 * Undoes on the subject's document, then repaints when the subject is a view part; does
	 * nothing for other subjects.
	 */
	public void undo() {
		IApplicationSubject subject = getSubject();
		if (!(subject instanceof IDocumentProcessor)) {
			return;
		}
		IDocument document = ((IDocumentProcessor) subject).getDocument();
		UndoManager.get(document).undo();
		if (!(subject instanceof IViewPart)) {
			return;
		}
		((IViewPart) subject).getComponent().redraw();
	}

}
