package com.rentatix.application.interactive;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.claptz.common.widget.WidgetDefinitionRegistry;
import com.rentatix.claptz.stage.main.DesktopProbe;
import com.rentatix.claptz.common.widget.WidgetTools;
import com.rentatix.security.certstore.StoresProbe;

import de.obvara.app.application.Application;

import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The commands of the application in the desktop program ("-launch interactive resident", silent).
 */
class ApplicationActionTest {

	/**
	 * Runs in the program: its window closed (File › Close window, the program stays as it is
	 * resident), then Open... of the tray menu; prints the number of windows then.
	 */
	public static class TrayOpenJob implements Runnable {
		@Override
		public void run() {
			try {
				InteractiveApplication application = (InteractiveApplication) Application.get();
				StoresProbe.ui(() -> {
					StoresProbe.item("File", "Close window").notifyListeners(SWT.Selection, new Event());
					return null;
				});
				for (int i = 0; i < 100 && application.getApplicationWindows().length > 0; i++) {
					Thread.sleep(100);
				}
				System.out.println("windows: " + application.getApplicationWindows().length);
				// the tray menu, as the tray item builds it
				StoresProbe.ui(() -> {
					Menu menu = new Menu(new Shell(StoresProbe.display), SWT.POP_UP);
					WidgetTools.build(null, menu, WidgetDefinitionRegistry.get()
							.getWidgetDefinition("com.rentatix.widget.application.traymenu"), null);
					menu.notifyListeners(SWT.Show, new Event());
					for (MenuItem item : menu.getItems()) {
						if (item.getText().startsWith("Open")) {
							item.notifyListeners(SWT.Selection, new Event());
						}
					}
					return null;
				});
				System.out.println("windows: " + application.getApplicationWindows().length);
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
		}
	}

	@TempDir
	Path home;

	@Test
	void trayOpenWithoutWindowOpensInANewWindow() throws Exception {
		String out = DesktopProbe.run(home, "-Dprobe.step=" + TrayOpenJob.class.getName(),
				StoresProbe.class.getName(), "-launch", "interactive", "resident", "-silent");
		assertTrue(out.contains("windows: 0\n"), out);
		// a window to open in, and the open dialog (nobody answers it: nothing is opened)
		assertTrue(out.contains("windows: 1\n"), out);
		assertTrue(out.contains("FileDialog 'Open' message 'null' replied default null"), out);
		assertFalse(out.contains("NullPointerException"), out);
	}
}
