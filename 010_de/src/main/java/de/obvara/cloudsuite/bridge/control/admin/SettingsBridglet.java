/*
 * Opens a properties editor activity for the "Settings" entry once the bridglet has entered, and
 * ties this bridglet's outcome to the editor's. A cancelled editor cancels the bridglet and a
 * failing one fails it with the same failure. A finished editor completes the bridglet and then
 * saves and restarts the bridge environment.
 */
package de.obvara.cloudsuite.bridge.control.admin;

import de.obvara.app.properties.common.IPropertiesEditor;
import de.obvara.app.properties.common.PropertiesTools;
import de.obvara.bridge.application.BridgeEnvironment;
import de.obvara.bridge.bridglet.Bridglet;
import de.obvara.tools.concurrent.TaskCallbackAdapter;
import de.obvara.tools.concurrent.TaskFailed;

/**
 * A {@link Bridglet} to edit the settings, saving and restarting on success.
 */
public class SettingsBridglet extends Bridglet<Void> {

	public SettingsBridglet() {
		super();
	}

	@Override
	protected void basicEnterAfter() throws Exception {
		super.basicEnterAfter();
		IPropertiesEditor editor = PropertiesTools.createActivity(null, BridgeEnvironment.get(), "Settings", true);
		editor.addTaskCallback(new TaskCallbackAdapter() {

			@Override
			protected void onFailedCancellation(TaskFailed cancellation) {
				cancel();
			}

			@Override
			protected void onFailedException(TaskFailed failed) {
				fail(failed);
			}

			@Override
			protected void onFinished(Object result) {
				// ok() runs before saveAndRestart, so this bridglet is completed before the
				// restart is requested.
				ok();
				BridgeEnvironment.get().saveAndRestart();
			}
		});
		editor.enter();
	}

	@Override
	protected String getLicenseFeature() {
		// no license feature
		return null;
	}

}
