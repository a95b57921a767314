/*
 * Serializes a locator into the SOAP Map form through MarshallingTools. An IOException is rethrown
 * as ConversionException with the same message.
 */
package de.obvara.web.service.server.converter;

import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.locator.ILocator;
import de.obvara.web.service.common.Map;
import de.obvara.web.service.common.MarshallingTools;

import java.io.IOException;

/**
 * Create a SOAP representation from a locator
 * 
 * 
 */
public class SoapResultFromLocatorConverter implements
		IConverter<ILocator, Map> {

	@Override
	public Map convert(ILocator arg) throws ConversionException {
		try {
			// The cast assumes marshal yields a Map for a locator; any other result type throws
			// ClassCastException here.
			return (Map) MarshallingTools
					.marshal(arg);
		} catch (IOException e) {
			throw new ConversionException(e.getMessage(), e);
		}
	}

	public Class<?> getSourceType() {
		return ILocator.class;
	}

	public Class<?> getTargetType() {
		return SoapResult.class;
	}

}
