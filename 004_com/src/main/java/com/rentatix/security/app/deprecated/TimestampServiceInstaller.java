/*
 * Extension point handler that turns "service" elements of the timestamp services extension point
 * into CommonDevice objects and keeps the matching device provider's registry in step. Each
 * install hook first rewrites the element's class attribute into a factory attribute, then builds
 * the device from the element. After that, delete unregisters, insert registers, and update
 * re-registers the device. Other element names go to the superclass, and a creation failure is
 * logged as severe and returns null.
 */
package com.rentatix.security.app.deprecated;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

public class TimestampServiceInstaller extends ExtensionPointHandlerAdapter {

	public static final String XP_TIMESTAMPSERVICES = "com.rentatix.security.timestamp.services"; //$NON-NLS-1$

	public static final String XE_TIMESTAMPSERVICE = "service"; //$NON-NLS-1$

	private static final ILogger Log = com.rentatix.application.common.PACKAGE.Log;

	/**
	 * @see de.obvara.claptz.impl.ExtensionPointHandlerAdapter#basicInstallDelete(de.obvara.claptz.IExtension,
	 *      de.obvara.tools.infoset.IElement)
	 */
	@Override
	protected Object basicInstallDelete(IExtension info, IElement element) {
		// A new device is built only to learn its provider and id. The device currently registered
		// under that id is the one removed, and the new, unregistered device is returned.
		if (XE_TIMESTAMPSERVICE.equals(element.getName())) {
			try {
				fixFactory(element);
				CommonDevice timestampService = ElementTools
						.createObject(element, CommonDevice.class, info.getProvider(), Args
								.create());
				CommonDeviceProvider deviceProvider = timestampService.getDeviceProvider();
				CommonDevice registeredTimestampService = (CommonDevice) DeviceTools
						.lookupDevice(deviceProvider, timestampService.getId());
				if (registeredTimestampService != null) {
					// If no device is registered under that id, nothing is changed, but the new
					// device is still returned.
					deviceProvider.unregisterDevice(registeredTimestampService);
				}
				return timestampService;
			} catch (ObjectCreationException e) {
				log(Log, Level.SEVERE, info, element, "error installing extension", e); //$NON-NLS-1$
				return null;
			}
		} else {
			return super.basicInstallDelete(info, element);
		}
	}

	/**
	 * @see de.obvara.claptz.impl.ExtensionPointHandlerAdapter#basicInstallInsert(de.obvara.claptz.IExtension,
	 *      de.obvara.tools.infoset.IElement)
	 */
	@Override
	protected Object basicInstallInsert(IExtension info, IElement element) {
		if (XE_TIMESTAMPSERVICE.equals(element.getName())) {
			try {
				fixFactory(element);
				CommonDevice timestampService = ElementTools
						.createObject(element, CommonDevice.class, info.getProvider(), Args
								.create());
				CommonDeviceProvider deviceProvider = timestampService.getDeviceProvider();
				// Insert registers the new device without checking whether one with the same id is
				// already present.
				deviceProvider.registerDevice(timestampService);
				return timestampService;
			} catch (ObjectCreationException e) {
				log(Log, Level.SEVERE, info, element, "error installing extension", e); //$NON-NLS-1$
				return null;
			}
		} else {
			return super.basicInstallInsert(info, element);
		}
	}

	/**
	 * @see de.obvara.claptz.impl.ExtensionPointHandlerAdapter#basicInstallUpdate(de.obvara.claptz.IExtension,
	 *      de.obvara.tools.infoset.IElement)
	 */
	@Override
	protected Object basicInstallUpdate(IExtension info, IElement element) {
		if (XE_TIMESTAMPSERVICE.equals(element.getName())) {
			try {
				fixFactory(element);
				CommonDevice timestampService = ElementTools
						.createObject(element, CommonDevice.class, info.getProvider(), Args
								.create());
				CommonDeviceProvider deviceProvider = timestampService.getDeviceProvider();
				CommonDevice registeredTimestampService = (CommonDevice) DeviceTools
						.lookupDevice(deviceProvider, timestampService.getId());
				// Update registers the new device only when one with the same id already exists.
				// If none exists, nothing is registered, yet the device is still returned.
				if (registeredTimestampService != null) {
					deviceProvider.registerDevice(timestampService);
				}
				return timestampService;
			} catch (ObjectCreationException e) {
				// The same message is logged for insert, update and delete, so the log text does
				// not tell which hook failed.
				log(Log, Level.SEVERE, info, element, "error installing extension", e); //$NON-NLS-1$
				return null;
			}
		} else {
			return super.basicInstallUpdate(info, element);
		}
	}

	/**
	 * Must run before createObject, so that the object is built from the factory attribute. When
	 * class is present, its value is moved into factory and class is cleared.
	 */
	protected void fixFactory(IElement element) {
		// fix old factory name
		String factory = element.attributeValue("class", null); //$NON-NLS-1$
		// For example, class="com.rentatix.security.app.timestamp.http.HTTPTimestampService"
		// becomes factory="de.obvara.security.device.httptimestamp.device.HttpTimestampDevice",
		// and the class attribute is removed.
		if ("com.rentatix.security.app.timestamp.http.HTTPTimestampService" //$NON-NLS-1$
				.equals(factory)) {
			factory = "de.obvara.security.device.httptimestamp.device.HttpTimestampDevice"; //$NON-NLS-1$
		}
		// A missing or empty class attribute leaves the element unchanged, so an element that
		// already uses factory keeps its value.
		if (!StringTools.isEmpty(factory)) {
			element.setAttributeValue("factory", factory); //$NON-NLS-1$
			element.setAttributeValue("class", null); //$NON-NLS-1$
		}
	}
}
