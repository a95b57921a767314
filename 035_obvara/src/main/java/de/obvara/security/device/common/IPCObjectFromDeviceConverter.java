/*
 * Converts an IDevice into an IPCHandle by exporting it into the scope obtained from IPCScope.get.
 */
package de.obvara.security.device.common;

import de.obvara.security.device.IDevice;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.ipc.IIPCScope;
import de.obvara.tools.ipc.IPCHandle;
import de.obvara.tools.ipc.IPCObject;
import de.obvara.tools.ipc.IPCScope;

/**
 * Convert from {@link IDevice} to {@link IPCHandle}
 * 
 */
public class IPCObjectFromDeviceConverter implements IConverter<IDevice, IPCHandle> {

	/**
	 * Looks up the scope on every call rather than caching it, so each export uses the scope
	 * current at that moment.
	 */
	public IPCHandle convert(IDevice source) throws ConversionException {
		IIPCScope heap = IPCScope.get();
		return heap.exportObject(source);
	}

	public Class<?> getSourceType() {
		return IDevice.class;
	}

	public Class<?> getTargetType() {
		return IPCObject.class;
	}

}
