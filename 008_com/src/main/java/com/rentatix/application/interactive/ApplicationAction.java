/*
 * Maps each named application command to its behaviour. isEnabled decides, from the action name
 * and what the current window shows, whether a command can run. perform sends the same name to a
 * dialog, to the application, or to a command method of the current InteractiveApplicationWindow.
 * Both methods find the window through the call's arguments. A name matched by neither chain is
 * enabled, and perform does nothing for it and returns null.
 */
package com.rentatix.application.interactive;

import com.rentatix.application.common.AboutDialog;
import com.rentatix.application.common.CommonApplication;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.common.license.swt.LicenseDialog;
import com.rentatix.claptz.common.logging.swt.LogFilesDialog;
import com.rentatix.claptz.common.preferences.swt.PreferencesTools;
import com.rentatix.claptz.stage.main.Stage;
import com.rentatix.developer.explorer.viewer.ObjectExplorer;

import de.obvara.app.application.Application;
import de.obvara.document.location.LocationManager;
import de.obvara.document.undo.UndoManager;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.action.NamedAction;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.event.wrapper.EventTools;
import de.obvara.tools.event.wrapper.IRequestEvent;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.viewer.model.IPagedViewer;

import java.util.HashSet;

public class ApplicationAction extends NamedAction {
	@Override
	public boolean isChecked(IFunctorCall call) {
		// Every command handled here reports unchecked, whatever its name.
		return false;
	}

	@Override
	public boolean isEnabled(IFunctorCall call) {
		// The request event, when present, supplies the window (only if its source is an
		// IApplicationWindow) and the target.
		IRequestEvent requestEvent = EventTools.getJEvent(call.getArgs());
		IApplicationWindow applicationWindow = null;
		Object target = null;
		if (requestEvent != null) {
			if (requestEvent.getSource() instanceof IApplicationWindow) {
				applicationWindow = (IApplicationWindow) requestEvent.getSource();
			}
			target = requestEvent.getTarget();
		}
		// When the event gave no window, the current one from ApplicationTools is used, and that
		// may still be null.
		if (applicationWindow == null) {
			applicationWindow = ApplicationTools.getApplicationWindow();
		}
		// An explicit event target wins. The window's subject is used only when the event had
		// none, so with no window the target stays null and every document check below returns
		// false.
		if (applicationWindow != null && target == null) {
			target = applicationWindow.getSubject();
		}
		// Each branch compares the exact name string, and a name matching none falls through to
		// the final else and is enabled.
		String name = getName();
		if ("com.rentatix.action.application.save".equals(name)) {
			return target instanceof IDocumentProcessor;
		} else if ("com.rentatix.action.application.saveas".equals(name)) {
			return target instanceof IDocumentProcessor;
		} else if ("com.rentatix.action.application.close".equals(name)) {
			return target instanceof IDocumentProcessor;
		} else if ("com.rentatix.action.application.clearhistory".equals(name)) {
			// Clear history, exit and app close are enabled even when no window or target exists.
			return true;
		} else if ("com.rentatix.action.application.print".equals(name)) {
			return target instanceof IDocumentProcessor;
		} else if ("com.rentatix.action.application.appexit".equals(name)) {
			return true;
		} else if ("com.rentatix.action.application.appclose".equals(name)) {
			return true;
		} else if ("com.rentatix.action.application.documentproperties".equals(name)) {
			// Document properties and the paging and zoom names test the window's subject, not the
			// event target.
			return isViewerActive(applicationWindow);
		} else if ("com.rentatix.action.application.first".equals(name)) {
			return isViewerPaged(applicationWindow);
		} else if ("com.rentatix.action.application.previous".equals(name)) {
			return isViewerPaged(applicationWindow);
		} else if ("com.rentatix.application.goto".equals(name)) {
			return isViewerPaged(applicationWindow);
		} else if ("com.rentatix.action.application.next".equals(name)) {
			return isViewerPaged(applicationWindow);
		} else if ("com.rentatix.action.application.last".equals(name)) {
			return isViewerPaged(applicationWindow);
		} else if ("com.rentatix.application.zoom".equals(name)) {
			return isViewerPaged(applicationWindow);
		} else if ("com.rentatix.action.application.zoomin".equals(name)) {
			return isViewerPaged(applicationWindow);
		} else if ("com.rentatix.action.application.zoomout".equals(name)) {
			return isViewerPaged(applicationWindow);
		} else if ("com.rentatix.action.application.sizeoriginal".equals(name)) {
			return isViewerPaged(applicationWindow);
		} else if ("com.rentatix.action.application.sizefitall".equals(name)) {
			return isViewerPaged(applicationWindow);
		} else if ("com.rentatix.action.application.sizefitwidth".equals(name)) {
			return isViewerPaged(applicationWindow);
		} else if ("com.rentatix.action.application.undo".equals(name)) {
			// Undo is enabled only when the target is a document processor whose document has an
			// UndoManager with undos pending. A missing manager leaves it disabled.
			boolean enabled = false;
			if (target instanceof IDocumentProcessor) {
				UndoManager undoManager = UndoManager.get(((IDocumentProcessor) target).getDocument());
				if (undoManager != null) {
					enabled = undoManager.hasUndos();
				}
			}
			return enabled;
		} else if ("com.rentatix.action.application.redo".equals(name)) {
			// Redo mirrors undo but asks the same UndoManager for pending redos.
			boolean enabled = false;
			if (target instanceof IDocumentProcessor) {
				UndoManager undoManager = UndoManager.get(((IDocumentProcessor) target).getDocument());
				if (undoManager != null) {
					enabled = undoManager.hasRedos();
				}
			}
			return enabled;
		} else if ("com.rentatix.action.application.backward".equals(name)) {
			// Location history accepts any IAttributeSupport target, not only document processors,
			// and the LocationManager attached to it decides whether stepping back is possible.
			boolean enabled = false;
			if (target instanceof IAttributeSupport) {
				LocationManager locationManager = LocationManager.get((IAttributeSupport) target);
				if (locationManager != null) {
					enabled = locationManager.hasBackwards();
				}
			}
			return enabled;
		} else if ("com.rentatix.action.application.forward".equals(name)) {
			// Forward mirrors backward, asking the LocationManager whether forward steps exist.
			boolean enabled = false;
			if (target instanceof IAttributeSupport) {
				LocationManager locationManager = LocationManager.get((IAttributeSupport) target);
				if (locationManager != null) {
					enabled = locationManager.hasForwards();
				}
			}
			return enabled;
		} else {
			return true;
		}
	}

