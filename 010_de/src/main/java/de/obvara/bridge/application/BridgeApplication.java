/*
 * Runs the bridge as a tray application. run() reads the start-up options, builds the tray menu
 * and registers a dialog-based credential provider. It then processes the command line, may start
 * the service container, and finally blocks in eventLoop(). The blocking rests on the running
 * semaphore, which starts with no permits and gets one from onExit(); onExit() is reached from the
 * Exit menu item or from stop(). Menu actions call the on* handlers, and command-line and debug
 * input reach bridglets through processCommandline() and enterBridglet(). Once the tray icon is in
 * place, TrayIconReporter becomes the global reporter, so errors and messages show as tray
 * balloons.
 */
package de.obvara.bridge.application;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.common.license.ClaptzLicenseTools;

import de.obvara.app.application.IApplication;
import de.obvara.app.application.IApplicationLaunchSupport;
import de.obvara.app.properties.common.IPropertiesEditor;
import de.obvara.app.properties.common.PropertiesTools;
import de.obvara.bridge.bridglet.Bridglet;
import de.obvara.bridge.test.EnterDebugDataDialog;
import de.obvara.service.container.IServiceContainerContainer;
import de.obvara.swing.common.SwingTools;
import de.obvara.tools.activity.ReportStatus;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.authenticate.CompositeCredentialProvider;
import de.obvara.tools.authenticate.CredentialFactory;
import de.obvara.tools.authenticate.CredentialProvider;
import de.obvara.tools.authenticate.ICredential;
import de.obvara.tools.authenticate.ICredentialProvider;
import de.obvara.tools.authenticate.ICredentialScope;
import de.obvara.tools.authenticate.ICredentialStore;
import de.obvara.tools.authenticate.UserPasswordCredential;
import de.obvara.tools.authenticate.UserPasswordCredentialSpec;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.cli.CLICommandline;
import de.obvara.tools.cli.CLIProcessor;
import de.obvara.tools.cli.ICLICommandline;
import de.obvara.tools.cli.ICLIOption;
import de.obvara.tools.cli.ICLIProcessorClient;
import de.obvara.tools.component.ComponentException;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.concurrent.TaskCallbackAdapter;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.http.authenticate.HttpCredentialScope;
import de.obvara.tools.message.CommonMessages;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reporter.IReporter;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.tag.TagTools;
import de.obvara.tools.tag.TagVisible;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.awt.AWTException;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

