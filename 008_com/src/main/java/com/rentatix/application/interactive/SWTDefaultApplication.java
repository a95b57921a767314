/*
 * Default SWT application that opens a shell for each started window and manages an optional
 * system tray icon. The tray item is created on the UI thread after start when tray use is on, and
 * setUseSystemTray creates or disposes it while the application runs. Disposing the item also
 * disposes its helper shell and menu and clears the field, so it can be created again. A failure
 * while building the GUI at start is reported and ends the process.
 */
package com.rentatix.application.interactive;

import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.common.widget.WidgetDefinitionRegistry;
import com.rentatix.claptz.common.widget.WidgetTools;

import de.obvara.app.application.IApplication;
import de.obvara.swt.context.DisplayProvider;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.ui.Toolkit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;

/**
 * The default swt base application.
 * 
 */
@IApplication.Default
@BeanComponent(role = "application")
public class SWTDefaultApplication extends SWTApplication {

	private TrayItem trayItem;

	public SWTDefaultApplication() {
		setPreferencesName("interactive");
	}

	protected void activateSystemTray() {
		// A live tray item is kept as it is; otherwise creation is queued on the UI thread through
		// invokeLater.
		if (trayItem == null || trayItem.isDisposed()) {
			Toolkit.get().invokeLater(new Runnable() {
				public void run() {
					createTrayItem();
				}
			});
		}
	}

	@Override
	protected void basicApplicationWindowStarted(IApplicationWindow window) {
		super.basicApplicationWindowStarted(window);
		createShell(window);
	}

	@Override
	protected void basicStarted() {
		super.basicStarted();
		try {
			if (isUseSystemTray()) {
				activateSystemTray();
			}
			if (isWakeOnStart()) {
				ensureApplicationWindow();
			}
		} catch (final Throwable e) {
			Reporter.get().reportError("GUI creation",
					"unexpected error creating GUI, exiting", e, 0);
			// exit from a separate thread
			new Thread(new Runnable() {
				public void run() {
					System.exit(-1);
				}
			}).start();
		}
	}

	protected void createTrayItem() {
		Display display = DisplayProvider.get().getDisplay();
		// Returns without creating anything when no display or system tray is available, leaving
		// trayItem null.
		if (display == null) {
			return;
		}
		Tray tray = display.getSystemTray();
		if (tray == null) {
			return;
		}
		// we need a shell as parent for the menu
		final Shell shell = new Shell(display);
		Image image = SWTTools.getImage("icons/application",
				getClass(), getClass().getClassLoader(), EnumIconSize.SMALL,
				display, true);
		trayItem = new TrayItem(tray, SWT.NONE);
		trayItem.setImage(image);
		trayItem.setToolTipText(getTitle());
		Menu menu = null;
		// The tray item's default selection wakes the application up, and a menu-detect event
		// shows the pop-up menu built from the tray menu widget definition.
		trayItem.addListener(SWT.DefaultSelection, new Listener() {
			public void handleEvent(Event event) {
				wakeUp();
			}
		});
		menu = new Menu(shell, SWT.POP_UP);
		WidgetTools.build(null, menu, WidgetDefinitionRegistry.get()
				.getWidgetDefinition("com.rentatix.widget.application.traymenu"), null);
		final Menu finalMenu = menu;
		trayItem.addListener(SWT.MenuDetect, new Listener() {
			public void handleEvent(Event event) {
				finalMenu.setVisible(true);
			}
		});
		trayItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				shell.dispose();
				finalMenu.dispose();
				trayItem = null;
			}
		});
	}

	protected void deactivateSystemTray() {
		if (trayItem != null) {
			// Disposal runs through the toolkit, and the dispose listener registered in
			// createTrayItem then clears trayItem.
			Toolkit.get().invokeNow(new Runnable() {
				public void run() {
					trayItem.dispose();
				}
			});
		}
	}

	protected TrayItem getTrayItem() {
		return trayItem;
	}

	@Override
	protected void releaseResources() {
		if (trayItem != null) {
			trayItem.dispose();
		}
		super.releaseResources();
	}

	@Override
	public void setUseSystemTray(boolean useSystemTray) {
		// An unchanged value returns early; before start only the flag is stored, and basicStarted
		// creates the tray later.
		if (isUseSystemTray() == useSystemTray) {
			return;
		}
		if (isStarted()) {
			if (useSystemTray) {
				activateSystemTray();
			} else {
				deactivateSystemTray();
			}
		}
		super.setUseSystemTray(useSystemTray);
	}
}