	/**
	 * True when the window's subject is any IViewer. A null window gives false.
	 */
	protected boolean isViewerActive(IApplicationWindow applicationWindow) {
		if (applicationWindow == null) {
			return false;
		}
		return (applicationWindow.getSubject() instanceof IViewer);
	}

	/**
	 * Stricter than isViewerActive: paging and zoom need a subject implementing IPagedViewer, and
	 * a null window gives false.
	 */
	protected boolean isViewerPaged(IApplicationWindow applicationWindow) {
		if (applicationWindow == null) {
			return false;
		}
		return (applicationWindow.getSubject() instanceof IPagedViewer);
	}

	/**
	 * The window a command acts in: <code>applicationWindow</code>, else (none is current, as for
	 * a command from the tray menu) the first window or a new one, as activate does.
	 */
	private InteractiveApplicationWindow ensureWindow(InteractiveApplicationWindow applicationWindow) {
		if (applicationWindow != null) {
			return applicationWindow;
		}
		return (InteractiveApplicationWindow) ((CommonApplication) Application.get())
				.ensureApplicationWindow();
	}

	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		// The window comes from the call arguments and may be null. The cast means any window
		// found must be an InteractiveApplicationWindow, or a ClassCastException is thrown.
		InteractiveApplicationWindow applicationWindow = (InteractiveApplicationWindow) ApplicationTools
				.getApplicationWindow(call.getArgs());
		String name = getName();
		// The licence, log, about and explorer dialogs are opened statically and need no window.
		if ("com.rentatix.action.application.showlicenses".equals(name)) {
			LicenseDialog.showLicenses();
		} else if ("com.rentatix.action.application.showlog".equals(name)) {
			LogFilesDialog.show();
		} else if ("com.rentatix.action.application.showabout".equals(name)) {
			AboutDialog.show();
		} else if ("com.rentatix.action.application.showinstruments".equals(name)) {
			ObjectExplorer.openDialog();
		} else if ("com.rentatix.action.application.documentproperties".equals(name)) {
			applicationWindow.cmdDocumentProperties();
		} else if ("com.rentatix.action.application.newwindow".equals(name)) {
			// With a current window, the new window is opened from it. Without one, ensureWindow
			// reuses the first open window or makes one, and its result is not needed here.
			if (applicationWindow == null) {
				// none is current: the first window, or a new one if none is open
				ensureWindow(null);
			} else {
				applicationWindow.cmdNewWindow();
			}
		} else if ("com.rentatix.action.application.create".equals(name)) {
			// Create, open and clear history go through ensureWindow, so they run even when no
			// window is current.
			ensureWindow(applicationWindow).cmdCreate();
		} else if ("com.rentatix.action.application.open".equals(name)) {
			ensureWindow(applicationWindow).cmdOpen();
		} else if ("com.rentatix.action.application.save".equals(name)) {
			// Save, save as, close, print and the paging, zoom, undo, redo and history commands
			// call the current window directly, with no ensureWindow fallback.
			applicationWindow.cmdSave();
		} else if ("com.rentatix.action.application.saveas".equals(name)) {
			applicationWindow.cmdSaveAs();
		} else if ("com.rentatix.action.application.close".equals(name)) {
			applicationWindow.cmdClose();
		} else if ("com.rentatix.action.application.clearhistory".equals(name)) {
			ensureWindow(applicationWindow).cmdClearHistory();
		} else if ("com.rentatix.action.application.print".equals(name)) {
			applicationWindow.cmdPrint();
		} else if ("com.rentatix.action.application.appexit".equals(name)) {
			// Exit first asks the application whether it may stop, passing a fresh empty set, and
			// stops it only if stopRequested returns true. An application that is not IStartStop
			// ignores the command.
			if (Application.get() instanceof IStartStop) {
				if (((IStartStop) Application.get()).stopRequested(new HashSet<>())) {
					((IStartStop) Application.get()).stop();
				}
			}
		} else if ("com.rentatix.action.application.appclose".equals(name)) {
			// without a current window there is none to close
			if (applicationWindow != null) {
				applicationWindow.cmdAppClose();
			}
		} else if ("com.rentatix.action.application.first".equals(name)) {
			applicationWindow.cmdFirst();
		} else if ("com.rentatix.action.application.previous".equals(name)) {
			applicationWindow.cmdPrevious();
		} else if ("com.rentatix.action.application.next".equals(name)) {
			applicationWindow.cmdNext();
		} else if ("com.rentatix.action.application.last".equals(name)) {
			applicationWindow.cmdLast();
		} else if ("com.rentatix.action.application.zoomin".equals(name)) {
			applicationWindow.cmdZoomIn();
		} else if ("com.rentatix.action.application.zoomout".equals(name)) {
			applicationWindow.cmdZoomOut();
		} else if ("com.rentatix.action.application.sizeoriginal".equals(name)) {
			applicationWindow.cmdSizeOriginal();
		} else if ("com.rentatix.action.application.sizefitall".equals(name)) {
			applicationWindow.cmdSizeFitAll();
		} else if ("com.rentatix.action.application.sizefitwidth".equals(name)) {
			applicationWindow.cmdSizeFitWidth();
		} else if ("com.rentatix.action.application.undo".equals(name)) {
			// Undo and redo call the window's undo and redo methods rather than cmd-prefixed ones.
			applicationWindow.undo();
		} else if ("com.rentatix.action.application.redo".equals(name)) {
			applicationWindow.redo();
		} else if ("com.rentatix.action.application.backward".equals(name)) {
			applicationWindow.cmdBackward();
		} else if ("com.rentatix.action.application.forward".equals(name)) {
			applicationWindow.cmdForward();
		} else if ("com.rentatix.action.application.activate".equals(name)) {
			((CommonApplication) Application.get()).wakeUp();
		} else if ("com.rentatix.action.application.openpreferences".equals(name)) {
			// Preferences open with the window's component as parent when a window exists, else
			// with null, under the current stage's name.
			PreferencesTools.openPreferences(
					(applicationWindow == null ? null : applicationWindow.getComponent()),
					Stage.get().getName());
		}
		// perform always returns null, whichever branch ran.
		return null;
	}

}