@BeanComponent(role = "application")
@IApplication.Default
public class BridgeApplication implements IApplication,
		IApplicationLaunchSupport, ICLIProcessorClient, IStartStop, Runnable {

	/**
	 * Option whose value is a bridglet instance spec; processCommandline() enters it before the
	 * remaining options are handled.
	 */
	public static final String CLIOPT_ENTER = "enter";

	/**
	 * These two options are applied only once, by processCommandlineInit() during run();
	 * relaunch() marks them processed without applying them.
	 */
	public static final String CLIOPT_NOAUTOSTART = "noautostart";
	public static final String CLIOPT_VISIBILITY = "visibility";

	/**
	 * Start-up flag; the service container is started only when both this flag and the
	 * environment's own autostart setting are true.
	 */
	private boolean autostart = true;

	/**
	 * Holds no permits until onExit() releases one; eventLoop() blocks on it, which keeps run()
	 * from returning while the bridge is up.
	 */
	final private Semaphore running = new Semaphore(0);

	/**
	 * Both stay null when the system tray isn't supported; trayIcon is set even if adding it to
	 * the tray later fails.
	 */
	private SystemTray tray;
	private TrayIcon trayIcon;

	/**
	 * Last spec typed in the enter dialog, offered as the default the next time it opens; null
	 * until then.
	 */
	private String testEnterInstanceSpec;

	public BridgeApplication() {
		super();
	}

	@Override
	public void cleanupLicenseAttributes(IAttributeSupport attributeSupport) {
		ClaptzLicenseTools.cliStopAutomation(attributeSupport);
	}

	protected void createTrayIcon() {
		// An unsupported tray is logged, and the application carries on without a tray icon.
		if (!SystemTray.isSupported()) {
			PACKAGE.Log.warn("SystemTray not supported");
			return;
		}
		tray = SystemTray.getSystemTray();
		ImageIcon imageIcon = SwingTools.getIcon("trayIcon", getClass(), null);
		trayIcon = new TrayIcon(imageIcon.getImage());
		trayIcon.setImageAutoSize(true);
		String name = "Sign Live! cloud suie bridge";
		// The tooltip keeps the fixed fallback name when the app.name expression can't be
		// evaluated; the failure is only logged.
		try {
			name = (String) ExpressionEvaluator.get().evaluate("app.name",
					Args.create());
		} catch (EvaluationException e) {
			PACKAGE.Log.warn(e.getLocalizedMessage());
		}
		trayIcon.setToolTip(name);
		// Visibility is probed by tagging a scratch map with each level in turn and asking whether
		// the configured visibility reaches it.
		AttributeMap attributeMap = new AttributeMap();
		TagTools.setTag(attributeMap, "de.obvara.visible", "advanced");
		boolean advanced = TagVisible.isVisibleAt(attributeMap,
				BridgeEnvironment.get().getVisibility());
		TagTools.setTag(attributeMap, "de.obvara.visible", "expert");
		boolean expert = TagVisible.isVisibleAt(attributeMap, BridgeEnvironment
				.get().getVisibility());
		PopupMenu popupMenu = new PopupMenu();
		// Settings shows from the advanced level on, and About only when expert is visible too,
		// since it is nested in the advanced check; Logs and Exit are always added.
		if (advanced) {
			if (expert) {
				MenuItem menuItemAbout = new MenuItem(PACKAGE.Messages
						.getString("BridgeApplication.trayMenu.about.label"));
				// shift+ctrl relaunches, ctrl enters a bridglet spec
				menuItemAbout.addActionListener(e -> {
					// The combined mask is tested first because the ctrl-only test below would
					// also match shift+ctrl: SHIFT|CTRL relaunches, while CTRL|ALT still passes
					// the ctrl test and enters a spec.
					if ((e.getModifiers() & (ActionEvent.SHIFT_MASK | ActionEvent.CTRL_MASK)) == (ActionEvent.SHIFT_MASK
							| ActionEvent.CTRL_MASK)) {
						onRelaunch();
						return;
					}
					if ((e.getModifiers() & ActionEvent.CTRL_MASK) == ActionEvent.CTRL_MASK) {
						onEnterInstanceSpec();
						return;
					}
					onAbout();
				});
				popupMenu.add(menuItemAbout);
			}
			MenuItem menuItemSettings = new MenuItem(
					PACKAGE.Messages
							.getString("BridgeApplication.trayMenu.settings.label"));
			menuItemSettings.addActionListener(e -> onSettings());
			popupMenu.add(menuItemSettings);
			popupMenu.addSeparator();
		}
		MenuItem menuItemLogs = new MenuItem(PACKAGE.Messages
				.getString("BridgeApplication.trayMenu.logs.label"));
		menuItemLogs.addActionListener(e -> onLogs());
		popupMenu.add(menuItemLogs);
		popupMenu.addSeparator();
		MenuItem menuItemExit = new MenuItem(PACKAGE.Messages
				.getString("BridgeApplication.trayMenu.exit.label"));
		menuItemExit.addActionListener(e -> onExit());
		popupMenu.add(menuItemExit);
		trayIcon.setPopupMenu(popupMenu);
		// If the icon can't be added, the method returns before installing the reporter, so
		// whatever reporter was set before stays in use.
		try {
			tray.add(trayIcon);
		} catch (AWTException e) {
			PACKAGE.Log.warn("SystemTray can't add icon");
			return;
		}
		// Reporting switches to tray balloons only once the icon is really in the tray.
		Reporter.set(new TrayIconReporter());
	}

	protected void enterBridglet(final String instanceSpecString)
			throws Exception {
		try {
			// The string is parsed into an instance spec for Bridglet; parsing or creation errors
			// reach the catch below like any other failure.
			InstanceSpec instanceSpec = InstanceSpec.createFromArgs(
					Bridglet.class, instanceSpecString);
			Bridglet bridglet = (Bridglet) instanceSpec.createInstance();
			// The session is attached before enter() and detached in the finally block, so it is
			// released even when enter() or get() throws.
			bridglet.getBridgeSession().attach();
			try {
				bridglet.enter();
				// Only a bridglet that is already done is asked for get(); one still running is
				// not waited for here.
				if (bridglet.isDone()) {
					bridglet.get();
				}
			} finally {
				bridglet.getBridgeSession().detach();
			}
		} catch (Exception e) {
			// A cancelled bridglet ends quietly; every other failure is logged, shown through the
			// current reporter and rethrown, so callers only log it or map it to a code.
			if (ExceptionTools.isCancellation(e)) {
				return;
			}
			PACKAGE.Log.log(Level.SEVERE, e.getMessage(), e);
			Reporter.get().reportError(CommonMessages.ErrorTitle.getString(),
					e.getMessage(), e, 0);
			throw e;
		}
	}

	protected void eventLoop() {
		PACKAGE.Log.info("bridge event loop starting up");
		try {
			// Blocks until onExit() releases a permit; an interrupt also ends the wait, and in
			// both cases the method returns and run() completes.
			running.acquire();
		} catch (InterruptedException e) {
			PACKAGE.Log.warn("bridge event loop interrupted");
		}
		PACKAGE.Log.info("bridge event loop shutting down");
	}

	protected Object getDebugLabel() {
		return "BridgeApplication";
	}

	protected TrayIcon getTrayIcon() {
		return trayIcon;
	}

	public boolean isAutostart() {
		return autostart;
	}

	@Override
	public boolean isStarted() {
		return false;
	}

	protected void onAbout() {
		try {
			// The about page is written to a temporary HTML file that is removed when the JVM
			// exits, then opened in a browser; xdg-open is the fallback when the desktop
			// can't browse.
			File file = File.createTempFile("about", ".html", null);
			file.deleteOnExit();
			String html = BridgeTools.createAbout();
			FileTools.write(file, html);
			URI uri = file.toURI();
			if (Desktop.isDesktopSupported()
					&& Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(uri);
			} else {
				// File.toURI() percent-encodes spaces, so splitting this command on whitespace
				// still yields just the program and the URI.
				Runtime.getRuntime().exec("xdg-open " + uri.toString());
			}
		} catch (IOException e) {
			PACKAGE.Log.warn(e.getMessage());
		}
	}

	protected void onEnterInstanceSpec() {
		String value = new EnterDebugDataDialog(null, testEnterInstanceSpec)
				.getText();
		// A null text means the dialog was cancelled, and only accepted text is remembered;
		// enterBridglet() has already reported any failure, so here it is just logged.
		if (value != null) {
			testEnterInstanceSpec = value;
			try {
				enterBridglet(value);
			} catch (Exception e) {
				PACKAGE.Log.warn("enter bridglet failed", e);
			}
		}
	}

	protected void onExit() {
		// Removes the icon first, then frees the event loop; this runs from the Exit item and from
		// stop().
		if (tray != null) {
			tray.remove(trayIcon);
		}
		if (running != null) {
			running.release();
		}
	}

	protected void onLogs() {
		try {
			File logDirectory = LogTools.getLogDirectory();
			// A missing log directory and a failure to open it both fall through to the error
			// report below; only a successful open returns early.
			if (logDirectory != null) {
				Desktop.getDesktop().open(logDirectory);
				return;
			}
		} catch (IOException e) {
			PACKAGE.Log.warn("error opening log directory", e); //$NON-NLS-1$
		}
		Reporter.get().reportError("Error",
				"The log files cannot be detected", null, 0); //$NON-NLS-1$
	}

	protected void onRelaunch() {
		String value = new EnterDebugDataDialog(null, "").getText();
		if (value == null) {
			return;
		}
		// The text is split on single spaces into arguments, so "a b c" gives three; unlike the
		// enter dialog, nothing typed here is remembered.
		String[] array = value.split(" ");
		ICLICommandline commandline = CLICommandline.createCommandLine(array);
		relaunch(commandline);
	}

	protected void onSettings() {
		IPropertiesEditor activity = PropertiesTools.createActivity(null,
				BridgeEnvironment.get(), "Settings", true);
		// When the editor finishes, the environment is saved and restarted whatever value the task
		// ends with.
		activity.addTaskCallback(new TaskCallbackAdapter<Integer>() {

			@Override
			protected void onFinished(Integer value) {
				BridgeEnvironment.get().saveAndRestart();
			}
		});
		activity.enter();
	}

	protected void onTrayIconAction() {
		PACKAGE.Log.debug("SystemTray action");
	}

	protected void onTrayIconPressed() {
		PACKAGE.Log.debug("SystemTray pressed");
	}

	protected int processCommandline(final ICLICommandline commandline) {
		// All the work runs in a FutureTask handed to Toolkit.invokeNow(), and its result is read
		// back with futureSimpleGet(), so the caller gets the code of the whole run.
		FutureTask<Integer> task = new FutureTask<>(() -> {
			ICLIOption option = commandline.getOption(CLIOPT_ENTER);
			// A failed enter returns -1 at once and skips the other options; the option is marked
			// processed only on success.
			if (option != null) {
				try {
					enterBridglet(option.getValue());
				} catch (Exception e) {
					return -1;
				}
				option.setProcessed(true);
			}
			// The remaining options go to CLIProcessor with this object as its client.
			return CLIProcessor.processCommandline(commandline,
					BridgeApplication.this);
		});
		Toolkit.get().invokeNow(task);
		return ExceptionTools.futureSimpleGet(task);
	}

	protected void processCommandlineInit(ICLICommandline commandline) {
		// Each option found is applied and marked processed; absent options leave autostart on and
		// the visibility unchanged.
		ICLIOption option = commandline.getOption(CLIOPT_NOAUTOSTART);
		if (option != null) {
			setAutostart(false);
			option.setProcessed(true);
		}
		ICLIOption optionVisibility = commandline.getOption(CLIOPT_VISIBILITY);
		if (optionVisibility != null) {
			BridgeEnvironment.get().setVisibility(optionVisibility.getValue());
			optionVisibility.setProcessed(true);
		}
	}

	@Override
	public int relaunch(ICLICommandline commandline) {
		PACKAGE.Log.info("BridgeApplication.relaunch (" + commandline + ")"); //$NON-NLS-1$
		// The start-up options are marked processed but not applied, so a relaunch changes neither
		// autostart nor visibility.
		Optional.ofNullable(commandline.getOption(CLIOPT_NOAUTOSTART))
				.ifPresent(o -> o.setProcessed(true));
		Optional.ofNullable(commandline.getOption(CLIOPT_VISIBILITY))
				.ifPresent(o -> o.setProcessed(true));
		return processCommandline(commandline);
	}

	@Override
	public void run() {
		ICLICommandline commandline = CLICommandline.get();
		PACKAGE.Log.info("BridgeApplication.run (" + commandline + ")"); //$NON-NLS-1$
		// Options are read first because createTrayIcon() reads the visibility they may set.
		processCommandlineInit(commandline);
		createTrayIcon();
		// The dialog-based provider is added to the composite registered as the credentialProvider
		// bean, which makes prompting for user and password possible.
		CompositeCredentialProvider provider = BeanContainer.get().lookupBean(
				"credentialProvider", CompositeCredentialProvider.class);
		provider.registerCredentialProvider(new OptionPaneCredentialProvider());
		// the page of the settings, a factory of the outlet, where the properties editor finds it
		Outlet.get().lookupFactory(BridgeEnvironmentPropertiesPage.class.getName());

		BridgeEnvironment env = BridgeEnvironment.get();
		// Called only for its effect; the returned identity is dropped.
		env.getIdentity();

		ApplicationTools.performWelcome(this);

		processCommandline(commandline);
		// Both the command-line flag and the environment setting must allow autostart; a container
		// that is missing or already started is left alone.
		if (isAutostart() && env.isAutostart()) {
			IServiceContainerContainer serviceContainerContainer = env
					.getServiceContainerContainer();
			if (serviceContainerContainer != null
					&& !serviceContainerContainer.isStarted()) {
				serviceContainerContainer.start();
			}
		}
		// Blocks until onExit() releases the semaphore or the thread is interrupted, so run()
		// returns only at shutdown.
		eventLoop();
	}

	public void setAutostart(boolean autostart) {
		this.autostart = autostart;
	}

	@Override
	public void start() throws ComponentException {
		// Runs the whole application on the calling thread, so this call returns only after the
		// event loop ends.
		run();
	}

	@Override
	public void stop() throws ComponentException {
		onExit();
	}

	@Override
	public boolean stopRequested(Set options) {
		// Agrees to every stop request, whatever options are passed.
		return true;
	}

	/**
	 * Asks the user for a name and password in a modal option pane; the negotiate HTTP scheme is
	 * declined.
	 */
	private class OptionPaneCredentialProvider implements ICredentialProvider {

		public OptionPaneCredentialProvider() {
			super();
		}

		@Override
		public boolean acceptCredentialScope(ICredentialScope spec) {
			// Negotiate is declined in any letter case; otherwise only scopes that ask for a
			// user/password credential are accepted.
			if (spec instanceof HttpCredentialScope) {
				HttpCredentialScope httpScope = (HttpCredentialScope) spec;
				String scheme = httpScope.getScheme();
				if ("negotiate".equalsIgnoreCase(scheme)) {
					return false;
				}
			}
			if (spec.getCredentialSpec() instanceof UserPasswordCredentialSpec) {
				return true;
			}
			return false;
		}

		@Override
		public ICredential getCredential(ICredentialScope scope) {
			// Repeats the negotiate check, so a direct call for that scheme also gets null.
			if (scope instanceof HttpCredentialScope) {
				HttpCredentialScope httpScope = (HttpCredentialScope) scope;
				String scheme = httpScope.getScheme();
				if ("negotiate".equalsIgnoreCase(scheme)) {
					return null;
				}
			}
			JPanel panel = new JPanel();
			panel.setLayout(new GridBagLayout());
			// Each cell gets half the gap on every side, floored at top and left and ceiled at
			// bottom and right, so two neighbours add up to the whole gap: a horizontal gap of 5
			// gives 2.5, left 2 and right 3, which is 5 between cells.
			double hGap = SwingTools.getHGap() / 2d;
			double vGap = SwingTools.getVGap() / 2d;
			Insets insets = new Insets((int) Math.floor(vGap),
					(int) Math.floor(hGap), (int) Math.ceil(vGap),
					(int) Math.ceil(hGap));
			// The message receives the prompt's length and the prompt itself; a null prompt passes
			// length 0.
			String prompt = scope.getPrompt();
			JLabel userNameLabel = new JLabel(
					PACKAGE.Messages
							.getString(
									"OptionPaneCredentialProvider.promptLabel.text", new Object[] { (prompt != null ? prompt.length() : 0), prompt })); //$NON-NLS-1$
			GridBagConstraints gridBagConstraintsPrompt;
			// Width 2 lets the prompt span both the label column and the field column below it.
			gridBagConstraintsPrompt = new GridBagConstraints(0,
					GridBagConstraints.RELATIVE, 2, 1, 0.0, 0.0,
					GridBagConstraints.LINE_START, GridBagConstraints.NONE,
					insets, 0, 0);
			panel.add(userNameLabel, gridBagConstraintsPrompt);

			JLabel labelUserName = new JLabel(PACKAGE.Messages.getString(
					"OptionPaneCredentialProvider.usernameLabel.text")); //$NON-NLS-1$
			GridBagConstraints gridBagConstraintsLabelUserName;
			gridBagConstraintsLabelUserName = new GridBagConstraints(0,
					GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
					GridBagConstraints.LINE_START, GridBagConstraints.NONE,
					insets, 0, 0);
			panel.add(labelUserName, gridBagConstraintsLabelUserName);
			JTextField textFieldUserName = new JTextField();
			textFieldUserName.setPreferredSize(new Dimension(SwingTools
					.getScaledPixels(300), textFieldUserName.getPreferredSize().height));
			GridBagConstraints gridBagConstraintsTextFieldUserName;
			gridBagConstraintsTextFieldUserName = new GridBagConstraints(1,
					GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
					GridBagConstraints.LINE_START,
					GridBagConstraints.HORIZONTAL, insets, 0, 0);
			panel.add(textFieldUserName, gridBagConstraintsTextFieldUserName);
			JLabel labelPassword = new JLabel(PACKAGE.Messages.getString(
					"OptionPaneCredentialProvider.passwordLabel.text")); //$NON-NLS-1$
			GridBagConstraints gridBagConstraintsLabelPassword;
			gridBagConstraintsLabelPassword = new GridBagConstraints(0,
					GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
					GridBagConstraints.LINE_START, GridBagConstraints.NONE,
					insets, 0, 0);
			panel.add(labelPassword, gridBagConstraintsLabelPassword);
			JPasswordField passwordField = new JPasswordField();
			// Both fields get a width of 300 scaled pixels; the password field borrows the name
			// field's preferred height so the two rows match.
			passwordField.setPreferredSize(new Dimension(SwingTools
					.getScaledPixels(300), textFieldUserName.getPreferredSize().height));
			GridBagConstraints gridBagConstraintsPasswordField;
			gridBagConstraintsPasswordField = new GridBagConstraints(1,
					GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
					GridBagConstraints.LINE_START,
					GridBagConstraints.HORIZONTAL, insets, 0, 0);
			panel.add(passwordField, gridBagConstraintsPasswordField);
			int result = JOptionPane
					.showConfirmDialog(
							null,
							panel,
							PACKAGE.Messages
									.getString("OptionPaneCredentialProvider.optionPane.title"), //$NON-NLS-1$
							JOptionPane.OK_CANCEL_OPTION);
			// Cancelling or closing the dialog yields null, meaning this provider gives no
			// credential.
			if (result != JOptionPane.OK_OPTION) {
				return null;
			}
			// The entered name and the password's char array are passed as named args to the
			// credential factory.
			CredentialFactory factory = (CredentialFactory) FactoryTools
					.lookupFactory(CredentialFactory.class);
			IArgs args = Args.create();
			args.put("qualifiedUserName", textFieldUserName.getText());
			args.put("password", passwordField.getPassword());
			try {
				UserPasswordCredential cred = (UserPasswordCredential) factory
						.createInstance(args);
				// If the current global provider can store credentials, the new one is saved for
				// this scope before it is returned.
				ICredentialProvider currentProvider = CredentialProvider.get();
				if (currentProvider instanceof ICredentialStore) {
					((ICredentialStore) currentProvider).setCredential(scope,
							cred);
				}
				return cred;
			} catch (ObjectCreationException e) {
				return null;
			}

		}
	}

	/**
	 * Turns reports into log lines and tray balloons; since the icon may be absent, each display
	 * step checks getTrayIcon() first.
	 */
	private class TrayIconReporter implements IReporter {

		@Override
		public IProgressMonitor reportActivityStart(IMessage message, int style) {
			PACKAGE.Log.debug("{}: activity {}", getDebugLabel(), message.getString());
			ReportStatus monitor = new ReportStatus(null);
			monitor.setMessage(message);
			monitor.enter();
			return monitor;
		}

		@Override
		public void reportError(String title, String message, Throwable cause,
				int style) {
			// Cancellations are never shown. Without a tray icon, the error goes to a modal dialog
			// built from the cause's message, not from the title and message.
			if (ExceptionTools.isCancellation(cause)) {
				return;
			}
			PACKAGE.Log.warn("{}: error {}", getDebugLabel(), message, cause);
			if (getTrayIcon() == null) {
				JOptionPane.showMessageDialog(
					null, 
					ExceptionTools.getMessage(cause), 
					"Bridge Agent Error", 
					JOptionPane.ERROR_MESSAGE);		
				return;
			}
			getTrayIcon().displayMessage(title, message, TrayIcon.MessageType.WARNING);
		}

		@Override
		public void reportMessage(String title, String message, int style) {
			PACKAGE.Log.debug("{}: message {}", getDebugLabel(), message);
			// Without a tray icon, messages and statuses are only logged.
			if (getTrayIcon() == null) {
				return;
			}
			getTrayIcon().displayMessage(title, message, TrayIcon.MessageType.INFO);
		}

		@Override
		public void reportStatus(String message, int style) {
			PACKAGE.Log.debug("{}: status {}", getDebugLabel(), message);
			if (getTrayIcon() == null) {
				return;
			}
			// A status has no separate text, so the message becomes the balloon's caption.
			getTrayIcon().displayMessage(message, null, TrayIcon.MessageType.INFO);
		}

	}

}
