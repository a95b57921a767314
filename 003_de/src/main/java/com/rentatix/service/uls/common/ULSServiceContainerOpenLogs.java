/*
 * Action that opens the folder holding a service container's log file in the desktop file
 * explorer. perform takes the call's target and checks that it is a service container container
 * with a LoggingDecorator that has a file handler file. If so, it launches the explorer on that
 * file's parent directory. If the decorator or the file is missing, it reports a no-logging-active
 * message naming the container id, and every path returns null.
 */
package com.rentatix.service.uls.common;

import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.tools.desktop.ExplorerLauncher;

import de.obvara.service.common.LoggingDecorator;
import de.obvara.service.container.IServiceContainerContainer;
import de.obvara.service.container.ServiceContainerTools;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;

import java.io.File;

public class ULSServiceContainerOpenLogs implements IFunctor,
		IElementConfigurable {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private String directory;

	/**
	 * Reads the directory attribute, leaving the field null when the attribute is absent.
	 */
	public void configure(IElement element) throws ConfigurationException {
		directory = element.attributeValue("directory", null); //$NON-NLS-1$
	}

	public Object perform(IFunctorCall call) throws FunctorException {
		Object targetObject = WidgetContributionTools.getTarget(call);
		// Targets of any other type are ignored silently, with no report.
		if (!(targetObject instanceof IServiceContainerContainer)) {
			return null;
		}
		IServiceContainerContainer target = (IServiceContainerContainer) targetObject;
		LoggingDecorator logManager = ServiceContainerTools.getDecorator(target, LoggingDecorator.class);
		if (logManager == null) {
			Reporter
					.get()
					.reportMessage(
							Msg.getString("ULSServiceContainerOpenLogs.report.title"), Msg.getString( //$NON-NLS-1$
									"ULSServiceContainerOpenLogs.reportNoLoggingActive", target.getId()), //$NON-NLS-1$
							0);
			return null;
		}
		File logFile = logManager.getFileHandlerFile();
		// A decorator without a file handler file produces the same message as a missing
		// decorator.
		if (logFile == null) {
			Reporter
					.get()
					.reportMessage(
							Msg.getString("ULSServiceContainerOpenLogs.report.title"), Msg.getString( //$NON-NLS-1$
									"ULSServiceContainerOpenLogs.reportNoLoggingActive", target.getId()), //$NON-NLS-1$
							0);
			return null;
		}
		File dir = logFile.getParentFile();
		// A log file path with no parent, such as a bare file name, opens nothing.
		if (dir != null) {
			String path = dir.getPath();
			ExplorerLauncher launcher = new ExplorerLauncher();
			launcher.launch(path);
		}
		return null;
	}
}
