/*
 * Serializes an ILocatorSupport into the SOAP Map form with MarshallingTools. The target is the
 * SoapResult marker, and an IOException becomes a ConversionException.
 */
package de.obvara.web.service.server.converter;

import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.locator.ILocatorSupport;
import de.obvara.web.service.common.Map;
import de.obvara.web.service.common.MarshallingTools;

import java.io.IOException;

/**
 * Create a SOAP representation from a locator support
 * 
 * 
 */
public class SoapResultFromLocatorSupportConverter implements
		IConverter<ILocatorSupport, Map> {

	@Override
	public Map convert(ILocatorSupport arg) throws ConversionException {
		try {
			return (Map) MarshallingTools
					.marshal(arg);
		} catch (IOException e) {
			throw new ConversionException(e.getMessage(), e);
		}
	}

	public Class<?> getSourceType() {
		return ILocatorSupport.class;
	}

	/**
	 * Reporting SoapResult instead of Map lets registry lookups for the marker type find this
	 * converter.
	 */
	public Class<?> getTargetType() {
		return SoapResult.class;
	}

}
