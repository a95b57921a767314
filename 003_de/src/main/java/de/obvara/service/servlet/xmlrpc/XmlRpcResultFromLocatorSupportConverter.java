package de.obvara.service.servlet.xmlrpc;

import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.locator.ILocatorSupport;
import de.obvara.tools.xmlrpc.servlet.XmlRpcMarshaling;

import java.io.IOException;
import java.util.Map;

/**
 * A converter that handles ILocatorSupport transformation to xmlrpc response
 * with {@link XmlRpcResult} as target type. The ILocatorSupport object is
 * marshaled to an xmlrpc struct.
 */
public class XmlRpcResultFromLocatorSupportConverter implements
		IConverter<ILocatorSupport, Map> {

	/**
	 * Marshals the object into an XML-RPC struct. I/O failures are rethrown as
	 * ConversionException. The result is cast to Map, so a non-map marshaling result fails with
	 * ClassCastException.
	 */
	public Map convert(ILocatorSupport obj) throws ConversionException {
		try {
			return (Map) XmlRpcMarshaling.marshal(obj);
		} catch (IOException e) {
			throw new ConversionException(e.getMessage(), e);
		}
	}

	public Class<?> getSourceType() {
		return ILocatorSupport.class;
	}

	public Class<?> getTargetType() {
		return XmlRpcResult.class;
	}
}
