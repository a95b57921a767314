/*
 * Converter for Rhino objects: it reports IPCObject as its target type and delegates the
 * conversion of a NativeObject to JSTools.toJavaObject.
 */
package de.obvara.javascript.engine.mozilla;

import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.ipc.IPCObject;

import org.mozilla.javascript.NativeObject;

public class IPCObjectFromNativeObjectConverter implements IConverter<NativeObject, Object> {

	@Override
	public Object convert(NativeObject nativeObject) throws ConversionException {
		return JSTools.toJavaObject(nativeObject);
	}

	public Class<?> getSourceType() {
		return NativeObject.class;
	}

	public Class<?> getTargetType() {
		return IPCObject.class;
	}

}
