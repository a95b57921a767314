package de.obvara.service.servlet.xmlrpc;

import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.xmlrpc.servlet.XmlRpcMarshaling;

import java.io.IOException;
import java.util.Map;

/**
 * A converter that handles ILocator transformation to xmlrpc response with
 * {@link XmlRpcResult} as target type. The ILocator object is marshaled to an
 * xmlrpc struct.
 */
public class XmlRpcResultFromLocatorConverter implements
		IConverter<ILocator, Map> {

	/**
	 * Marshals the locator into an XML-RPC struct. I/O failures during marshaling are rethrown as
	 * ConversionException, so the servlet reports them as an execution error.
	 */
	public Map convert(ILocator obj) throws ConversionException {
		try {
			return XmlRpcMarshaling.marshal(obj);
		} catch (IOException e) {
			throw new ConversionException(e.getMessage(), e);
		}
	}

	public Class<?> getSourceType() {
		return ILocator.class;
	}

	public Class<?> getTargetType() {
		return XmlRpcResult.class;
	}
}
