/*
 * Serves as the shared base for graphical applications: it acts as the system-wide reporter and
 * exception handler, and it turns reports into log entries, a bounded status history and
 * confirmation dialogs. It also decides whether closing the last window stops the application.
 * Residence is resolved from a launch-time flag that overrides a stored preference. The resolved
 * value picks the exit action's label, and turning the stored flag on forces tray use wherever the
 * platform allows it. A shutting-down flag keeps window teardown during stop from starting a
 * second stop.
 */
package com.rentatix.application.interactive;

import com.rentatix.application.common.CommonApplication;
import com.rentatix.application.document.processor.DocumentViewerFactory;
import com.rentatix.claptz.application.model.ApplicationFunctorCallFactory;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.common.widget.DeferredWidgetDefinitionRegistry;
import com.rentatix.claptz.common.widget.WidgetDefinition;
import com.rentatix.claptz.common.widget.WidgetDefinitionRegistry;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;

import de.obvara.app.activity.common.Dialog;
import de.obvara.app.activity.common.DialogMapper;
import de.obvara.app.activity.common.StateMonitorDialog;
import de.obvara.document.model.IDocument;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.action.Action;
import de.obvara.tools.action.ActionRegistry;
import de.obvara.tools.activity.ReportStatus;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.activity.Requester;
import de.obvara.tools.cli.CLIException;
import de.obvara.tools.component.ExceptionHandler;
import de.obvara.tools.component.IExceptionHandler;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.locator.LocatorUsage;
import de.obvara.tools.message.CommonMessages;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.IReporter;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.system.SystemTools;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The common part of a graphical application. This application is able to run
 * in a minimized state (only a tray icon is shown)
 * 
 */
