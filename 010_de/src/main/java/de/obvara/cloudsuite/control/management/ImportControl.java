/*
 * Records the principal the user picks for import. No card work is done, and getDeviceApplication
 * returns null.
 */
package de.obvara.cloudsuite.control.management;

import de.obvara.cloudsuite.control.common.PrincipalBasedControl;
import de.obvara.cloudsuite.device.CloudSuiteRootDeviceProvider;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IX509Principal;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.concurrent.Promise;

import java.util.concurrent.Future;

/**
 * A {@link PrincipalBasedControl} used to select a principal for import.
 */
public class ImportControl extends PrincipalBasedControl implements IImportControl<Void> {

	private static final long serialVersionUID = 1L;

	public ImportControl(IActivity<?> parent, CloudSuiteRootDeviceProvider deviceProvider) {
		super(parent, deviceProvider);
	}

	@Override
	protected String getDeviceApplication() {
		return null;
	}

	@Override
	public Future<IActivity> onSelection(IPrincipal principal) {
		// Only X509 principals are accepted; any other type throws ClassCastException. The step is
		// reported finished with null, and an already finished promise carrying this control is
		// returned.
		setLastPrincipal((IX509Principal) principal);
		onStepFinished(null);
		return Promise.newFinished(this);
	}

}
