/*
 * Exports a document handle through the current IPC scope so it can be passed over IPC as an
 * IPCHandle.
 */
package de.obvara.cloudsuite.control.workflow;

import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.ipc.IPCHandle;
import de.obvara.tools.ipc.IPCObject;
import de.obvara.tools.ipc.IPCScope;

public class IPCObjectFromIDocumentHandleConverter implements
		IConverter<IDocumentHandle, IPCHandle> {

	@Override
	public IPCHandle convert(IDocumentHandle source) throws ConversionException {
		// Each call exports the given handle again.
		return IPCScope.get().exportObject(source);
	}

	public Class<IDocumentHandle> getSourceType() {
		return IDocumentHandle.class;
	}

	public Class<IPCObject> getTargetType() {
		return IPCObject.class;
	}

}