abstract public class InteractiveApplication extends CommonApplication
		implements IReporter, IExceptionHandler {

	/**
	 * Property name announced through triggerChange each time reportActivityStart opens a status,
	 * with the new status as the value.
	 */
	public static final String ATTR_REPORTSTATUS = "reportStatus";

	/**
	 * reduce primary stage if no stage is active
	 */
	public static final String ATTR_MINIMIZE_WHEN_EMPTY = "minimizeWhenEmpty";

	/**
	 * keep application running if no stage is active
	 */
	public static final String ATTR_RESIDENT = "resident";

	/**
	 * the list of current status messages
	 */
	public static final String ATTR_STATUS_MESSAGES = "statusMessages";

	/**
	 * Preference key holding the id of the tool bar icon size.
	 */
	public static final String ATTR_TOOLBAR_ICONSIZE = "toolbarIconSize";

	/**
	 * enable the use of the system tray
	 * 
	 */
	public static final String ATTR_USESYSTEMTRAY = "useSystemTray";

	/**
	 * Launch option that forces the transient resident flag to false; a later "resident" in the
	 * same option list switches it back.
	 */
	private static final String LAUNCHFLAG_NOT_RESIDENT = "!resident";

	/**
	 * launch option to enable preloading
	 * 
	 */
	private static final String LAUNCHFLAG_PRELOAD = "preload";

	private static final String LAUNCHFLAG_RESIDENT = "resident";

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * the maximum numbers of messages we store in the status message list
	 */
	private static final int MAX_MESSAGES = 20;

	static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Marker stored in reportActive while a report is being shown; only its presence matters.
	 */
	private static final Object reportActiveFlag = new Object();

	/**
	 * Tray use is ruled out on Linux, and the field default, preferencesRestore and
	 * setResidentPersistent all defer to this check.
	 */
	public static boolean canUseSystemTray() {
		return ! SystemTools.isLinux();
	}

	private String iconApplication = "icons/application";

	private boolean minimizeWhenEmpty = false;

	private boolean preload = false;

	/**
	 * Per-thread guard: a report raised while another report's dialog is open on the same thread
	 * returns early instead of stacking dialogs, and each report clears the guard in a finally
	 * block.
	 */
	private ThreadLocal<Object> reportActive = new ThreadLocal<>();

	/**
	 * Stored in and restored from preferences under ATTR_RESIDENT; a non-null transient flag takes
	 * precedence over it.
	 */
	private Boolean residentPersistent = false;

	// we use Boolean null to tag not set
	private Boolean residentTransient = null;

	/**
	 * True only while basicStop runs, so stopping the windows there does not retrigger a stop from
	 * basicApplicationWindowStopped.
	 */
	private boolean shuttingDown = false;

	/**
	 * Holds the newest entry at index 0 and at most MAX_MESSAGES entries; the list is also the
	 * lock for every access.
	 */
	private List<String> statusMessages = new ArrayList<>();

	private EnumIconSize toolBarIconSize = EnumIconSize.MEDIUM;

	private boolean useSystemTray = canUseSystemTray();

	/**
	 * Add the new status message at position 0 in the list.
	 * 
	 * @param message
	 */
	protected void addStatusMessage(String message) {
		// remove newlines to prevent GUI errors
		String msg = message.replace('\r', ' ').replace('\n', ' ');
		synchronized (statusMessages) {
			if (statusMessages == null) {
				return;
			}
			// Inserts at the front and drops from the end: with 20 entries, adding a 21st removes
			// the oldest, so the size stays 20.
			statusMessages.add(0, msg);
			if (statusMessages.size() > MAX_MESSAGES) {
				statusMessages.remove(statusMessages.size() - 1);
			}
		}
		// Listeners receive only the new message; the full list comes from getStatusMessages as a
		// copy.
		triggerChange(ATTR_STATUS_MESSAGES, null, msg);
	}

	@Override
	protected void basicApplicationWindowStopped(IApplicationWindow window) {
		super.basicApplicationWindowStopped(window);
		// Only the window that brings the count to zero can trigger a stop, and only if no stop is
		// already running and the application is not resident. The stop still needs every window
		// and the base class to agree through stopRequested.
		if (getApplicationWindowCount() == 0) {
			if (!isShuttingDown() && shouldShutdown()) {
				if (stopRequested(new HashSet())) {
					stop();
				}
			}
		}
	}

	@Override
	protected void basicStart() {
		// set the reporter and exception handler to use in the system
		Reporter.set(this);
		ExceptionHandler.set(this);
		// The reporter and handler are installed before super.basicStart, so anything reported or
		// thrown during the base start already reaches this instance.
		super.basicStart();
		// Labels the activate action with the application title; the action is looked up only
		// after the base start has run.
		updateActionsActivate();
		// install widget definition registry and functor call factory
		WidgetDefinitionRegistry.set(new DeferredWidgetDefinitionRegistry());
		WidgetDefinition.setDefaultFunctorCallFactory(new ApplicationFunctorCallFactory());
	}

	@Override
	protected void basicStop() {
		// Raised before the windows stop, so no window's stop starts another application stop, and
		// lowered again once the base stop has finished.
		setShuttingDown(true);
		IApplicationWindow[] applicationWindows = getApplicationWindows();
		for (int i = 0; i < applicationWindows.length; i++) {
			applicationWindows[i].stop();
		}
		super.basicStop();
		setShuttingDown(false);
	}

	@Override
	protected boolean basicStopRequested(Set details) {
		IApplicationWindow[] applicationWindows = getApplicationWindows();
		for (int i = 0; i < applicationWindows.length; i++) {
			// The first window that refuses ends the check; later windows and the base class are
			// not asked.
			if (!applicationWindows[i].stopRequested(details)) {
				return false;
			}
		}
		return super.basicStopRequested(details);
	}

	public String getIconApplication() {
		return iconApplication;
	}

	protected Boolean getResidentPersistent() {
		return residentPersistent;
	}

	protected Boolean getResidentTransient() {
		return residentTransient;
	}

	public List<String> getStatusMessages() {
		synchronized (statusMessages) {
			return new ArrayList<>(statusMessages);
		}
	}

	/**
	 * Returns the restriction title text when basic license authorization is missing, otherwise an
	 * empty prefix.
	 */
	protected String getTitlePrefix() {
		if (!LicenseEnvironment.get().isAuthorizedBasic()) {
			return Msg.getString("InteractiveApplication.RestrictionTitle");
		} else {
			return "";
		}
	}

	public EnumIconSize getToolBarIconSize() {
		return toolBarIconSize;
	}

	@Override
	public void handleException(Exception e) {
		// Routes every handled exception to an error report with the common error title and the
		// exception text; a failure while reporting is swallowed, so this handler itself never
		// throws.
		try {
			reportError(CommonMessages.ErrorTitle.getString(), e.getMessage(),
					e, 0);
		} catch (Exception e2) {
			// do nothing
		}
	}

	public boolean isMinimizeWhenEmpty() {
		return minimizeWhenEmpty;
	}

	/**
	 * @return True if we have to load the perspective in the background at
	 *         startup
	 */
	public boolean isPreload() {
		return preload;
	}

	/**
	 * @return True if the application must continue running when no
	 *         application window is visible
	 */
	public boolean isResident() {
		// Resolution order is the transient launch flag, then the stored preference, then false;
		// e.g. started with "!resident" while the preference says resident, this returns false.
		if (getResidentTransient() != null) {
			return getResidentTransient();
		}
		if (getResidentPersistent() != null) {
			return getResidentPersistent();
		}
		return false;
	}

	public boolean isShuttingDown() {
		return shuttingDown;
	}

	public boolean isUseSystemTray() {
		return useSystemTray;
	}

	@Override
	protected void onProcessorStarted(IProcessor processor) {
		if (processor instanceof IViewPart) {
			// When wake-on-view is enabled, a started processor that is a view part ensures an
			// application window exists before the base class handles the start.
			if (isWakeOnView()) {
				ensureApplicationWindow();
			}
		}
		super.onProcessorStarted(processor);
	}

	@Override
	protected void preferencesRestore(IPreferences preferences) {
		super.preferencesRestore(preferences);
		setMinimizeWhenEmpty(preferences
				.getBoolean(ATTR_MINIMIZE_WHEN_EMPTY));
		// The stored choice defaults to the platform check and is masked by it again, so a stored
		// true still yields false on Linux.
		boolean useTray = preferences.getBoolean(ATTR_USESYSTEMTRAY,
				canUseSystemTray());
		setUseSystemTray(useTray & canUseSystemTray());
		// Called after the tray setting, so a stored resident value of true turns tray use back on
		// where the platform allows it.
		setResidentPersistent(preferences.getBoolean(ATTR_RESIDENT, false));
		String size = preferences.get(ATTR_TOOLBAR_ICONSIZE);
		EnumIconSize enumIconSize = EnumIconSize.META
				.getItem(size);
		// An unknown or missing stored id falls back to the enum's default size instead of leaving
		// null.
		if (enumIconSize == null) {
			enumIconSize = EnumIconSize.META.getDefault();
		}
		setToolBarIconSize(enumIconSize);
		LocatorUsage.get().preferencesRestore(preferences);
	}

	@Override
	protected void preferencesStore(IPreferences preferences) {
		super.preferencesStore(preferences);
		preferences.put(ATTR_USESYSTEMTRAY, isUseSystemTray());
		preferences.put(ATTR_RESIDENT, getResidentPersistent().booleanValue());
		preferences.put(ATTR_MINIMIZE_WHEN_EMPTY, isMinimizeWhenEmpty());
		preferences.put(ATTR_TOOLBAR_ICONSIZE, getToolBarIconSize().getId());
		LocatorUsage.get().preferencesStore(preferences);
	}

	@Override
	public void processCommandlineRemainingOperand(Object operand)
			throws CLIException {
		// A document operand is held acquired only while the viewer functor runs and is released
		// in the finally block. A viewer failure is logged as a warning, and the operand still
		// goes on to the base handling.
		if (operand instanceof IDocument) {
			IDocument document = (IDocument) operand;
			Object acquired = document.acquire();
			try {
				Args args = Args.create();
				args.put("document", document);
				try {
					FunctorTools.perform(DocumentViewerFactory.ID, args);
				} catch (Exception e) {
					Log.log(Level.WARN, e.getMessage(), e);
					// do nothing, keep going
				}

			} finally {
				document.release(acquired);
			}
		}
		super.processCommandlineRemainingOperand(operand);
	}

	@Override
	public IProgressMonitor reportActivityStart(IMessage text, int flags) {
		ReportStatus status = new ReportStatus(null);
		status.setMessage(text);
		// Flag bit 2 makes a beep, and bit 1 additionally opens an always-on-top state monitor
		// dialog for the status.
		if ((flags & 2) != 0) {
			Toolkit.get().beep();
		}
		if ((flags & 1) != 0) {
			Dialog statusDlg = new StateMonitorDialog(DialogMapper.get()
					.getTopLevelComponent(), getTitle(), status);
			statusDlg.setOnTop(true);
			statusDlg.open();
		}
		// The status is entered and announced under ATTR_REPORTSTATUS, then returned so the caller
		// reports progress through it.
		status.enter();
		triggerChange(ATTR_REPORTSTATUS, null, status);
		return status;
	}

	@Override
	public void reportError(String title, String message, Throwable throwable,
			int flags) {
		String msg = message;
		// A null message is replaced by a text naming the throwable's class, or by a generic text
		// when there is no throwable.
		if (msg == null) {
			if (throwable != null) {
				msg = Msg.getString("InteractiveApplication.ErrorSpecified",
						throwable.getClass().getName());
			} else {
				msg = Msg.getString("InteractiveApplication.ErrorUnspecified");
			}
		}
		// The error is logged before the guard check, so an error suppressed by an open dialog
		// still reaches the log, though not the status list.
		Log.log(Level.SEVERE, msg, throwable);
		// we only want on error stage open at a time and not all of them in a
		// chain of errors
		if (reportActive.get() != null) {
			return;
		}
		try {
			reportActive.set(reportActiveFlag);
			addStatusMessage(msg);
			IMessage titleMsg = MessageTools.createMessage("", title);
			IMessage msgMsg = MessageTools.createMessage("", msg);
			if ((flags & 2) != 0) {
				Toolkit.get().beep();
			}
			// Shown as a warning prompt parented to the active window; bit 2 of flags adds a beep
			// first.
			RequestConfirmation.prompt(getActive(), titleMsg, msgMsg, Requester.SEVERITY_WARNING);
		} finally {
			reportActive.set(null);
		}
	}

	@Override
	public void reportMessage(String title, String message, int flags) {
		// we only want on message stage open at a time and not all of them in a
		// chain of messages
		if (reportActive.get() != null) {
			return;
		}
		try {
			reportActive.set(reportActiveFlag);
			// Unlike reportError, nothing is logged or added to the status list when the guard is
			// already set.
			Log.log(Level.INFO, message);
			addStatusMessage(message);
			if ((flags & 2) != 0) {
				Toolkit.get().beep();
			}
			IMessage titleMsg = MessageTools.createMessage("", title);
			IMessage msgMsg = MessageTools.createMessage("", message);
			RequestConfirmation.requestAcknowledge(getActive(), titleMsg,
					msgMsg, Requester.SEVERITY_INFO);
		} finally {
			reportActive.set(null);
		}
	}

	@Override
	public void reportStatus(String status, int flags) {
		// we only want on message stage open at a time and not all of them in a
		// chain of messages
		if (reportActive.get() != null) {
			return;
		}
		try {
			reportActive.set(reportActiveFlag);
			// Bit 1 also shows the status in its own prompt before the status joins the history.
			Log.log(Level.DEBUG, status);
			if ((flags & 2) != 0) {
				Toolkit.get().beep();
			}
			if ((flags & 1) != 0) {
				reportStatusStandalone(status, flags);
			}
			addStatusMessage(status);
		} finally {
			reportActive.set(null);
		}
	}

	/**
	 * Shows the status as an information prompt titled with the application title and parented to
	 * the active window.
	 */
	protected void reportStatusStandalone(String status, int flags) {
		IMessage titleMsg = MessageTools.createMessage("", getTitle());
		IMessage msgMsg = MessageTools.createMessage("", status);
		RequestConfirmation.prompt(getActive(), titleMsg, msgMsg, Requester.SEVERITY_INFO);
	}

	public void setIconApplication(String iconApplication) {
		this.iconApplication = iconApplication;
	}

	@Override
	protected void setLaunchOptions(String[] launchOptions) {
		super.setLaunchOptions(launchOptions);
		if (launchOptions != null) {
			// check parameter for valid entries and set corresponding flags
			for (int i = 0; i < launchOptions.length; i++) {
				if (launchOptions[i].equals(LAUNCHFLAG_RESIDENT)) {
					setResidentTransient(true);
				} else if (launchOptions[i].equals(LAUNCHFLAG_NOT_RESIDENT)) {
					setResidentTransient(false);
				} else if (LAUNCHFLAG_PRELOAD.equals(launchOptions[i])) {
					preload = true;
				}
			}
		}
	}

	public void setMinimizeWhenEmpty(boolean minimizeWhenEmpty) {
		this.minimizeWhenEmpty = minimizeWhenEmpty;
	}

	public void setPreload(boolean preload) {
		this.preload = preload;
	}

	/**
	 * Setting resident on also switches tray use on where the platform allows it; both resident
	 * setters refresh the exit action's label.
	 */
	protected void setResidentPersistent(Boolean resident) {
		this.residentPersistent = resident;
		if (this.residentPersistent && canUseSystemTray()) {
			setUseSystemTray(true);
		}
		updateActionsExit();
	}

	protected void setResidentTransient(Boolean resident) {
		this.residentTransient = resident;
		updateActionsExit();
	}

	protected void setShuttingDown(boolean shuttingDown) {
		this.shuttingDown = shuttingDown;
	}

	public void setToolBarIconSize(EnumIconSize toolBarIconSize) {
		this.toolBarIconSize = toolBarIconSize;
		// Also passes the size to the SWT tool item helper.
		SWTStageTools.setToolItemIconSizes(toolBarIconSize);
	}

	public void setUseSystemTray(boolean useSystemTray) {
		this.useSystemTray = useSystemTray;
	}

	/**
	 * @return True if we have to stop the current instance when the last
	 *         application window has been closed.
	 */
	protected boolean shouldShutdown() {
		// Residence alone decides: a resident application keeps running with no window open.
		return !isResident();
	}

	protected void updateActionsActivate() {
		Action activateAction = (Action) ActionRegistry.get().lookupAction(
				"com.rentatix.action.application.activate");
		if (activateAction != null) {
			activateAction.setLabel(getTitle());
		}
	}

	/**
	 * A resident application labels the close action as closing, otherwise as exiting, with texts
	 * from the common package's message bundle.
	 */
	protected void updateActionsExit() {
		Action action = (Action) ActionRegistry.get().lookupAction(
				"com.rentatix.action.application.appclose");
		if (action != null) {
			IMessageBundle bundle = com.rentatix.application.common.PACKAGE.Messages;
			if (isResident()) {
				action.setLabel(bundle.getMessage("action.application.appclose.label"));
				action.setTip(bundle.getMessage("action.application.appclose.tip"));
			} else {
				action.setLabel(bundle.getMessage("action.application.appexit.label"));
				action.setTip(bundle.getMessage("action.application.appexit.tip"));
			}
		}
	}
}
