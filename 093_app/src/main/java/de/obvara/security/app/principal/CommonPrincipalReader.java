/*
 * Base for principal readers on a device. It only passes the device to the common security
 * application and adds no behaviour of its own.
 */
package de.obvara.security.app.principal;

import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.device.common.CommonDevice;

/**
 * Default {@link IPrincipalReader} implementation.
 * 
 */
public abstract class CommonPrincipalReader extends CommonSecurityApplication
		implements IPrincipalReader {

	public CommonPrincipalReader(CommonDevice device) {
		super(device);
	}

}
