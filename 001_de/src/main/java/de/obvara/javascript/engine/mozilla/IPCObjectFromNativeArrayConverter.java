/*
 * Converter for Rhino arrays: it reports IPCObject as its target type and delegates the conversion
 * of a NativeArray to JSTools.toJavaObject.
 */
package de.obvara.javascript.engine.mozilla;

import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.ipc.IPCObject;

import org.mozilla.javascript.NativeArray;

public class IPCObjectFromNativeArrayConverter implements IConverter<NativeArray, Object> {

	@Override
	public Object convert(NativeArray nativeArray) throws ConversionException {
		return JSTools.toJavaObject(nativeArray);
	}

	public Class<?> getSourceType() {
		return NativeArray.class;
	}

	public Class<?> getTargetType() {
		return IPCObject.class;
	}

}
