package de.obvara.security.device.common;

import de.obvara.security.device.IDeviceFilter;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

/**
 * Utility methods for the creation and usage of {@link IDeviceFilter} objects.
 */
public class DeviceFilterTools {

	/**
	 * create a {@link IDeviceFilter} from the argument object. Either
	 * <ul>
	 * <li>the object is {@value null}, then {@value null} <i>(the empty filter)</i> is
	 * returned</li>
	 * <li>the object is a {@link String}, then a {@link DeviceQuery} for this
	 * expression is returned (or {@value null} if the string is empty)</li>
	 * </ul>
	 * 
	 * @param object
	 * @return An {@link IDeviceFilter}.
	 * @throws ObjectCreationException
	 *             if no suitable {@link IDeviceFilter} can be created.
	 */
	public static IDeviceFilter createFilter(Object object)
			throws ObjectCreationException {
		if (object == null) {
			return null;
		}
		// An empty string is treated like null, so callers get no filter rather than a query that
		// matches nothing or fails to parse.
		if (object instanceof String) {
			if (StringTools.isEmpty((String) object)) {
				return null;
			}
			return DeviceQuery.create((String) object);
		}
		// Any other type, including an existing IDeviceFilter, is rejected here.
		throw new ObjectCreationException("can't create IDeviceFilter from " + object);
	}
}
