/*
 * Opens one folder of a service container in the desktop file browser when run as a widget action.
 * configure reads a "directory" attribute once. Each later perform call takes the call's target,
 * maps that attribute to the matching folder of the container, and hands the folder's absolute
 * path to an ExplorerLauncher. If the container has no such folder, a message naming the container
 * id is reported instead. Every path through perform returns null.
 */
package com.rentatix.service.uls.fsm;

import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.tools.desktop.ExplorerLauncher;

import de.obvara.service.uls.fsm.FSMServiceContainer;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;

import java.io.File;

public class FSMServiceContainerOpenDirectory implements IFunctor,
		IElementConfigurable {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Folder key from configuration. Only "monitor", "temp", "output" and "error" lead to an
	 * action; any other value, null included, makes perform do nothing.
	 */
	private String directory;

	public FSMServiceContainerOpenDirectory() {
	}

	public void configure(IElement element) throws ConfigurationException {
		directory = element.attributeValue("directory", null);
	}

	public Object perform(IFunctorCall call) throws FunctorException {
		Object target = WidgetContributionTools.getTarget(call);
		if (!(target instanceof FSMServiceContainer)) {
			return null;
		}
		FSMServiceContainer serviceContainer = (FSMServiceContainer) target;
		File dir;
		// The literal is on the left, so a null key falls through to the final else instead of
		// throwing.
		if ("monitor".equals(directory)) {
			dir = serviceContainer.getMonitorDir();
		} else if ("temp".equals(directory)) {
			dir = serviceContainer.getTempDir();
		} else if ("output".equals(directory)) {
			dir = serviceContainer.getOutputDir();
		} else if ("error".equals(directory)) {
			dir = serviceContainer.getErrorDir();
		} else {
			return null;
		}
		// The container has no such folder, so the user is told, with the container id, rather
		// than launching on a null path.
		if (dir == null) {
			Reporter.get().reportMessage(
					Msg.getString(
							"FSMServiceContainerOpenDirectory.report.title"),
					Msg.getString(
							"FSMServiceContainerOpenDirectory.reportNoDirectory",
							serviceContainer.getId()),
					0);
			return null;
		}
		ExplorerLauncher launcher = new ExplorerLauncher();
		launcher.launch(dir.getAbsolutePath());
		return null;
	}

}
