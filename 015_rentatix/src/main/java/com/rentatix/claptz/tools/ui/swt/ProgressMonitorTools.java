/*
 * Runs processors inside a JFace progress dialog, optionally after a wizard has gathered their
 * arguments. processWizardProcessorFactoryId chains the steps: it gets wizard args from
 * collectWizardProcessorFactoryId, creates the processor by factory id and adds an OkEvent
 * listener to capture the result. It then calls process(), which wraps the processor with
 * createRunnable and runs it under a ProgressMonitorDialog. Exceptions thrown by the processor
 * leave the worker as InvocationTargetException and are turned back into FunctorException for the
 * caller.
 */
package com.rentatix.claptz.tools.ui.swt;

import com.rentatix.claptz.common.wizard.WizardTools;

import de.obvara.app.activity.common.DialogMapper;
import de.obvara.app.activity.common.IComponent;
import de.obvara.eclipse.progress.ProgressMonitorAdapter;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.OkEvent;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.progress.IProgressMonitorSupport;
import de.obvara.tools.reflect.ObjectCreationException;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ProgressMonitorTools {
	/**
	 * Look for a matching wizard processor for the given targetProcessorFactory
	 * and process the found wizard.
	 * 
	 * @param targetFactoryId
	 * @param args
	 * 
	 * @returns The original args updated with the results collected by the
	 *          found wizard.
	 * 
	 * @throws FunctorException
	 */
	static public IArgs collectWizardProcessorFactoryId(String targetFactoryId,
			IArgs args) throws FunctorException {
		IFactory wizardFactory = WizardTools
				.lookupWizardFactoryForTargetFactory(targetFactoryId);
		// With no wizard registered for the target factory, args is returned unchanged.
		if (wizardFactory != null) {
			final IArgs prepareArgs = args.copy();
			// indicate to wizard that it should not launch the target itself
			prepareArgs.put("launchTarget", false);
			args = (IArgs) WizardTools.processWizard(wizardFactory,
					prepareArgs);
		}
		return args;
	}

	/**
	 * An {@link IRunnableWithProgress} that executes an {@link IProcessor} with
	 * a progress monitor.
	 * 
	 * @param processor
	 * @return
	 * @throws FunctorException
	 */
	static public IRunnableWithProgress createRunnable(final IProcessor processor) throws FunctorException {

		return new IRunnableWithProgress() {

			@Override
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				// Only processors that implement IProgressMonitorSupport see the dialog's monitor,
				// through an adapter.
				if (processor instanceof IProgressMonitorSupport) {
					((IProgressMonitorSupport) processor)
							.setProgressMonitor(new ProgressMonitorAdapter(
									monitor));
				}
				try {
					FunctorTools.asResult(processor);
				} catch (FunctorExecutionException e) {
					// The cause is unwrapped so process() can rethrow it directly: a
					// FunctorExecutionException caused by a FunctorException X surfaces as X
					// itself.
					throw new InvocationTargetException(e.getCause());
				} catch (FunctorException e) {
					// Any other FunctorException is carried whole, and process() rethrows that
					// same instance.
					throw new InvocationTargetException(e);
				}
			}
		};
	}

	/**
	 * Parent for the dialog is the shell of the top-level component's control, or else a new
	 * top-level Shell.
	 */
	protected static Shell getShell() {
		Shell shell = null;
		IComponent topLevelComponent = DialogMapper.get()
				.getTopLevelComponent();
		if (topLevelComponent != null) {
			shell = ((Control) topLevelComponent.getImpl()).getShell();
		}
		if (shell == null) {
			shell = new Shell();
		}
		return shell;
	}

	/**
	 * 
	 * @param processor
	 * @param workspaceLocked
	 *            Can the processing be canceled by the user.
	 * @throws FunctorException
	 */
	static public void process(IProcessor processor, boolean workspaceLocked)
			throws FunctorException {
		process(createRunnable(processor), workspaceLocked);
	}

	/**
	 * 
	 * @param runnable
	 * @param workspaceLocked
	 *            Can the processing be canceled by the user.
	 * @throws FunctorException
	 */
	static public void process(IRunnableWithProgress runnable,
			boolean workspaceLocked) throws FunctorException {
		final ProgressMonitorDialog dlg = new ProgressMonitorDialog(getShell());
		// The same flag drives the dialog's cancel button and the cancelable argument of run
		// below.
		dlg.setCancelable(workspaceLocked);
		try {
			// fork is true, so the runnable runs on a separate thread while the dialog keeps the
			// UI responsive.
			dlg.run(true, workspaceLocked, runnable);
		} catch (InvocationTargetException ex) {
			Throwable targetEx = ex.getCause();
			// A missing cause falls back to the InvocationTargetException itself, which is then
			// wrapped in a new FunctorExecutionException.
			if (targetEx == null) {
				targetEx = ex;
			}
			if (targetEx instanceof FunctorException) {
				throw (FunctorException) targetEx;
			}
			throw new FunctorExecutionException(ex);
		} catch (InterruptedException e) {
		}
	}

	static public Object processWizardProcessorFactoryId(
			String targetProcessorFactoryId, IArgs args, boolean workspaceLocked)
			throws FunctorException {
		IArgs preparedArgs = collectWizardProcessorFactoryId(
				targetProcessorFactoryId, args);
		try {
			IProcessor processor = (IProcessor) FactoryTools.createInstance(
					targetProcessorFactoryId, preparedArgs);
			if (processor == null) {
				return null;
			}
			// One-element array because the anonymous listener may only capture a final local;
			// result[0] stays null if no OkEvent arrives during processing.
			final Object[] result = new Object[1];
			processor.addNotificationListener(OkEvent.ID,
					new INotificationListener() {

						@Override
						public void handleEvent(Event event) {
							result[0] = ((OkEvent) event).getResult();
						}
					});
			process(processor, workspaceLocked);
			return result[0];
		} catch (ObjectCreationException e) {
			// Creation failures are reported as FunctorExecutionException so callers only handle
			// FunctorException.
			throw new FunctorExecutionException(e);
		}
	}

}
