/*
 * Contract for building an ILocator from the JSON parser's current position and the
 * deserialization context, with IOException allowed while reading input.
 */
package de.obvara.cloudsuite.gears.core.service.common.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;

import de.obvara.tools.locator.ILocator;

import java.io.IOException;

public interface ITransportItemLocatorFactory {

	public ILocator createLocator(JsonParser parser, DeserializationContext ctxt)
			throws IOException;

}
