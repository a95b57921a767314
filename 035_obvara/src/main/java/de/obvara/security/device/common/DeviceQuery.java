package de.obvara.security.device.common;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceFilter;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Implementation for a definition that uses an expression (including object
 * navigation) to perform the device filtering.
 */
public class DeviceQuery extends AbstractQuery implements IDeviceFilter {

	/**
	 * Any failure while building the query, such as a parse error in the expression, is reported
	 * as an ObjectCreationException.
	 */
	public static DeviceQuery create(String expr) throws ObjectCreationException {
		try {
			return new DeviceQuery(expr);
		} catch (Exception e) {
			throw new ObjectCreationException(e);
		}
	}

	protected DeviceQuery(String expr) {
		super(expr);
	}

	@Override
	public boolean accept(IDevice device) {
		// The expression sees the device under the name "device", so queries must navigate from
		// "device." to reach its properties.
		return queryObject("device", DeviceWrapper.create(device));
	}

}
