/*
 * Property page that switches the logging and statistics decorators of a service container host on
 * or off and edits the logging file settings. Each decorator is tracked as an old/new pair.
 * setSettingsContext loads the registered decorators as old, the checkboxes set new to the reused
 * old one, a fresh one or null, and pageCommit unregisters old, registers new, copies the fields
 * into the logging decorator and makes new the old. createControl must run before any view update
 * because it creates the viewers.
 */
package com.rentatix.service.common.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.ISettingsContext;

import de.obvara.service.common.LoggingDecorator;
import de.obvara.service.common.StatisticsDecorator;
import de.obvara.service.container.IServiceContainerDecorator;
import de.obvara.service.container.IServiceContainerDecoratorHost;
import de.obvara.service.container.ServiceContainerTools;
import de.obvara.swt.viewer.common.BooleanViewer;
import de.obvara.swt.viewer.common.FileSelector;
import de.obvara.swt.viewer.common.IValueChangedListener;
import de.obvara.swt.viewer.common.IntegerViewer;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.swt.viewer.common.ValueChangedEvent;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.GridLayoutTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class LoggingDecoratorPage extends
		CommonPropertiesPage<IServiceContainerDecoratorHost> {
	private static final IMessageBundle Msg = PACKAGE.Messages;
	private IntegerViewer cCount;
	private BooleanViewer cEnableLog;
	private BooleanViewer cLogPerRequest;
	private BooleanViewer cEnableStatistics;
	private TextViewer cFilename;
	private IntegerViewer cLimit;
	private FileSelector cWorkingDir;
	/**
	 * Wrappers that pageCommit will register, or null when the checkbox is off.
	 */
	private IServiceContainerDecorator newDecoratorLogging;
	private IServiceContainerDecorator newDecoratorStatistics;
	/**
	 * Wrappers registered at the host when the page was loaded or last committed; the next commit
	 * unregisters them.
	 */
	private IServiceContainerDecorator oldDecoratorLogging;
	private IServiceContainerDecorator oldDecoratorStatistics;
	/**
	 * The logging wrapper whose values were last copied into the fields, so the fields are
	 * reloaded only when the wrapper changes and typed edits survive other refreshes.
	 */
	private IServiceContainerDecorator viewedDecoratorLogging;

	public LoggingDecoratorPage() {
		super(Msg.getString("LoggingDecoratorPage.title")); //$NON-NLS-1$
	}

	@Override
	protected void basicUpdateView() {
		cWorkingDir.setValue(FileEnvironment.get().getProfileDir());
		cEnableLog.setValue((newDecoratorLogging != null));
		// The file fields are enabled only when a logging wrapper holds a decorator. The
		// statistics checkbox is disabled along with them because commit registers statistics only
		// together with logging.
		if ((newDecoratorLogging != null)
				&& (newDecoratorLogging.getDecorator() != null)) {
			LoggingDecorator decorator = (LoggingDecorator) newDecoratorLogging
					.getDecorator();
			cFilename.setEnabled(true);
			cLimit.setEnabled(true);
			cCount.setEnabled(true);
			cLogPerRequest.setEnabled(true);
			cEnableStatistics.setEnabled(true);

			// For example, turning logging off sets viewed to null; turning it back on restores
			// the old wrapper, which now differs, so the fields are reloaded from the decorator
			// and unsaved edits are dropped.
			if (newDecoratorLogging != viewedDecoratorLogging) {
				cFilename.setValue(decorator.getFileHandlerFileName());
				cLimit.setValue(decorator.getFileHandlerLimit());
				cCount.setValue(decorator.getFileHandlerCount());
				cLogPerRequest.setValue(decorator.isLogPerRequest());
			}
		} else {
			cFilename.setEnabled(false);
			cLimit.setEnabled(false);
			cCount.setEnabled(false);
			cLogPerRequest.setEnabled(false);
			cEnableStatistics.setEnabled(false);
		}
		cEnableStatistics.setValue(newDecoratorStatistics != null);
		viewedDecoratorLogging = newDecoratorLogging;
	}

	public void createControl(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		setControl(panel);
		GridLayout layout = new GridLayout(2, false);
		GridLayoutTools.configureLayout(layout, false);
		panel.setLayout(layout);

		// profile directory (read only)
		new Label(panel, SWT.NONE).setText(Msg
				.getString("LoggingDecoratorPage.parentDir.label")); //$NON-NLS-1$
		cWorkingDir = new FileSelector(panel, SWT.NONE);
		// The profile directory is display only: it is disabled and variables are not offered.
		cWorkingDir.setSupportVariables(false);
		cWorkingDir.setEnabled(false);
		cWorkingDir.setQueryDirectory(true);
		GridLayoutTools.applyHorizontalFill(cWorkingDir.getControl());

		new Label(panel, SWT.NONE);
		GridLayoutTools.createWrappingLabel(panel, SWT.NONE).setText(
				Msg.getString("LoggingDecoratorPage.parentDir.description")); //$NON-NLS-1$

		cEnableLog = new BooleanViewer(panel, SWT.NONE);
		GridData gdLogger = new GridData(SWT.NONE, SWT.NONE, false, false, 2, 1);
		cEnableLog.getControl().setLayoutData(gdLogger);
		cEnableLog.setText(Msg.getString("LoggingDecoratorPage.logging.label")); //$NON-NLS-1$
		cEnableLog.addValueChangedListener(new IValueChangedListener() {
			public void valueChanged(ValueChangedEvent event) {
				if (cEnableLog.booleanValue()) {
					// Reusing the registered wrapper keeps its settings when logging is switched
					// off and on again before a commit, instead of starting from a new decorator.
					newDecoratorLogging = (oldDecoratorLogging == null) ? createServiceContainerLoggingDecorator()
							: oldDecoratorLogging;
				} else {
					newDecoratorLogging = null;
				}
				updateView();
			}
		});

		cLogPerRequest = new BooleanViewer(panel, SWT.NONE);
		GridData gdPerRequest = new GridData(SWT.NONE, SWT.NONE, false, false,
				2, 1);
		cLogPerRequest.getControl().setLayoutData(gdPerRequest);
		cLogPerRequest.setText(Msg
				.getString("LoggingDecoratorPage.logPerRequest.label")); //$NON-NLS-1$

		new Label(panel, SWT.NONE).setText(Msg
				.getString("LoggingDecoratorPage.filename.label")); //$NON-NLS-1$
		cFilename = new TextViewer(panel, SWT.BORDER);
		GridLayoutTools.applyHorizontalFill(cFilename.getControl());

		new Label(panel, SWT.NONE).setText(Msg
				.getString("LoggingDecoratorPage.maxFileSize.label")); //$NON-NLS-1$
		cLimit = new IntegerViewer(panel, SWT.BORDER);
		GridLayoutTools.applyHorizontalFill(cLimit.getControl());

		new Label(panel, SWT.NONE).setText(Msg
				.getString("LoggingDecoratorPage.maxFileCount.label")); //$NON-NLS-1$
		cCount = new IntegerViewer(panel, SWT.BORDER);
		GridLayoutTools.applyHorizontalFill(cCount.getControl());

		cEnableStatistics = new BooleanViewer(panel, SWT.NONE);
		GridData gdStatistics = new GridData(SWT.NONE, SWT.NONE, false, false,
				2, 1);
		cEnableStatistics.getControl().setLayoutData(gdStatistics);
		cEnableStatistics.setText(Msg
				.getString("LoggingDecoratorPage.statistics.label")); //$NON-NLS-1$
		cEnableStatistics.addValueChangedListener(new IValueChangedListener() {
			public void valueChanged(ValueChangedEvent event) {
				if (cEnableStatistics.booleanValue()) {
					// Same reuse rule as for logging: the registered statistics wrapper comes back
					// if it exists.
					newDecoratorStatistics = (oldDecoratorStatistics == null) ? createServiceContainerStatisticsDecorator()
							: oldDecoratorStatistics;
				} else {
					newDecoratorStatistics = null;
				}
				updateView();
			}
		});
	}

	/**
	 * The host only creates the wrapper here; nothing is registered until pageCommit.
	 */
	protected IServiceContainerDecorator createServiceContainerLoggingDecorator() {
		IServiceContainerDecorator decorator = getObject()
				.createServiceContainerDecorator();
		decorator.setDecorator(new LoggingDecorator());
		return decorator;
	}

	protected IServiceContainerDecorator createServiceContainerStatisticsDecorator() {
		IServiceContainerDecorator decorator = getObject()
				.createServiceContainerDecorator();
		decorator.setDecorator(new StatisticsDecorator());
		return decorator;
	}

	@Override
	protected boolean pageCommit() {
		// Old wrappers are unregistered first even when they are the same objects as the new ones,
		// so re-registering them below does not add them twice.
		if (oldDecoratorLogging != null) {
			getObject().unregisterServiceContainerDecorator(
					oldDecoratorLogging);
		}
		if (oldDecoratorStatistics != null) {
			getObject().unregisterServiceContainerDecorator(
					oldDecoratorStatistics);
		}
		if (newDecoratorLogging != null) {
			// Statistics are registered only when logging is on, and before the logging wrapper.
			if (newDecoratorStatistics != null) {
				getObject().registerServiceContainerDecorator(
						newDecoratorStatistics);
			}
			getObject()
					.registerServiceContainerDecorator(newDecoratorLogging);
			// The field values are copied into the decorator after registration and only when
			// logging is enabled.
			LoggingDecorator decorator = (LoggingDecorator) newDecoratorLogging
					.getDecorator();
			decorator.setLogPerRequest(cLogPerRequest.booleanValue());
			decorator.setFileHandlerFileName(cFilename.stringValue());
			decorator.setFileHandlerLimit(cLimit.intValue());
			decorator.setFileHandlerCount(cCount.intValue());
		}
		oldDecoratorLogging = newDecoratorLogging;
		// With logging off, the statistics wrapper is not registered, so old statistics is cleared
		// and the next commit does not try to unregister it.
		oldDecoratorStatistics = (newDecoratorLogging != null) ? newDecoratorStatistics
				: null;
		return super.pageCommit();
	}

	@Override
	public void setSettingsContext(ISettingsContext context) {
		super.setSettingsContext(context);
		// A found wrapper without a decorator is kept only as old, so the next commit unregisters
		// it and leaves new unchanged.
		oldDecoratorLogging = ServiceContainerTools
				.getServiceContainerDecorator(getObject(),
						LoggingDecorator.class);
		if ((oldDecoratorLogging != null)
				&& (oldDecoratorLogging.getDecorator() != null)) {
			newDecoratorLogging = oldDecoratorLogging;
		}
		oldDecoratorStatistics = ServiceContainerTools
				.getServiceContainerDecorator(getObject(),
						StatisticsDecorator.class);
		if ((oldDecoratorStatistics != null)
				&& (oldDecoratorStatistics.getDecorator() != null)) {
			newDecoratorStatistics = oldDecoratorStatistics;
		}
	}

}
