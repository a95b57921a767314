package de.obvara.service.servlet.xmlrpc;

import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;

/**
 * A converter that handles the default Object transformation to xmlrpc response
 * with {@link XmlRpcResult} as target type. The Object is not changed or
 * converted, only forwarded as result value.
 */
public class XmlRpcResultFromObjectConverter implements IConverter<Object, Object> {

	/**
	 * Fallback for types with no more specific converter: the value is returned unchanged, so it
	 * must already be something the XML-RPC layer can serialize.
	 */
	public Object convert(Object obj) throws ConversionException {
		return obj;
	}

	public Class<?> getSourceType() {
		return Object.class;
	}

	public Class<?> getTargetType() {
		return XmlRpcResult.class;
	}
}
