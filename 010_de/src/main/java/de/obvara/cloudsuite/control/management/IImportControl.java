package de.obvara.cloudsuite.control.management;

import de.obvara.cloudsuite.control.common.IDeviceControl;
import de.obvara.security.device.IPrincipal;
import de.obvara.tools.activity.IActivity;

import java.util.concurrent.Future;

/**
 * A control to import a selected principal.
 */
public interface IImportControl<R> extends IDeviceControl<R> {

	/**
	 * The notification about a selected principal.
	 * 
	 * @param principal
	 * 
	 * @return A {@link Future} encapsulating the execution status of the notification
	 */
	Future<IActivity> onSelection(IPrincipal principal);

}
