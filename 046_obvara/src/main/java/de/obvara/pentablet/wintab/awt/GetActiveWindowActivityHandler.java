/*
 * Completes a pending activity with the currently active window, looked up through the Swing focus
 * manager, and opens no view for it.
 */
package de.obvara.pentablet.wintab.awt;

import de.obvara.app.activity.awt.AWTComponent;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.IActivityHandler;
import de.obvara.tools.activity.IActivityView;
import de.obvara.tools.concurrent.IPromise;

import java.awt.Window;

import javax.swing.FocusManager;

public class GetActiveWindowActivityHandler implements IActivityHandler {

	@Override
	public <R> IActivityView activityEnter(IActivity<R> activity) {
		Window window = FocusManager.getCurrentManager().getActiveWindow();
		((IPromise) activity).finish(new AWTComponent(window));
		return null;
	}

}
