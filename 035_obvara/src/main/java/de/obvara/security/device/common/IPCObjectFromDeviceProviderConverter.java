/*
 * Turns an IDeviceProvider into an IPCHandle by exporting the provider into the scope obtained
 * from IPCScope.get.
 */
package de.obvara.security.device.common;

import de.obvara.security.device.IDeviceProvider;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.ipc.IIPCScope;
import de.obvara.tools.ipc.IPCHandle;
import de.obvara.tools.ipc.IPCObject;
import de.obvara.tools.ipc.IPCScope;

/**
 * Convert from {@link IDeviceProvider} to {@link IPCHandle}
 * 
 */
public class IPCObjectFromDeviceProviderConverter implements IConverter<IDeviceProvider, IPCHandle> {

	/**
	 * The source parameter is the raw IDeviceProvider type; whatever exportObject returns is
	 * passed back unchanged.
	 */
	public IPCHandle convert(IDeviceProvider source) throws ConversionException {
		IIPCScope heap = IPCScope.get();
		return heap.exportObject(source);
	}

	public Class<?> getSourceType() {
		return IDeviceProvider.class;
	}

	public Class<?> getTargetType() {
		return IPCObject.class;
	}

}
