/*
 * Base for processors that show their UI in an SWT dialog. Running the processor builds and opens
 * an SWTDialog on the UI thread, and stopping closes its shell if it is still open. The processor
 * supplies the dialog's title, shell style and modality, and the dialog asks it back for content
 * and button settings. Progress, error, message and status reports go to the open dialog, or to
 * the global Reporter before one exists.
 */
package com.rentatix.application.processor;

import com.rentatix.claptz.application.model.IApplicationWindow;

import de.obvara.app.activity.common.IComponent;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.IReporter;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.ui.Toolkit;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Shell;

public abstract class DialogProcessor extends CommonProcessor implements
		IDialog, IShellProvider, IReporter {

	/**
	 * Argument keys for factory args; DialogProcessorFactory reads the label prefix, parent window
	 * and modal keys.
	 */
	public static final String ARG_LABELPREFIX = "labelPrefix";

	public static final String ARG_INITIALWIDTH = "initialWidth";

	public static final String ARG_INITIALHEIGHT = "initialHeight";

	public static final String ARG_PARENTWINDOW = "parentWindow";

	public static final String ARG_MODAL = "modal";

	/**
	 * Null means no prefix; getLabel then uses the basic label, or the factory id when that is
	 * null too.
	 */
	private String labelPrefix = null;

	private IApplicationWindow applicationWindow;

	private IComponent component;

	private IComponent parentWindow;

	/**
	 * Set when basicRun builds the dialog and not cleared here. While it is null, reports go to
	 * the global Reporter, and getShell requires it to be set.
	 */
	private SWTDialog dialogImpl;

	private boolean modal;

	/**
	 * Registered only for AttributeChangedEvent.ID, which is why the cast is expected to hold; it
	 * forwards to the onApplicationWindowChanged hook.
	 */
	private final INotificationListener listenWindowChange = new INotificationListener() {
		public void handleEvent(Event event) {
			onApplicationWindowChanged((AttributeChangedEvent) event);
		}
	};

	public DialogProcessor(IFactory factory) {
		super(factory);
	}

	/**
	 * Hook for subclasses; returning null makes getLabel use the factory id when no prefix is set.
	 */
	protected String basicGetLabel() {
		return null;
	}

	protected void basicRun() {
		// SWT widgets must be created on the UI thread, so the dialog is constructed and opened
		// inside the runnable. The field is assigned before open, so reports made while the dialog
		// is open reach it.
		Toolkit.get().invokeNow(new Runnable() {
			public void run() {
				dialogImpl = new SWTDialog(DialogProcessor.this);
				dialogImpl.open();
			}
		});
	}

	@Override
	protected void basicStop() {
		Toolkit.get().invokeNow(new Runnable() {

			public void run() {
				// There is nothing to close if the processor stops before basicRun has built the
				// dialog; an already disposed shell is skipped too.
				if (dialogImpl == null) {
					return;
				}
				Shell shell = dialogImpl.getShell();
				if (shell != null && !shell.isDisposed()) {
					shell.close();
				}
			}
		});
	}

	public IApplicationWindow getApplicationWindow() {
		return applicationWindow;
	}

	public IComponent getComponent() {
		return component;
	}

	public String getDescription() {
		return getTip();
	}

	/**
	 * Worked cases: with no prefix, a null basic label gives the factory id, and a basic label ""
	 * stays "" because only null falls back. Prefix "Edit" with basic "" or null gives "Edit".
	 * Prefix "Edit" with basic "a.txt" gives "Edit [a.txt]".
	 */
	public String getLabel() {
		String basicLabel = basicGetLabel();
		String labelPrefix = getLabelPrefix();
		if (labelPrefix == null) {
			return (basicLabel == null) ? getFactory().getId() : basicLabel;
		}
		if (basicLabel == null || basicLabel.length() == 0) {
			return labelPrefix;
		}
		return labelPrefix + " [" + basicLabel + "]";
	}

	public String getLabelPrefix() {
		return labelPrefix;
	}

	public IComponent getParentWindow() {
		return parentWindow;
	}

	public Shell getShell() {
		return dialogImpl.getShell();
	}

	/**
	 * The shell style for the receiver.
	 * 
	 * @return The style base flags.
	 */
	public int getShellStyle() {
		// defaults as border, title, close, maximize, resize
		int result = 3184;

		// the dialog is modal
		if (isModal()) {
			result |= 0x10000;
		}

		return result;
	}

	public String getTip() {
		return getLabel();
	}

	public boolean isModal() {
		return modal;
	}

	/**
	 * Empty hook, run for each attribute change of the current application window.
	 */
	protected void onApplicationWindowChanged(AttributeChangedEvent event) {
	}

	/**
	 * Only activity reports differ by target: SWTDialog shows them in its own activity bar, while
	 * its error, message and status methods forward to the global Reporter just as the null
	 * branches here do.
	 */
	public IProgressMonitor reportActivityStart(IMessage message, int maximum) {
		if (dialogImpl == null) {
			return Reporter.get().reportActivityStart(message, maximum);
		} else {
			return dialogImpl.reportActivityStart(message, maximum);
		}
	}

	public void reportError(String title, String message, Throwable ex, int bitFlag) {
		if (dialogImpl == null) {
			Reporter.get().reportError(title, message, ex, bitFlag);
		} else {
			dialogImpl.reportError(title, message, ex, bitFlag);
		}
	}

	public void reportMessage(String title, String message, int bitFlag) {
		if (dialogImpl == null) {
			Reporter.get().reportMessage(title, message, bitFlag);
		} else {
			dialogImpl.reportMessage(title, message, bitFlag);
		}
	}

	public void reportStatus(String status, int bitFlag) {
		if (dialogImpl == null) {
			Reporter.get().reportStatus(status, bitFlag);
		} else {
			dialogImpl.reportStatus(status, bitFlag);
		}
	}

	/**
	 * Moves the one listener from the old window to the new one, so only the current window
	 * notifies this processor; null detaches without attaching.
	 */
	public void setApplicationWindow(IApplicationWindow applicationWindow) {
		if (this.applicationWindow != null) {
			this.applicationWindow.removeNotificationListener(
					AttributeChangedEvent.ID, listenWindowChange);
		}
		this.applicationWindow = applicationWindow;
		if (this.applicationWindow != null) {
			this.applicationWindow.addNotificationListener(
					AttributeChangedEvent.ID, listenWindowChange);
		}
	}

	protected void setComponent(IComponent component) {
		this.component = component;
	}

	public void setLabelPrefix(String labelPrefix) {
		this.labelPrefix = labelPrefix;
	}

	public void setModal(boolean modal) {
		this.modal = modal;
	}

	public void setParentWindow(IComponent parentWindow) {
		this.parentWindow = parentWindow;
	}
}
