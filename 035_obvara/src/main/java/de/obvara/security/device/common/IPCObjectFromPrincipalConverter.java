/*
 * Exports an IPrincipal into the scope returned by IPCScope.get and hands back the handle created
 * for it.
 */
package de.obvara.security.device.common;

import de.obvara.security.device.IPrincipal;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.ipc.IIPCScope;
import de.obvara.tools.ipc.IPCHandle;
import de.obvara.tools.ipc.IPCObject;
import de.obvara.tools.ipc.IPCScope;

/**
 * Convert from {@link IPrincipal} to {@link IPCHandle}
 * 
 */
public class IPCObjectFromPrincipalConverter implements IConverter<IPrincipal, IPCHandle> {

	@Override
	public IPCHandle convert(IPrincipal source) throws ConversionException {
		IIPCScope heap = IPCScope.get();
		return heap.exportObject(source);
	}

	public Class<?> getSourceType() {
		return IPrincipal.class;
	}

	public Class<?> getTargetType() {
		return IPCObject.class;
	}

}
