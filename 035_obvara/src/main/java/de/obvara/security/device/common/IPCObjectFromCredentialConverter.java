/*
 * Exports an ICredential into the scope returned by IPCScope.get and returns the resulting handle.
 */
package de.obvara.security.device.common;

import de.obvara.security.device.ICredential;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.ipc.IIPCScope;
import de.obvara.tools.ipc.IPCHandle;
import de.obvara.tools.ipc.IPCObject;
import de.obvara.tools.ipc.IPCScope;

/**
 * Convert from {@link ICredential} to {@link IPCHandle}
 * 
 */
public class IPCObjectFromCredentialConverter implements IConverter<ICredential, IPCHandle> {

	/**
	 * Each call goes through the scope that is current at call time, so the handle belongs to that
	 * scope.
	 */
	public IPCHandle convert(ICredential source) throws ConversionException {
		IIPCScope heap = IPCScope.get();
		return heap.exportObject(source);
	}

	public Class<?> getSourceType() {
		return ICredential.class;
	}

	public Class<?> getTargetType() {
		return IPCObject.class;
	}

}
