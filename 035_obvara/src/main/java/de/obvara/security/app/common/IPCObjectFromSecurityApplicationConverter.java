/*
 * Converts a security application into an IPC handle by exporting it into the current IPC scope,
 * obtained from IPCScope.get() on each call. The reported target type is IPCObject, not the
 * IPCHandle that convert returns.
 */
package de.obvara.security.app.common;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.ipc.IIPCScope;
import de.obvara.tools.ipc.IPCHandle;
import de.obvara.tools.ipc.IPCObject;
import de.obvara.tools.ipc.IPCScope;

public class IPCObjectFromSecurityApplicationConverter
		implements IConverter<ISecurityApplication, IPCHandle> {

	@Override
	public IPCHandle convert(ISecurityApplication source)
			throws ConversionException {
		IIPCScope heap = IPCScope.get();

		return heap.exportObject(source);
	}

	@Override
	public Class<?> getSourceType() {
		return ISecurityApplication.class;
	}

	@Override
	public Class<?> getTargetType() {
		return IPCObject.class;
	}

}
